/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). One answer of a handler: the envelope the app reads
 * ({statusCode, msg, data}, always HTTP 200, msg never null), or raw bytes for images, pages and
 * the few calls that the app reads as something other than the envelope.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class Reply {

    /** The code that makes the app drop its session and go to the login screen. */
    static final String NOT_LOGGED_IN = "84512";
    /** Code of an ordinary business failure (any code other than "200" and "84512" is one). */
    static final String FAIL = "400";

    final int http;
    final String contentType;
    final byte[] body;
    /** Only for the request log. */
    final String statusCode;

    private Reply(int http, String contentType, byte[] body, String statusCode) {
        this.http = http;
        this.contentType = contentType;
        this.body = body;
        this.statusCode = statusCode;
    }

    static Reply envelope(String statusCode, String msg, JsonElement data, boolean withData) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("msg", msg == null ? "" : msg);
        if (withData && data != null) {
            o.add("data", data);
        }
        return json(o, statusCode);
    }

    static Reply json(JsonElement whole, String statusCode) {
        byte[] b = Json.GSON.toJson(whole).getBytes(StandardCharsets.UTF_8);
        return new Reply(200, "application/json;charset=UTF-8", b, statusCode);
    }

    /** Success with a data object. */
    static Reply ok(JsonElement data) {
        return envelope("200", "成功", data, true);
    }

    static Reply ok(String msg, JsonElement data) {
        return envelope("200", msg, data, true);
    }

    /** Success whose data the app ignores: send an empty object. */
    static Reply done(String msg) {
        return envelope("200", msg, new JsonObject(), true);
    }

    /** Success with no data key at all (checkStoreName is read as a bare {statusCode,msg}). */
    static Reply bare(String msg) {
        return envelope("200", msg, null, false);
    }

    static Reply fail(String msg) {
        return envelope(FAIL, msg, null, false);
    }

    static Reply fail(String code, String msg) {
        return envelope(code, msg, null, false);
    }

    static Reply notLoggedIn() {
        return envelope(NOT_LOGGED_IN, "请先登录", null, false);
    }

    static Reply raw(int http, String contentType, byte[] body) {
        return new Reply(http, contentType, body, String.valueOf(http));
    }

    static Reply html(String html) {
        return raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound() {
        return raw(404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }
}

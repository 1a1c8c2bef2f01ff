/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). One parsed request: the query and form fields, the session's
 * user (from Cookie: JSESSIONID=<sid> only), and the base URL the caller reached us by.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

final class Req {

    final String method;
    /** Path below the root, without the leading "/" (e.g. "app/api/ec/..."). */
    final String path;
    final Map<String, String> params;
    final String sid;
    /** The logged-in user, or null. */
    final JsonObject user;
    /** "http://host:port/app/" as the caller reached us (absolute URLs in answers use it). */
    final String baseUrl;
    /** "http://host:port/". */
    final String rootUrl;

    Req(String method, String path, Map<String, String> params, String sid, JsonObject user,
        String rootUrl) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.sid = sid;
        this.user = user;
        this.rootUrl = rootUrl;
        this.baseUrl = rootUrl + "app/";
    }

    /** Raw value: null when the field was not sent; "" when sent empty. */
    String raw(String name) {
        return params.get(name);
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    /** Trimmed value, or null when absent or blank (empty counts as absent for filters). */
    String str(String name) {
        String v = params.get(name);
        if (v == null) {
            return null;
        }
        v = v.trim();
        return v.isEmpty() ? null : v;
    }

    /** Integer value, or null when absent, blank or not a number. */
    Integer intOrNull(String name) {
        String v = str(name);
        if (v == null) {
            return null;
        }
        try {
            return Integer.valueOf(v);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(v);
                if (d == Math.rint(d)) {
                    return (int) d;
                }
            } catch (NumberFormatException ignored) {
                // fall through
            }
            return null;
        }
    }

    int i(String name, int def) {
        Integer v = intOrNull(name);
        return v == null ? def : v;
    }

    /** 1-based page, at least 1. */
    int page() {
        return Math.max(1, i("page", 1));
    }

    /** Page size, 20 by default, kept between 1 and 200. */
    int pageSize() {
        int n = i("pageSize", 20);
        return n < 1 ? 20 : Math.min(n, 200);
    }

    String userId() {
        return user == null ? null : Json.s(user, "id");
    }
}

/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). The demo screens' calls (src/main/java/com/miritra/api/DemoApi.kt,
 * read by demo/NetworkDemoFragment, demo/RefreshFragment(2) and ui/MainActivity), whose outside
 * host and fixed private address a setting points at this server. Served with or without the
 * /app prefix:
 *   GET  project/list/<page>/json[?cid=<chapterId>]  → {statusCode, msg, data: WanAndroidData}
 *   POST user/register  (also: register)  name, pwd  → {statusCode, msg, data}
 *   GET  demo/project/<id>.html  the page each project's link points at
 *   GET  <hex>-<name>_fw<width>  the pictures ImageDemoFragment names on its outside picture host
 *                                 (drawn, like the seed's pictures)
 * WanAndroidData keeps its paging counts as strings, "ovre" spelt as the bean has it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DemoHandlers {

    private static final Pattern PROJECT_LIST = Pattern.compile("^project/list/(\\d+)/json/?$");
    private static final Pattern PROJECT_PAGE = Pattern.compile("^demo/project/(\\d+)\\.html$");
    private static final Pattern PICTURE = Pattern.compile("^[0-9a-f]+-\\w+_fw\\d+$");

    private DemoHandlers() {
    }

    /** The answer for a demo path (without "app/"), or null when the path is not a demo path. */
    static Reply handle(Store st, Req r, String path) {
        Matcher m = PROJECT_LIST.matcher(path);
        if (m.matches()) {
            return "GET".equals(r.method) ? projects(st, r, Integer.parseInt(m.group(1))) : methodNotAllowed();
        }
        Matcher page = PROJECT_PAGE.matcher(path);
        if (page.matches() && "GET".equals(r.method)) {
            for (JsonObject p : st.demoProjects) {
                if (page.group(1).equals(Json.s(p, "id"))) {
                    return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>项目</title></head><body><h3>"
                            + esc(Json.s(p, "title")) + "</h3><p>" + esc(Json.s(p, "desc")) + "</p></body></html>");
                }
            }
            return Reply.notFound();
        }
        if (PICTURE.matcher(path).matches() && "GET".equals(r.method)) {
            return Reply.raw(200, "image/png", st.images.computeIfAbsent("demo/" + path, k -> Png.placeholder(k, 96, 96)));
        }
        if ("user/register".equals(path) || "register".equals(path)) {
            return "POST".equals(r.method) ? register(st, r) : methodNotAllowed();
        }
        return null;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply methodNotAllowed() {
        return Reply.raw(405, "text/plain", ContentHandlers.utf8("Method Not Allowed"));
    }

    private static Reply projects(Store st, Req r, int page) {
        String cid = r.str("cid");
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject p : st.demoProjects) {
            if (cid == null || cid.equals(Json.s(p, "chapterId"))) {
                of.add(p);
            }
        }
        int size = st.setting("demoPageSize", 10);
        int pageCount = Math.max(1, (of.size() + size - 1) / size);
        int p = Math.max(1, page);
        JsonArray datas = new JsonArray();
        for (JsonObject x : Json.page(of, p, size)) {
            JsonObject v = new JsonObject();
            for (java.util.Map.Entry<String, JsonElement> e : x.entrySet()) {
                JsonElement val = e.getValue();
                if (val.isJsonPrimitive() && val.getAsJsonPrimitive().isString()) {
                    String text = ContentHandlers.expand(val.getAsString(), r);
                    if ("envelopePic".equals(e.getKey()) && !text.startsWith("http")) {
                        text = r.baseUrl + "upload/media/" + text;
                    }
                    v.addProperty(e.getKey(), text);
                } else {
                    v.add(e.getKey(), val.deepCopy());
                }
            }
            datas.add(v);
        }
        JsonObject data = new JsonObject();
        data.addProperty("curPage", String.valueOf(p));
        data.add("datas", datas);
        data.addProperty("offset", String.valueOf((p - 1) * size));
        data.addProperty("ovre", String.valueOf(p >= pageCount));
        data.addProperty("pageCount", String.valueOf(pageCount));
        data.addProperty("size", String.valueOf(size));
        data.addProperty("total", String.valueOf(of.size()));
        return Reply.ok(data);
    }

    private static Reply register(Store st, Req r) {
        String name = r.str("name");
        String pwd = r.str("pwd");
        if (name == null || pwd == null) {
            return Reply.fail("用户名和密码不能为空");
        }
        if (st.demoUsers.containsKey(name)) {
            return Reply.fail("用户名已被注册");
        }
        st.demoUsers.put(name, pwd);
        return Reply.envelope("200", "注册成功", JsonNull.INSTANCE, false);
    }
}

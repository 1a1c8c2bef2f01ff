/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). Articles, pop-up messages and app versions (api.md §3 C),
 * configs, example links and regions (D), picture upload and serving (E, §1), feedback (L), and
 * the small HTML pages behind the example links and the invite link.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ContentHandlers {

    private static final String R = "api/biz/gl/v1/glRecommends/";

    private ContentHandlers() {
    }

    static void register(ApiStubServer s, final Store st) {
        s.on("GET", R + "list.htm", true, r -> articleList(st, r));
        s.on("GET", R + "get.htm", true, r -> articleDetail(st, r));
        s.on("GET", R + "getForce.htm", true, r -> forcedNotice(st, r));
        s.on("GET", R + "seeForce.htm", true, r -> seeForced(st, r));
        s.on("GET", R + "toCommit.htm", true, r -> orderToday(st, r));
        s.on("GET", R + "toReview.htm", true, r -> reviewNow(st, r));
        s.on("GET", R + "toCancle.htm", true, r -> cancelled(st, r));
        s.on("GET", "api/biz/gl/v1/glAppVersions/get/versonCode.htm", true, r -> version(st, r));
        s.on("GET", "api/biz/gl/v1/glConfigs/get.htm", false, r -> config(st, r));
        s.on("GET", "api/biz/gl/v1/glConfigs/getByType.htm", true, r -> exampleUrls(st, r));
        s.on("GET", "api/biz/gl/v1/cates/lists.htm", true, r -> regions(st, r));
        s.on("POST", "api/biz/gl/upload/upLoadImages.htm", true, r -> upload(st, r));
        s.on("GET", "api/biz/gl/v1/glFeedbacks/list.htm", true, r -> feedbackList(st, r));
        s.on("POST", "api/biz/gl/v1/glFeedbacks/add.htm", true, r -> addFeedback(st, r));
    }

    /** Replaces {BASE} (…/app/) and {ROOT} (…/) in seed text. */
    static String expand(String text, Req r) {
        return text == null ? null : text.replace("{BASE}", r.baseUrl).replace("{ROOT}", r.rootUrl);
    }

    // ---------------------------------------------------------------- articles (#9, #10)

    private static Reply articleList(Store st, Req r) {
        Integer type = r.intOrNull("type");
        if (type == null || type < 1 || type > 3) {
            return Reply.fail("文章类型错误");
        }
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject a : st.articles) {
            if (Json.i(a, "type") == type) {
                of.add(a);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject a : Json.page(Json.newestFirst(of), r.page(), r.pageSize())) {
            JsonObject v = new JsonObject();
            v.addProperty("id", Json.s(a, "id"));
            v.addProperty("subject", Json.s(a, "subject"));
            v.addProperty("content", expand(Json.s(a, "content"), r));
            v.addProperty("createTime", Json.l(a, "createTime"));
            rows.add(v);
        }
        return Reply.ok(Json.one("glRecommendViews", rows));
    }

    private static Reply articleDetail(Store st, Req r) {
        JsonObject a = Json.find(st.articles, r.str("key"));
        if (a == null) {
            return Reply.fail("文章不存在");
        }
        if (Json.i(a, "type") == 3) {
            st.marks(r.userId()).add("read:" + Json.s(a, "id"));
        }
        JsonObject v = new JsonObject();
        v.addProperty("id", Json.s(a, "id"));
        v.addProperty("subject", Json.s(a, "subject"));
        v.addProperty("content", expand(Json.s(a, "content"), r));
        return Reply.ok(Json.one("glRecommendView", v));
    }

    // ---------------------------------------------------------------- pop-ups (#11 - #15)

    private static Reply forcedNotice(Store st, Req r) {
        Set<String> m = st.marks(r.userId());
        for (JsonObject n : Json.newestFirst(st.forcedNotices)) {
            if (!m.contains("force:" + Json.s(n, "id"))) {
                JsonObject v = new JsonObject();
                v.addProperty("id", Json.s(n, "id"));
                v.addProperty("subject", Json.s(n, "subject"));
                v.addProperty("content", expand(Json.s(n, "content"), r));
                v.addProperty("createTime", Json.l(n, "createTime"));
                return Reply.ok(Json.one("glRecommendView", v));
            }
        }
        return Reply.ok(Json.one("glRecommendView", JsonNull.INSTANCE));
    }

    private static Reply seeForced(Store st, Req r) {
        JsonObject n = Json.find(st.forcedNotices, r.str("id"));
        if (n == null) {
            return Reply.fail("公告不存在");
        }
        st.marks(r.userId()).add("force:" + Json.s(n, "id"));
        return Reply.done("已读");
    }

    private static JsonObject msg(Store st, String id, String subject, String content, String entityId) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("subject", subject);
        v.addProperty("content", content);
        v.addProperty("enittyId", entityId);
        v.addProperty("createTime", st.now());
        return Json.one("glRecommendView", v);
    }

    private static Reply noMsg() {
        return Reply.ok(Json.one("glRecommendView", JsonNull.INSTANCE));
    }

    /** A payment sub with a day open today, told once per (sub, day). */
    private static Reply orderToday(Store st, Req r) {
        Set<String> m = st.marks(r.userId());
        for (JsonObject sub : Json.byUser(st.paySubs, r.userId())) {
            JsonObject day = Store.currentDay(sub);
            if (Json.i(sub, "status") != 1 || day == null) {
                continue;
            }
            String key = "msg:commit:" + Json.s(sub, "id") + ":" + Json.i(day, "type");
            if (m.add(key)) {
                return Reply.ok(msg(st, st.newId(), "极速下单",
                        "您的垫付任务 " + Json.s(sub, "no") + " 第" + Json.i(day, "type") + "天可以操作了，请尽快完成。",
                        Json.s(sub, "id")));
            }
        }
        return noMsg();
    }

    /** A payment sub waiting for the good review (status 5), told once. */
    private static Reply reviewNow(Store st, Req r) {
        Set<String> m = st.marks(r.userId());
        for (JsonObject sub : Json.byUser(st.paySubs, r.userId())) {
            if (Json.i(sub, "status") == 5 && m.add("msg:review:" + Json.s(sub, "id"))) {
                return Reply.ok(msg(st, st.newId(), "极速点评",
                        "您的垫付任务 " + Json.s(sub, "no") + " 商家已发货，确认收货后请提交好评。", Json.s(sub, "id")));
            }
        }
        return noMsg();
    }

    /** Payment subs cancelled by the system (type 8) or the merchant (type 9) since the last time, once. */
    private static Reply cancelled(Store st, Req r) {
        Integer type = r.intOrNull("type");
        if (type == null || (type != 8 && type != 9)) {
            return Reply.fail("消息类型错误");
        }
        String by = type == 8 ? "system" : "merchant";
        Set<String> m = st.marks(r.userId());
        List<String> nos = new ArrayList<>();
        String last = null;
        for (JsonObject sub : Json.byUser(st.paySubs, r.userId())) {
            if (Json.i(sub, "status") == 2 && by.equals(Json.s(sub, "cancelBy"))
                    && m.add("msg:cancel:" + Json.s(sub, "id"))) {
                nos.add(Json.s(sub, "no") + "（" + Json.s(sub, "cancleReason") + "）");
                last = Json.s(sub, "id");
            }
        }
        if (nos.isEmpty()) {
            return noMsg();
        }
        String who = type == 8 ? "系统" : "商家";
        return Reply.ok(msg(st, st.newId(), "任务取消通知",
                "您的垫付任务已被" + who + "取消：" + String.join("，", nos), last));
    }

    // ---------------------------------------------------------------- version (#16)

    private static Reply version(Store st, Req r) {
        int current;
        try {
            current = Integer.parseInt(r.str("versionCode") == null ? "0" : r.str("versionCode"));
        } catch (NumberFormatException e) {
            return Reply.fail("版本号错误");
        }
        String key = r.str("key") == null ? "android" : r.str("key");
        JsonObject best = null;
        for (JsonObject v : st.appVersions) {
            if (key.equals(Json.s(v, "key")) && Json.i(v, "ver") > current
                    && (best == null || Json.i(v, "ver") > Json.i(best, "ver"))) {
                best = v;
            }
        }
        if (best == null) {
            return Reply.ok("已是最新版本", Json.one("glAppVersionView", JsonNull.INSTANCE));
        }
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "key", "name", "verShow"}) {
            v.addProperty(k, Json.s(best, k));
        }
        v.addProperty("ver", Json.i(best, "ver"));
        v.addProperty("desc", Json.s(best, "desc"));
        String url = Json.nn(best, "url");
        v.addProperty("url", url.isEmpty() || url.startsWith("http") ? url : r.baseUrl + url);
        return Reply.ok("发现新版本", Json.one("glAppVersionView", v));
    }

    /** The file behind a published version's url on this host (relative urls are under the base URL), or null. */
    static Reply updateFile(Store st, Req r, String path) throws IOException {
        for (JsonObject v : st.appVersions) {
            String url = Json.nn(v, "url");
            if (!url.isEmpty() && (url.startsWith("http") ? url : r.baseUrl + url).equals(r.rootUrl + path)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("version.txt"));
                    zip.write(utf8(Json.s(v, "key") + " " + Json.i(v, "ver") + " " + Json.s(v, "verShow")));
                }
                return Reply.raw(200, "application/vnd.android.package-archive", bytes.toByteArray());
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- config, examples, regions

    private static Reply config(Store st, Req r) {
        String key = r.str("key");
        JsonObject c = key == null ? null : st.configs.get(key);
        if (c == null) {
            return Reply.fail("配置不存在");
        }
        JsonObject v = new JsonObject();
        v.addProperty("key", key);
        v.addProperty("name", Json.s(c, "name"));
        v.addProperty("content", expand(Json.nn(c, "content"), r));
        return Reply.ok(Json.one("glConfigViews", v));
    }

    private static Reply exampleUrls(Store st, Req r) {
        JsonObject all = new JsonObject();
        for (JsonObject e : st.exampleUrls) {
            all.addProperty(Json.s(e, "key"), r.baseUrl + "example/" + Json.s(e, "key") + ".html");
        }
        return Reply.ok(Json.one("allDatas", all));
    }

    static Reply examplePage(Store st, Req r, String name) {
        String key = name.endsWith(".html") ? name.substring(0, name.length() - 5) : name;
        for (JsonObject e : st.exampleUrls) {
            if (key.equals(Json.s(e, "key"))) {
                String img = Json.s(e, "image");
                return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                        + "content=\"width=device-width,initial-scale=1\"><title>" + esc(Json.s(e, "title"))
                        + "</title></head><body><h3>" + esc(Json.s(e, "title")) + "</h3><p>" + esc(Json.s(e, "text"))
                        + "</p>" + (img == null ? "" : "<img style=\"width:100%\" src=\"" + r.baseUrl
                        + "upload/media/" + img + "\"/>") + "</body></html>");
            }
        }
        return Reply.notFound();
    }

    static Reply invitePage(Req r) {
        String rec = r.str("recommendId");
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>注册</title></head><body>"
                + "<h3>邀请注册</h3><p>请下载 App 后注册，推荐人ID：" + esc(rec == null ? "" : rec) + "</p></body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply regions(Store st, Req r) {
        String typeKey = r.str("typeKey");
        String dept = r.str("dept");
        if (dept == null) {
            return Reply.fail("参数错误");
        }
        JsonArray rows = new JsonArray();
        if (typeKey == null || "CityCate".equals(typeKey)) {
            String parent = r.str("parentId");
            for (JsonObject c : st.regions) {
                boolean sameParent = "1".equals(dept) || (parent != null && parent.equals(Json.s(c, "parentId")));
                if (dept.equals(Json.s(c, "dept")) && sameParent) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", Json.s(c, "id"));
                    v.addProperty("name", Json.s(c, "name"));
                    v.addProperty("parentId", Json.nn(c, "parentId"));
                    v.addProperty("imageUrl", "");
                    rows.add(v);
                }
            }
        }
        return Reply.ok(Json.one("cateViews", rows));
    }

    // ---------------------------------------------------------------- pictures (#20, upload/media)

    private static Reply upload(Store st, Req r) {
        String b64 = r.raw("image");
        if (b64 == null || b64.trim().isEmpty()) {
            return Reply.fail("请选择图片");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return Reply.fail("图片数据格式错误");
        }
        String kind = Png.sniff(bytes);
        if (kind == null) {
            return Reply.fail("不支持的图片格式");
        }
        String path = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(new Date(st.now()))
                + "/" + st.randomHex(8) + "." + kind;
        st.images.put(path, bytes);
        JsonObject v = new JsonObject();
        v.addProperty("imageUrl", path);
        return Reply.ok("上传成功", Json.one("imageView", v));
    }

    static Reply image(Store st, String path) {
        byte[] b = st.images.get(path);
        if (b == null && path.startsWith("seed/")) {
            b = Png.placeholder(path, 96, 96);
            st.images.put(path, b);
        }
        return b == null ? Reply.notFound() : Reply.raw(200, Png.contentType(path), b);
    }

    // ---------------------------------------------------------------- feedback (#49, #50)

    private static Reply feedbackList(Store st, Req r) {
        JsonArray rows = new JsonArray();
        for (JsonObject f : Json.page(Json.newestFirst(Json.byUser(st.feedbacks, r.userId())), r.page(), r.pageSize())) {
            JsonObject v = new JsonObject();
            v.addProperty("status", Json.nn(f, "status"));
            v.addProperty("nickName", Json.s(r.user, "nickName"));
            v.addProperty("headImage", Json.s(r.user, "headImage"));
            v.addProperty("partyId", r.userId());
            v.addProperty("content", Json.s(f, "content"));
            v.addProperty("createTime", Json.l(f, "createTime"));
            v.add("imageUrls", f.has("imageUrls") ? f.get("imageUrls").deepCopy() : new JsonArray());
            JsonArray replies = new JsonArray();
            if (f.has("replies")) {
                for (JsonElement e : f.getAsJsonArray("replies")) {
                    JsonObject rep = e.getAsJsonObject();
                    JsonObject rv = new JsonObject();
                    rv.addProperty("status", "1");
                    rv.addProperty("nickName", "客服");
                    rv.addProperty("content", Json.s(rep, "content"));
                    rv.addProperty("createTime", Json.l(rep, "createTime"));
                    rv.add("imageUrls", new JsonArray());
                    replies.add(rv);
                }
            }
            v.add("glFeedbackViews", replies);
            rows.add(v);
        }
        return Reply.ok(Json.one("glFeedbackViews", rows));
    }

    private static Reply addFeedback(Store st, Req r) {
        String content = r.str("content");
        if (content == null) {
            return Reply.fail("请输入反馈内容");
        }
        if (content.length() > 500) {
            return Reply.fail("反馈内容不能超过500字");
        }
        List<String> urls = new ArrayList<>();
        String raw = r.raw("imageUrls");
        if (raw != null) {
            for (String part : raw.split(",")) {
                if (!part.trim().isEmpty()) {
                    urls.add(part.trim());
                }
            }
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", st.newId());
        f.addProperty("userId", r.userId());
        f.addProperty("content", content);
        f.add("imageUrls", Json.strings(urls));
        f.addProperty("status", "0");
        f.add("replies", new JsonArray());
        f.addProperty("createTime", st.now());
        st.feedbacks.add(f);
        return Reply.done("提交成功");
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}

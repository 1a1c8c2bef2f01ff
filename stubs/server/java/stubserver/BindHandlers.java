/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). Identity card and shipping address (api.md §3 J), Taobao buyer
 * accounts, their periodic re-audit and the naughty-value / credit updates (K). Reviews (approve,
 * reject, ban) are admin steps with no app endpoint: their results come from the seed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * Serves the identity-card, shipping-address, Taobao-account, re-audit and naughty-value/credit
 * history routes by reading and writing JsonObject records in the Store lists. Records are matched
 * to the caller through Json.mine on an id plus r.userId(), and the user object keeps idCardId and
 * addrId, which tie each user to one card and one address. Binding a Taobao account needs an ID
 * card with status 1 and fewer live accounts (status other than 3) than the maxTaobaoAccounts
 * setting, 5 by default. A re-audit is stored as a nested "audit" object on the account, and
 * updateTaobao removes it. None of these handlers sets a status above 0, so approved, rejected and
 * banned states exist only if the store already holds them.
 */
final class BindHandlers {

    private static final Pattern ID_NO = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final String T = "api/ec/member/v1/taobaoAcounts/";

    private BindHandlers() {
    }

    static void register(ApiStubServer s, final Store st) {
        s.on("GET", "api/ec/member/v1/idCards/get.htm", true, r -> idCard(st, r));
        s.on("POST", "api/ec/member/v1/idCards/add.htm", true, r -> addIdCard(st, r));
        s.on("POST", "api/ec/member/v1/idCards/update.htm", true, r -> updateIdCard(st, r));
        s.on("GET", "api/biz/ou/v1/addrs/get.htm", true, r -> address(st, r));
        s.on("POST", "api/biz/ou/v1/addrs/add.htm", true, r -> saveAddress(st, r, true));
        s.on("POST", "api/biz/ou/v1/addrs/update.htm", true, r -> saveAddress(st, r, false));
        s.on("GET", T + "list.htm", true, r -> taobaoList(st, r));
        s.on("GET", T + "addValidate.htm", true, r -> canAddTaobao(st, r));
        s.on("POST", T + "add.htm", true, r -> addTaobao(st, r));
        s.on("GET", T + "get.htm", true, r -> taobaoDetail(st, r));
        s.on("POST", T + "update.htm", true, r -> updateTaobao(st, r));
        s.on("POST", "api/ec/member/v1/taobaoAcountAuditings/add.htm", true, r -> reAudit(st, r, r.str("accountId")));
        s.on("POST", "api/ec/member/v1/taobaoUpdateHis/add.htm", true, r -> addValueUpdate(st, r));
        s.on("GET", "api/ec/member/v1/taobaoUpdateHis/list.htm", true, r -> valueUpdates(st, r));
    }

    // ---------------------------------------------------------------- ID card (#34 - #36)

    private static JsonObject myIdCard(Store st, Req r) {
        JsonObject c = Json.mine(st.idCards, r.str("key"), r.userId());
        return c != null ? c : Json.mine(st.idCards, Json.s(r.user, "idCardId"), r.userId());
    }

    private static Reply idCard(Store st, Req r) {
        JsonObject c = myIdCard(st, r);
        if (c == null) {
            return Reply.fail("尚未提交实名认证");
        }
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "trueName", "no", "frontImageUrl", "backImageUrl"}) {
            v.addProperty(k, Json.s(c, k));
        }
        v.addProperty("partyId", Json.s(c, "userId"));
        v.addProperty("reason", Json.nn(c, "reason"));
        v.addProperty("type", Json.i(c, "type"));
        v.addProperty("status", Json.i(c, "status"));
        v.addProperty("createTime", Json.l(c, "createTime"));
        return Reply.ok(Json.one("idCardView", v));
    }

    private static String checkIdFields(Req r) {
        if (r.str("trueName") == null) {
            return "请输入真实姓名";
        }
        if (r.str("no") == null || !ID_NO.matcher(r.str("no")).matches()) {
            return "请输入正确的身份证号码";
        }
        if (r.str("frontImageUrl") == null || r.str("backImageUrl") == null) {
            return "请上传身份证正反面照片";
        }
        return null;
    }

    private static Reply addIdCard(Store st, Req r) {
        if (Json.mine(st.idCards, Json.s(r.user, "idCardId"), r.userId()) != null) {
            return Reply.fail("已提交实名认证，请勿重复提交");
        }
        String err = checkIdFields(r);
        if (err != null) {
            return Reply.fail(err);
        }
        for (JsonObject c : st.idCards) {
            if (r.str("no").equalsIgnoreCase(Json.s(c, "no"))) {
                return Reply.fail("该身份证已被认证");
            }
        }
        JsonObject c = new JsonObject();
        String id = st.newId();
        c.addProperty("id", id);
        c.addProperty("userId", r.userId());
        putIdFields(r, c);
        c.addProperty("type", 1);
        c.addProperty("createTime", st.now());
        st.idCards.add(c);
        r.user.addProperty("idCardId", id);
        return Reply.done("提交成功，等待审核");
    }

    private static void putIdFields(Req r, JsonObject c) {
        c.addProperty("trueName", r.str("trueName"));
        c.addProperty("no", r.str("no").toUpperCase());
        c.addProperty("frontImageUrl", r.str("frontImageUrl"));
        c.addProperty("backImageUrl", r.str("backImageUrl"));
        c.addProperty("status", 0);
        c.addProperty("reason", "");
    }

    private static Reply updateIdCard(Store st, Req r) {
        JsonObject c = Json.mine(st.idCards, r.str("id"), r.userId());
        if (c == null) {
            return Reply.fail("实名认证记录不存在");
        }
        if (Json.i(c, "status") == 1) {
            return Reply.fail("实名认证已通过，不能修改");
        }
        String err = checkIdFields(r);
        if (err != null) {
            return Reply.fail(err);
        }
        putIdFields(r, c);
        return Reply.done("提交成功，等待审核");
    }

    // ---------------------------------------------------------------- address (#37 - #39)

    private static Reply address(Store st, Req r) {
        JsonObject a = Json.mine(st.addrs, r.str("key"), r.userId());
        if (a == null) {
            a = Json.mine(st.addrs, Json.s(r.user, "addrId"), r.userId());
        }
        if (a == null) {
            return Reply.fail("尚未添加收货地址");
        }
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "person", "mobile", "addr", "prName", "prRid", "ciName", "ciRid",
                "arName", "arRid", "zipcode", "email", "im"}) {
            v.addProperty(k, Json.s(a, k));
        }
        v.addProperty("partyId", Json.s(a, "userId"));
        v.addProperty("coName", "中国");
        v.addProperty("coRid", "86");
        v.addProperty("type", "1");
        v.addProperty("isDefault", "1");
        v.addProperty("createTime", Json.l(a, "createTime"));
        v.addProperty("updateTime", Json.fmtTime(Json.l(a, "updateTime")));
        return Reply.ok(Json.one("addrView", v));
    }

    private static Reply saveAddress(Store st, Req r, boolean add) {
        JsonObject a;
        if (add) {
            if (Json.mine(st.addrs, Json.s(r.user, "addrId"), r.userId()) != null) {
                return Reply.fail("已添加收货地址，请直接修改");
            }
            a = new JsonObject();
        } else {
            a = Json.mine(st.addrs, r.str("id"), r.userId());
            if (a == null) {
                return Reply.fail("收货地址不存在");
            }
        }
        if (r.str("name") == null) {
            return Reply.fail("请输入收货人");
        }
        if (r.str("phone") == null || !MOBILE.matcher(r.str("phone")).matches()) {
            return Reply.fail("请输入正确的手机号码");
        }
        if (r.str("prName") == null || r.str("ciName") == null) {
            return Reply.fail("请选择所在地区");
        }
        if (r.str("detail") == null) {
            return Reply.fail("请输入详细地址");
        }
        a.addProperty("person", r.str("name"));
        a.addProperty("mobile", r.str("phone"));
        a.addProperty("prName", r.str("prName"));
        a.addProperty("prRid", r.str("prId"));
        a.addProperty("ciName", r.str("ciName"));
        a.addProperty("ciRid", r.str("ciId"));
        a.addProperty("arName", r.str("arName"));
        a.addProperty("arRid", r.str("arId"));
        a.addProperty("addr", r.str("detail"));
        a.addProperty("updateTime", st.now());
        if (add) {
            String id = st.newId();
            a.addProperty("id", id);
            a.addProperty("userId", r.userId());
            a.addProperty("createTime", st.now());
            st.addrs.add(a);
            r.user.addProperty("addrId", id);
        }
        return Reply.done(add ? "添加成功" : "修改成功");
    }

    // ---------------------------------------------------------------- Taobao accounts (#40 - #46)

    private static JsonObject audit(JsonObject a) {
        return a.has("audit") && a.get("audit").isJsonObject() ? a.getAsJsonObject("audit") : null;
    }

    private static Reply taobaoList(Store st, Req r) {
        String type = r.str("type");
        JsonArray rows = new JsonArray();
        for (JsonObject a : Json.newestFirst(Json.byUser(st.taobaoAccounts, r.userId()))) {
            int status = Json.i(a, "status");
            JsonObject v = new JsonObject();
            v.addProperty("id", Json.s(a, "id"));
            v.addProperty("acount", Json.s(a, "acount"));
            v.addProperty("createTime", Json.l(a, "createTime"));
            if ("2".equals(type)) {
                JsonObject au = audit(a);
                if (status != 1 || au == null) {
                    continue;
                }
                int as = Json.i(au, "status");
                v.addProperty("status", as);
                v.addProperty("auditTime", Json.l(au, "auditTime"));
                v.addProperty("auditFlag", as == 2 || as == 5 ? 1 : 0);
            } else {
                if ("1".equals(type) && status != 1) {
                    continue;
                }
                v.addProperty("status", status);
                JsonObject au = audit(a);
                v.addProperty("auditTime", au == null ? 0 : Json.l(au, "auditTime"));
                v.addProperty("auditFlag", 0);
            }
            rows.add(v);
        }
        return Reply.ok(Json.one("taobaoAcountViews", rows));
    }

    private static Reply canAddTaobao(Store st, Req r) {
        JsonObject card = Json.mine(st.idCards, Json.s(r.user, "idCardId"), r.userId());
        if (card == null) {
            return Reply.fail("202", "请先完成实名认证再绑定淘宝账号");
        }
        if (Json.i(card, "status") != 1) {
            return Reply.fail("202", "实名认证审核通过后才能绑定淘宝账号");
        }
        int n = 0;
        for (JsonObject a : Json.byUser(st.taobaoAccounts, r.userId())) {
            if (Json.i(a, "status") != 3) {
                n++;
            }
        }
        int max = st.setting("maxTaobaoAccounts", 5);
        if (n >= max) {
            return Reply.fail("201", "最多只能绑定" + max + "个淘宝账号");
        }
        return Reply.done("可以绑定");
    }

    /** Validates the fields of #42 / #45; returns a failure message or null. */
    private static String checkTaobaoFields(Req r, boolean all) {
        if (r.str("acount") == null) {
            return "请输入淘宝账号";
        }
        String sex = r.str("sex");
        if (sex != null && !"男".equals(sex) && !"女".equals(sex)) {
            return "请选择性别";
        }
        for (String k : new String[]{"age", "qualityRating"}) {
            Integer v = r.intOrNull(k);
            if ((v == null && (all || r.has(k))) || (v != null && (v < 1 || v > 6))) {
                return "age".equals(k) ? "请选择年龄段" : "请选择信誉等级";
            }
        }
        String nv = r.str("mischievousValue");
        if (nv != null && !nv.matches("\\d{1,6}")) {
            return "请输入正确的淘气值";
        }
        if (all) {
            if (sex == null) {
                return "请选择性别";
            }
            if (nv == null) {
                return "请输入淘气值";
            }
            if (r.str("orderNoEndFour") == null || !r.str("orderNoEndFour").matches("\\d{4}")) {
                return "请输入订单号后四位";
            }
            for (String k : new String[]{"imageUrlCenten", "imageUrlTaobao", "imageUrlManage", "imageUrlAlipay"}) {
                if (r.str(k) == null) {
                    return "请上传截图";
                }
            }
        }
        return null;
    }

    private static void putTaobaoFields(Req r, JsonObject a) {
        for (String k : new String[]{"acount", "sex", "mischievousValue", "orderNoEndFour", "imageUrlCenten",
                "imageUrlTaobao", "imageUrlManage", "imageUrlAlipay"}) {
            if (r.str(k) != null) {
                a.addProperty(k, r.str(k));
            }
        }
        for (String k : new String[]{"age", "qualityRating"}) {
            if (r.intOrNull(k) != null) {
                a.addProperty(k, r.intOrNull(k));
            }
        }
        if (r.has("shopingLable")) {
            a.addProperty("shopingLable", r.raw("shopingLable").trim());
        }
    }

    private static JsonObject taobaoByName(Store st, String acount) {
        for (JsonObject a : st.taobaoAccounts) {
            if (acount != null && acount.trim().equalsIgnoreCase(Json.s(a, "acount"))) {
                return a;
            }
        }
        return null;
    }

    private static Reply addTaobao(Store st, Req r) {
        if (r.str("accountId") != null) {
            return reAudit(st, r, r.str("accountId"));
        }
        String err = checkTaobaoFields(r, true);
        if (err != null) {
            return Reply.fail(err);
        }
        if (taobaoByName(st, r.str("acount")) != null) {
            return Reply.fail("该淘宝账号已被绑定");
        }
        Reply gate = canAddTaobao(st, r);
        if (!"200".equals(gate.statusCode)) {
            return gate;
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", st.newId());
        a.addProperty("userId", r.userId());
        putTaobaoFields(r, a);
        a.addProperty("status", 0);
        a.addProperty("reason", "");
        a.addProperty("taobaoStatus", "审核中");
        a.addProperty("errorTimes", 0);
        a.addProperty("createTime", st.now());
        st.taobaoAccounts.add(a);
        return Reply.done("提交成功，等待审核");
    }

    private static Reply taobaoDetail(Store st, Req r) {
        JsonObject a = Json.mine(st.taobaoAccounts, r.str("key"), r.userId());
        if (a == null) {
            return Reply.fail("淘宝账号不存在");
        }
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "acount", "mischievousValue", "shopingLable", "imageUrlCenten", "sex",
                "orderNoEndFour", "imageUrlTaobao", "imageUrlAlipay", "imageUrlManage", "taobaoStatus"}) {
            v.addProperty(k, Json.s(a, k));
        }
        v.addProperty("reason", Json.nn(a, "reason"));
        v.addProperty("age", clamp(Json.i(a, "age")));
        v.addProperty("qualityRating", clamp(Json.i(a, "qualityRating")));
        v.addProperty("errorTimes", Json.i(a, "errorTimes"));
        v.addProperty("status", Json.i(a, "status"));
        v.addProperty("createTime", Json.l(a, "createTime"));
        JsonObject au = audit(a);
        if ("2".equals(r.str("type"))) {
            if (au == null) {
                return Reply.fail("该账号无需复审");
            }
            v.addProperty("status", Json.i(au, "status"));
            v.addProperty("reason", Json.nn(au, "reason"));
            v.addProperty("imageUrlCenten", Json.s(au, "imageUrlCenten"));
            for (String k : new String[]{"sex", "mischievousValue", "shopingLable", "orderNoEndFour"}) {
                if (Json.s(au, k) != null) {
                    v.addProperty(k, Json.s(au, k));
                }
            }
            for (String k : new String[]{"age", "qualityRating"}) {
                if (Json.s(au, k) != null) {
                    v.addProperty(k, clamp(Json.i(au, k)));
                }
            }
        }
        return Reply.ok(Json.one("taobaoAcountView", v));
    }

    private static int clamp(int v) {
        return Math.max(1, Math.min(6, v));
    }

    private static Reply updateTaobao(Store st, Req r) {
        JsonObject a = Json.mine(st.taobaoAccounts, r.str("id"), r.userId());
        if (a == null) {
            return Reply.fail("淘宝账号不存在");
        }
        int status = Json.i(a, "status");
        if (status == 3) {
            return Reply.fail("该账号已永久封号，不能修改");
        }
        if (status == 4) {
            return Reply.fail("该账号封号中，暂不能修改");
        }
        String err = checkTaobaoFields(r, false);
        if (err != null) {
            return Reply.fail(err);
        }
        JsonObject other = taobaoByName(st, r.str("acount"));
        if (other != null && other != a) {
            return Reply.fail("该淘宝账号已被绑定");
        }
        putTaobaoFields(r, a);
        a.addProperty("status", 0);
        a.addProperty("reason", "");
        a.addProperty("taobaoStatus", "审核中");
        a.remove("audit");
        return Reply.done("提交成功，等待审核");
    }

    /** #46 (and #43): the periodic re-audit of an approved account. */
    private static Reply reAudit(Store st, Req r, String accountId) {
        JsonObject a = Json.mine(st.taobaoAccounts, accountId, r.userId());
        if (a == null) {
            return Reply.fail("淘宝账号不存在");
        }
        if (Json.i(a, "status") != 1) {
            return Reply.fail("账号未通过审核，不能提交复审");
        }
        JsonObject au = audit(a);
        if (au != null && Json.i(au, "status") == 0) {
            return Reply.fail("复审资料审核中，请耐心等待");
        }
        if (r.str("imageUrlCenten") == null) {
            return Reply.fail("请上传个人中心截图");
        }
        String err = checkTaobaoFields(r, false);
        if (err != null && r.str("acount") != null) {
            return Reply.fail(err);
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", st.newId());
        n.addProperty("status", 0);
        n.addProperty("auditTime", st.now());
        n.addProperty("reason", "");
        for (String k : new String[]{"sex", "mischievousValue", "shopingLable", "orderNoEndFour", "imageUrlCenten"}) {
            if (r.str(k) != null) {
                n.addProperty(k, r.str(k));
            }
        }
        for (String k : new String[]{"age", "qualityRating"}) {
            if (r.intOrNull(k) != null) {
                n.addProperty(k, r.intOrNull(k));
            }
        }
        a.add("audit", n);
        return Reply.done("提交成功，等待审核");
    }

    // ---------------------------------------------------------------- naughty value / credit (#47, #48)

    private static Reply addValueUpdate(Store st, Req r) {
        String type = r.str("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            return Reply.fail("类型错误");
        }
        JsonObject a = null;
        for (JsonObject t : Json.byUser(st.taobaoAccounts, r.userId())) {
            if (t.get("acount") != null && Json.s(t, "acount").equals(r.str("taobaoAccount"))) {
                a = t;
            }
        }
        if (a == null) {
            return Reply.fail("淘宝账号不存在");
        }
        if (Json.i(a, "status") != 1) {
            return Reply.fail("淘宝账号未通过审核");
        }
        String value = r.str("value");
        if (value == null || ("1".equals(type) ? !value.matches("\\d{1,6}") : !value.matches("[1-6]"))) {
            return Reply.fail("1".equals(type) ? "请输入正确的淘气值" : "请选择信用等级");
        }
        if (r.str("imageUrl") == null) {
            return Reply.fail("请上传图片");
        }
        for (JsonObject h : Json.byUser(st.taobaoUpdateHis, r.userId())) {
            if (type.equals(Json.s(h, "type")) && Json.i(h, "status") == 0
                    && Json.s(a, "acount").equals(Json.s(h, "taobaoAccount"))) {
                return Reply.fail("已有待审核的记录，请耐心等待");
            }
        }
        double current = Json.d(a, "1".equals(type) ? "mischievousValue" : "qualityRating");
        JsonObject h = new JsonObject();
        h.addProperty("id", st.newId());
        h.addProperty("userId", r.userId());
        h.addProperty("taobaoAccount", Json.s(a, "acount"));
        h.addProperty("type", type);
        h.addProperty("value", value);
        h.addProperty("party", Double.parseDouble(value) >= current ? "1" : "0");
        h.addProperty("imageUrl", r.str("imageUrl"));
        h.addProperty("status", 0);
        h.addProperty("createTime", st.now());
        st.taobaoUpdateHis.add(h);
        return Reply.done("提交成功，等待审核");
    }

    private static Reply valueUpdates(Store st, Req r) {
        String type = r.str("type");
        JsonArray rows = new JsonArray();
        for (JsonObject h : Json.newestFirst(Json.byUser(st.taobaoUpdateHis, r.userId()))) {
            if (type != null && !type.equals(Json.s(h, "type"))) {
                continue;
            }
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "imageUrl", "party", "type", "value"}) {
                v.addProperty(k, Json.s(h, k));
            }
            v.addProperty("status", Json.i(h, "status"));
            v.addProperty("createTime", Json.l(h, "createTime"));
            rows.add(v);
        }
        return Reply.ok(Json.one("taobaoUpdateHiViews", rows));
    }
}

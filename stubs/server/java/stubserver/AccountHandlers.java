/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). Login, registration, SMS codes, passwords and phone (api.md §3 A),
 * the profile (B), the newbie exam (F) and the invite screens (G; the reward list shares
 * payTransferHis/list.htm with the funds records and is answered in MoneyHandlers).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stateless holder of handlers. Each one reads and writes the Store passed to register, and the
 * dispatcher calls it while holding the store's lock, so no other request can interleave with the
 * users, sessions and SMS codes it changes.
 */
final class AccountHandlers {

    /**
     * An 11-digit number starting with 1: "13800000000" passes, but "+8613800000000" or a 10-digit
     * number does not. Login and password reset do not apply this check.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final String P = "api/ec/member/v1/appUsers/";

    private AccountHandlers() {
    }

    /**
     * Routes are keyed by method plus path. When needsSession is true, the dispatcher answers
     * not-logged-in before the handler runs, so those handlers use r.user without a null check.
     * Login, register, send-code and reset run without a session.
     */
    static void register(ApiStubServer s, final Store st) {
        s.on("POST", P + "login.htm", false, r -> login(st, r));
        s.on("POST", P + "add.htm", false, r -> registerUser(st, r));
        s.on("GET", "api/biz/gl/v1/smsHis/add.htm", false, r -> sendCode(st, r));
        s.on("POST", P + "updatePassWordNoLogin.htm", false, r -> resetPassword(st, r));
        s.on("POST", P + "updatePasswold.htm", true, r -> changePassword(st, r));
        s.on("POST", P + "updatePhone.htm", true, r -> changePhone(st, r));
        s.on("POST", P + "get.htm", true, r -> Reply.ok(Json.one("appUserView", Views.user(st, r.user))));
        s.on("POST", P + "update.htm", true, r -> updateProfile(st, r));
        s.on("GET", "api/ec/question/v1/questionEntitys/list.htm", true, r -> questions(st));
        s.on("POST", "api/ec/question/v1/questionPlays/add.htm", true, r -> submitExam(st, r));
        s.on("GET", P + "invite.htm", true, r -> inviteInfo(st, r));
        s.on("GET", P + "inviteList.htm", true, r -> inviteList(st, r));
    }

    /**
     * Passwords are stored lowercased and compared ignoring case, so "ABC12345" logs into an
     * account made with "abc12345". The frozen check (state "0") comes after the password check,
     * so a wrong password on a frozen account still reports a wrong password. Only a correct login
     * gets a new sid bound to the user id.
     */
    private static Reply login(Store st, Req r) {
        String mobile = r.str("mobile");
        String pwd = r.str("loginPassword");
        if (mobile == null || pwd == null) {
            return Reply.fail("请输入手机号和密码");
        }
        JsonObject u = st.userByMobile(mobile);
        if (u == null || !pwd.equalsIgnoreCase(Json.s(u, "loginPassword"))) {
            return Reply.fail("账号或密码错误");
        }
        if ("0".equals(Json.s(u, "state"))) {
            return Reply.fail("账号已被冻结，请联系客服");
        }
        JsonObject data = new JsonObject();
        data.addProperty("sid", st.newSession(Json.s(u, "id")));
        data.add("appUserView", Views.user(st, u));
        return Reply.ok("登录成功", data);
    }

    /**
     * Type 1 is the code that registerUser consumes, and it is refused for a number that is
     * already registered. Type 2 is consumed by resetPassword and changePhone and needs no
     * existing account, so changePhone's new number can receive one. Any error text from
     * st.sendSms becomes the failure message.
     */
    private static Reply sendCode(Store st, Req r) {
        String phone = r.str("phone");
        Integer type = r.intOrNull("type");
        if (phone == null || !MOBILE.matcher(phone).matches()) {
            return Reply.fail("请输入正确的手机号码");
        }
        if (type == null || (type != 1 && type != 2)) {
            return Reply.fail("验证码类型错误");
        }
        if (type == 1 && st.userByMobile(phone) != null) {
            return Reply.fail("该手机号已注册");
        }
        String err = st.sendSms(phone, type);
        return err != null ? Reply.fail(err) : Reply.done("发送成功");
    }

    /**
     * The checks run in a fixed order and the SMS code is checked last. A bad mobile, missing
     * name, password mismatch, taken number or unknown inviter is therefore reported before the
     * stored code is touched.
     */
    private static Reply registerUser(Store st, Req r) {
        String mobile = r.str("mobile");
        String pwd = r.str("loginPassword");
        String confirm = r.str("comfirePwd");
        String nick = r.str("nickName");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return Reply.fail("请输入正确的手机号码");
        }
        if (nick == null) {
            return Reply.fail("请输入用户名");
        }
        if (pwd == null || confirm == null) {
            return Reply.fail("请输入密码");
        }
        if (!pwd.equalsIgnoreCase(confirm)) {
            return Reply.fail("两次输入的密码不一致");
        }
        if (st.userByMobile(mobile) != null) {
            return Reply.fail("该手机号已注册");
        }
        JsonObject inviter = null;
        String rec = r.str("registerRecommendationId");
        // The recommender field may hold either a user id or an invitation code matched ignoring
        // case. The loop does not stop at the first hit, so if several users share a code, the
        // last one in st.users wins. A recommender that matches neither fails the whole
        // registration.
        if (rec != null) {
            inviter = st.userById(rec);
            if (inviter == null) {
                for (JsonObject u : st.users) {
                    if (rec.equalsIgnoreCase(Json.s(u, "invitationCode"))) {
                        inviter = u;
                    }
                }
            }
            if (inviter == null) {
                return Reply.fail("推荐人不存在");
            }
        }
        String err = st.useSms(mobile, 1, r.str("smsCode"));
        if (err != null) {
            return Reply.fail(err);
        }
        // New accounts start unexamined (isPassExam "0", set to "1" only by submitExam), with both
        // switches on, zero balances and active state "1". The invitation code is "A" followed by
        // the new id, so an id of 42 gives "A42", which a later registration can then use as its
        // recommender.
        JsonObject u = new JsonObject();
        String id = st.newId();
        u.addProperty("id", id);
        u.addProperty("mobile", mobile);
        u.addProperty("loginPassword", pwd.toLowerCase());
        u.addProperty("nickName", nick);
        u.addProperty("qqNumber", r.str("qqNumber"));
        u.addProperty("isPassExam", "0");
        u.addProperty("isShakeSwitch", "1");
        u.addProperty("isSoundSwitch", "1");
        u.addProperty("invitationCode", "A" + id);
        u.addProperty("inviterId", inviter == null ? null : Json.s(inviter, "id"));
        u.addProperty("goldCount", 0.0);
        u.addProperty("myGold", 0.0);
        u.addProperty("state", "1");
        u.addProperty("createTime", st.now());
        st.users.add(u);
        return Reply.done("注册成功");
    }

    private static Reply resetPassword(Store st, Req r) {
        String mobile = r.str("mobile");
        String pwd = r.str("loginPassword");
        if (mobile == null || pwd == null) {
            return Reply.fail("请输入手机号和新密码");
        }
        // A missing confirmation compares as not equal, so it is reported as a mismatch rather
        // than as a missing field.
        if (!pwd.equalsIgnoreCase(r.str("comfirePwd"))) {
            return Reply.fail("两次输入的密码不一致");
        }
        JsonObject u = st.userByMobile(mobile);
        if (u == null) {
            return Reply.fail("该手机号未注册");
        }
        String err = st.useSms(mobile, 2, r.str("smsCode"));
        if (err != null) {
            return Reply.fail(err);
        }
        u.addProperty("loginPassword", pwd.toLowerCase());
        return Reply.done("修改成功");
    }

    /**
     * The old password is checked before the new pair, so a wrong old password is reported even
     * when the two new ones also differ.
     */
    private static Reply changePassword(Store st, Req r) {
        String old = r.str("oldPwd");
        String pwd = r.str("loginPassword");
        if (old == null || pwd == null) {
            return Reply.fail("请输入密码");
        }
        if (!old.equalsIgnoreCase(Json.s(r.user, "loginPassword"))) {
            return Reply.fail("原密码错误");
        }
        if (!pwd.equalsIgnoreCase(r.str("comfirePwd"))) {
            return Reply.fail("两次输入的密码不一致");
        }
        r.user.addProperty("loginPassword", pwd.toLowerCase());
        return Reply.done("修改成功");
    }

    /**
     * The new number must be well formed, differ from the current one and belong to no other user.
     * The type-2 code is checked against the new number, not the old one.
     */
    private static Reply changePhone(Store st, Req r) {
        String mobile = r.str("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return Reply.fail("请输入正确的手机号码");
        }
        if (mobile.equals(Json.s(r.user, "mobile"))) {
            return Reply.fail("新手机号不能与原手机号相同");
        }
        if (st.userByMobile(mobile) != null) {
            return Reply.fail("该手机号已被注册");
        }
        String err = st.useSms(mobile, 2, r.str("smsCode"));
        if (err != null) {
            return Reply.fail(err);
        }
        r.user.addProperty("mobile", mobile);
        return Reply.done("修改成功");
    }

    /**
     * All format checks run before any field is written, so a bad switch, email or QQ value leaves
     * the profile untouched. Switches accept only "0" or "1", and QQ numbers must be 5 to 12
     * digits.
     */
    private static Reply updateProfile(Store st, Req r) {
        for (String k : new String[]{"isShakeSwitch", "isSoundSwitch"}) {
            if (r.has(k) && !"0".equals(r.raw(k)) && !"1".equals(r.raw(k))) {
                return Reply.fail("开关参数错误");
            }
        }
        if (r.has("email") && r.str("email") != null && !r.str("email").contains("@")) {
            return Reply.fail("邮箱格式不正确");
        }
        if (r.has("qqNumber") && r.str("qqNumber") != null && !r.str("qqNumber").matches("\\d{5,12}")) {
            return Reply.fail("QQ号码格式不正确");
        }
        // Each listed key present in the request is stored trimmed, even when its value is
        // unchanged. The reply fails only when the request carries none of the eleven keys.
        int changed = 0;
        for (String k : new String[]{"headImage", "isShakeSwitch", "isSoundSwitch", "provinceName", "cityName",
                "districtName", "email", "qqNumber", "provinceCode", "cityCode", "districtCode"}) {
            if (r.has(k)) {
                r.user.addProperty(k, r.raw(k).trim());
                changed++;
            }
        }
        return changed == 0 ? Reply.fail("没有要修改的内容") : Reply.done("修改成功");
    }

    /**
     * Each answer view repeats its question id and carries isAnswer, so the client receives which
     * answer is correct along with the question.
     */
    private static Reply questions(Store st) {
        JsonArray list = new JsonArray();
        for (JsonObject q : st.questions) {
            JsonObject v = new JsonObject();
            v.addProperty("id", Json.s(q, "id"));
            v.addProperty("title", Json.s(q, "title"));
            JsonArray answers = new JsonArray();
            for (JsonElement e : q.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject av = new JsonObject();
                av.addProperty("id", Json.s(a, "id"));
                av.addProperty("questionId", Json.s(q, "id"));
                av.addProperty("content", Json.s(a, "content"));
                av.addProperty("isAnswer", Json.i(a, "isAnswer"));
                av.addProperty("uniqueKey", Json.s(a, "uniqueKey"));
                answers.add(av);
            }
            v.add("questionAnswerViews", answers);
            list.add(v);
        }
        return Reply.ok(Json.one("questionEntityView", list));
    }

    /**
     * answerIds must be a JSON array of objects holding questionId and answerId. Text that the
     * parser or the casts reject becomes a format error, and a later entry for the same question
     * replaces an earlier one.
     */
    private static Reply submitExam(Store st, Req r) {
        String text = r.str("answerIds");
        if (text == null) {
            return Reply.fail("请先作答");
        }
        Map<String, String> picked = new HashMap<>();
        try {
            for (JsonElement e : new JsonParser().parse(text).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                picked.put(Json.s(o, "questionId"), Json.s(o, "answerId"));
            }
        } catch (RuntimeException e) {
            return Reply.fail("答题数据格式错误");
        }
        // Every stored question must have an answer, and entries for unknown questions are
        // ignored. A question scores when its chosen id matches one of its answers flagged
        // isAnswer 1.
        int right = 0;
        for (JsonObject q : st.questions) {
            String answerId = picked.get(Json.s(q, "id"));
            if (answerId == null) {
                return Reply.fail("还有题目未作答");
            }
            for (JsonElement e : q.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                if (answerId.equals(Json.s(a, "id")) && Json.i(a, "isAnswer") == 1) {
                    right++;
                }
            }
        }
        // The attempt is recorded before the pass check, so failed attempts are kept too. With 5
        // questions and 4 right, the reply is a failure quoting 4 of 5 and isPassExam stays as it
        // was. With no stored questions, even "[]" passes, since 0 is not below 0.
        JsonObject play = new JsonObject();
        play.addProperty("id", st.newId());
        play.addProperty("userId", r.userId());
        play.addProperty("answerIds", text);
        play.addProperty("right", right);
        play.addProperty("total", st.questions.size());
        play.addProperty("createTime", st.now());
        st.examPlays.add(play);
        if (right < st.questions.size()) {
            return Reply.fail("答对" + right + "题，共" + st.questions.size() + "题，请重新作答");
        }
        r.user.addProperty("isPassExam", "1");
        return Reply.done("考试通过");
    }

    /**
     * The invite count is the number of users whose inviterId is this user's id. The award sums
     * the amount of this user's ledger rows flagged invite, so rows of 5 and 10 give 15 before
     * Json.money formats it.
     */
    private static Reply inviteInfo(Store st, Req r) {
        String uid = r.userId();
        int n = 0;
        for (JsonObject u : st.users) {
            if (uid.equals(Json.s(u, "inviterId"))) {
                n++;
            }
        }
        double award = 0;
        for (JsonObject row : Json.byUser(st.ledger, uid)) {
            if (Json.b(row, "invite")) {
                award += Json.d(row, "amount");
            }
        }
        JsonObject v = new JsonObject();
        v.addProperty("inviteQty", String.valueOf(n));
        v.addProperty("award", Json.money(award));
        return Reply.ok(Json.one("appUserView", v));
    }

    /**
     * Invited users are sorted newest first and then paged, and every row reports "已注册". The
     * payTransferHiViews list is always empty in this reply.
     */
    private static Reply inviteList(Store st, Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject u : st.users) {
            if (r.userId().equals(Json.s(u, "inviterId"))) {
                mine.add(u);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject u : Json.page(Json.newestFirst(mine), r.page(), r.pageSize())) {
            JsonObject v = new JsonObject();
            v.addProperty("id", Json.s(u, "id"));
            v.addProperty("nickName", Json.s(u, "nickName"));
            v.addProperty("imageUrl", Json.s(u, "headImage"));
            v.addProperty("createTime", Json.l(u, "createTime"));
            v.addProperty("remark", "已注册");
            rows.add(v);
        }
        JsonObject data = new JsonObject();
        data.add("appUserView4s", rows);
        data.add("payTransferHiViews", new JsonArray());
        return Reply.ok(data);
    }
}

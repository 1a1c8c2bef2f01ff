/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). Ask-everyone 问大家 subs (api.md §3 P) and append reviews 追评
 * (Q). Neither has a claim call: they come from the seed, in the states a merchant would set.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class AskReviewHandlers {

    private static final int[][] GROUPS = {{1, 1, 7}, {5, 5}, {6, 6, 8}, {4, 4}};
    private static final String A = "api/ec/task/v1/askEveryoneSubs/";
    private static final String R = "api/ec/task/v1/appendReviewEntitys/";

    private AskReviewHandlers() {
    }

    static void register(ApiStubServer s, final Store st) {
        s.on("GET", A + "list.htm", true, r -> askList(st, r));
        s.on("GET", A + "get.htm", true, r -> askDetail(st, r));
        s.on("POST", A + "commitTask.htm", true, r -> askCommit(st, r));
        s.on("POST", A + "appealCancle.htm", true, r -> askCancelOnAppeal(st, r));
        s.on("GET", R + "list.htm", true, r -> reviewList(st, r));
        s.on("GET", R + "get.htm", true, r -> reviewDetail(st, r));
        s.on("POST", R + "commitTask.htm", true, r -> reviewCommit(st, r));
    }

    private static List<JsonObject> filtered(List<JsonObject> all, Req r, int[] set) {
        String no = r.str("no");
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject o : Json.byUser(all, r.userId())) {
            boolean noOk = no == null || (Json.s(o, "no") != null && Json.s(o, "no").contains(no))
                    || (Json.s(o, "subNo") != null && Json.s(o, "subNo").contains(no));
            if (Json.in(Json.i(o, "status"), set) && noOk) {
                of.add(o);
            }
        }
        return Json.page(Json.newestFirst(of), r.page(), r.pageSize());
    }

    // ---------------------------------------------------------------- ask everyone

    private static JsonObject askView(Store st, JsonObject a, boolean listRow) {
        JsonObject t = st.payTasks.get(Json.s(a, "taskId"));
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "askId", "taskId", "no", "storeId", "taobaoId", "inviteImageUrl",
                "replyEveroneImageUrl"}) {
            v.addProperty(k, Json.s(a, k));
        }
        v.addProperty("partyId", Json.s(a, "userId"));
        for (String k : new String[]{"skuName", "shopName", "skuMainImage"}) {
            v.addProperty(k, Json.s(t, k));
        }
        v.addProperty("salePrice", Json.fmtMoney(Json.d(t, "salePrice")));
        v.addProperty("advanceCost", Json.fmtMoney(Json.d(t, "advanceCost")));
        if (listRow) {
            v.addProperty("buyAmout", Json.d(a, "buyAmout"));
            v.addProperty("cancleReason", Json.s(a, "cancleReason"));
        } else {
            v.addProperty("buyAmout", Json.fmtMoney(Json.d(a, "buyAmout")));
        }
        v.addProperty("taobaoAccount", Json.s(Json.find(st.taobaoAccounts, Json.s(a, "taobaoId")), "acount"));
        v.addProperty("status", Json.i(a, "status"));
        v.addProperty("isBackReturn", Json.i(a, "isBackReturn"));
        v.addProperty("inviteTime", Json.l(a, "inviteTime"));
        v.addProperty("createTime", Json.l(a, "createTime"));
        return v;
    }

    private static Reply askList(Store st, Req r) {
        int[] set = FlowHandlers.group(r.intOrNull("status"), GROUPS);
        if (set == null) {
            return Reply.fail("状态参数错误");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject a : filtered(st.askSubs, r, set)) {
            rows.add(askView(st, a, true));
        }
        return Reply.ok(Json.one("askEveryoneSubViews", rows));
    }

    private static Reply askDetail(Store st, Req r) {
        JsonObject a = Json.mine(st.askSubs, r.str("key"), r.userId());
        if (a == null) {
            return Reply.fail("任务不存在");
        }
        return Reply.ok(Json.one("askEveryoneSubView", askView(st, a, false)));
    }

    private static Reply askCommit(Store st, Req r) {
        JsonObject a = Json.mine(st.askSubs, r.str("id"), r.userId());
        if (a == null) {
            return Reply.fail("任务不存在");
        }
        if (!Json.in(Json.i(a, "status"), new int[]{1, 5, 7})) {
            return Reply.fail("当前状态不能提交");
        }
        Integer y = r.intOrNull("year");
        Integer m = r.intOrNull("mouth");
        Integer d = r.intOrNull("day");
        if (y == null || m == null || d == null || m < 1 || m > 12 || d < 1 || d > 31) {
            return Reply.fail("请选择邀请时间");
        }
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        c.clear();
        c.set(y, m - 1, d);
        long when;
        try {
            when = c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return Reply.fail("邀请时间不正确");
        }
        if (when > st.now()) {
            return Reply.fail("邀请时间不能晚于今天");
        }
        if (r.str("inviteImageUrl") == null || r.str("replyEveroneImageUrl") == null) {
            return Reply.fail("请上传截图");
        }
        a.addProperty("inviteTime", when);
        a.addProperty("inviteImageUrl", r.str("inviteImageUrl"));
        a.addProperty("replyEveroneImageUrl", r.str("replyEveroneImageUrl"));
        a.addProperty("status", 5);
        a.addProperty("submitTime", st.now());
        return Reply.done("提交成功");
    }

    private static Reply askCancelOnAppeal(Store st, Req r) {
        JsonObject a = Json.mine(st.askSubs, r.str("id"), r.userId());
        if (a == null) {
            return Reply.fail("任务不存在");
        }
        JsonObject appeal = st.openAppeal(3, Json.s(a, "id"));
        if (appeal == null) {
            return Reply.fail("该任务没有待处理的申诉");
        }
        a.addProperty("status", 4);
        a.addProperty("cancleReason", "问大家审核未通过，扣除佣金");
        st.closeAppeal(appeal, "user-cancelled");
        return Reply.done("已取消问大家任务");
    }

    // ---------------------------------------------------------------- append review

    private static JsonObject reviewView(Store st, JsonObject a, boolean listRow) {
        JsonObject t = st.payTasks.get(Json.s(a, "taskId"));
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "storeId", "taobaoId", "subId", "subNo", "taskId", "taskNo", "content",
                "imageUrl"}) {
            v.addProperty(k, Json.s(a, k));
        }
        v.addProperty("partyId", Json.s(a, "userId"));
        for (String k : new String[]{"shopName", "skuMainImage", "skuName"}) {
            v.addProperty(k, Json.s(t, k));
        }
        v.addProperty("salePrice", Json.fmtMoney(Json.d(t, "salePrice")));
        v.addProperty("taobaoAccount", Json.s(Json.find(st.taobaoAccounts, Json.s(a, "taobaoId")), "acount"));
        v.addProperty("status", Json.i(a, "status"));
        v.addProperty("receiveTime", Json.l(a, "receiveTime"));
        v.addProperty("createTime", Json.l(a, "createTime"));
        v.add("imageUrls", a.has("imageUrls") && a.get("imageUrls").isJsonArray()
                ? a.get("imageUrls").deepCopy() : new JsonArray());
        if (listRow) {
            v.addProperty("buyAmout", Json.d(a, "buyAmout"));
            v.addProperty("advanceCost", Json.d(t, "advanceCost"));
            v.addProperty("isBackReturn", Json.i(a, "isBackReturn"));
            v.addProperty("cancleReason", Json.s(a, "cancleReason"));
        } else {
            v.addProperty("buyAmout", Json.fmtMoney(Json.d(a, "buyAmout")));
        }
        return v;
    }

    private static Reply reviewList(Store st, Req r) {
        int[] set = FlowHandlers.group(r.intOrNull("status"), GROUPS);
        if (set == null) {
            return Reply.fail("状态参数错误");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject a : filtered(st.appendReviews, r, set)) {
            rows.add(reviewView(st, a, true));
        }
        return Reply.ok(Json.one("appendReviewEntityViews", rows));
    }

    private static Reply reviewDetail(Store st, Req r) {
        JsonObject a = Json.mine(st.appendReviews, r.str("key"), r.userId());
        if (a == null) {
            return Reply.fail("任务不存在");
        }
        return Reply.ok(Json.one("appendReviewEntityView", reviewView(st, a, false)));
    }

    private static Reply reviewCommit(Store st, Req r) {
        JsonObject a = Json.mine(st.appendReviews, r.str("id"), r.userId());
        if (a == null) {
            return Reply.fail("任务不存在");
        }
        if (!Json.in(Json.i(a, "status"), new int[]{1, 5, 7})) {
            return Reply.fail("当前状态不能提交");
        }
        if (r.str("imageUrl") == null) {
            return Reply.fail("请上传追评截图");
        }
        a.addProperty("imageUrl", r.str("imageUrl"));
        a.addProperty("status", 5);
        a.addProperty("submitTime", st.now());
        st.closeAppeal(st.openAppeal(4, Json.s(a, "id")), "user-resubmitted");
        return Reply.done("提交成功");
    }
}

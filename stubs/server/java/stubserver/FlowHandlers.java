/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). The task overview counts and merchant complaints (api.md §3 M) and
 * flow tasks 流量任务 (N): the pool, claiming, the detail, submitting screenshots, cancelling and
 * answering a merchant appeal. Also the claim rules shared with advance-payment tasks.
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

final class FlowHandlers {

    static final String BUSY = "请先完成已接任务";
    private static final String F = "api/ec/task/v1/flowEntitySubs/";

    private FlowHandlers() {
    }

    static void register(ApiStubServer s, final Store st) {
        s.on("GET", "api/ec/task/v1/taskEntitys/get.htm", true, r -> Reply.ok(Views.taskCounts(st, r.userId())));
        s.on("GET", "api/ec/task/v1/taskAppeals/list.htm", true, r -> complaints(st, r));
        s.on("GET", F + "list.htm", true, r -> pool(st, r));
        s.on("GET", F + "listOperated.htm", true, r -> mine(st, r));
        s.on("GET", F + "get.htm", true, r -> detail(st, r));
        s.on("POST", F + "add.htm", true, r -> claim(st, r));
        s.on("POST", F + "cancle.htm", true, r -> cancel(st, r));
        s.on("POST", F + "commitTask.htm", true, r -> commit(st, r));
        s.on("POST", F + "appealCancle.htm", true, r -> cancelOnAppeal(st, r));
    }

    /** The status set behind a list filter, or null when the filter is unknown. */
    static int[] group(Integer status, int[][] groups) {
        if (status == null) {
            return null;
        }
        for (int[] g : groups) {
            if (g[0] == status) {
                int[] set = new int[g.length - 1];
                System.arraycopy(g, 1, set, 0, set.length);
                return set;
            }
        }
        return null;
    }

    static boolean noMatches(JsonObject sub, String no) {
        return no == null || (Json.s(sub, "no") != null && Json.s(sub, "no").contains(no));
    }

    /**
     * The checks before a claim, shared by flow and advance-payment tasks. Returns a failure
     * message or null. active = the user's subs of that kind in the given statuses.
     */
    static String claimCheck(Store st, Req r, JsonObject account, boolean busy) {
        // An open task refuses first, with the exact text on which auto-order stops.
        if (busy) {
            return BUSY;
        }
        if (!"1".equals(Json.s(r.user, "isPassExam"))) {
            return "请先通过新手考试";
        }
        if (account == null) {
            return "请选择淘宝账号";
        }
        if (Json.i(account, "status") != 1) {
            return "该淘宝账号未通过审核，不能接单";
        }
        return null;
    }

    // ---------------------------------------------------------------- overview, complaints

    private static Reply complaints(Store st, Req r) {
        String no = r.str("no");
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject a : Json.byUser(st.appeals, r.userId())) {
            if (Json.b(a, "open")) {
                open.add(a);
            }
        }
        JsonArray rows = new JsonArray();
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject a : Json.newestFirst(open)) {
            JsonObject v = complaintView(st, a);
            if (no == null || (Json.s(v, "no") != null && Json.s(v, "no").contains(no))) {
                views.add(v);
            }
        }
        for (JsonObject v : Json.page(views, r.page(), r.pageSize())) {
            rows.add(v);
        }
        return Reply.ok(Json.one("taskAppealViews", rows));
    }

    private static JsonObject complaintView(Store st, JsonObject a) {
        int type = Json.i(a, "type");
        JsonObject v = new JsonObject();
        v.addProperty("id", Json.s(a, "id"));
        v.addProperty("userId", Json.s(a, "userId"));
        v.addProperty("type", type);
        v.addProperty("reviewType", Json.i(a, "reviewType"));
        v.addProperty("reviewExplainType", Json.i(a, "reviewExplainType"));
        v.addProperty("reviewExplainContent", Json.s(a, "reviewExplainContent"));
        v.addProperty("entityId", Json.s(a, "entityId"));
        v.addProperty("taskSubId", Json.s(a, "taskSubId"));
        v.addProperty("stauts", 1);
        v.addProperty("createTime", Json.l(a, "createTime"));
        JsonObject sub;
        JsonObject task;
        if (type == 1) {
            sub = Json.find(st.flowSubs, Json.s(a, "taskSubId"));
            task = sub == null ? null : st.flowTasks.get(Json.s(sub, "taskId"));
            v.addProperty("taskPrice", Json.money(Json.d(task, "totalCost") + Json.d(task, "extraCost")));
            v.addProperty("salePrice", Json.d(task, "salePrice"));
            v.addProperty("advanceCost", 0.0);
            v.addProperty("addedServicesCost", Json.s(task, "addedServicesCost"));
        } else {
            sub = Json.find(st.paySubs, Json.s(a, "taskSubId"));
            task = sub == null ? null : st.payTasks.get(Json.s(sub, "taskId"));
            v.addProperty("taskPrice", Json.money(Json.d(task, "buyerPriceTotal") + Json.d(task, "extraCost")));
            v.addProperty("salePrice", Json.d(task, "salePrice"));
            v.addProperty("advanceCost", Json.d(task, "advanceCost"));
            v.addProperty("addedServicesCost", "0");
            v.addProperty("isReturnCharge", Json.i(task, "isReturnCharge"));
        }
        v.addProperty("no", Json.s(sub, "no"));
        v.addProperty("taskId", Json.s(sub, "taskId"));
        v.addProperty("storeId", Json.s(task, "storeId"));
        v.addProperty("shopName", Json.s(task, "shopName"));
        v.addProperty("skuName", Json.s(task, "skuName"));
        v.addProperty("skuMainImage", Json.s(task, "skuMainImage"));
        JsonObject tb = sub == null ? null : Json.find(st.taobaoAccounts, Json.s(sub, "taobaoId"));
        v.addProperty("taobaoAccount", Json.s(tb, "acount"));
        return v;
    }

    // ---------------------------------------------------------------- flow lists

    private static Reply pool(Store st, Req r) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject sub : st.flowSubs) {
            if (Json.b(sub, "pool")) {
                open.add(sub);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject sub : Json.page(Json.newestFirst(open), r.page(), r.pageSize())) {
            JsonObject t = st.flowTasks.get(Json.s(sub, "taskId"));
            JsonObject v = new JsonObject();
            v.addProperty("id", Json.s(sub, "id"));
            v.addProperty("taskId", Json.s(t, "id"));
            v.addProperty("no", Json.s(sub, "no"));
            v.addProperty("stauts", 0);
            v.addProperty("createTime", Json.l(sub, "createTime"));
            v.addProperty("listCost", Json.s(t, "listCost"));
            v.addProperty("addedServicesCost", Json.d(t, "addedServicesCost"));
            v.addProperty("extraCost", Json.d(t, "extraCost"));
            v.addProperty("totalCost", Json.d(t, "totalCost"));
            v.addProperty("shopName", Json.s(t, "shopName"));
            v.addProperty("itemName", Json.s(t, "itemName"));
            v.addProperty("userPhone", Json.s(t, "userPhone"));
            v.addProperty("publishTime", Json.fmtTime(Json.l(t, "publishTime")));
            rows.add(v);
        }
        return Reply.ok(Json.one("flowEntitySubViews", rows));
    }

    private static Reply mine(Store st, Req r) {
        int[] set = group(r.intOrNull("status"), new int[][]{
                {4, 4, 13}, {6, 6, 7}, {9, 8, 9}, {5, 5}});
        if (set == null) {
            return Reply.fail("状态参数错误");
        }
        String no = r.str("no");
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject sub : Json.byUser(st.flowSubs, r.userId())) {
            if (Json.in(Json.i(sub, "stauts"), set) && noMatches(sub, no)) {
                of.add(sub);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject sub : Json.page(Json.newestFirst(of), r.page(), r.pageSize())) {
            JsonObject t = st.flowTasks.get(Json.s(sub, "taskId"));
            JsonObject v = new JsonObject();
            v.addProperty("id", Json.s(sub, "id"));
            v.addProperty("taskId", Json.s(t, "id"));
            v.addProperty("no", Json.s(sub, "no"));
            v.addProperty("userId", Json.s(sub, "userId"));
            v.addProperty("stauts", Json.i(sub, "stauts"));
            v.addProperty("createTime", Json.l(sub, "createTime"));
            v.addProperty("countDownTime", st.flowCountDown(sub));
            v.addProperty("publishTime", Json.fmtTime(Json.l(t, "publishTime")));
            v.addProperty("totalCost", Json.fmtMoney(Json.d(t, "totalCost")));
            v.addProperty("extraCost", Json.fmtMoney(Json.d(t, "extraCost")));
            v.addProperty("listCost", Json.s(t, "listCost"));
            v.addProperty("addedServicesCost", Json.fmtMoney(Json.d(t, "addedServicesCost")));
            v.addProperty("skuName", Json.s(t, "skuName"));
            v.addProperty("skuMainImage", Json.s(t, "skuMainImage"));
            v.addProperty("shopName", Json.s(t, "shopName"));
            v.addProperty("itemName", Json.s(t, "itemName"));
            v.addProperty("userPhone", Json.s(t, "userPhone"));
            v.addProperty("cancleReason", Json.s(sub, "cancleReason"));
            JsonObject tb = Json.find(st.taobaoAccounts, Json.s(sub, "taobaoId"));
            v.addProperty("taobaoAccount", Json.s(tb, "acount"));
            rows.add(v);
        }
        return Reply.ok(Json.one("flowEntitySubViews", rows));
    }

    private static Reply detail(Store st, Req r) {
        JsonObject sub = Json.mine(st.flowSubs, r.str("id"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        JsonObject t = st.flowTasks.get(Json.s(sub, "taskId"));
        JsonObject v = new JsonObject();
        v.addProperty("id", Json.s(sub, "id"));
        v.addProperty("no", Json.s(sub, "no"));
        v.addProperty("createTime", Json.l(sub, "createTime"));
        v.addProperty("countDownTime", st.flowCountDown(sub));
        v.addProperty("stauts", Json.i(sub, "stauts"));
        v.addProperty("totalCost", Json.money(Json.d(t, "totalCost") + Json.d(t, "extraCost")));
        for (String k : new String[]{"skuName", "salePrice", "skuMainImage", "cateKey", "entryPath", "remark",
                "throughTrainTwo", "throughTrainThree"}) {
            v.addProperty(k, Json.s(t, k));
        }
        v.addProperty("shopName", Json.nn(t, "shopName"));
        v.addProperty("isCompare", Json.i(t, "isCompare"));
        for (String k : new String[]{"accountImageUrl", "searchImageUrl", "saleHeadImageUrl", "saleEndImageUrl",
                "compareImageUrl"}) {
            v.addProperty(k, Json.s(sub, k));
        }
        JsonObject tb = Json.find(st.taobaoAccounts, Json.s(sub, "taobaoId"));
        v.addProperty("taobaoAccount", Json.s(tb, "acount"));
        JsonObject appeal = st.openAppeal(1, Json.s(sub, "id"));
        if (appeal != null) {
            v.addProperty("reviewExplainContent", Json.s(appeal, "reviewExplainContent"));
        }
        JsonArray items = new JsonArray();
        JsonObject shots = sub.has("itemImages") ? sub.getAsJsonObject("itemImages") : new JsonObject();
        if (t != null && t.has("items")) {
            for (JsonElement e : t.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                JsonObject iv = new JsonObject();
                iv.addProperty("id", Json.s(it, "id"));
                iv.addProperty("listName", Json.s(it, "listName"));
                iv.addProperty("imageUrl", Json.s(shots, Json.s(it, "id")));
                items.add(iv);
            }
        }
        v.add("flowEntitySubItemViews", items);
        JsonObject search = t == null || !t.has("search") ? new JsonObject() : t.getAsJsonObject("search");
        JsonObject sv = new JsonObject();
        sv.addProperty("id", Json.s(search, "id"));
        if (search.has("order")) {
            sv.addProperty("order", Json.i(search, "order"));
        }
        if (search.has("type")) {
            sv.addProperty("type", Json.i(search, "type"));
        }
        sv.addProperty("keyWold", Json.s(search, "keyWold"));
        sv.addProperty("portAddress", Json.s(search, "portAddress"));
        sv.addProperty("priceMin", Json.nn(search, "priceMin"));
        sv.addProperty("priceMax", Json.nn(search, "priceMax"));
        v.add("flowEntitySearchView", sv);
        return Reply.ok(Json.one("flowEntitySubView", v));
    }

    // ---------------------------------------------------------------- flow actions

    private static Reply claim(Store st, Req r) {
        JsonObject account = Json.mine(st.taobaoAccounts, r.str("taoBaoId"), r.userId());
        boolean busy = Views.count(st.flowSubs, r.userId(), "stauts", Store.FLOW_TODO) > 0;
        String err = claimCheck(st, r, account, busy);
        if (err != null) {
            return Reply.fail(err);
        }
        Reply refused = take(st, r, st.flowSubs, account);
        if (refused != null) {
            return refused;
        }
        JsonObject sub = Json.find(st.flowSubs, r.str("id"));
        sub.addProperty("stauts", 4);
        sub.addProperty("deadline", st.now() + st.setting("flowTaskMinutes", 60) * Store.MINUTE);
        return Reply.done("领取成功");
    }

    /** Takes pool task r's id out of the pool for the user, done with that account; the refusal, or null once taken. */
    static Reply take(Store st, Req r, List<JsonObject> pool, JsonObject account) {
        JsonObject sub = Json.find(pool, r.str("id"));
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        if (!Json.b(sub, "pool")) {
            return Reply.fail("任务已被领取");
        }
        sub.remove("pool");
        sub.addProperty("userId", r.userId());
        sub.addProperty("taobaoId", Json.s(account, "id"));
        sub.addProperty("createTime", st.now());
        return null;
    }

    private static Reply cancel(Store st, Req r) {
        JsonObject sub = Json.mine(st.flowSubs, r.str("id"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        if (!Json.in(Json.i(sub, "stauts"), new int[]{4, 13, 6})) {
            return Reply.fail("当前状态不能取消");
        }
        String reason = r.str("cancleReason");
        if (reason == null) {
            return Reply.fail("请输入取消原因");
        }
        if (reason.length() > 20) {
            return Reply.fail("取消原因不能超过20字");
        }
        sub.addProperty("stauts", 5);
        sub.addProperty("cancleReason", reason);
        sub.addProperty("cancelTime", st.now());
        JsonObject t = st.flowTasks.get(Json.s(sub, "taskId"));
        if (t != null) {
            st.addFlowPoolUnit(t, st.now());
        }
        return Reply.done("取消成功");
    }

    private static Reply commit(Store st, Req r) {
        JsonObject sub = Json.mine(st.flowSubs, r.str("id"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        int status = Json.i(sub, "stauts");
        if (status == 5) {
            return Reply.fail("任务已取消或已超时");
        }
        if (!Json.in(status, new int[]{4, 13, 6})) {
            return Reply.fail("当前状态不能提交");
        }
        JsonObject t = st.flowTasks.get(Json.s(sub, "taskId"));
        String[] keys = {"accountImageUrl", "searchImageUrl", "saleHeadImageUrl", "saleEndImageUrl"};
        for (String k : keys) {
            if (r.str(k) == null) {
                return Reply.fail("请上传截图");
            }
        }
        if (Json.i(t, "isCompare") == 1 && r.str("compareImageUrl") == null) {
            return Reply.fail("请上传货比截图");
        }
        Map<String, String> shots = new HashMap<>();
        try {
            String json = r.str("listViewJson");
            if (json != null) {
                for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    shots.put(Json.s(o, "id"), Json.s(o, "imageUrl"));
                }
            }
        } catch (RuntimeException e) {
            return Reply.fail("截图数据格式错误");
        }
        JsonObject itemImages = new JsonObject();
        if (t != null && t.has("items")) {
            for (JsonElement e : t.getAsJsonArray("items")) {
                String id = Json.s(e.getAsJsonObject(), "id");
                String url = shots.get(id);
                if (url == null || url.trim().isEmpty()) {
                    return Reply.fail("请上传" + Json.s(e.getAsJsonObject(), "listName"));
                }
                itemImages.addProperty(id, url.trim());
            }
        }
        for (String k : keys) {
            sub.addProperty(k, r.str(k));
        }
        sub.addProperty("compareImageUrl", r.str("compareImageUrl"));
        sub.add("itemImages", itemImages);
        sub.addProperty("stauts", 6);
        sub.addProperty("submitTime", st.now());
        sub.remove("deadline");
        return Reply.done("提交成功");
    }

    private static Reply cancelOnAppeal(Store st, Req r) {
        JsonObject sub = Json.mine(st.flowSubs, r.str("id"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        JsonObject appeal = st.openAppeal(1, Json.s(sub, "id"));
        if (Json.i(sub, "stauts") != 7 || appeal == null) {
            return Reply.fail("该任务没有待处理的申诉");
        }
        sub.addProperty("stauts", 5);
        sub.addProperty("cancleReason", "商家申诉：" + Json.nn(appeal, "reviewExplainContent"));
        sub.addProperty("cancelTime", st.now());
        st.closeAppeal(appeal, "user-cancelled");
        return Reply.done("已取消任务");
    }
}

/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). Advance-payment tasks 垫付任务 (api.md §3 O): the pool, claiming,
 * the day-by-day steps (day windows are kept by Store.refreshPay), the shop-name check, the
 * last-day payment, cancelling, the refund on a wrong-shop appeal, and the good-review step.
 * The merchant's moves (3 → 5 with the principal returned, 8 → 11 with the commission) have no
 * app endpoint: seeded subs stand in those states.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class PaymentHandlers {

    private static final String P = "api/ec/task/v1/payEntitySubs/";

    private PaymentHandlers() {
    }

    static void register(ApiStubServer s, final Store st) {
        s.on("GET", P + "list.htm", true, r -> pool(st, r));
        s.on("GET", P + "listOperated.htm", true, r -> mine(st, r));
        s.on("GET", P + "get.htm", true, r -> detail(st, r));
        s.on("POST", P + "add.htm", true, r -> claim(st, r));
        s.on("GET", P + "getByCateId.htm", true, r -> dayDetail(st, r));
        s.on("POST", P + "checkStoreName.htm", true, r -> checkShop(st, r));
        s.on("POST", P + "commitTask.htm", true, r -> commitDay(st, r));
        s.on("GET", P + "cancle.htm", true, r -> cancel(st, r));
        s.on("GET", P + "cancleAndReturnMoney.htm", true, r -> cancelAndRefund(st, r));
        s.on("GET", "api/ec/task/v1/paySubReviews/get.htm", true, r -> reviewDetail(st, r));
        s.on("POST", "api/ec/task/v1/paySubReviews/add.htm", true, r -> commitReview(st, r));
    }

    private static JsonObject task(Store st, JsonObject sub) {
        return st.payTasks.get(Json.s(sub, "taskId"));
    }

    private static String taobaoName(Store st, JsonObject sub) {
        return Json.s(Json.find(st.taobaoAccounts, Json.s(sub, "taobaoId")), "acount");
    }

    private static void flags(JsonObject t, JsonObject v) {
        for (String k : new String[]{"isFlowersCard", "isCreditCard", "isCoupon"}) {
            v.addProperty(k, Json.i(t, k));
        }
    }

    // ---------------------------------------------------------------- lists

    private static Reply pool(Store st, Req r) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject sub : st.paySubs) {
            if (Json.b(sub, "pool")) {
                open.add(sub);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject sub : Json.page(Json.newestFirst(open), r.page(), r.pageSize())) {
            JsonObject t = task(st, sub);
            JsonObject v = new JsonObject();
            v.addProperty("id", Json.s(sub, "id"));
            v.addProperty("no", Json.s(sub, "no"));
            v.addProperty("status", "0");
            v.addProperty("cateId", Json.s(t, "cateId"));
            v.addProperty("skuName", Json.s(t, "skuName"));
            v.addProperty("skuMainImage", Json.s(t, "skuMainImage"));
            v.addProperty("shopName", Json.s(t, "shopName"));
            v.addProperty("userPhone", Json.s(t, "userPhone"));
            v.addProperty("advancedAmount", Json.d(t, "advanceCost"));
            v.addProperty("buyerPriceTotal", Json.d(t, "buyerPriceTotal"));
            v.addProperty("salePrice", Json.d(t, "salePrice"));
            v.addProperty("advanceCost", Json.d(t, "advanceCost"));
            v.addProperty("extraCost", Json.d(t, "extraCost"));
            flags(t, v);
            v.addProperty("createTime", Json.l(sub, "createTime"));
            v.addProperty("countDownTime", 0);
            rows.add(v);
        }
        return Reply.ok(Json.one("payEntitySubViews", rows));
    }

    private static Reply mine(Store st, Req r) {
        int[] set = FlowHandlers.group(r.intOrNull("status"), new int[][]{
                {1, 1, 13}, {3, 3, 8}, {5, 5, 6, 7}, {11, 11}, {2, 2}});
        if (set == null) {
            return Reply.fail("状态参数错误");
        }
        String no = r.str("no");
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject sub : Json.byUser(st.paySubs, r.userId())) {
            if (Json.in(Json.i(sub, "status"), set) && FlowHandlers.noMatches(sub, no)) {
                of.add(sub);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject sub : Json.page(Json.newestFirst(of), r.page(), r.pageSize())) {
            JsonObject t = task(st, sub);
            JsonObject v = new JsonObject();
            v.addProperty("id", Json.s(sub, "id"));
            v.addProperty("no", Json.s(sub, "no"));
            v.addProperty("createTime", Json.l(sub, "createTime"));
            v.addProperty("userPhone", Json.s(t, "userPhone"));
            v.addProperty("shopName", Json.s(t, "shopName"));
            v.addProperty("skuName", Json.s(t, "skuName"));
            v.addProperty("skuMainImage", Json.s(t, "skuMainImage"));
            v.addProperty("buyerPriceTotal", Json.d(t, "buyerPriceTotal"));
            v.addProperty("advancedAmount", Json.fmtMoney(advanced(sub, t)));
            v.addProperty("salePrice", Json.fmtMoney(Json.d(t, "salePrice")));
            v.addProperty("status", Json.i(sub, "status"));
            v.addProperty("cancleReason", Json.s(sub, "cancleReason"));
            v.addProperty("advanceCost", Json.d(t, "advanceCost"));
            v.addProperty("extraCost", Json.fmtMoney(Json.d(t, "extraCost")));
            v.addProperty("isGoodReview", Json.i(t, "isGoodReview"));
            v.addProperty("isReturnCharge", Json.i(t, "isReturnCharge"));
            flags(t, v);
            v.addProperty("countDownTime", st.payCountDown(sub));
            v.addProperty("cateId", Json.s(t, "cateId"));
            rows.add(v);
        }
        return Reply.ok(Json.one("payEntitySubViews", rows));
    }

    private static double advanced(JsonObject sub, JsonObject t) {
        return sub.has("advancedAmount") ? Json.d(sub, "advancedAmount") : Json.d(t, "advanceCost");
    }

    // ---------------------------------------------------------------- detail

    private static boolean lastDayEditable(Store st, JsonObject sub) {
        return Json.i(sub, "status") == 3 || hasRedoAppeal(st, sub);
    }

    /** An open appeal of the merchant that asks for the payment step to be redone (protestType 1). */
    private static boolean hasRedoAppeal(Store st, JsonObject sub) {
        JsonObject a = st.openPayAppeal(Json.s(sub, "id"), 1);
        return a != null && Json.i(a, "protestType") == 1;
    }

    private static Reply detail(Store st, Req r) {
        JsonObject sub = Json.mine(st.paySubs, r.str("id"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        JsonObject t = task(st, sub);
        JsonObject v = new JsonObject();
        v.addProperty("id", Json.s(sub, "id"));
        v.addProperty("no", Json.s(sub, "no"));
        v.addProperty("cateId", Json.s(t, "cateId"));
        v.addProperty("advanceCost", Json.fmtMoney(Json.d(t, "advanceCost")));
        for (String k : new String[]{"shopName", "skuMainImage", "skuMainLongImage", "skuName", "remark", "orderQty",
                "attrValue", "userPhone"}) {
            v.addProperty(k, Json.s(t, k));
        }
        v.addProperty("taobaoAccount", taobaoName(st, sub));
        v.addProperty("status", Json.i(sub, "status"));
        flags(t, v);
        v.addProperty("createTime", Json.l(sub, "createTime"));
        v.addProperty("countDownTime", st.payCountDown(sub));
        v.addProperty("showPrice", Json.d(t, "showPrice"));
        v.addProperty("salePrice", Json.d(t, "salePrice"));

        JsonObject pay1 = st.openPayAppeal(Json.s(sub, "id"), 1);
        if (pay1 != null) {
            v.addProperty("protestType", Json.i(pay1, "protestType"));
            v.addProperty("protestContent", Json.s(pay1, "reviewExplainContent"));
        }
        JsonObject pay2 = st.openPayAppeal(Json.s(sub, "id"), 2);
        if (pay2 != null) {
            v.addProperty("reviewProtestContent", Json.s(pay2, "reviewExplainContent"));
        }
        for (JsonObject a : st.appeals) {
            if (Json.b(a, "open") && Json.s(sub, "id").equals(Json.s(a, "taskSubId"))) {
                if (Json.i(a, "type") == 3) {
                    v.addProperty("askAllProtestContent", Json.s(a, "reviewExplainContent"));
                } else if (Json.i(a, "type") == 4) {
                    v.addProperty("appendProtestContent", Json.s(a, "reviewExplainContent"));
                }
            }
        }

        JsonObject search = t == null || !t.has("search") ? new JsonObject() : t.getAsJsonObject("search");
        JsonObject sv = new JsonObject();
        for (String k : new String[]{"id", "area", "keyWold", "qty", "imageUrlOne", "imageUrlTwo", "imageUrlThree"}) {
            sv.addProperty(k, Json.s(search, k));
        }
        sv.addProperty("searchType", Json.i(search, "searchType"));
        sv.addProperty("order", Json.i(search, "order"));
        sv.addProperty("priceMin", Json.nn(search, "priceMin"));
        sv.addProperty("priceMax", Json.nn(search, "priceMax"));
        sv.addProperty("createTime", Json.l(search, "createTime"));
        v.add("payEntitySubSearchView", sv);

        JsonArray days = new JsonArray();
        int status = Json.i(sub, "status");
        JsonObject cur = Store.currentDay(sub);
        JsonObject last = Store.lastDay(sub);
        if (sub.has("days")) {
            for (JsonElement e : sub.getAsJsonArray("days")) {
                JsonObject d = e.getAsJsonObject();
                int ds;
                if (Json.b(d, "done")) {
                    ds = 1;
                } else if (Json.b(d, "expired")) {
                    ds = 3;
                } else if ((status == 1 || status == 13) && d == cur) {
                    ds = status == 1 ? 0 : 2;
                } else if (status == 1 || status == 13) {
                    ds = 2;
                } else {
                    ds = 3;
                }
                JsonObject dv = new JsonObject();
                dv.addProperty("id", Json.s(d, "id"));
                dv.addProperty("subId", Json.s(sub, "id"));
                dv.addProperty("createTime", Json.l(d, "doneTime"));
                dv.addProperty("status", ds);
                dv.addProperty("type", Json.i(d, "type"));
                dv.addProperty("isCanClick", ds == 0 || (ds == 1 && d == last && lastDayEditable(st, sub)));
                days.add(dv);
            }
        }
        v.add("payEntitySubDaysViews", days);
        return Reply.ok(Json.one("payEntitySubView", v));
    }

    private static Reply dayDetail(Store st, Req r) {
        JsonObject sub = Json.mine(st.paySubs, r.str("id"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        Integer type = r.intOrNull("day");
        JsonObject day = type == null ? null : Store.day(sub, type);
        if (day == null) {
            return Reply.fail("任务天数错误");
        }
        JsonObject t = task(st, sub);
        JsonObject v = new JsonObject();
        v.addProperty("id", Json.s(sub, "id"));
        v.addProperty("no", Json.s(sub, "no"));
        v.addProperty("createTime", Json.l(sub, "createTime"));
        for (String k : new String[]{"userPhone", "shopName", "skuName", "skuMainImage", "orderQty", "cateId",
                "attrValue", "skuMainLongImage", "remark"}) {
            v.addProperty(k, Json.s(t, k));
        }
        v.addProperty("buyerPriceTotal", Json.fmtMoney(Json.d(t, "buyerPriceTotal")));
        v.addProperty("salePrice", Json.fmtMoney(Json.d(t, "salePrice")));
        v.addProperty("advanceCost", Json.d(t, "advanceCost"));
        v.addProperty("extraCost", Json.d(t, "extraCost"));
        v.addProperty("showPrice", Json.d(t, "showPrice"));
        flags(t, v);
        int status = Json.i(sub, "status");
        v.addProperty("status", status);
        for (String k : new String[]{"commitShopName", "paymentImageUrl", "taobaoNo", "expressAccount"}) {
            v.addProperty(k, Json.s(sub, k));
        }
        boolean isLast = day == Store.lastDay(sub);
        v.addProperty("isLastDay", isLast ? 1 : 0);
        v.addProperty("countDownTime", day == Store.currentDay(sub) ? st.payCountDown(sub) : 0);
        JsonArray datas = new JsonArray();
        if (t != null && t.has("dayDatas")) {
            for (JsonElement e : t.getAsJsonArray("dayDatas")) {
                JsonObject dd = e.getAsJsonObject();
                if (Json.i(dd, "type") != type) {
                    continue;
                }
                for (JsonElement g : dd.getAsJsonArray("datas")) {
                    JsonObject group = g.getAsJsonObject();
                    JsonObject gv = new JsonObject();
                    gv.addProperty("name", Json.s(group, "name"));
                    JsonArray items = new JsonArray();
                    for (JsonElement it : group.getAsJsonArray("items")) {
                        JsonObject item = it.getAsJsonObject();
                        JsonObject iv = new JsonObject();
                        iv.addProperty("id", Json.s(item, "id"));
                        iv.addProperty("listName", Json.s(item, "listName"));
                        iv.addProperty("imageUrl", Json.s(item, "imageUrl"));
                        iv.addProperty("listId", Json.s(dd, "type"));
                        items.add(iv);
                    }
                    gv.add("payEntitySubItemViews", items);
                    datas.add(gv);
                }
            }
        }
        v.add("dayDatas", datas);
        return Reply.ok(Json.one("payEntitySubView", v));
    }

    // ---------------------------------------------------------------- actions

    private static Reply claim(Store st, Req r) {
        JsonObject account = Json.mine(st.taobaoAccounts, r.str("taoBaoId"), r.userId());
        boolean busy = Views.count(st.paySubs, r.userId(), "status", Store.PAY_TODO) > 0;
        String err = FlowHandlers.claimCheck(st, r, account, busy);
        if (err != null) {
            return Reply.fail(err);
        }
        if (Json.mine(st.addrs, Json.s(r.user, "addrId"), r.userId()) == null) {
            return Reply.fail("请先绑定收货地址");
        }
        Reply refused = FlowHandlers.take(st, r, st.paySubs, account);
        if (refused != null) {
            return refused;
        }
        JsonObject sub = Json.find(st.paySubs, r.str("id"));
        sub.addProperty("status", 1);
        sub.add("days", st.newDays(sub));
        st.refreshPay(sub);
        return Reply.done("领取成功");
    }

    private static Reply checkShop(Store st, Req r) {
        JsonObject sub = Json.mine(st.paySubs, r.str("id"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        String typed = r.str("shopName");
        if (typed == null) {
            return Reply.fail("请输入店铺名称");
        }
        String real = Json.nn(task(st, sub), "shopName").trim();
        if (!typed.equalsIgnoreCase(real)) {
            return Reply.fail("店铺名称不正确");
        }
        sub.addProperty("commitShopName", typed);
        return Reply.bare("店铺名称正确");
    }

    private static Reply commitDay(Store st, Req r) {
        JsonObject sub = Json.mine(st.paySubs, r.str("id"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        Integer type = r.intOrNull("day");
        JsonObject day = type == null ? null : Store.day(sub, type);
        if (day == null) {
            return Reply.fail("任务天数错误");
        }
        int status = Json.i(sub, "status");
        boolean isLast = day == Store.lastDay(sub);
        boolean editLast = isLast && Json.b(day, "done") && lastDayEditable(st, sub);
        if (status == 2) {
            return Reply.fail("任务已取消或已超时");
        }
        if (!editLast) {
            if (status == 13 || (status == 1 && day != Store.currentDay(sub))) {
                return Reply.fail(Json.b(day, "done") ? "该天任务已完成" : "未到操作时间，请明天再来操作");
            }
            if (status != 1) {
                return Reply.fail("当前状态不能提交");
            }
        }
        if (isLast) {
            if (r.str("imageUrl") == null) {
                return Reply.fail("请上传支付宝截图");
            }
            if (r.str("taobaoNo") == null) {
                return Reply.fail("请输入支付宝商户订单号");
            }
            BigDecimal paid;
            try {
                paid = new BigDecimal(r.str("expressAccount") == null ? "" : r.str("expressAccount"));
            } catch (NumberFormatException e) {
                return Reply.fail("请按实际付垫付金额输入");
            }
            if (paid.signum() <= 0) {
                return Reply.fail("请按实际付垫付金额输入");
            }
            sub.addProperty("paymentImageUrl", r.str("imageUrl"));
            sub.addProperty("taobaoNo", r.str("taobaoNo"));
            sub.addProperty("expressAccount", paid.toPlainString());
            sub.addProperty("advancedAmount", Json.money(paid.doubleValue()));
            JsonObject t = task(st, sub);
            JsonObject row = null;
            for (JsonObject l : st.ledger) {
                if (Json.s(sub, "id").equals(Json.s(l, "refId")) && Json.i(l, "type") == 2) {
                    row = l;
                }
            }
            if (row == null) {
                st.addLedger(r.userId(), new int[]{2}, 2, "2", paid.doubleValue(), "垫付任务 " + Json.s(sub, "no"),
                        "垫付本金，待商家返还（" + Json.nn(t, "shopName") + "）", Json.s(sub, "id"));
            } else {
                row.addProperty("amount", Json.money(paid.doubleValue()));
            }
            if (editLast) {
                st.closeAppeal(st.openPayAppeal(Json.s(sub, "id"), 1), "user-resubmitted");
                return Reply.done("修改成功");
            }
            day.addProperty("done", true);
            day.addProperty("doneTime", st.now());
            sub.addProperty("status", 3);
            sub.addProperty("payTime", st.now());
            return Reply.done("提交成功");
        }
        day.addProperty("done", true);
        day.addProperty("doneTime", st.now());
        st.refreshPay(sub);
        return Reply.done("提交成功");
    }

    private static Reply cancel(Store st, Req r) {
        JsonObject sub = Json.mine(st.paySubs, r.str("taskId"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        if (!Json.in(Json.i(sub, "status"), Store.PAY_TODO)) {
            return Reply.fail("当前状态不能取消");
        }
        String reason = r.str("cancleReason");
        if (reason == null) {
            return Reply.fail("请输入取消原因");
        }
        if (reason.length() > 20) {
            return Reply.fail("取消原因不能超过20字");
        }
        sub.addProperty("status", 2);
        sub.addProperty("cancleReason", reason);
        sub.addProperty("cancelBy", "user");
        sub.addProperty("cancelTime", st.now());
        JsonObject t = task(st, sub);
        if (t != null) {
            st.addPayPoolUnit(t, st.now());
        }
        return Reply.done("取消成功");
    }

    private static Reply cancelAndRefund(Store st, Req r) {
        JsonObject sub = Json.mine(st.paySubs, r.str("taskId"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        JsonObject appeal = st.openPayAppeal(Json.s(sub, "id"), 1);
        if (appeal == null || Json.i(appeal, "protestType") == 1) {
            return Reply.fail("该任务没有可退款的申诉");
        }
        sub.addProperty("status", 2);
        sub.addProperty("cancleReason", "商家申诉：" + Json.nn(appeal, "reviewExplainContent") + "，已取消");
        sub.addProperty("cancelBy", "appeal");
        sub.addProperty("cancelTime", st.now());
        st.closeAppeal(appeal, "user-refund");
        st.addLedger(r.userId(), new int[]{2}, 5, "1", 0, "垫付任务 " + Json.s(sub, "no"),
                "垫付失败，本金" + Json.fmtMoney(Json.d(sub, "advancedAmount")) + "元请在淘宝申请退款", Json.s(sub, "id"));
        return Reply.done("已取消，请到淘宝申请退款");
    }

    // ---------------------------------------------------------------- good review (#69, #70)

    private static Reply reviewDetail(Store st, Req r) {
        JsonObject sub = Json.mine(st.paySubs, r.str("taskSubId"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        JsonObject t = task(st, sub);
        JsonObject rev = t != null && t.has("review") ? t.getAsJsonObject("review") : new JsonObject();
        JsonObject v = new JsonObject();
        v.addProperty("id", Json.s(sub, "id"));
        v.addProperty("taskSubId", Json.s(sub, "id"));
        v.addProperty("content", Json.s(rev, "content"));
        v.addProperty("requireDay", Json.i(rev, "requireDay"));
        v.addProperty("isGoodReview", Json.i(rev, "isGoodReview"));
        v.addProperty("status", String.valueOf(Json.i(sub, "status")));
        String[] slots = {"reviewOneImageUrl", "reviewTwoImageUrl", "reviewThreeImageUrl", "reviewFourImageUrl",
                "reviewFiveImageUrl"};
        JsonArray images = rev.has("images") ? rev.getAsJsonArray("images") : new JsonArray();
        for (int k = 0; k < slots.length && k < images.size(); k++) {
            v.addProperty(slots[k], images.get(k).getAsString());
        }
        v.addProperty("expressImageUrl", Json.s(sub, "expressImageUrl"));
        v.addProperty("receivingImageUrl", Json.s(sub, "receivingImageUrl"));
        return Reply.ok(Json.one("paySubReviewView", v));
    }

    private static Reply commitReview(Store st, Req r) {
        JsonObject sub = Json.mine(st.paySubs, r.str("taskSubId"), r.userId());
        if (sub == null) {
            return Reply.fail("任务不存在");
        }
        if (!Json.in(Json.i(sub, "status"), new int[]{5, 6, 7, 8})) {
            return Reply.fail("当前状态不能提交好评");
        }
        if (r.str("expressImageUrl") == null || r.str("receivingImageUrl") == null) {
            return Reply.fail("请上传截图");
        }
        sub.addProperty("expressImageUrl", r.str("expressImageUrl"));
        sub.addProperty("receivingImageUrl", r.str("receivingImageUrl"));
        sub.addProperty("status", 8);
        sub.addProperty("reviewTime", st.now());
        st.closeAppeal(st.openPayAppeal(Json.s(sub, "id"), 2), "user-resubmitted");
        return Reply.done("提交成功");
    }
}

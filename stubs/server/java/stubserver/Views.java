/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). The values computed live on every read: UserInfoBean (api.md
 * §5.3: balances, open amounts, badges, pool sizes) and the task overview counts
 * (TaskMessageCountData, with the status groups of §5.1).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static stubserver.Json.b;
import static stubserver.Json.copy;
import static stubserver.Json.d;
import static stubserver.Json.find;
import static stubserver.Json.i;
import static stubserver.Json.in;
import static stubserver.Json.l;
import static stubserver.Json.money;
import static stubserver.Json.s;
import static stubserver.Json.startOfDay;

final class Views {

    private Views() {
    }

    static int count(List<JsonObject> list, String userId, String statusKey, int[] group) {
        int n = 0;
        for (JsonObject o : list) {
            if (userId.equals(s(o, "userId")) && in(i(o, statusKey), group)) {
                n++;
            }
        }
        return n;
    }

    static int poolSize(List<JsonObject> subs) {
        int n = 0;
        for (JsonObject o : subs) {
            if (b(o, "pool")) {
                n++;
            }
        }
        return n;
    }

    static JsonObject taskCounts(Store st, String uid) {
        JsonObject o = new JsonObject();
        o.add("flowTaskView", countView(0, count(st.flowSubs, uid, "stauts", Store.FLOW_TODO),
                count(st.flowSubs, uid, "stauts", Store.FLOW_MERCHANT), count(st.flowSubs, uid, "stauts", Store.FLOW_DONE),
                count(st.flowSubs, uid, "stauts", Store.FLOW_CANCELLED)));
        o.add("payTaskView", countView(count(st.paySubs, uid, "status", Store.PAY_TO_REVIEW),
                count(st.paySubs, uid, "status", Store.PAY_TODO), count(st.paySubs, uid, "status", Store.PAY_MERCHANT),
                count(st.paySubs, uid, "status", Store.PAY_DONE), count(st.paySubs, uid, "status", Store.PAY_CANCELLED)));
        o.add("askAllTaskView", countView(0, count(st.askSubs, uid, "status", Store.ASK_TODO),
                count(st.askSubs, uid, "status", Store.ASK_MERCHANT), count(st.askSubs, uid, "status", Store.ASK_DONE),
                count(st.askSubs, uid, "status", Store.ASK_CANCELLED)));
        o.add("appendTaskView", countView(0, count(st.appendReviews, uid, "status", Store.ASK_TODO),
                count(st.appendReviews, uid, "status", Store.ASK_MERCHANT), count(st.appendReviews, uid, "status", Store.ASK_DONE),
                count(st.appendReviews, uid, "status", Store.ASK_CANCELLED)));
        return o;
    }

    private static JsonObject countView(long toReview, long toDo, long merchant, long done, long cancelled) {
        JsonObject v = new JsonObject();
        v.addProperty("toBoReviewQty", toReview);
        v.addProperty("toBoModelQty", toDo);
        v.addProperty("sellProcessingQty", merchant);
        v.addProperty("completeQty", done);
        v.addProperty("cancleQty", cancelled);
        return v;
    }

    /** UserInfoBean with every computed value (api.md §5.3). */
    static JsonObject user(Store st, JsonObject u) {
        String uid = s(u, "id");
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "mobile", "nickName", "qqNumber", "headImage", "invitationCode",
                "state", "wxOpenId", "isPassExam", "isShakeSwitch", "isSoundSwitch", "provinceName",
                "provinceCode", "cityName", "cityCode", "districtName", "districtCode", "email"}) {
            copy(u, v, k);
        }
        for (String k : new String[]{"idCardId", "bankCardId", "webChatCardId", "addrId"}) {
            String val = s(u, k);
            if (val != null && !val.isEmpty()) {
                v.addProperty(k, val);
            }
        }
        StringBuilder names = new StringBuilder();
        StringBuilder codes = new StringBuilder();
        for (String[] k : new String[][]{{"provinceName", "provinceCode"}, {"cityName", "cityCode"},
                {"districtName", "districtCode"}}) {
            if (s(u, k[0]) != null) {
                names.append(names.length() > 0 ? " " : "").append(s(u, k[0]));
                codes.append(codes.length() > 0 ? "," : "").append(s(u, k[1]) == null ? "" : s(u, k[1]));
            }
        }
        if (names.length() > 0) {
            v.addProperty("provinces", names.toString());
            v.addProperty("provincesCode", codes.toString());
        }
        JsonObject addr = find(st.addrs, s(u, "addrId"));
        if (addr != null) {
            v.addProperty("districtAddress", s(addr, "addr"));
        }
        v.addProperty("createTime", l(u, "createTime"));
        v.addProperty("goldCount", money(d(u, "goldCount")));
        v.addProperty("myGold", money(d(u, "myGold")));
        v.addProperty("noReturnAmount", money(noReturnAmount(st, uid)));
        v.addProperty("toBeDoneAmount", money(toBeDoneAmount(st, uid)));
        v.addProperty("todayAmount", money(todayAmount(st, uid)));

        JsonObject counts = taskCounts(st, uid);
        int recv = 0;
        for (String view : new String[]{"flowTaskView", "payTaskView", "askAllTaskView", "appendTaskView"}) {
            recv += counts.getAsJsonObject(view).get("toBoModelQty").getAsInt();
        }
        recv += counts.getAsJsonObject("payTaskView").get("toBoReviewQty").getAsInt();
        v.addProperty("receviceTaskQty", recv);
        int openAppeals = 0;
        for (JsonObject a : st.appeals) {
            if (uid.equals(s(a, "userId")) && b(a, "open")) {
                openAppeals++;
            }
        }
        v.addProperty("appendCenterQty", openAppeals);
        Set<String> m = st.marks(uid);
        int unread = 0;
        JsonObject newest = null;
        for (JsonObject a : st.articles) {
            if (i(a, "type") == 3) {
                if (!m.contains("read:" + s(a, "id"))) {
                    unread++;
                }
                if (newest == null || l(a, "createTime") > l(newest, "createTime")) {
                    newest = a;
                }
            }
        }
        v.addProperty("newToicQty", unread);
        if (newest != null) {
            v.addProperty("noticeTitle", s(newest, "subject"));
        }
        v.addProperty("flowQty", poolSize(st.flowSubs));
        v.addProperty("payQty", poolSize(st.paySubs));
        v.addProperty("askAllTaskQty", count(st.askSubs, uid, "status", Store.ASK_TODO));
        return v;
    }

    static double noReturnAmount(Store st, String uid) {
        double sum = 0;
        for (JsonObject sub : st.paySubs) {
            if (uid.equals(s(sub, "userId")) && i(sub, "status") == 3) {
                sum += d(sub, "advancedAmount");
            }
        }
        return sum;
    }

    static double toBeDoneAmount(Store st, String uid) {
        double sum = 0;
        for (JsonObject sub : st.flowSubs) {
            if (uid.equals(s(sub, "userId")) && in(i(sub, "stauts"), new int[]{4, 13, 6, 7})) {
                JsonObject t = st.flowTasks.get(s(sub, "taskId"));
                sum += d(t, "totalCost") + d(t, "extraCost");
            }
        }
        for (JsonObject sub : st.paySubs) {
            if (uid.equals(s(sub, "userId")) && in(i(sub, "status"), new int[]{1, 13, 3, 5, 6, 7, 8})) {
                JsonObject t = st.payTasks.get(s(sub, "taskId"));
                sum += d(t, "buyerPriceTotal") + d(t, "extraCost");
            }
        }
        for (List<JsonObject> list : Arrays.asList(st.askSubs, st.appendReviews)) {
            for (JsonObject sub : list) {
                if (uid.equals(s(sub, "userId")) && in(i(sub, "status"), new int[]{1, 7, 5})) {
                    sum += d(sub, "buyAmout");
                }
            }
        }
        return sum;
    }

    static double todayAmount(Store st, String uid) {
        long today = startOfDay(st.now());
        double sum = 0;
        for (JsonObject row : st.ledger) {
            if (uid.equals(s(row, "userId")) && Store.inCats(row, 1) && "1".equals(s(row, "ioType"))
                    && i(row, "type") == 3 && l(row, "createTime") >= today) {
                sum += d(row, "amount");
            }
        }
        return sum;
    }
}

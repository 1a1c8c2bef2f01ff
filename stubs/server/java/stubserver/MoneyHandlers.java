/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). Balances, ledger records, withdrawals (api.md §3 H, and the invite
 * reward list G #25 on the same path) and the withdraw accounts: bank card, WeChat code and the
 * Huabei check (I). Settling a withdrawal and approving a Huabei check are admin steps with no
 * app endpoint: their results come from the seed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class MoneyHandlers {

    private static final String W = "api/ec/member/v1/withdrawAccounts/";

    private MoneyHandlers() {
    }

    static void register(ApiStubServer s, final Store st) {
        s.on("GET", "api/ec/member/v1/appUsers/getGold.htm", true, r -> balances(st, r));
        s.on("GET", "api/ec/pay/v1/payTransferHis/list.htm", true, r -> records(st, r));
        s.on("GET", "api/ec/pay/v1/withdrawalsEntitys/list.htm", true, r -> withdrawList(st, r));
        s.on("POST", "api/ec/pay/v1/withdrawalsEntitys/add.htm", true, r -> withdraw(st, r));
        s.on("POST", W + "add.htm", true, r -> bindAccount(st, r));
        s.on("POST", W + "update.htm", true, r -> updateAccount(st, r));
        s.on("GET", W + "list.htm", true, r -> accountList(st, r));
        s.on("GET", W + "get.htm", true, r -> accountDetail(st, r));
    }

    private static Reply balances(Store st, Req r) {
        JsonObject v = new JsonObject();
        v.addProperty("goldCount", Json.money(Json.d(r.user, "goldCount")));
        v.addProperty("myGold", Json.money(Json.d(r.user, "myGold")));
        v.addProperty("withDrawalsQty", st.withdrawalsLeft(r.userId()));
        return Reply.ok(Json.one("appUserView", v));
    }

    /** #27 (type 1 金币, 2 本金, 3 提现, 4 佣金, 5 会员) and #25 (type 4). */
    private static Reply records(Store st, Req r) {
        Integer cat = r.intOrNull("type");
        if (cat == null || cat < 1 || cat > 5) {
            return Reply.fail("记录类型错误");
        }
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject row : Json.byUser(st.ledger, r.userId())) {
            if (Store.inCats(row, cat)) {
                of.add(row);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject row : Json.page(Json.newestFirst(of), r.page(), r.pageSize())) {
            JsonObject v = new JsonObject();
            v.addProperty("id", Json.s(row, "id"));
            v.addProperty("createTime", Json.l(row, "createTime"));
            v.addProperty("amount", Store.signedAmount(row));
            v.addProperty("currentAccount", Json.s(row, "currentAccount"));
            v.addProperty("type", Json.i(row, "type"));
            v.addProperty("ioType", Json.s(row, "ioType"));
            v.addProperty("imageUrl", Json.s(row, "imageUrl"));
            v.addProperty("remark", Json.nn(row, "remark"));
            rows.add(v);
        }
        return Reply.ok(Json.one("payTransferHiViews", rows));
    }

    private static Reply withdrawList(Store st, Req r) {
        Integer op = r.intOrNull("operateType");
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject w : Json.byUser(st.withdrawals, r.userId())) {
            if (op == null || Json.i(w, "operateType") == op) {
                of.add(w);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject w : Json.page(Json.newestFirst(of), r.page(), r.pageSize())) {
            JsonObject v = new JsonObject();
            for (String k : new String[]{"id", "name", "card", "bank", "subbranchBank", "account", "type"}) {
                v.addProperty(k, Json.s(w, k));
            }
            v.addProperty("partyId", Json.s(w, "userId"));
            v.addProperty("userType", "1");
            v.addProperty("amount", Json.money(Json.d(w, "amount")));
            v.addProperty("createTime", Json.l(w, "createTime"));
            v.addProperty("status", Json.i(w, "status"));
            v.addProperty("refuseContent", Json.nn(w, "refuseContent"));
            rows.add(v);
        }
        return Reply.ok(Json.one("withdrawalsEntityViews", rows));
    }

    private static Reply withdraw(Store st, Req r) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.str("amount") == null ? "" : r.str("amount"));
        } catch (NumberFormatException e) {
            return Reply.fail("请输入正确的提现金额");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            return Reply.fail("请输入正确的提现金额");
        }
        Integer op = r.intOrNull("operateType");
        if (op == null || (op != 1 && op != 2)) {
            return Reply.fail("提现类型错误");
        }
        Integer type = r.intOrNull("type");
        if (type == null || (type != 2 && type != 3)) {
            return Reply.fail("请选择提现方式");
        }
        JsonObject acc = Json.mine(st.withdrawAccounts, r.str("withId"), r.userId());
        int wantedKind = type == 2 ? 3 : 1;
        if (acc == null || Json.i(acc, "type") != wantedKind) {
            return Reply.fail("请先绑定提现账号");
        }
        double min = st.setting("minWithdrawAmount", 1);
        if (amount.doubleValue() < min) {
            return Reply.fail("最低提现金额为" + Json.fmtMoney(min) + "元");
        }
        String balanceKey = op == 1 ? "goldCount" : "myGold";
        double balance = Json.d(r.user, balanceKey);
        if (amount.doubleValue() > balance + 1e-9) {
            return Reply.fail(op == 1 ? "金币余额不足" : "本金余额不足");
        }
        if (st.withdrawalsLeft(r.userId()) <= 0) {
            return Reply.fail("本月提现次数已用完");
        }
        r.user.addProperty(balanceKey, Json.money(balance - amount.doubleValue()));
        JsonObject w = new JsonObject();
        String id = st.newId();
        w.addProperty("id", id);
        w.addProperty("userId", r.userId());
        w.addProperty("operateType", op);
        w.addProperty("type", String.valueOf(type));
        w.addProperty("withId", Json.s(acc, "id"));
        w.addProperty("name", Json.s(acc, "accountName"));
        w.addProperty("account", Json.s(acc, "account"));
        if (type == 2) {
            w.addProperty("card", Json.s(acc, "account"));
            w.addProperty("bank", Json.s(acc, "bank"));
            w.addProperty("subbranchBank", Json.s(acc, "subbranchBank"));
        }
        w.addProperty("amount", Json.money(amount.doubleValue()));
        double fee = op == 1 ? Json.money(amount.doubleValue() * st.configDouble("withdrawalRate", 0)) : 0;
        w.addProperty("fee", fee);
        w.addProperty("status", 1);
        w.addProperty("refuseContent", "");
        w.addProperty("createTime", st.now());
        st.withdrawals.add(w);
        String to = type == 2 ? "提现至银行卡(尾号" + tail(Json.s(acc, "account")) + ")" : "提现至微信收款码";
        st.addLedger(r.userId(), op == 1 ? new int[]{1, 3} : new int[]{2, 3}, 1, "2", amount.doubleValue(),
                op == 1 ? "金币提现" : "本金提现", fee > 0 ? to + "，手续费" + Json.fmtMoney(fee) + "元" : to, id);
        return Reply.done("提现申请已提交");
    }

    private static String tail(String account) {
        return account == null || account.length() < 4 ? "" : account.substring(account.length() - 4);
    }

    // ---------------------------------------------------------------- withdraw accounts (#30 - #33)

    private static Reply bindAccount(Store st, Req r) {
        Integer type = r.intOrNull("type");
        if (type == null || type < 1 || type > 3) {
            return Reply.fail("账号类型错误");
        }
        String account = r.str("account");
        String name = r.str("accountName");
        JsonObject a = new JsonObject();
        if (type == 1) {
            if (account == null) {
                return Reply.fail("请上传微信收款码");
            }
            if (Json.mine(st.withdrawAccounts, Json.s(r.user, "webChatCardId"), r.userId()) != null) {
                return Reply.fail("已绑定微信收款码，请勿重复绑定");
            }
            a.addProperty("accountName", name == null ? "微信收款码" : name);
            a.addProperty("isDefault", 1);
        } else if (type == 3) {
            if (account == null || !account.replace(" ", "").matches("\\d{12,19}")) {
                return Reply.fail("请输入正确的银行卡号");
            }
            if (name == null) {
                return Reply.fail("请输入持卡人姓名");
            }
            if (r.str("bank") == null) {
                return Reply.fail("请输入开户银行");
            }
            if (Json.mine(st.idCards, Json.s(r.user, "idCardId"), r.userId()) == null) {
                return Reply.fail("请先完成实名认证");
            }
            if (Json.mine(st.withdrawAccounts, Json.s(r.user, "bankCardId"), r.userId()) != null) {
                return Reply.fail("已绑定银行卡，请勿重复绑定");
            }
            account = account.replace(" ", "");
            a.addProperty("accountName", name);
            a.addProperty("isDefault", 1);
            fillBank(st, r, a);
        } else {
            if (account == null) {
                return Reply.fail("请上传花呗截图");
            }
            JsonObject tb = approvedTaobao(st, r.userId(), name);
            if (tb == null) {
                return Reply.fail("淘宝账号不存在或未通过审核");
            }
            if (huabeiOf(st, r.userId(), name) != null) {
                return Reply.fail("该淘宝账号已提交花呗认证");
            }
            a.addProperty("accountName", name);
            a.addProperty("isDefault", 0);
            a.addProperty("auditingRemark", "");
        }
        String id = st.newId();
        a.addProperty("id", id);
        a.addProperty("userId", r.userId());
        a.addProperty("type", type);
        a.addProperty("account", account);
        a.addProperty("createTime", st.now());
        st.withdrawAccounts.add(a);
        if (type == 1) {
            r.user.addProperty("webChatCardId", id);
        } else if (type == 3) {
            r.user.addProperty("bankCardId", id);
        }
        return Reply.done("绑定成功");
    }

    private static void fillBank(Store st, Req r, JsonObject a) {
        for (String k : new String[]{"bank", "subbranchBank"}) {
            if (r.has(k)) {
                a.addProperty(k, r.raw(k).trim());
            }
        }
        if (r.has("prName")) {
            a.addProperty("prName", r.raw("prName").trim());
            JsonObject pr = st.regionByName(r.raw("prName"), "1");
            a.addProperty("prRid", pr == null ? null : Json.s(pr, "id"));
        }
        if (r.has("ciName")) {
            a.addProperty("ciName", r.raw("ciName").trim());
            JsonObject ci = st.regionByName(r.raw("ciName"), "2");
            a.addProperty("ciRid", ci == null ? null : Json.s(ci, "id"));
        }
    }

    private static Reply updateAccount(Store st, Req r) {
        JsonObject a = Json.mine(st.withdrawAccounts, r.str("id"), r.userId());
        if (a == null) {
            return Reply.fail("账号不存在");
        }
        int type = Json.i(a, "type");
        if (type == 1) {
            String img = r.str("account") != null ? r.str("account") : r.str("accountName");
            if (img == null) {
                return Reply.fail("请上传微信收款码");
            }
            a.addProperty("account", img);
            return Reply.done("修改成功");
        }
        if (type == 3) {
            if (r.has("account")) {
                String no = r.raw("account").replace(" ", "").trim();
                if (!no.matches("\\d{12,19}")) {
                    return Reply.fail("请输入正确的银行卡号");
                }
                a.addProperty("account", no);
            }
            if (r.str("accountName") != null) {
                a.addProperty("accountName", r.str("accountName"));
            }
            fillBank(st, r, a);
            return Reply.done("修改成功");
        }
        if (Json.i(a, "isDefault") == 1) {
            return Reply.fail("已认证，无需修改");
        }
        if (r.str("account") != null) {
            a.addProperty("account", r.str("account"));
        }
        a.addProperty("isDefault", 0);
        a.addProperty("auditingRemark", "");
        return Reply.done("已重新提交审核");
    }

    private static JsonObject approvedTaobao(Store st, String uid, String acount) {
        for (JsonObject t : Json.byUser(st.taobaoAccounts, uid)) {
            if (acount != null && acount.equals(Json.s(t, "acount")) && Json.i(t, "status") == 1) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject huabeiOf(Store st, String uid, String acount) {
        for (JsonObject a : Json.byUser(st.withdrawAccounts, uid)) {
            if (Json.i(a, "type") == 2 && acount != null && acount.equals(Json.s(a, "accountName"))) {
                return a;
            }
        }
        return null;
    }

    private static Reply accountList(Store st, Req r) {
        Integer type = r.intOrNull("type");
        JsonArray rows = new JsonArray();
        if (type != null && type == 2) {
            for (JsonObject t : Json.newestFirst(Json.byUser(st.taobaoAccounts, r.userId()))) {
                if (Json.i(t, "status") != 1) {
                    continue;
                }
                JsonObject h = huabeiOf(st, r.userId(), Json.s(t, "acount"));
                if (h != null) {
                    rows.add(accountView(h));
                } else {
                    JsonObject v = new JsonObject();
                    v.addProperty("accountName", Json.s(t, "acount"));
                    v.addProperty("isDefault", -1);
                    v.addProperty("type", 2);
                    rows.add(v);
                }
            }
        } else {
            for (JsonObject a : Json.newestFirst(Json.byUser(st.withdrawAccounts, r.userId()))) {
                if (type == null || Json.i(a, "type") == type) {
                    rows.add(accountView(a));
                }
            }
        }
        return Reply.ok(Json.one("withdrawAccountViews", rows));
    }

    private static Reply accountDetail(Store st, Req r) {
        JsonObject a = Json.mine(st.withdrawAccounts, r.str("key"), r.userId());
        if (a == null) {
            return Reply.fail("账号不存在");
        }
        return Reply.ok(Json.one("withdrawAccountView", accountView(a)));
    }

    private static JsonObject accountView(JsonObject a) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "account", "accountName", "bank", "subbranchBank", "prName", "prRid",
                "ciName", "ciRid"}) {
            v.addProperty(k, Json.s(a, k));
        }
        v.addProperty("auditingRemark", Json.nn(a, "auditingRemark"));
        v.addProperty("partyId", Json.s(a, "userId"));
        v.addProperty("type", Json.i(a, "type"));
        v.addProperty("isDefault", Json.i(a, "isDefault"));
        v.addProperty("createTime", Json.l(a, "createTime"));
        return v;
    }
}

/*
 * STAND-IN, NOT THE REAL SERVICE. Part of the stand-in for the app's API server, which cannot be
 * had here (see ApiStubServer). The in-memory state, seeded from stub-seed.json: users, sessions,
 * SMS codes, content, accounts, tasks, ledger. Also the rules that run on time rather than on a
 * call (deadlines, day windows of advance-payment tasks, periodic re-audit), applied lazily by
 * tick() before every call. The values computed live for the app are in Views.
 *
 * Every entity is a Gson JsonObject (helpers in Json); the handler classes build the app's
 * response beans from them field by field. All access happens under the server's single lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Json.b;
import static stubserver.Json.d;
import static stubserver.Json.find;
import static stubserver.Json.fmtMoney;
import static stubserver.Json.i;
import static stubserver.Json.in;
import static stubserver.Json.l;
import static stubserver.Json.md5;
import static stubserver.Json.money;
import static stubserver.Json.one;
import static stubserver.Json.s;
import static stubserver.Json.startOfDay;

/**
 * Parses the seed into mutable lists and maps, then prepares it in a fixed order: relative time
 * strings become epoch milliseconds before any field is read, new ids continue above the largest
 * numeric id in the seed (at least 100000), and seed passwords become their md5 as loginPassword.
 * Each task gets poolQty unclaimed pool units, and each pay sub gets its day list. Every time rule
 * reads now(), which advanceClock shifts, so a skipped clock takes effect at the next tick(). That
 * pass cancels flow subs with stauts 4 past their deadline and returns one pool unit each, moves
 * pay subs between statuses 1, 13 and 2 through window(), and sets an approved account's audit to
 * status 5 after the configured days.
 */
final class Store {

    static final long MINUTE = 60_000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;
    static final String SEED_RESOURCE = "/stub-seed.json";
    static final String SEED_FILE = "stubs/server/resources/stub-seed.json";

    /** Status groups of the list filters and tiles (api.md §5.1). */
    static final int[] FLOW_TODO = {4, 13};
    static final int[] FLOW_MERCHANT = {6, 7};
    static final int[] FLOW_DONE = {8, 9};
    static final int[] FLOW_CANCELLED = {5};
    static final int[] PAY_TODO = {1, 13};
    static final int[] PAY_MERCHANT = {3, 8};
    static final int[] PAY_TO_REVIEW = {5, 6, 7};
    static final int[] PAY_DONE = {11};
    static final int[] PAY_CANCELLED = {2};
    static final int[] ASK_TODO = {1, 7};
    static final int[] ASK_MERCHANT = {5};
    static final int[] ASK_DONE = {6, 8};
    static final int[] ASK_CANCELLED = {4};

    private static final Pattern REL_TIME = Pattern.compile("^(now)?([+-]\\d+)?([dhms])?$");

    final SecureRandom random = new SecureRandom();
    final JsonObject settings;
    final List<JsonObject> users;
    final Map<String, JsonObject> configs = new LinkedHashMap<>();
    final List<JsonObject> exampleUrls;
    final List<JsonObject> regions;
    final List<JsonObject> articles;
    final List<JsonObject> forcedNotices;
    final List<JsonObject> appVersions;
    final List<JsonObject> questions;
    final List<JsonObject> idCards;
    final List<JsonObject> addrs;
    final List<JsonObject> withdrawAccounts;
    final List<JsonObject> taobaoAccounts;
    final List<JsonObject> taobaoUpdateHis;
    final List<JsonObject> feedbacks;
    final List<JsonObject> ledger;
    final List<JsonObject> withdrawals;
    final Map<String, JsonObject> flowTasks = new LinkedHashMap<>();
    final List<JsonObject> flowSubs;
    final Map<String, JsonObject> payTasks = new LinkedHashMap<>();
    final List<JsonObject> paySubs;
    final List<JsonObject> askSubs;
    final List<JsonObject> appendReviews;
    final List<JsonObject> appeals;
    final List<JsonObject> examPlays = new ArrayList<>();
    final List<JsonObject> demoProjects;
    final Map<String, String> demoUsers = new LinkedHashMap<>();

    /** sid → user id. */
    final Map<String, String> sessions = new HashMap<>();
    /** "phone|type" → {code, sentAt}. */
    final Map<String, JsonObject> smsCodes = new HashMap<>();
    /** mobile → the last code sent to it (any type), for tests. */
    final Map<String, String> lastSms = new HashMap<>();
    /** user id → marks: "read:<articleId>", "force:<id>", "msg:<kind>:<subId>". */
    final Map<String, Set<String>> marks = new HashMap<>();
    /** Stored pictures by relative path. */
    final Map<String, byte[]> images = new HashMap<>();

    private long clockOffset;
    private long nextId;
    private int noSeq = 1;

    Store(String seedJson) {
        JsonObject seed = new JsonParser().parse(seedJson).getAsJsonObject();
        long start = System.currentTimeMillis();
        resolveTimes(seed, start);
        settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        users = list(seed, "users");
        for (JsonObject c : list(seed, "configs")) {
            configs.put(s(c, "key"), c);
        }
        exampleUrls = list(seed, "exampleUrls");
        regions = list(seed, "regions");
        articles = list(seed, "articles");
        forcedNotices = list(seed, "forcedNotices");
        appVersions = list(seed, "appVersions");
        questions = list(seed, "questions");
        idCards = list(seed, "idCards");
        addrs = list(seed, "addrs");
        withdrawAccounts = list(seed, "withdrawAccounts");
        taobaoAccounts = list(seed, "taobaoAccounts");
        taobaoUpdateHis = list(seed, "taobaoUpdateHis");
        feedbacks = list(seed, "feedbacks");
        ledger = list(seed, "ledger");
        withdrawals = list(seed, "withdrawals");
        for (JsonObject t : list(seed, "flowTasks")) {
            flowTasks.put(s(t, "id"), t);
        }
        flowSubs = list(seed, "flowSubs");
        for (JsonObject t : list(seed, "payTasks")) {
            payTasks.put(s(t, "id"), t);
        }
        paySubs = list(seed, "paySubs");
        askSubs = list(seed, "askSubs");
        appendReviews = list(seed, "appendReviews");
        appeals = list(seed, "appeals");
        demoProjects = list(seed, "demoProjects");

        nextId = Math.max(100000L, maxNumericId(seed) + 1);
        for (JsonObject u : users) {
            if (u.has("password") && !u.get("password").isJsonNull()) {
                u.addProperty("loginPassword", md5(s(u, "password")));
                u.remove("password");
            }
        }
        for (JsonObject a : taobaoAccounts) {
            if (i(a, "status") == 1 && !a.has("audit")) {
                JsonObject audit = new JsonObject();
                audit.addProperty("status", 1);
                audit.addProperty("auditTime", l(a, "createTime"));
                a.add("audit", audit);
            }
        }
        for (JsonObject t : flowTasks.values()) {
            for (int k = 0; k < i(t, "poolQty"); k++) {
                addFlowPoolUnit(t, l(t, "publishTime"));
            }
        }
        for (JsonObject t : payTasks.values()) {
            for (int k = 0; k < i(t, "poolQty"); k++) {
                addPayPoolUnit(t, l(t, "publishTime"));
            }
        }
        for (JsonObject sub : paySubs) {
            if (!sub.has("days")) {
                sub.add("days", seedDays(sub));
            }
        }
    }

    /** The seed text: from the class path, else from the project's file. */
    static String defaultSeedJson() {
        try (InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in != null) {
                return readAll(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED_RESOURCE, e);
        }
        String prop = System.getProperty("stubserver.seed");
        File f = new File(prop != null ? prop : SEED_FILE);
        try (InputStream in = new FileInputStream(f)) {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("seed not found on the class path (" + SEED_RESOURCE
                    + ") nor at " + f.getAbsolutePath(), e);
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- clock, ids

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    void advanceClock(long millis) {
        clockOffset += millis;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /** A task or record number such as "F202405200001". */
    String newNo(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now()))
                + String.format(Locale.ROOT, "%04d", noSeq++);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        }
        return sb.toString();
    }

    int setting(String key, int def) {
        return settings.has(key) ? settings.get(key).getAsInt() : def;
    }

    String config(String key, String def) {
        JsonObject c = configs.get(key);
        String v = c == null ? null : s(c, "content");
        return v == null || v.isEmpty() ? def : v;
    }

    double configDouble(String key, double def) {
        try {
            return Double.parseDouble(config(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- users, sessions, marks

    JsonObject userById(String id) {
        return find(users, id);
    }

    JsonObject userByMobile(String mobile) {
        for (JsonObject u : users) {
            if (mobile != null && mobile.equals(s(u, "mobile"))) {
                return u;
            }
        }
        return null;
    }

    String newSession(String userId) {
        String sid = randomHex(16);
        sessions.put(sid, userId);
        return sid;
    }

    JsonObject userBySid(String sid) {
        if (sid == null || sid.isEmpty()) {
            return null;
        }
        String uid = sessions.get(sid);
        return uid == null ? null : userById(uid);
    }

    Set<String> marks(String userId) {
        Set<String> m = marks.get(userId);
        if (m == null) {
            m = new HashSet<>();
            marks.put(userId, m);
        }
        return m;
    }

    // ---------------------------------------------------------------- SMS codes

    /** Makes and "sends" a code; returns null on success, else the failure message. */
    String sendSms(String phone, int type) {
        String key = phone + "|" + type;
        JsonObject old = smsCodes.get(key);
        long resend = setting("smsResendSeconds", 60) * 1000L;
        if (old != null && now() - l(old, "sentAt") < resend) {
            return "验证码发送过于频繁，请稍后再试";
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        JsonObject c = new JsonObject();
        c.addProperty("code", code);
        c.addProperty("sentAt", now());
        smsCodes.put(key, c);
        lastSms.put(phone, code);
        System.out.println("[ApiStubServer] SMS to " + phone + " (type " + type + "): code " + code);
        return null;
    }

    /** Checks and consumes a code; returns null when valid, else the failure message. */
    String useSms(String phone, int type, String code) {
        if (code == null || code.isEmpty()) {
            return "请输入验证码";
        }
        JsonObject c = smsCodes.get(phone + "|" + type);
        if (c == null) {
            return "请先获取验证码";
        }
        if (now() - l(c, "sentAt") > setting("smsCodeMinutes", 10) * MINUTE) {
            return "验证码已过期，请重新获取";
        }
        if (!code.trim().equals(s(c, "code"))) {
            return "验证码错误";
        }
        smsCodes.remove(phone + "|" + type);
        return null;
    }

    // ---------------------------------------------------------------- lazy time rules

    /** Applies the rules that depend on time alone. Runs before every call. */
    void tick() {
        long now = now();
        List<JsonObject> expiredFlow = new ArrayList<>();
        for (JsonObject sub : flowSubs) {
            if (i(sub, "stauts") == 4 && l(sub, "deadline") > 0 && now > l(sub, "deadline")) {
                sub.addProperty("stauts", 5);
                sub.addProperty("cancleReason", "超时未提交，系统自动取消");
                sub.addProperty("cancelTime", now);
                expiredFlow.add(sub);
            }
        }
        for (JsonObject sub : expiredFlow) {
            JsonObject t = flowTasks.get(s(sub, "taskId"));
            if (t != null) {
                addFlowPoolUnit(t, now);
            }
        }
        for (JsonObject sub : paySubs) {
            refreshPay(sub);
        }
        long auditEvery = configInt("taobaoAccountAuddintDay", 30) * DAY;
        for (JsonObject a : taobaoAccounts) {
            JsonObject audit = a.has("audit") ? a.getAsJsonObject("audit") : null;
            if (i(a, "status") == 1 && audit != null && i(audit, "status") == 1
                    && now - l(audit, "auditTime") >= auditEvery) {
                audit.addProperty("status", 5);
            }
        }
    }

    int configInt(String key, int def) {
        try {
            return Integer.parseInt(config(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    JsonObject addFlowPoolUnit(JsonObject task, long publishTime) {
        JsonObject sub = new JsonObject();
        sub.addProperty("id", newId());
        sub.addProperty("taskId", s(task, "id"));
        sub.addProperty("no", newNo("F"));
        sub.addProperty("stauts", 0);
        sub.addProperty("pool", true);
        sub.addProperty("createTime", publishTime > 0 ? publishTime : now());
        flowSubs.add(sub);
        return sub;
    }

    JsonObject addPayPoolUnit(JsonObject task, long publishTime) {
        JsonObject sub = new JsonObject();
        sub.addProperty("id", newId());
        sub.addProperty("taskId", s(task, "id"));
        sub.addProperty("no", newNo("P"));
        sub.addProperty("status", 0);
        sub.addProperty("pool", true);
        sub.addProperty("createTime", publishTime > 0 ? publishTime : now());
        paySubs.add(sub);
        return sub;
    }

    /** Number of days of an advance-payment task, from its cateId. */
    static int dayCount(JsonObject task) {
        String c = task == null ? null : s(task, "cateId");
        if ("SECOND_DAY_BUY".equals(c)) {
            return 2;
        }
        if ("THIRD_DAY_BUY".equals(c)) {
            return 3;
        }
        if ("FOURTH_DAY_BUY".equals(c)) {
            return 4;
        }
        return 1;
    }

    JsonArray newDays(JsonObject sub) {
        JsonArray days = new JsonArray();
        int n = dayCount(payTasks.get(s(sub, "taskId")));
        for (int k = 1; k <= n; k++) {
            JsonObject d = new JsonObject();
            d.addProperty("id", newId());
            d.addProperty("type", k);
            d.addProperty("done", false);
            d.addProperty("expired", false);
            days.add(d);
        }
        return days;
    }

    /** Days of a seeded sub: all done once it got past the day steps, else none done. */
    private JsonArray seedDays(JsonObject sub) {
        JsonArray days = newDays(sub);
        int st = i(sub, "status");
        boolean allDone = st != 0 && st != 1 && st != 13 && st != 2;
        for (JsonElement e : days) {
            JsonObject d = e.getAsJsonObject();
            d.addProperty("done", allDone);
            if (allDone) {
                d.addProperty("doneTime", l(sub, "createTime"));
            }
            if (st == 2) {
                d.addProperty("expired", true);
            }
        }
        return days;
    }

    static JsonObject currentDay(JsonObject sub) {
        if (!sub.has("days")) {
            return null;
        }
        for (JsonElement e : sub.getAsJsonArray("days")) {
            if (!b(e.getAsJsonObject(), "done")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject lastDay(JsonObject sub) {
        JsonArray days = sub.getAsJsonArray("days");
        return days == null || days.size() == 0 ? null : days.get(days.size() - 1).getAsJsonObject();
    }

    static JsonObject day(JsonObject sub, int type) {
        if (!sub.has("days")) {
            return null;
        }
        for (JsonElement e : sub.getAsJsonArray("days")) {
            if (i(e.getAsJsonObject(), "type") == type) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** [open, deadline] of a day: day 1 from the claim, a later day the calendar day after the previous one. */
    long[] window(JsonObject sub, JsonObject day) {
        int type = i(day, "type");
        if (type <= 1) {
            long open = l(sub, "createTime");
            return new long[]{open, open + setting("payFirstDayMinutes", 120) * MINUTE};
        }
        JsonObject prev = day(sub, type - 1);
        long prevDone = prev == null ? l(sub, "createTime") : l(prev, "doneTime");
        long open = startOfDay(prevDone) + DAY;
        return new long[]{open, open + DAY - 1};
    }

    /** Moves an advance-payment sub between 1 (a day open) and 13 (waiting), or to 2 on timeout. */
    void refreshPay(JsonObject sub) {
        int st = i(sub, "status");
        if (st != 1 && st != 13) {
            return;
        }
        JsonObject cur = currentDay(sub);
        if (cur == null) {
            return;
        }
        long[] w = window(sub, cur);
        long now = now();
        if (now < w[0]) {
            sub.addProperty("status", 13);
        } else if (now > w[1]) {
            cur.addProperty("expired", true);
            sub.addProperty("status", 2);
            sub.addProperty("cancleReason", "超时未操作，系统自动取消");
            sub.addProperty("cancelBy", "system");
            sub.addProperty("cancelTime", now);
        } else {
            sub.addProperty("status", 1);
        }
    }

    /** Seconds left of the open day, 0 when nothing is counting down. */
    long payCountDown(JsonObject sub) {
        if (i(sub, "status") != 1) {
            return 0;
        }
        JsonObject cur = currentDay(sub);
        if (cur == null) {
            return 0;
        }
        return Math.max(0, (window(sub, cur)[1] - now()) / 1000);
    }

    long flowCountDown(JsonObject sub) {
        if (i(sub, "stauts") != 4 || l(sub, "deadline") <= 0) {
            return 0;
        }
        return Math.max(0, (l(sub, "deadline") - now()) / 1000);
    }

    // ---------------------------------------------------------------- appeals

    /** The open appeal of a kind on an entity (flow/pay sub by taskSubId, ask/append by entityId). */
    JsonObject openAppeal(int type, String entityId) {
        for (JsonObject a : appeals) {
            if (b(a, "open") && i(a, "type") == type && entityId != null
                    && (entityId.equals(s(a, "entityId")) || (type <= 2 && entityId.equals(s(a, "taskSubId"))))) {
                return a;
            }
        }
        return null;
    }

    JsonObject openPayAppeal(String paySubId, int reviewType) {
        for (JsonObject a : appeals) {
            if (b(a, "open") && i(a, "type") == 2 && paySubId.equals(s(a, "taskSubId"))
                    && i(a, "reviewType") == reviewType) {
                return a;
            }
        }
        return null;
    }

    void closeAppeal(JsonObject a, String how) {
        if (a != null) {
            a.addProperty("open", false);
            a.addProperty("closedBy", how);
            a.addProperty("closeTime", now());
        }
    }

    // ---------------------------------------------------------------- money

    /** Writes a ledger row; amount is positive, ioType "1" in / "2" out. */
    JsonObject addLedger(String userId, int[] cats, int type, String ioType, double amount,
                         String currentAccount, String remark, String refId) {
        JsonObject row = new JsonObject();
        row.addProperty("id", newId());
        row.addProperty("userId", userId);
        JsonArray c = new JsonArray();
        for (int x : cats) {
            c.add(x);
        }
        row.add("cats", c);
        row.addProperty("type", type);
        row.addProperty("ioType", ioType);
        row.addProperty("amount", money(amount));
        row.addProperty("currentAccount", currentAccount);
        row.addProperty("remark", remark);
        if (refId != null) {
            row.addProperty("refId", refId);
        }
        row.addProperty("createTime", now());
        ledger.add(row);
        return row;
    }

    static boolean inCats(JsonObject row, int cat) {
        if (!row.has("cats")) {
            return false;
        }
        for (JsonElement e : row.getAsJsonArray("cats")) {
            if (e.getAsInt() == cat) {
                return true;
            }
        }
        return false;
    }

    /** "+12.50" / "-100.00", as the record screens show the amount as is. */
    static String signedAmount(JsonObject row) {
        String sign = "2".equals(s(row, "ioType")) ? "-" : "+";
        return sign + fmtMoney(d(row, "amount"));
    }

    int withdrawalsLeft(String userId) {
        long monthStart;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        c.set(Calendar.DAY_OF_MONTH, 1);
        monthStart = startOfDay(c.getTimeInMillis());
        int used = 0;
        for (JsonObject w : withdrawals) {
            if (userId.equals(s(w, "userId")) && l(w, "createTime") >= monthStart) {
                used++;
            }
        }
        return Math.max(0, setting("withdrawalsPerMonth", 10) - used);
    }

    // ---------------------------------------------------------------- regions

    JsonObject regionByName(String name, String dept) {
        if (name == null) {
            return null;
        }
        for (JsonObject r : regions) {
            if (name.trim().equals(s(r, "name")) && (dept == null || dept.equals(s(r, "dept")))) {
                return r;
            }
        }
        return null;
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (seed.has(key) && seed.get(key).isJsonArray()) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static long maxNumericId(JsonElement e) {
        long max = 0;
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if ("id".equals(m.getKey()) && m.getValue().isJsonPrimitive()) {
                    try {
                        max = Math.max(max, Long.parseLong(m.getValue().getAsString()));
                    } catch (NumberFormatException ignored) {
                        // not numeric
                    }
                } else {
                    max = Math.max(max, maxNumericId(m.getValue()));
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                max = Math.max(max, maxNumericId(x));
            }
        }
        return max;
    }

    /** Turns "now", "-2d", "+3h", "-30m", "-10s" in *Time / deadline fields into epoch ms. */
    private static void resolveTimes(JsonElement e, long start) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = m.getValue();
                String k = m.getKey();
                if ((k.endsWith("Time") || k.equals("deadline")) && v.isJsonPrimitive()
                        && v.getAsJsonPrimitive().isString()) {
                    Long ms = relative(v.getAsString(), start);
                    if (ms != null) {
                        m.setValue(new JsonPrimitive(ms));
                    }
                } else {
                    resolveTimes(v, start);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                resolveTimes(x, start);
            }
        }
    }

    private static Long relative(String text, long start) {
        Matcher m = REL_TIME.matcher(text.trim());
        if (text.trim().isEmpty() || !m.matches()) {
            return null;
        }
        if (m.group(2) == null) {
            return "now".equals(m.group(1)) ? start : null;
        }
        long n = Long.parseLong(m.group(2));
        String unit = m.group(3) == null ? "s" : m.group(3);
        long mult = "d".equals(unit) ? DAY : "h".equals(unit) ? HOUR : "m".equals(unit) ? MINUTE : 1000L;
        return start + n * mult;
    }
}

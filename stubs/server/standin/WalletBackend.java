/*
 * Part of the plain stand-in server (see StandInServer): the wallet's side of the app backend: withdrawals to the
 * settlement card with the pay password, the money flow (with refunds of failed withdrawals), e-bean records, the
 * platform's gift packets, the consumption packets of AppBackend.User.gifts, and the question round before a
 * withdrawal. Balances are AppBackend.User.cash; records are kept in memory per user. Answers are computed from the
 * request and that state.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import standin.AppBackend.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class WalletBackend {

    /** The flow categories (name, type): card collections, withdrawals, refunds and red packets. */
    static final String[][] CATEGORIES = {{"刷卡交易", "c"}, {"拉卡拉收款", "lkl"}, {"付临门收款", "flm"},
            {"提现", "e"}, {"退款", "m"}, {"红包", "g"}};
    /** The question bank of the round before a withdrawal: the question, its right answer, two wrong ones. */
    static final String[][] QUESTIONS = {{"提现最低金额是多少？", "50元", "10元", "100元"},
            {"提现需要输入什么密码？", "支付密码", "登录密码", "手势密码"},
            {"消费红包领取后多久到达可用余额？", "1个工作日内", "3个工作日内", "7个工作日内"},
            {"怎样获得消费红包？", "推荐的下级用户消费", "每日签到", "分享新闻"}};
    /** The smallest withdrawal, in fen. */
    static final int LEAST = 5000;

    /** What a right question round pays, in fen, once a day. */
    public int quizGift = 100;
    /** mobile → withdrawals (cashoutId, applyTime, amount, bankName, cardNo, status null/S/R, handleTime, comment) */
    public final Map<String, List<Map<String, Object>>> withdrawals = new ConcurrentHashMap<>();
    /** mobile → money flow (flowId, flowType, flow_name, amount signed, flowTime, status), newest first */
    public final Map<String, List<Map<String, Object>>> flows = new ConcurrentHashMap<>();
    /** mobile → e-bean records (wayName, createTime, quantity), newest first */
    public final Map<String, List<Map<String, Object>>> beans = new ConcurrentHashMap<>();
    /** The platform's gift packets: giftId, condition (levels, "real"), note, giftType, endTime, num (0: no limit), money, msg. */
    public final List<Map<String, Object>> packets = new CopyOnWriteArrayList<>();
    /** giftId → who opened it (alias, head, money, getTime, consumerId, giftId, giftDetailId) */
    public final Map<String, List<Map<String, Object>>> openings = new ConcurrentHashMap<>();
    /** mobile → consumption packets claimed (AppBackend.User.gifts taken out, with status F and obtainTime) */
    public final Map<String, List<Map<String, Object>>> claimed = new ConcurrentHashMap<>();
    /** mobile → the questions of the user's round, those answered right, and the day its gift was paid */
    private final Map<String, List<String>> quizzes = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> rightAnswers = new ConcurrentHashMap<>();
    private final Map<String, String> quizPaidOn = new ConcurrentHashMap<>();

    private final AtomicLong ids = new AtomicLong();
    private final StandInServer server;

    WalletBackend(StandInServer server) {
        this.server = server;
        AppBackend app = server.app;
        server.route("GET", "/my/enchashment", req -> app.withUser(req, this::drawInfo));
        server.route("POST", "/my/enchashment/apply", req -> app.withUser(req, this::apply));
        server.route("POST", "/my/enchashment/list", req -> app.withUser(req, (r, u) -> {
            String month = String.format("%s-%02d", r.get("year"), Integer.parseInt(String.valueOf(r.get("month"))));
            return Reply.ok(page(list(withdrawals, u), w -> String.valueOf(w.get("applyTime")).startsWith(month), r));
        }));
        server.route("POST", "/my/bill/category", req -> app.withUser(req, (r, u) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] c : CATEGORIES) list.add(item("name", c[0], "type", c[1]));
            return Reply.ok(list);
        }));
        server.route("POST", "/my/flow/list", req -> app.withUser(req, this::flowList));
        server.route("GET", "/my/flow/detail/{code}", req -> app.withUser(req, this::flowDetail));
        server.route("POST", "/view/bean/record/list", req -> app.withUser(req, (r, u) -> {
            String from = r.get("startTime"), to = r.get("endTime");
            return Reply.ok(page(list(beans, u), b -> between(String.valueOf(b.get("createTime")), from, to), r).get("list"));
        }));
        server.route("GET", "/gift/list", req -> app.withUser(req, (r, u) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : packets) {
                Map<String, Object> g = new LinkedHashMap<>(p);
                g.put("msg", refusal(p, u));
                g.put("open", g.get("msg") == null);
                list.add(g);
            }
            return Reply.ok(page(list, g -> true, r));
        }));
        server.route("GET", "/gift/open/{id}", req -> app.withUser(req, this::openGift));
        server.route("POST", "/gift/detail/list", req -> app.withUser(req, (r, u) ->
                Reply.ok(page(openings.getOrDefault(String.valueOf(r.get("giftId")), new ArrayList<>()), o -> true, r))));
        server.route("POST", "/gift/my/list", req -> app.withUser(req, this::myGifts));
        server.route("POST", "/profittips/index", req -> app.withUser(req, this::profitTips));
        server.route("POST", "/profittips/obtainprofit", req -> app.withUser(req, this::obtainProfit));
        server.route("POST", "/question/list", req -> app.withUser(req, this::questions));
        server.route("POST", "/question/consumerQA", req -> app.withUser(req, this::answer));
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> store, User user) {
        return store.computeIfAbsent(user.mobile, k -> new CopyOnWriteArrayList<>());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A yyyy-MM-dd… time within [from, to]; a bound that is null or empty does not limit. */
    private static boolean between(String time, String from, String to) {
        return (from == null || from.isEmpty() || time.compareTo(from) >= 0)
                && (to == null || to.isEmpty() || time.compareTo(to) <= 0);
    }

    /** One page (page, size of the request) of the rows that pass: {count, total (their amounts), list}. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Predicate<Map<String, Object>> filter, Req req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        int total = 0;
        for (Map<String, Object> row : all) {
            if (!filter.test(row)) continue;
            rows.add(row);
            if (row.get("amount") instanceof Integer) total += (Integer) row.get("amount");
        }
        int page = req.get("page") == null ? 1 : Math.max(1, Integer.parseInt(req.get("page")));
        int size = req.get("size") == null ? 10 : Math.max(1, Integer.parseInt(req.get("size")));
        int from = Math.min(rows.size(), (page - 1) * size);
        return item("count", rows.size(), "total", total,
                "list", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
    }

    /** Records a flow entry (amount in fen, negative when money leaves the wallet); other backends may add theirs. */
    public Map<String, Object> flow(User user, String type, String name, int amount, String status) {
        Map<String, Object> f = item("flowId", "F" + ids.incrementAndGet(), "flowType", type, "flow_name", name,
                "amount", amount, "flowTime", now(), "status", status);
        list(flows, user).add(0, f);
        return f;
    }

    /** Adds e-beans to the user's wallet (goldBeans) with the record of where they came from (negative: spent). */
    public void addBeans(User user, String wayName, int quantity) {
        user.wallet.merge("goldBeans", quantity, (a, b) -> (Integer) a + (Integer) b);
        list(beans, user).add(0, item("wayName", wayName, "createTime", now(), "quantity", quantity));
    }

    // ---- withdrawals ----

    /** The user's settlement card as a withdrawal card, or null while none is bound. */
    private static Map<String, Object> card(User user) {
        if (!"S".equals(user.debitCardStatus) || user.debitNo == null) return null;
        // The binding names the card's branch, so a bound card counts as one with its opening area.
        return item("bankCardId", "D" + user.debitNo, "bankName", user.debitBank, "cardArea", user.debitBank,
                "cardNo", user.debitNo.substring(Math.max(0, user.debitNo.length() - 4)), "debit", true);
    }

    private static boolean canDraw(User user) {
        return Boolean.TRUE.equals(user.wallet.get("iscash"));
    }

    private Reply drawInfo(Req req, User user) {
        if (!canDraw(user)) return Reply.error(400, "25", "提现功能未激活");
        List<Map<String, Object>> cards = new ArrayList<>();
        if (card(user) != null) cards.add(card(user));
        return Reply.ok(item("money", user.cash, "isPayPwd", user.payPwd != null, "bankCards", cards));
    }

    private Reply apply(Req req, User user) {
        Map<String, Object> card = card(user);
        int money = req.get("money") == null ? 0 : Integer.parseInt(req.get("money"));
        if (!canDraw(user)) return Reply.error(400, "25", "提现功能未激活");
        if (user.payPwd == null) return Reply.error(400, "C", "请先设置支付密码");
        if (!user.payPwd.equals(req.get("payPwd"))) return Reply.error(400, "C", "支付密码错误");
        if (card == null || !card.get("bankCardId").equals(req.get("bankCardId"))) {
            return Reply.error(400, "C", "无效的银行卡");
        }
        if (money < LEAST) return Reply.error(400, "C", "提现金额不能少于50元");
        if (money > user.cash) return Reply.error(400, "26", "可用余额不足");
        user.cash -= money;
        list(withdrawals, user).add(0, item("cashoutId", "W" + ids.incrementAndGet(), "applyTime", now(),
                "amount", money, "bankName", card.get("bankName"), "cardNo", card.get("cardNo")));
        flow(user, "e", "提现", -money, "S");
        return Reply.ok("提现申请已提交");
    }

    /**
     * The bank's answer to a withdrawal: paid (S), or failed (R) with the reason, which refunds the amount to the
     * wallet. False when the user has no such withdrawal under way.
     */
    public boolean settle(String mobile, String cashoutId, boolean paid, String reason) {
        User user = server.app.users.get(mobile);
        for (Map<String, Object> w : withdrawals.getOrDefault(mobile, new ArrayList<>())) {
            if (!w.get("cashoutId").equals(cashoutId) || w.get("status") != null) continue;
            w.put("status", paid ? "S" : "R");
            w.put("handleTime", now());
            if (!paid) {
                w.put("comment", reason);
                user.cash += (Integer) w.get("amount");
                flow(user, "m", "提现退款", (Integer) w.get("amount"), "S").put("additional", reason);
            }
            return true;
        }
        return false;
    }

    // ---- money flow ----

    private Reply flowList(Req req, User user) {
        String type = req.get("type");
        String to = req.get("lastDate") == null ? null : req.get("lastDate") + " 23:59:59";
        return Reply.ok(page(list(flows, user), f -> (type == null || type.equals(f.get("flowType")))
                && between(String.valueOf(f.get("flowTime")), req.get("startDate"), to), req));
    }

    private Reply flowDetail(Req req, User user) {
        for (Map<String, Object> f : list(flows, user)) {
            if (!f.get("flowId").equals(req.get("id")) || !f.get("flowType").equals(req.get("code"))) continue;
            Map<String, String> lines = new LinkedHashMap<>();
            for (String[] c : CATEGORIES) if (c[1].equals(f.get("flowType"))) lines.put("类型", c[0]);
            lines.put("时间", String.valueOf(f.get("flowTime")));
            lines.put("流水号", String.valueOf(f.get("flowId")));
            if (f.get("additional") != null) lines.put("说明", String.valueOf(f.get("additional")));
            int amount = (Integer) f.get("amount");
            return Reply.ok(item("wallet_type", "可用余额", "title", f.get("flow_name"), "amount_name", "金额：",
                    "amount", String.format("%s%d.%02d元", amount < 0 ? "-" : "+", Math.abs(amount) / 100,
                            Math.abs(amount) % 100), "list_record", lines));
        }
        return Reply.error(400, "C", "流水不存在");
    }

    // ---- gift packets ----

    private Map<String, Object> opening(String giftId, User user) {
        for (Map<String, Object> o : openings.getOrDefault(giftId, new ArrayList<>())) {
            if (user.mobile.equals(o.get("consumerId"))) return o;
        }
        return null;
    }

    /** Why the user may not open the packet, or null when they may. */
    private String refusal(Map<String, Object> p, User user) {
        if (opening(String.valueOf(p.get("giftId")), user) != null) return "您已领取过该红包";
        if (p.get("endTime") != null && now().compareTo(String.valueOf(p.get("endTime"))) >= 0) return "红包已过期";
        for (Object c : (List<?>) p.getOrDefault("condition", new ArrayList<>())) {
            int lv = AppBackend.LEVELS.indexOf(String.valueOf(c));
            if (lv >= 0 && AppBackend.LEVELS.indexOf(user.userLv) < lv) return "会员等级不够，不能领取该红包";
            if ("real".equals(c) && !"S".equals(user.realVerifyStatus)) return "请先完成实名认证";
        }
        return null;
    }

    private Reply openGift(Req req, User user) {
        String id = req.get("id");
        Map<String, Object> p = packets.stream().filter(g -> id.equals(g.get("giftId"))).findFirst().orElse(null);
        if (p == null) return Reply.error(400, "C", "红包不存在");
        if (refusal(p, user) != null) return Reply.error(400, "C", refusal(p, user));
        List<Map<String, Object>> opened = openings.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        int num = ((Number) p.getOrDefault("num", 0)).intValue();
        if (num > 0 && opened.size() >= num) return Reply.error(400, "34", "手慢了，红包已被抢完");
        int money = ((Number) p.get("money")).intValue();
        user.cash += money;
        opened.add(0, item("alias", user.userName, "money", money, "getTime", now(), "consumerId", user.mobile,
                "giftId", id, "giftDetailId", "G" + ids.incrementAndGet()));
        flow(user, "g", String.valueOf(p.getOrDefault("note", "红包")), money, "S");
        Map<String, Object> body = item("rc", "S", "data", money);
        if (p.get("msg") != null) body.put("msg", new Object[]{p.get("msg")});
        return new Reply(200, body);
    }

    private Reply myGifts(Req req, User user) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> p : packets) {
            Map<String, Object> o = opening(String.valueOf(p.get("giftId")), user);
            if (o != null) mine.add(item("note", p.get("note"), "money", o.get("money"), "getTime", o.get("getTime"),
                    "giftId", p.get("giftId")));
        }
        mine.sort((a, b) -> String.valueOf(b.get("getTime")).compareTo(String.valueOf(a.get("getTime"))));
        return Reply.ok(page(mine, o -> true, req));
    }

    // ---- consumption packets (profit tips) ----

    private static boolean consumption(Map<String, Object> gift) {
        return !java.util.Arrays.asList("XLP", "JT", "FLM").contains(gift.get("giftSort"));
    }

    /** The user's consumption packets: those still to claim (status S), then the claimed ones (F). */
    private Reply profitTips(Req req, User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : user.gifts) {
            if (!consumption(g)) continue;
            Map<String, Object> t = new LinkedHashMap<>(g);
            t.putIfAbsent("giftType", "下级消费");
            t.put("status", "S");
            list.add(t);
        }
        for (Map<String, Object> c : list(claimed, user)) if (consumption(c)) list.add(c);
        return Reply.ok(page(list, t -> true, req));
    }

    /** Claims one of the user's packets (any sort): its gift money goes to the wallet. */
    private Reply obtainProfit(Req req, User user) {
        String id = req.get("profitTipsId");
        Map<String, Object> g = user.gifts.stream().filter(x -> String.valueOf(x.get("profitTipsId")).equals(id))
                .findFirst().orElse(null);
        if (g == null || !user.gifts.remove(g)) return Reply.error(400, "C", "红包不存在或已领取");
        int money = ((Number) g.get("giftMoney")).intValue();
        user.cash += money;
        Map<String, Object> c = new LinkedHashMap<>(g);
        c.putIfAbsent("giftType", "下级消费");
        c.put("status", "F");
        c.put("obtainTime", now());
        list(claimed, user).add(0, c);
        flow(user, "g", "消费红包", money, "S");
        return Reply.ok("领取成功");
    }

    // ---- the question round ----

    private Reply questions(Req req, User user) {
        int n = Math.min(QUESTIONS.length, req.get("number") == null ? 3 : Integer.parseInt(req.get("number")));
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> quiz = new ArrayList<>();
        for (int q = 0; q < n; q++) {
            List<Map<String, Object>> answers = new ArrayList<>();
            for (int a = 0; a < 3; a++) {
                int pick = (a + 3 - q % 3) % 3;   // the right answer takes place q % 3
                answers.add(item("ansNumber", a + 1, "ansId", "a" + q + a, "ansDescription", QUESTIONS[q][pick + 1],
                        "ansRight", pick == 0 ? "r" : "n"));
            }
            list.add(item("queNumber", q + 1, "queId", "q" + q, "queDescription", QUESTIONS[q][0], "answers", answers));
            quiz.add("q" + q);
        }
        quizzes.put(user.mobile, quiz);
        rightAnswers.put(user.mobile, ConcurrentHashMap.newKeySet());
        boolean paidToday = now().substring(0, 10).equals(quizPaidOn.get(user.mobile));
        return Reply.ok(item("count", n, "list", list, "gift", paidToday ? 0 : quizGift));
    }

    /** An answer (right "r" or "n"); the last right one of a round pays its gift, once a day. */
    private Reply answer(Req req, User user) {
        List<String> quiz = quizzes.get(user.mobile);
        if (quiz == null || !quiz.contains(req.get("questionId"))) return Reply.error(400, "C", "题目不存在");
        Set<String> right = rightAnswers.get(user.mobile);
        if ("r".equals(req.get("right"))) right.add(req.get("questionId"));
        String today = now().substring(0, 10);
        if (right.size() == quiz.size() && !today.equals(quizPaidOn.get(user.mobile))) {
            quizPaidOn.put(user.mobile, today);
            user.cash += quizGift;
            flow(user, "g", "答题红包", quizGift, "S");
        }
        return Reply.ok("");
    }

    /** A JSON object from key, value pairs. */
    private static Map<String, Object> item(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }
}

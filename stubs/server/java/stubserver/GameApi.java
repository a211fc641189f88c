/*
 * Part of the replacement server (see ReplacementServer): the picture-guessing game, its props shop and
 * the PK challenges. Questions, rules, props and arenas come from data/game.json. Per-user state is
 * account.state: day and month figures (dailyScore, dailyRecord, monthlyScore, monthlyRecord),
 * pkAvailable, pkUsed, "props" (count by propsId) and "games" (the question ids of each round not yet
 * marked). Beans are the account's beans: a right answer earns one, a PK costs its price. A prop's price
 * is money: the billing stand-in (ReplacementServer.unpaid) refuses it until the account is paid.
 * PK records (world PKs matched by arena, friend PKs to any phone, with or without an account) hold each
 * side's best round score of the day (from /game/marking); a past day's records are settled once: the
 * winner gets the award, an unanswered challenge gives the challenger his cost back.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.ReplacementServer.Account;
import stubserver.ReplacementServer.Request;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static stubserver.ReplacementServer.expired;
import static stubserver.ReplacementServer.ok;
import static stubserver.ReplacementServer.reply;

public class GameApi implements ReplacementServer.Api {
    private static GameApi current;
    private ReplacementServer s;
    private JSONObject catalogue;
    /** PK records: pkRecordId, pkType ("world" or "friends"), arena, home, away, accepted, homeScore, awayScore, date, settled. */
    private final List<JSONObject> pks = new ArrayList<>();

    @Override
    public void register(ReplacementServer s) {
        this.s = s;
        current = this;
        catalogue = s.data("game");
        s.route("/game/user", r -> withUser(r, this::user));
        s.route("/game/questions", r -> withUser(r, this::questions));
        s.route("/game/rules", r -> ok(catalogue.getJSONObject("rules")));
        s.route("/game/marking", r -> withUser(r, this::marking));
        s.route("/game/props", r -> ok(catalogue.getJSONArray("props")));
        s.route("/game/order", r -> withUser(r, this::order));
        s.route("/game/pkArenas", r -> ok(catalogue.getJSONArray("arenas")));
        s.route("/game/worldPk", r -> withUser(r, this::worldPk));
        s.route("/game/targetedPk", r -> withUser(r, this::targetedPk));
        s.route("/game/friendPk", r -> withUser(r, this::targetedPk));
        s.route("/game/acceptPk", r -> withUser(r, this::acceptPk));
        s.route("/game/pkList", r -> withUser(r, this::pkList));
        s.route("/game/friendship", r -> withUser(r, this::friendship));
        s.route("/game/settlement", r -> withUser(r, this::settlement));
    }

    interface UserHandler {
        Object handle(Request r, Account a, JSONObject game);
    }

    /** Runs the handler with the request's account and its game state, one request at a time. */
    private synchronized Object withUser(Request r, UserHandler handler) {
        Account a = s.user(r);
        if (a == null) {
            return expired();
        }
        settle();
        return handler.handle(r, a, player(a));
    }

    /**
     * The account's game state (kept in account.state itself: LotteryApi's game marquee reads its
     * "dailyRecord"), the day and month figures reset when a new day or month begins.
     */
    private JSONObject player(Account a) {
        JSONObject g = a.state;
        if (!g.containsKey("games")) {
            g.put("pkAvailable", catalogue.getIntValue("pkChances"));
            g.put("props", new JSONObject());
            g.put("games", new JSONObject());
        }
        String today = LocalDate.now().toString();
        if (!today.equals(g.getString("gameDay"))) {
            g.put("gameDay", today);
            g.put("dailyScore", 0);
            g.put(LotteryApi.DAILY_RECORD, 0);
        }
        if (!today.substring(0, 7).equals(g.getString("gameMonth"))) {
            g.put("gameMonth", today.substring(0, 7));
            g.put("monthlyScore", 0);
            g.put("monthlyRecord", 0);
        }
        return g;
    }

    /** 1 + the number of players with a higher score this month. */
    private int rank(JSONObject g) {
        int rank = 1;
        for (Account other : s.accounts.values()) {
            JSONObject o = other.state;
            if (g.getString("gameMonth").equals(o.getString("gameMonth"))
                    && o.getIntValue("monthlyScore") > g.getIntValue("monthlyScore")) {
                rank++;
            }
        }
        return rank;
    }

    private Object user(Request r, Account a, JSONObject g) {
        JSONObject d = new JSONObject(true);
        d.put("userLuckyBeans", a.beans);
        int won = 0;
        for (JSONObject pk : pks(a.name, LocalDate.now().minusDays(1))) {
            won += a.name.equals(winner(pk)) ? pk.getJSONObject("arena").getJSONObject("luckyBeans").getIntValue("award") : 0;
        }
        d.put("userLuckyBeansWon", won);
        for (String key : new String[]{"monthlyScore", "dailyScore", "monthlyRecord", "dailyRecord", "pkUsed",
                "pkAvailable"}) {
            d.put(key, g.getIntValue(key));
        }
        d.put("rank", rank(g));
        return ok(d);
    }

    /** A round: roundSize questions drawn at random, remembered under a new userGameId until marked. */
    private Object questions(Request r, Account a, JSONObject g) {
        List<Object> all = new ArrayList<>(catalogue.getJSONArray("questions"));
        Collections.shuffle(all, s.random);
        JSONArray ids = new JSONArray();
        JSONArray list = new JSONArray();
        for (Object o : all.subList(0, catalogue.getIntValue("roundSize"))) {
            JSONObject q = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("questionId", q.getString("questionId"));
            item.put("questionImg", s.image(q.getString("image")));
            item.put("questionStem", q.getString("questionStem"));
            item.put("correctAnswer", q.getString("correctAnswer"));
            item.put("options", q.getJSONObject("options"));
            list.add(item);
            ids.add(q.getString("questionId"));
        }
        String userGameId = UUID.randomUUID().toString();
        g.getJSONObject("games").put(userGameId, ids);
        JSONObject d = new JSONObject(true);
        d.put("userGameId", userGameId);
        d.put("questions", list);
        return ok(d);
    }

    private JSONObject question(String id) {
        for (Object o : catalogue.getJSONArray("questions")) {
            if (((JSONObject) o).getString("questionId").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Scores the round's answer logs against the right answers: a right first answer earns the score of
     * the step it was given at, a wrong one loses "deducted", none (time out) earns nothing.
     */
    private Object marking(Request r, Account a, JSONObject g) {
        JSONArray ids = (JSONArray) g.getJSONObject("games").remove(r.get("userGameId"));
        if (ids == null) {
            return reply("004", "该局比赛不存在或已结束");
        }
        JSONObject rules = catalogue.getJSONObject("rules");
        JSONArray steps = rules.getJSONArray("steps");
        int score = 0;
        int right = 0;
        for (Object o : r.body.getJSONArray("answerLogs")) {
            JSONObject log = (JSONObject) o;
            JSONArray answers = log.getJSONArray("answers");
            if (!ids.remove(log.getString("questionId")) || answers == null || answers.isEmpty()) {
                continue;
            }
            if (question(log.getString("questionId")).getString("correctAnswer").equals(answers.getString(0))) {
                int step = log.getIntValue("step");
                score += step < steps.size() ? steps.getJSONObject(step).getIntValue("score") : 0;
                right++;
            } else {
                score -= rules.getIntValue("deducted");
            }
        }
        score = Math.max(score, 0);
        boolean dailyRecordBroken = score > g.getIntValue("dailyRecord");
        boolean recordBroken = score > g.getIntValue("monthlyRecord");
        g.put("dailyScore", g.getIntValue("dailyScore") + score);
        g.put("monthlyScore", g.getIntValue("monthlyScore") + score);
        g.put("dailyRecord", Math.max(score, g.getIntValue("dailyRecord")));
        g.put("monthlyRecord", Math.max(score, g.getIntValue("monthlyRecord")));
        a.beans += right;
        for (JSONObject pk : pks(a.name, LocalDate.now())) {
            String side = a.name.equals(pk.getString("home")) ? "homeScore" : "awayScore";
            pk.put(side, Math.max(score, pk.getIntValue(side)));
        }
        s.log("game: " + a.name + " scored " + score);
        JSONObject d = new JSONObject(true);
        d.put("userScore", score);
        d.put("dailyRecord", g.getIntValue("dailyRecord"));
        d.put("rank", rank(g));
        d.put("recordBroken", recordBroken);
        d.put("dailyRecordBroken", dailyRecordBroken);
        return ok(d);
    }

    /** Orders one of a prop once paid (no beans); a PK-chance prop adds its chances at once. */
    private Object order(Request r, Account a, JSONObject g) {
        String id = r.body.getJSONObject("data").getString("id");
        for (Object o : catalogue.getJSONArray("props")) {
            JSONObject prop = (JSONObject) o;
            if (prop.getString("propsId").equals(id)) {
                if (ReplacementServer.unpaid(a) != null) {
                    return ReplacementServer.unpaid(a);
                }
                JSONObject props = g.getJSONObject("props");
                props.put(id, props.getIntValue(id) + 1);
                g.put("pkAvailable", g.getIntValue("pkAvailable") + prop.getIntValue("pkChances"));
                return ok(null);
            }
        }
        return reply("004", "道具不存在");
    }

    // ---- PK ----

    /** Moves the player's PK records of today to yesterday (for tests: the settlement looks at yesterday's). */
    public static void moveToYesterday(String name) {
        synchronized (current) {
            for (JSONObject pk : current.pks(name, LocalDate.now())) {
                pk.put("date", LocalDate.now().minusDays(1).toString());
            }
        }
    }

    /** The records of that day the player takes part in: as the challenger, or as the one who accepted. */
    private List<JSONObject> pks(String name, LocalDate day) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject pk : pks) {
            if (pk.getString("date").equals(day.toString()) && (name.equals(pk.getString("home"))
                    || name.equals(pk.getString("away")) && pk.getBooleanValue("accepted"))) {
                list.add(pk);
            }
        }
        return list;
    }

    private static String opponent(JSONObject pk, String name) {
        return name.equals(pk.getString("home")) ? pk.getString("away") : pk.getString("home");
    }

    private static int score(JSONObject pk, String name) {
        return pk.getIntValue(name.equals(pk.getString("home")) ? "homeScore" : "awayScore");
    }

    /** The side with the higher score of an accepted PK, or null. */
    private static String winner(JSONObject pk) {
        int home = pk.getIntValue("homeScore");
        int away = pk.getIntValue("awayScore");
        return !pk.getBooleanValue("accepted") || home == away ? null
                : home > away ? pk.getString("home") : pk.getString("away");
    }

    /** Settles every record of a past day once: the award to the winner, the cost back to an unanswered challenger. */
    private void settle() {
        String today = LocalDate.now().toString();
        for (JSONObject pk : pks) {
            if (pk.getBooleanValue("settled") || pk.getString("date").compareTo(today) >= 0) {
                continue;
            }
            pk.put("settled", true);
            JSONObject beans = pk.getJSONObject("arena").getJSONObject("luckyBeans");
            String winner = winner(pk);
            if (!pk.getBooleanValue("accepted")) {
                s.account(pk.getString("home")).beans += beans.getIntValue("cost");
            } else if (winner != null) {
                s.account(winner).beans += beans.getIntValue("award");
            }
        }
    }

    /** Takes a PK chance and the cost in beans, or answers the refusal. */
    private JSONObject spend(Account a, JSONObject g, int cost) {
        if (g.getIntValue("pkAvailable") <= 0) {
            return reply("005", "您的PK机会已用完，请到商店购买");
        }
        if (a.beans < cost) {
            return reply("004", "您的幸运豆不足" + cost + "个，无法发起挑战");
        }
        a.beans -= cost;
        g.put("pkAvailable", g.getIntValue("pkAvailable") - 1);
        g.put("pkUsed", g.getIntValue("pkUsed") + 1);
        return null;
    }

    /** The player's figures after a PK step. */
    private static JSONObject figures(Account a, JSONObject g) {
        JSONObject d = new JSONObject(true);
        d.put("dailyRecord", g.getIntValue("dailyRecord"));
        d.put("pkAvailable", g.getIntValue("pkAvailable"));
        d.put("userLuckyBeans", a.beans);
        return ok(d);
    }

    private JSONObject arena(String id) {
        for (Object o : catalogue.getJSONArray("arenas")) {
            if (((JSONObject) o).getString("pkArenaId").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject newPk(String type, JSONObject arena, String home, String away) {
        JSONObject pk = new JSONObject();
        pk.put("pkRecordId", UUID.randomUUID().toString());
        pk.put("pkType", type);
        pk.put("arena", arena);
        pk.put("home", home);
        pk.put("away", away);
        pk.put("accepted", false);
        pk.put("date", LocalDate.now().toString());
        pks.add(pk);
        s.log("game: " + type + " PK of " + home + " against " + away);
        return pk;
    }

    /** Enters a world arena: matched with a player waiting in it today, else waits for one. */
    private Object worldPk(Request r, Account a, JSONObject g) {
        JSONObject arena = arena(r.get("pkArenaId"));
        if (arena == null) {
            return reply("004", "没有该擂台");
        }
        JSONObject refused = spend(a, g, arena.getJSONObject("luckyBeans").getIntValue("cost"));
        if (refused != null) {
            return refused;
        }
        for (JSONObject pk : pks) {
            if ("world".equals(pk.getString("pkType")) && pk.get("away") == null && arena == pk.get("arena")
                    && pk.getString("date").equals(LocalDate.now().toString()) && !a.name.equals(pk.getString("home"))) {
                pk.put("away", a.name);
                pk.put("accepted", true);
                return figures(a, g);
            }
        }
        newPk("world", arena, a.name, null);
        return figures(a, g);
    }

    /** Challenges a phone (a friend, a contact with or without an account, or a revenge) at the friends' arena. */
    private Object targetedPk(Request r, Account a, JSONObject g) {
        String target = r.get("targetPhone");
        if (target == null || target.isEmpty() || target.equals(a.name)) {
            return reply("006", "不能向自己发起挑战");
        }
        JSONObject arena = arena("friends");
        JSONObject refused = spend(a, g, arena.getJSONObject("luckyBeans").getIntValue("cost"));
        if (refused != null) {
            return refused;
        }
        newPk("friends", arena, a.name, target);
        return figures(a, g);
    }

    private Object acceptPk(Request r, Account a, JSONObject g) {
        for (JSONObject pk : pks) {
            if (pk.getString("pkRecordId").equals(r.get("pkRecordId")) && a.name.equals(pk.getString("away"))
                    && !pk.getBooleanValue("accepted") && pk.getString("date").equals(LocalDate.now().toString())) {
                JSONObject refused = spend(a, g, pk.getJSONObject("arena").getJSONObject("luckyBeans").getIntValue("cost"));
                if (refused != null) {
                    return refused;
                }
                pk.put("accepted", true);
                return figures(a, g);
            }
        }
        return reply("004", "该挑战已失效");
    }

    /** Today's PKs of the player, the challenges to him not yet accepted included. */
    private Object pkList(Request r, Account a, JSONObject g) {
        JSONArray list = new JSONArray();
        for (JSONObject pk : pks) {
            if (pk.getString("date").equals(LocalDate.now().toString())
                    && (a.name.equals(pk.getString("home")) || a.name.equals(pk.getString("away")))) {
                String opponent = opponent(pk, a.name);
                JSONObject item = new JSONObject(true);
                item.put("pkRecordId", pk.getString("pkRecordId"));
                item.put("pkType", pk.getString("pkType"));
                item.put("arenaName", pk.getJSONObject("arena").getString("arenaName"));
                item.put("opponentPhone", opponent == null ? "" : opponent);
                item.put("opponentRecord", opponent == null ? "0" : String.valueOf(score(pk, opponent)));
                item.put("isHome", a.name.equals(pk.getString("home")));
                item.put("isAccepted", pk.getBooleanValue("accepted"));
                item.put("hasEye", g.getJSONObject("props").getIntValue("eye") > 0);
                list.add(item);
            }
        }
        return ok(list);
    }

    /** The friends the player has had friend PKs with: the latest PK with each, and the wins and losses against him. */
    private Object friendship(Request r, Account a, JSONObject g) {
        java.util.Map<String, JSONObject> friends = new java.util.LinkedHashMap<>();
        for (JSONObject pk : pks) {
            if (!"friends".equals(pk.getString("pkType"))
                    || !a.name.equals(pk.getString("home")) && !a.name.equals(pk.getString("away"))) {
                continue;
            }
            String friend = opponent(pk, a.name);
            JSONObject item = friends.computeIfAbsent(friend, f -> new JSONObject(true));
            String winner = pk.getBooleanValue("settled") ? winner(pk) : null;
            item.put("winRecord", item.getIntValue("winRecord") + (a.name.equals(winner) ? 1 : 0));
            item.put("loseRecord", item.getIntValue("loseRecord") + (friend.equals(winner) ? 1 : 0));
            boolean today = pk.getString("date").equals(LocalDate.now().toString());
            item.put("pkRecordId", pk.getString("pkRecordId"));
            item.put("friendPhone", friend);
            item.put("hasPk", today);
            item.put("isAccepted", pk.getBooleanValue("accepted"));
            item.put("isHome", a.name.equals(pk.getString("home")));
            item.put("isDateDue", !today && !pk.getBooleanValue("accepted"));
            item.put("hasEye", g.getJSONObject("props").getIntValue("eye") > 0);
            item.put("opponentRecord", String.valueOf(score(pk, friend)));
        }
        return ok(new JSONArray(new ArrayList<>(friends.values())));
    }

    /**
     * Yesterday's ranking: the player ("me") and each opponent he met, by score, with the beans the player
     * won (the award) or lost (the cost) against him.
     */
    private Object settlement(Request r, Account a, JSONObject g) {
        List<JSONObject> rows = new ArrayList<>();
        int best = 0;
        for (JSONObject pk : pks(a.name, LocalDate.now().minusDays(1))) {
            String opponent = opponent(pk, a.name);
            if (opponent == null) {
                continue;
            }
            JSONObject beans = pk.getJSONObject("arena").getJSONObject("luckyBeans");
            String winner = winner(pk);
            JSONObject row = new JSONObject(true);
            row.put("opponentPhone", opponent);
            row.put("opponentScore", score(pk, opponent));
            row.put("pkType", pk.getString("pkType"));
            row.put("luckyBeansWon", String.valueOf(a.name.equals(winner) ? beans.getIntValue("award")
                    : opponent.equals(winner) ? -beans.getIntValue("cost") : 0));
            row.put("pkRecordId", pk.getString("pkRecordId"));
            rows.add(row);
            best = Math.max(best, score(pk, a.name));
        }
        if (!rows.isEmpty()) {
            JSONObject me = new JSONObject(true);
            me.put("opponentPhone", a.name);
            me.put("opponentScore", best);
            me.put("pkType", "me");
            me.put("luckyBeansWon", "0");
            me.put("pkRecordId", "");
            rows.add(me);
        }
        rows.sort((x, y) -> y.getIntValue("opponentScore") - x.getIntValue("opponentScore"));
        JSONObject d = new JSONObject();
        d.put("pkList", new JSONArray(new ArrayList<>(rows)));
        return ok(d);
    }
}

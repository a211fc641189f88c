/*
 * Part of the replacement server (see ReplacementServer): the lucky wheel and the chest (draws by weight
 * from stubs/server/data/prizes.json), the winners' list, the marquees and notices, and the user's
 * redeem records (per-user state "redeems").
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static stubserver.ReplacementServer.expired;
import static stubserver.ReplacementServer.ok;
import static stubserver.ReplacementServer.reply;

public class LotteryApi implements ReplacementServer.Api {
    /** Key of the picture-guessing game's daily record in an account's state, which ranks the game marquee. */
    public static final String DAILY_RECORD = "dailyRecord";

    private JSONObject table;
    /** Wins of every user, newest first: phone (masked), prizeName, kind. */
    private final JSONArray winners = new JSONArray();
    private final AtomicInteger ids = new AtomicInteger();

    @Override
    public void register(ReplacementServer s) {
        table = s.data("prizes");
        winners.addAll(table.getJSONArray("winners"));
        s.route("/lottery/prizes", r -> {
            JSONArray list = new JSONArray();
            JSONArray prizes = table.getJSONArray("prizes");
            for (int i = 0; i < prizes.size(); i++) {
                JSONObject p = prizes.getJSONObject(i);
                JSONObject item = new JSONObject(true);
                item.put("prizeId", p.getString("prizeId"));
                item.put("prizeCode", p.getString("prizeCode"));
                item.put("prizePicUrl", s.image(p.getString("prizeCode")));
                item.put("index", i);
                item.put("prizeName", p.getString("prizeName"));
                list.add(item);
            }
            JSONObject data = new JSONObject();
            data.put("prizeList", list);
            return ok(data);
        });
        s.route("/lottery/lottery", r -> draw(s, r, 1, "weight"));
        s.route("/lottery/chest", r -> {
            String version = r.get("lottery_version");
            if (version != null && !version.isEmpty() && !version.equals(table.getString("version"))) {
                return ok(null).fluentPut("isPrizesNeedUpdate", true);
            }
            JSONObject reply = draw(s, r, table.getIntValue("chestCost"), "chestWeight");
            return reply.fluentPut("isPrizesNeedUpdate", false);
        });
        s.route("/lottery/getUserAwardInfo", r -> {
            JSONObject data = new JSONObject();
            data.put("luckyBeans", winners("beans", true));
            data.put("eCard", winners("beans", false));
            return ok(data);
        });
        s.route("/marquee", r -> marquee(s, r));
        s.route("/user/redeems", r -> {
            ReplacementServer.Account a = s.user(r);
            if (a == null) {
                return expired();
            }
            synchronized (a) {
                return ok(redeems(a).clone());
            }
        });
        s.route("/user/changeStatus", r -> {
            ReplacementServer.Account a = s.user(r);
            if (a == null) {
                return expired();
            }
            synchronized (a) {
                JSONArray redeems = redeems(a);
                for (int i = 0; i < redeems.size(); i++) {
                    JSONObject record = redeems.getJSONObject(i);
                    if (record.getString("_id").equals(r.get("redeemId"))) {
                        if ("AWARD_DELETE".equals(r.get("type"))) {
                            redeems.remove(i);
                        } else {
                            record.put("status", r.get("status"));
                        }
                        return reply("000", "操作成功");
                    }
                }
            }
            return reply("002", "记录不存在");
        });
    }

    /** Spends cost chances and draws a prize by the weights under weightKey; a win is credited and recorded. */
    private JSONObject draw(ReplacementServer s, ReplacementServer.Request r, int cost, String weightKey) {
        ReplacementServer.Account a = s.user(r);
        if (a == null) {
            return expired();
        }
        JSONArray prizes = table.getJSONArray("prizes");
        int total = 0;
        for (int i = 0; i < prizes.size(); i++) {
            total += prizes.getJSONObject(i).getIntValue(weightKey);
        }
        synchronized (a) {
            if (a.chances < cost) {
                return reply("002", "您的抽奖机会不足");
            }
            a.addChances(-cost);
            int pick = s.random.nextInt(total);
            int index = 0;
            while (pick >= prizes.getJSONObject(index).getIntValue(weightKey)) {
                pick -= prizes.getJSONObject(index++).getIntValue(weightKey);
            }
            JSONObject prize = prizes.getJSONObject(index);
            String kind = prize.getString("kind");
            String name = prize.getString("prizeName");
            if ("beans".equals(kind)) {
                a.beans += prize.getIntValue("amount");
            } else if ("traffic".equals(kind)) {
                a.trafficTotal += prize.getIntValue("amount");
            }
            if (!"none".equals(kind)) {
                record(s, a, prize);
                synchronized (winners) {
                    winners.add(0, new JSONObject().fluentPut("phone", mask(a.name)).fluentPut("prizeName", name)
                            .fluentPut("kind", kind));
                }
                s.log(a.name + " won " + name);
            }
            JSONObject data = new JSONObject(true);
            data.put("index", index);
            data.put("prizeId", prize.getString("prizeId"));
            data.put("prizeName", name);
            data.put("winningSlogan", "none".equals(kind) ? name : String.format(table.getString("slogan"), name));
            data.put("recommendTemplate", String.format(table.getString("recommendTemplate"), name));
            data.put("lottery", a.chances);
            data.put("luckyBeans", a.beans);
            data.put("usedLuckyBeans", 0);
            return ok(data);
        }
    }

    /** A redeem record of the prize, as MyAwardInfo reads it; a card carries its number and password. */
    private void record(ReplacementServer s, ReplacementServer.Account a, JSONObject prize) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean card = "card".equals(prize.getString("kind"));
        JSONObject record = new JSONObject(true);
        record.put("_id", "r" + ids.incrementAndGet());
        record.put("prizeId", new JSONObject(true).fluentPut("picUrl", s.image(prize.getString("prizeCode")))
                .fluentPut("name", prize.getString("prizeName")).fluentPut("introduction", prize.getString("introduction")));
        record.put("status", "2");
        record.put("prizeRedeemPrice", "0");
        record.put("redeemTime", format.format(new Date()));
        record.put("prizePassNO", card ? String.format("%016d", Math.floorMod(s.random.nextLong(), 10000000000000000L)) : "");
        record.put("prizePassCode", card ? String.format("%08d", s.random.nextInt(100000000)) : "");
        record.put("invalidateTime", format.format(new Date(System.currentTimeMillis()
                + table.getIntValue("validDays") * 86400000L)));
        redeems(a).add(0, record);
    }

    private static JSONArray redeems(ReplacementServer.Account a) {
        if (a.state.getJSONArray("redeems") == null) {
            a.state.put("redeems", new JSONArray());
        }
        return a.state.getJSONArray("redeems");
    }

    /** The latest ten winners whose prize is (or is not) of that kind. */
    private JSONArray winners(String kind, boolean same) {
        JSONArray list = new JSONArray();
        synchronized (winners) {
            for (int i = 0; i < winners.size() && list.size() < 10; i++) {
                JSONObject w = winners.getJSONObject(i);
                if (kind.equals(w.getString("kind")) == same) {
                    list.add(new JSONObject().fluentPut("phone", w.getString("phone"))
                            .fluentPut("prizeName", w.getString("prizeName")));
                }
            }
        }
        return list;
    }

    /** The scrolling texts and notices, by the request's code. */
    private Object marquee(ReplacementServer s, ReplacementServer.Request r) {
        String code = r.get("code");
        JSONObject data = new JSONObject(true);
        if ("marquee".equals(code)) {
            StringBuilder text = new StringBuilder();
            synchronized (winners) {
                for (int i = 0; i < winners.size() && i < 5; i++) {
                    text.append("恭喜").append(winners.getJSONObject(i).getString("phone")).append("抽中了")
                            .append(winners.getJSONObject(i).getString("prizeName")).append("！  ");
                }
            }
            data.put("content", text.toString().trim());
        } else if ("gameMarquee".equals(code)) {
            List<ReplacementServer.Account> players = new ArrayList<>();
            for (ReplacementServer.Account a : s.accounts.values()) {
                if (a.state.getIntValue(DAILY_RECORD) > 0) {
                    players.add(a);
                }
            }
            players.sort(Comparator.comparingInt(a -> -a.state.getIntValue(DAILY_RECORD)));
            StringBuilder text = new StringBuilder("今日排行：");
            for (int i = 0; i < players.size() && i < 3; i++) {
                text.append(i + 1).append(". ").append(mask(players.get(i).name)).append(" ")
                        .append(players.get(i).state.getIntValue(DAILY_RECORD)).append("分  ");
            }
            data.put("content", players.isEmpty() ? "今日排行榜虚位以待，快来挑战吧！" : text.toString().trim());
        } else if (table.getJSONObject("notices").containsKey(code)) {
            data.putAll(table.getJSONObject("notices").getJSONObject(code));
        } else {
            return reply("002", "没有该公告");
        }
        return ok(data);
    }

    /** A phone number as 133****0001, an e-mail address as u***@example.com. */
    private static String mask(String name) {
        int at = name.indexOf('@');
        return at > 0 ? name.charAt(0) + "***" + name.substring(at)
                : name.length() == 11 ? name.substring(0, 3) + "****" + name.substring(7) : name;
    }
}

/*
 * Part of the replacement server (see ReplacementServer): the ad service behind the in-tree offer wall
 * (com.alnovio.gaitsdk). Sessions for the app keys of data/offers.json; each session is one wall user with
 * its coins, the step it reached in each offer, its impressions and clicks. Replies are {error (0 = ok), data}
 * or {error, message}.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OfferWallApi implements ReplacementServer.Api {

    static class Session {
        final String key;
        int coins;
        int imps;
        final List<Integer> clicks = new ArrayList<>();
        /** Offer id to the last step done (0: none). */
        final Map<Integer, Integer> steps = new ConcurrentHashMap<>();
        /** Offer id to the time (epoch seconds) its next step opens. */
        final Map<Integer, Long> opens = new ConcurrentHashMap<>();

        Session(String key) {
            this.key = key;
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private ReplacementServer s;
    private JSONObject catalogue;

    @Override
    public void register(ReplacementServer s) {
        this.s = s;
        catalogue = s.data("offers");
        s.route("/offerwall/session", this::session);
        s.route("/offerwall/info", r -> with(r, u -> data(info(u))));
        s.route("/offerwall/get", r -> with(r, this::offers));
        s.route("/offerwall/imp", r -> with(r, u -> {
            u.imps++;
            return message(0, "ok");
        }));
        s.route("/offerwall/click", r -> with(r, u -> {
            u.clicks.add(Integer.valueOf(r.get("id")));
            return message(0, "ok");
        }));
        s.route("/offerwall/complete", r -> with(r, u -> complete(r, u)));
        s.route("/offerwall/consume", r -> with(r, u -> consume(r, u)));
        // The APK of an offer, named after its package.
        s.routePrefix("/offerwall/apk/", r -> {
            if (offer("schema", r.path.substring("/offerwall/apk/".length()).replace(".apk", "")) == null) {
                throw new IllegalArgumentException("no apk " + r.path);
            }
            return DownloadApi.apk(r.path);
        });
    }

    private interface SessionHandler {
        Object handle(Session session) throws Exception;
    }

    /** Runs the handler on the request's session, or refuses an unknown sid. */
    private Object with(ReplacementServer.Request r, SessionHandler handler) throws Exception {
        Session u = sessions.get(String.valueOf(r.get("sid")));
        if (u == null) {
            return message(401, "invalid session");
        }
        synchronized (u) {
            return handler.handle(u);
        }
    }

    private Object session(ReplacementServer.Request r) throws Exception {
        String key = r.get("key");
        String secret = key == null ? null : catalogue.getJSONObject("keys").getString(key);
        if (secret == null) {
            return message(403, "unknown key");
        }
        if (r.get("sign") != null && !r.get("sign").equals(md5(key + r.get("ts") + secret))) {
            return message(403, "bad sign");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, new Session(key));
        s.log("offerwall session " + sid + " for key " + key);
        JSONObject data = new JSONObject();
        data.put("sid", sid);
        return data(data);
    }

    private JSONObject info(Session u) {
        JSONObject info = new JSONObject(true);
        info.put("total_coins", u.coins);
        info.put("exchange", catalogue.getJSONObject("exchange"));
        return info;
    }

    private Object offers(Session u) {
        JSONArray list = new JSONArray();
        for (Object o : catalogue.getJSONArray("offers")) {
            JSONObject offer = (JSONObject) o;
            int id = offer.getIntValue("id");
            int done = u.steps.getOrDefault(id, 0);
            JSONObject item = new JSONObject(true);
            for (String f : new String[]{"type", "title", "description", "html_description", "schema", "package_size",
                    "version", "id", "active_time", "coins"}) {
                item.put(f, offer.get(f));
            }
            item.put("icon_url", s.image("offer_" + id));
            item.put("download_url", s.url() + "/offerwall/apk/" + offer.getString("schema") + ".apk");
            item.put("cur_step", done);
            JSONArray steps = new JSONArray();
            JSONArray extra = offer.getJSONArray("steps");
            for (int i = 0; i < extra.size(); i++) {
                JSONObject step = new JSONObject(true);
                step.put("type", extra.getJSONObject(i).getString("type"));
                step.put("step", i + 2);
                // A step opens when the one before it is done (0 until then).
                step.put("start_time", done == i + 1 ? u.opens.get(id) : 0);
                step.put("description", extra.getJSONObject(i).getString("description"));
                step.put("coins", extra.getJSONObject(i).get("coins"));
                steps.add(step);
            }
            item.put("steps", steps);
            JSONArray shots = new JSONArray();
            for (int i = 1; i <= offer.getIntValue("shots"); i++) {
                shots.add(s.image("offer_" + id + "_shot_" + i));
            }
            item.put("screen_shots", shots);
            list.add(item);
        }
        return data(list);
    }

    /** Step 1 is the install and trial; step k > 1 is extra step k of the offer, open from its start time. */
    private Object complete(ReplacementServer.Request r, Session u) throws Exception {
        List<String> signed = new ArrayList<>(List.of(r.get("sid"), r.get("ts"), r.get("step"), r.get("id")));
        Collections.sort(signed);
        if (!md5(String.join("", signed) + u.key).equals(r.get("sign"))) {
            return message(403, "bad sign");
        }
        JSONObject offer = offer("id", r.get("id"));
        if (offer == null) {
            return message(404, "no such offer");
        }
        int id = offer.getIntValue("id");
        int step = Integer.parseInt(r.get("step"));
        JSONArray extra = offer.getJSONArray("steps");
        long now = System.currentTimeMillis() / 1000;
        if (step != u.steps.getOrDefault(id, 0) + 1 || step > extra.size() + 1
                || step > 1 && now < u.opens.get(id)) {
            return message(409, "step not open");
        }
        int coins = step == 1 ? offer.getIntValue("coins") : extra.getJSONObject(step - 2).getIntValue("coins");
        u.coins += coins;
        u.steps.put(id, step);
        if (step <= extra.size()) {
            u.opens.put(id, now + extra.getJSONObject(step - 1).getLongValue("after"));
        }
        s.log("offerwall offer " + id + " step " + step + " done: +" + coins + " coins, " + u.coins + " in all");
        return message(0, "ok");
    }

    /** The catalogue's offer whose field has that value, or null. */
    private JSONObject offer(String field, String value) {
        for (Object o : catalogue.getJSONArray("offers")) {
            if (((JSONObject) o).getString(field).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private Object consume(ReplacementServer.Request r, Session u) {
        int coin = Integer.parseInt(r.get("coin"));
        if (coin <= 0 || coin > u.coins) {
            return message(402, "insufficient coins");
        }
        u.coins -= coin;
        s.log("offerwall " + r.get("type") + " spent " + coin + " coins, " + u.coins + " left");
        JSONObject data = new JSONObject();
        data.put("total_coins", u.coins);
        return data(data);
    }

    private static JSONObject data(Object data) {
        JSONObject reply = message(0, null);
        reply.put("data", data);
        return reply;
    }

    private static JSONObject message(int error, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("error", error);
        if (message != null) {
            reply.put("message", message);
        }
        return reply;
    }

    private static String md5(String text) throws Exception {
        return ReplacementServer.hex(java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
    }
}

/*
 * Part of the replacement server (see ReplacementServer): the home page's prizes on offer in the redeem shop
 * and its convenience services, from data/home.json.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class HomeApi implements ReplacementServer.Api {
    @Override
    public void register(ReplacementServer s) {
        JSONObject home = s.data("home");
        // A bare array of the prizes still in stock; picUrl is a path the app puts after the portal's host.
        s.route("/redeem/getAvailablePrize", r -> {
            JSONArray prizes = new JSONArray();
            for (Object o : home.getJSONArray("prizes")) {
                JSONObject p = (JSONObject) o;
                JSONObject amount = p.getJSONObject("amount");
                if (amount.getIntValue("available") > 0) {
                    prizes.add(((JSONObject) p.clone()).fluentPut("picUrl", "/img/" + p.getString("_id") + ".png")
                            .fluentPut("picHqUrl", "/img/" + p.getString("_id") + "_hq.png")
                            .fluentPut("redeemable", amount.getIntValue("available") > amount.getIntValue("queued")));
                }
            }
            return prizes.toJSONString();
        });
        s.route("/convenienceServices", r -> {
            JSONArray services = new JSONArray();
            for (Object o : home.getJSONArray("convenienceServices")) {
                JSONObject c = (JSONObject) o;
                services.add(new JSONObject(true).fluentPut("title", c.getString("title"))
                        .fluentPut("url", c.getString("url")).fluentPut("picUrl", s.image(c.getString("pic"))));
            }
            return ReplacementServer.ok(services);
        });
    }
}

/*
 * Part of the replacement server (see ReplacementServer): the shop, from the catalogue in data/goods.json
 * (e-coupons, traffic packs, value-added services), the user's goods and orders, and shares.
 * Per-user state: "myGoods" (the goods bought or given, as MyEcouponFragment reads them), "vasOrders"
 * (the value-added services ordered) and "shares" (a count). Orders are paid: while the billing stand-in
 * (ReplacementServer.unpaid) answers unpaid they are refused; once paid, an order spends the goods' stock
 * and gives the user the beans (and draw chances) the goods offer.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ShopApi implements ReplacementServer.Api {
    private ReplacementServer s;
    private JSONObject catalogue;

    @Override
    public void register(ReplacementServer s) {
        this.s = s;
        catalogue = s.data("goods");
        s.route("/shoppingMall/goods/e-card", r -> ReplacementServer.ok(goods("e-card")));
        s.route("/shoppingMall/goods/flux", r -> ReplacementServer.ok(goods("flux")));
        s.route("/mall/goods/homePage", r -> ReplacementServer.ok(homePage()));
        s.route("/shoppingMall/checkPhoneNumber", this::buy);
        s.route("/shoppingMall/myGoods", this::myGoods);
        s.route("/shoppingMall/changeStatus", this::changeStatus);
        s.route("/vas/getVasForAndroid/flow", r -> vasList("flow"));
        s.route("/vas/getVasForAndroid/other", r -> vasList("other"));
        s.route("/vas/checkOrderProvince", this::checkProvince);
        s.route("/vas/order", this::order);
        s.route("/share/update", this::share);
    }

    /** The goods of that kind as MobieGoods.parseJSONArray reads them, with their stock. */
    private JSONArray goods(String kind) {
        JSONArray list = new JSONArray();
        for (Object o : catalogue.getJSONArray(kind)) {
            JSONObject g = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            for (String key : new String[]{"_id", "name", "code", "description", "instruction", "price", "luckyBeans",
                    "available"}) {
                item.put(key, g.getString(key));
            }
            item.put("picUrl", s.image(g.getString("pic")));
            item.put("homepagePic", s.image(g.getString("pic")));
            list.add(item);
        }
        return list;
    }

    /** The home page's goods (IndexGoods): the e-coupons still in stock. */
    private JSONArray homePage() {
        JSONArray list = new JSONArray();
        for (Object o : catalogue.getJSONArray("e-card")) {
            JSONObject g = (JSONObject) o;
            if (g.getIntValue("available") > 0) {
                JSONObject item = new JSONObject(true);
                item.put("name", g.getString("name"));
                item.put("subname", g.getString("description"));
                item.put("pic", s.image(g.getString("pic")));
                list.add(item);
            }
        }
        return list;
    }

    private JSONObject find(String kind, String idKey, String id) {
        for (Object o : kind.equals("vas") ? vas() : catalogue.getJSONArray(kind)) {
            if (((JSONObject) o).getString(idKey).equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONArray vas() {
        JSONArray all = new JSONArray();
        all.addAll(catalogue.getJSONObject("vas").getJSONArray("flow"));
        all.addAll(catalogue.getJSONObject("vas").getJSONArray("other"));
        return all;
    }

    private static String now(long plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    /**
     * Buys an e-coupon for the user, or gives a traffic pack to targetPhone (flag 86): the number is checked,
     * the payment checked, the stock spent, the goods recorded in the user's "myGoods" and its beans given.
     */
    private Object buy(ReplacementServer.Request r) {
        ReplacementServer.Account user = s.user(r);
        if (user == null) {
            return ReplacementServer.expired();
        }
        String id = r.body.getJSONObject("data") == null ? null : r.body.getJSONObject("data").getString("id");
        String kind = find("e-card", "_id", id) != null ? "e-card" : "flux";
        JSONObject good = find(kind, "_id", id);
        String target = r.get("targetPhone");
        if (good == null) {
            return ReplacementServer.reply("002", "商品不存在");
        }
        if (target == null || !target.matches("1\\d{10}")) {
            return ReplacementServer.reply("002", "请输入正确的手机号码");
        }
        if (ReplacementServer.unpaid(user) != null) {
            return ReplacementServer.unpaid(user);
        }
        synchronized (catalogue) {
            if (good.getIntValue("available") <= 0) {
                return ReplacementServer.reply("004", "商品已售罄");
            }
            good.put("available", String.valueOf(good.getIntValue("available") - 1));
        }
        JSONObject mine = new JSONObject(true);
        mine.put("_id", UUID.randomUUID().toString().replace("-", ""));
        for (String key : new String[]{"name", "price", "luckyBeans", "description", "instruction"}) {
            mine.put(key, good.getString(key));
        }
        mine.put("createTime", now(0));
        mine.put("invalidateTime", now(365));
        mine.put("picUrl", s.image(good.getString("pic")));
        mine.put("status", "2");
        mine.put("saleType", kind);
        mine.put("targetPhone", target);
        if (kind.equals("e-card")) {
            mine.put("prizePassNO", good.getString("code") + String.format("%010d", s.random.nextInt(1000000000)));
            mine.put("prizePassCode", String.format("%08d", s.random.nextInt(100000000)));
        } else {
            mine.put("mainOrder", "赠送成功");
        }
        synchronized (user) {
            if (user.state.getJSONArray("myGoods") == null) {
                user.state.put("myGoods", new JSONArray());
            }
            user.state.getJSONArray("myGoods").add(0, mine);
            user.beans += good.getIntValue("luckyBeans");
        }
        s.log(user.name + " got " + good.getString("name") + " for " + target);
        return ReplacementServer.reply("000", kind.equals("e-card") ? "购买成功" : "赠送成功");
    }

    private Object myGoods(ReplacementServer.Request r) {
        ReplacementServer.Account user = s.user(r);
        if (user == null) {
            return ReplacementServer.expired();
        }
        JSONObject reply = ReplacementServer.ok(null);
        JSONArray mine = user.state.getJSONArray("myGoods");
        reply.put("myGoods", mine == null ? new JSONArray() : mine);
        return reply;
    }

    /** Status -1 deletes the user's goods; 2 and 5 mark it unused and used. */
    private Object changeStatus(ReplacementServer.Request r) {
        ReplacementServer.Account user = s.user(r);
        if (user == null) {
            return ReplacementServer.expired();
        }
        JSONArray mine = user.state.getJSONArray("myGoods");
        String status = r.get("status");
        for (int i = 0; mine != null && i < mine.size(); i++) {
            JSONObject g = mine.getJSONObject(i);
            if (g.getString("_id").equals(r.get("userGoodsId"))) {
                if ("-1".equals(status)) {
                    mine.remove(i);
                } else if (("2".equals(status) || "5".equals(status))
                        && ("2".equals(g.getString("status")) || "5".equals(g.getString("status")))) {
                    g.put("status", status);
                } else {
                    return ReplacementServer.reply("002", "状态不能更改");
                }
                return ReplacementServer.ok(null);
            }
        }
        return ReplacementServer.reply("002", "商品不存在");
    }

    /** The value-added services of that group as VasGoods.parseJsonArray reads them (top-level "result"). */
    private Object vasList(String group) {
        JSONArray result = new JSONArray();
        for (Object o : catalogue.getJSONObject("vas").getJSONArray(group)) {
            JSONObject v = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            for (String key : new String[]{"vasId", "name", "code", "description", "orderCode"}) {
                item.put(key, v.getString(key));
            }
            item.put("logoUrl", s.image(v.getString("logo")));
            JSONObject prize = new JSONObject(true);
            prize.put("lottery", v.getString("lottery"));
            prize.put("luckyBeans", v.getString("luckyBeans"));
            item.put("prize", prize);
            JSONObject price = new JSONObject(true);
            price.put("original", v.getJSONObject("original"));
            price.put("current", v.getJSONObject("current"));
            item.put("price", price);
            result.add(item);
        }
        JSONObject reply = ReplacementServer.ok(null);
        reply.put("result", result);
        return reply;
    }

    /** Null when the user's phone is in the provinces of the province packs, else the refusal. */
    private JSONObject provinceRefusal(ReplacementServer.Account user) {
        JSONObject province = catalogue.getJSONObject("province");
        for (Object prefix : province.getJSONArray("prefixes")) {
            if (user.name.startsWith((String) prefix)) {
                return null;
            }
        }
        return ReplacementServer.reply("002", province.getString("refusal"));
    }

    private boolean hasProvinceOrder(ReplacementServer.Account user) {
        JSONArray orders = user.state.getJSONArray("vasOrders");
        for (int i = 0; orders != null && i < orders.size(); i++) {
            JSONObject v = find("vas", "vasId", orders.getJSONObject(i).getString("vasId"));
            if (v != null && v.getBooleanValue("province")) {
                return true;
            }
        }
        return false;
    }

    /** Refuses a phone outside the provinces; status "1" with a notice when a province pack was ordered before. */
    private Object checkProvince(ReplacementServer.Request r) {
        ReplacementServer.Account user = s.user(r);
        if (user == null) {
            return ReplacementServer.expired();
        }
        JSONObject refusal = provinceRefusal(user);
        if (refusal != null) {
            return refusal;
        }
        JSONObject reply = ReplacementServer.ok(null);
        boolean ordered = hasProvinceOrder(user);
        reply.put("status", ordered ? "1" : "0");
        reply.put("msg", ordered ? catalogue.getJSONObject("province").getString("repeat") : "");
        return reply;
    }

    /** Orders a value-added service once paid: recorded in the user's "vasOrders"; its prize beans and chances are given. */
    private Object order(ReplacementServer.Request r) {
        ReplacementServer.Account user = s.user(r);
        if (user == null) {
            return ReplacementServer.expired();
        }
        String id = r.body.getJSONObject("data") == null ? null : r.body.getJSONObject("data").getString("id");
        JSONObject v = id == null ? null : find("vas", "vasId", id);
        if (v == null) {
            return ReplacementServer.reply("002", "产品不存在");
        }
        if (v.getBooleanValue("province") && provinceRefusal(user) != null) {
            return provinceRefusal(user);
        }
        if (ReplacementServer.unpaid(user) != null) {
            return ReplacementServer.unpaid(user);
        }
        JSONObject order = new JSONObject(true);
        order.put("vasId", id);
        order.put("orderCode", v.getString("orderCode"));
        order.put("time", now(0));
        synchronized (user) {
            if (user.state.getJSONArray("vasOrders") == null) {
                user.state.put("vasOrders", new JSONArray());
            }
            user.state.getJSONArray("vasOrders").add(order);
            user.beans += v.getIntValue("luckyBeans");
            user.addChances(v.getIntValue("lottery"));
        }
        s.log(user.name + " ordered " + v.getString("name"));
        return ReplacementServer.reply("000", "订购成功，已赠送" + v.getString("luckyBeans") + "豆子和"
                + v.getString("lottery") + "次抽奖机会");
    }

    /** Counts a share of the user named by phone (the request carries no session). */
    private Object share(ReplacementServer.Request r) {
        ReplacementServer.Account user = r.get("phone") == null ? null : s.accounts.get(r.get("phone"));
        if (user == null) {
            return ReplacementServer.expired();
        }
        synchronized (user) {
            user.state.put("shares", user.state.getIntValue("shares") + 1);
        }
        s.log(user.name + " shared " + r.get("shareDetailId") + " on " + r.get("platform"));
        return ReplacementServer.ok(null);
    }
}

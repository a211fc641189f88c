/*
 * Part of the replacement server (see ReplacementServer): the app store, from the catalogue in data/apps.json
 * (apps, packages, categories, the ads of the carousels).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class AppsApi implements ReplacementServer.Api {
    private ReplacementServer s;
    private JSONObject catalogue;

    @Override
    public void register(ReplacementServer s) {
        this.s = s;
        catalogue = s.data("apps");
        s.route("/app/recommend", this::recommend);
        s.route("/app/appList", r -> list(r, "appList", a -> a.getJSONArray("modules").contains(r.get("moduleName"))));
        s.route("/app/classApp", r -> list(r, "appList", a -> a.getString("classId").equals(data(r).getString("id"))));
        s.route("/app/packApp", r -> list(r, "appList", a -> pack(data(r).getString("id")).getJSONArray("apps").contains(a.getString("appId"))));
        s.route("/app/pack", this::packs);
        s.route("/app/class", this::classes);
        s.route("/app/top", this::top);
        s.route("/app/search", this::search);
    }

    private JSONObject app(String appId, ReplacementServer.Account user) {
        for (Object o : catalogue.getJSONArray("apps")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("appId").equals(appId)) {
                return item(s, a, user);
            }
        }
        return null;
    }

    /** An app item, as the app's AppInfo.parseJson reads it, with the user's trial award (one per app). */
    static JSONObject item(ReplacementServer s, JSONObject a, ReplacementServer.Account user) {
        JSONObject item = new JSONObject(true);
        for (String key : new String[]{"appId", "appName", "appSize", "luckyBeansNum", "lotteryNum", "luckyBeans",
                "lottery", "appDesc", "version", "minimumActivationTime", "systemRequirement", "tips", "appPackageName"}) {
            item.put(key, a.get(key));
        }
        item.put("appLogoUrl", s.image(a.getString("icon")));
        List<String> pics = new ArrayList<>();
        for (Object pic : a.getJSONArray("screenshots")) {
            pics.add(s.image((String) pic));
        }
        item.put("appPicUrls", String.join(";", pics));
        item.put("appUrl", s.url() + "/apk/" + a.getString("appId") + ".apk");
        boolean awarded = DownloadApi.awarded(user, a.getString("appId"));
        item.put("activationStatus", awarded ? "INVALID" : "NONE");
        item.put("hasActivationAwarded", awarded);
        item.put("awardCount", 1);
        item.put("hasAwardCount", awarded ? 1 : 0);
        item.put("mode", 0);
        return item;
    }

    private JSONObject pack(String id) {
        for (Object o : catalogue.getJSONArray("packages")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return new JSONObject().fluentPut("apps", new JSONArray());
    }

    private JSONObject packItem(JSONObject p) {
        return new JSONObject(true).fluentPut("id", p.getString("id")).fluentPut("name", p.getString("name"))
                .fluentPut("url", s.image(p.getString("pic")));
    }

    private static JSONObject data(ReplacementServer.Request r) {
        JSONObject data = r.body.getJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /** The page of rows that data.pageIndex (from 1) and data.pageSize ask for; all of them when not given. */
    private static <T> List<T> page(ReplacementServer.Request r, List<T> rows) {
        String index = data(r).getString("pageIndex");
        String size = data(r).getString("pageSize");
        if (index == null || index.isEmpty() || size == null || size.isEmpty()) {
            return rows;
        }
        int from = Math.min(rows.size(), (Integer.parseInt(index) - 1) * Integer.parseInt(size));
        return rows.subList(from, Math.min(rows.size(), from + Integer.parseInt(size)));
    }

    private List<JSONObject> apps(Predicate<JSONObject> which, ReplacementServer.Account user) {
        List<JSONObject> apps = new ArrayList<>();
        for (Object o : catalogue.getJSONArray("apps")) {
            if (which.test((JSONObject) o)) {
                apps.add(item(s, (JSONObject) o, user));
            }
        }
        return apps;
    }

    private Object list(ReplacementServer.Request r, String key, Predicate<JSONObject> which) {
        if (s.user(r) == null) {
            return ReplacementServer.expired();
        }
        return ReplacementServer.ok(new JSONObject().fluentPut(key, page(r, apps(which, s.user(r)))));
    }

    /** The carousel of the page that data.code names: each ad points at an app, a package, the mall or a web page. */
    private Object recommend(ReplacementServer.Request r) {
        if (s.user(r) == null) {
            return ReplacementServer.expired();
        }
        List<JSONObject> ads = new ArrayList<>();
        for (Object o : catalogue.getJSONArray("ads")) {
            JSONObject ad = (JSONObject) o;
            if (!ad.getJSONArray("codes").contains(data(r).getString("code"))) {
                continue;
            }
            JSONObject row = new JSONObject(true).fluentPut("adId", ad.getString("adId"))
                    .fluentPut("adType", ad.getString("adType")).fluentPut("adPicUrl", s.image(ad.getString("adId")))
                    .fluentPut("targetUrl", ad.getString("targetUrl"));
            if (ad.containsKey("app")) {
                row.put("app", app(ad.getString("app"), s.user(r)));
            }
            row.put("packId", ad.getString("packId"));
            ads.add(row);
        }
        return ReplacementServer.ok(new JSONObject().fluentPut("adList", page(r, ads)));
    }

    private Object packs(ReplacementServer.Request r) {
        if (s.user(r) == null) {
            return ReplacementServer.expired();
        }
        List<JSONObject> packs = new ArrayList<>();
        for (Object o : catalogue.getJSONArray("packages")) {
            packs.add(packItem((JSONObject) o));
        }
        return ReplacementServer.ok(new JSONObject().fluentPut("packList", page(r, packs)));
    }

    /** The categories, each with its child categories and their pictures. */
    private Object classes(ReplacementServer.Request r) {
        if (s.user(r) == null) {
            return ReplacementServer.expired();
        }
        JSONArray list = new JSONArray();
        for (Object o : catalogue.getJSONArray("categories")) {
            JSONArray children = new JSONArray();
            for (Object c : ((JSONObject) o).getJSONArray("childClasses")) {
                String id = ((JSONObject) c).getString("id");
                children.add(new JSONObject(true).fluentPut("id", id).fluentPut("name", ((JSONObject) c).getString("name"))
                        .fluentPut("picUrl", s.image("class_" + id)).fluentPut("logoUrl", s.image("classlogo_" + id)));
            }
            list.add(new JSONObject(true).fluentPut("name", ((JSONObject) o).getString("name")).fluentPut("childClasses", children));
        }
        return ReplacementServer.ok(new JSONObject().fluentPut("classList", list));
    }

    /** Each category with its apps, most downloaded first. */
    private Object top(ReplacementServer.Request r) {
        if (s.user(r) == null) {
            return ReplacementServer.expired();
        }
        JSONArray list = new JSONArray();
        for (Object o : catalogue.getJSONArray("categories")) {
            List<String> ids = new ArrayList<>();
            for (Object c : ((JSONObject) o).getJSONArray("childClasses")) {
                ids.add(((JSONObject) c).getString("id"));
            }
            List<JSONObject> sorted = new ArrayList<>();
            for (Object a : catalogue.getJSONArray("apps")) {
                if (ids.contains(((JSONObject) a).getString("classId"))) {
                    sorted.add((JSONObject) a);
                }
            }
            sorted.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("downloads")).reversed());
            List<JSONObject> apps = new ArrayList<>();
            for (JSONObject a : sorted) {
                apps.add(item(s, a, s.user(r)));
            }
            list.add(new JSONObject(true).fluentPut("name", ((JSONObject) o).getString("name")).fluentPut("appList", apps));
        }
        return ReplacementServer.ok(new JSONObject().fluentPut("classList", list));
    }

    /** Apps and packages whose names hold the keyword (sent URL-encoded): APP rows, then PACK rows. */
    private Object search(ReplacementServer.Request r) {
        if (s.user(r) == null) {
            return ReplacementServer.expired();
        }
        String keyword = URLDecoder.decode(r.get("keyword") == null ? "" : r.get("keyword"), StandardCharsets.UTF_8)
                .trim().toLowerCase();
        List<JSONObject> rows = apps(a -> a.getString("appName").toLowerCase().contains(keyword), s.user(r));
        int appNum = rows.size();
        for (JSONObject row : rows) {
            row.put("type", "APP");
        }
        for (Object o : catalogue.getJSONArray("packages")) {
            if (((JSONObject) o).getString("name").toLowerCase().contains(keyword)) {
                rows.add(packItem((JSONObject) o).fluentPut("type", "PACK"));
            }
        }
        return ReplacementServer.ok(new JSONObject(true).fluentPut("appNum", String.valueOf(appNum))
                .fluentPut("packNum", String.valueOf(rows.size() - appNum)).fluentPut("list", page(r, rows)));
    }
}

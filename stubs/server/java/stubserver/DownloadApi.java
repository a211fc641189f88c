/*
 * Part of the replacement server (see ReplacementServer): the user's download tasks and the APK files.
 * A user's tasks live in Account.state "downloadTasks", by taskId: {appId, downloadType, deleted, awarded}.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static stubserver.ReplacementServer.expired;
import static stubserver.ReplacementServer.ok;
import static stubserver.ReplacementServer.reply;

public class DownloadApi implements ReplacementServer.Api {
    private final AtomicInteger nextTask = new AtomicInteger(1);
    /** While set, the APK files wait for it: a slow network, which tests use to catch a download in progress. */
    public static volatile CountDownLatch slowNetwork;

    /** The APK file of an app: 64 KB of bytes that depend on the app only. */
    public static byte[] apk(String appId) {
        byte[] bytes = new byte[64 * 1024];
        // These are seeded random bytes, not the zip archive an APK is, so a device cannot install
        // this file.
        new Random(appId.hashCode()).nextBytes(bytes);
        return bytes;
    }

    @Override
    public void register(ReplacementServer s) {
        JSONArray apps = s.data("apps").getJSONArray("apps");

        s.routePrefix("/apk/", r -> {
            String appId = r.path.substring("/apk/".length(), r.path.length() - ".apk".length());
            if (find(apps, appId) == null) {
                throw new IllegalArgumentException("no app " + appId);
            }
            CountDownLatch network = slowNetwork;
            if (network != null) {
                network.await();
            }
            return apk(appId);
        });

        s.route("/app/createAppTask", r -> {
            ReplacementServer.Account a = s.user(r);
            if (a == null) {
                return expired();
            }
            JSONObject data = r.body.getJSONObject("data");
            String appId = data.getJSONArray("id").getString(0);
            JSONObject app = find(apps, appId);
            if (app == null) {
                return reply("002", "该应用已下架");
            }
            synchronized (a) {
                JSONObject tasks = tasks(a);
                JSONObject task = data.getString("taskId") == null ? null : tasks.getJSONObject(data.getString("taskId"));
                switch (data.getIntValue("taskStep")) {
                case 0: {
                    String type = r.get("downloadType");
                    if ("3G".equals(type) && app.getLongValue("appSize") > (a.trafficTotal - a.trafficUsed) * 1024 * 1024) {
                        return reply("003", "您的剩余流量不足" + app.getLongValue("appSize") / 1024 / 1024
                                + "MB，无法完成本次转换，请先充值流量");
                    }
                    // A second download of the same app keeps its task, so its reward stays once.
                    String taskId = taskOf(tasks, appId);
                    JSONObject answer = reply("010", "您已下载过" + app.getString("appName") + "，再次下载不会重复获得奖励，确定下载吗？");
                    if (taskId == null) {
                        taskId = "t" + nextTask.getAndIncrement();
                        JSONObject created = new JSONObject();
                        created.put("appId", appId);
                        created.put("downloadType", type);
                        tasks.put(taskId, created);
                        answer = reply("000", "成功");
                    }
                    s.log(a.name + " task " + taskId + " for " + appId + " (" + type + ")");
                    JSONObject userAppTasks = new JSONObject();
                    userAppTasks.put(appId, taskId);
                    JSONObject d = new JSONObject();
                    d.put("userAppTasks", userAppTasks);
                    answer.put("data", d);
                    return answer;
                }
                case 1:
                    if (task == null) {
                        return reply("005", "下载任务不存在，已为您删除");
                    }
                    if (task.getBooleanValue("deleted")) {
                        return reply("004", "下载任务已失效，已为您删除");
                    }
                    return ok(null);
                case 4:
                    if (task != null) {
                        task.put("deleted", true);
                    }
                    return ok(null);
                default:
                    return reply("002", "未知的任务步骤");
                }
            }
        });

        s.route("/app/downloadTask", r -> {
            ReplacementServer.Account a = s.user(r);
            if (a == null) {
                return expired();
            }
            JSONArray list = new JSONArray();
            synchronized (a) {
                JSONObject tasks = tasks(a);
                for (Object entry : apps) {
                    JSONObject app = (JSONObject) entry;
                    JSONObject item = AppsApi.item(s, app, a);
                    item.put("taskId", taskOf(tasks, app.getString("appId")));
                    list.add(item);
                }
            }
            JSONObject answer = ok(null);
            answer.put("appList", list);
            return answer;
        });

        s.route("/app/getActivationAward", r -> {
            ReplacementServer.Account a = s.user(r);
            if (a == null) {
                return expired();
            }
            synchronized (a) {
                JSONObject task = tasks(a).getJSONObject(r.get("userAppTaskId"));
                if (task == null || task.getBooleanValue("deleted")) {
                    return reply("005", "任务不存在");
                }
                if (task.getBooleanValue("awarded")) {
                    return reply("006", "该任务的试玩奖励已领取");
                }
                JSONObject app = find(apps, task.getString("appId"));
                task.put("awarded", true);
                a.addChances(app.getIntValue("lotteryNum"));
                a.beans += app.getIntValue("luckyBeans");
                s.log(a.name + " trial award for " + task.getString("appId") + ": chances " + a.chances);
                return ok(null);
            }
        });
    }

    private static JSONObject find(JSONArray apps, String appId) {
        for (Object entry : apps) {
            if (((JSONObject) entry).getString("appId").equals(appId)) {
                return (JSONObject) entry;
            }
        }
        return null;
    }

    /** True when the user's trial of that app has been rewarded. */
    static boolean awarded(ReplacementServer.Account a, String appId) {
        String taskId = taskOf(tasks(a), appId);
        return taskId != null && tasks(a).getJSONObject(taskId).getBooleanValue("awarded");
    }

    private static JSONObject tasks(ReplacementServer.Account a) {
        if (!a.state.containsKey("downloadTasks")) {
            a.state.put("downloadTasks", new JSONObject());
        }
        return a.state.getJSONObject("downloadTasks");
    }

    /** The user's task for that app that was not deleted, or null. */
    private static String taskOf(JSONObject tasks, String appId) {
        for (String taskId : tasks.keySet()) {
            JSONObject task = tasks.getJSONObject(taskId);
            if (appId.equals(task.getString("appId")) && !task.getBooleanValue("deleted")) {
                return taskId;
            }
        }
        return null;
    }
}

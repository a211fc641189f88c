/*
 * Tests app downloads end to end under Robolectric: downloads are started from the detail screen,
 * the task list and the chance list, and each test checks the AppDao record, files on storage,
 * progress broadcasts and the stub server's task state. Robolectric only records startService
 * calls, so runServices hands each recorded intent to one long-lived Service per class, and the
 * @After hook destroys those services. slowNetwork holds transfers mid-way on a latch and
 * fastNetwork releases it; @After also calls fastNetwork, so a held transfer is released before
 * its service goes away. Dialogs are answered by clicking their views, with the main looper idled
 * where a click posts work.
 */
package com.jaldelio.lucky_draw;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.activity.GetChanceActivity;
import com.jaldelio.lucky_draw.activity.MyAppActivity;
import com.jaldelio.lucky_draw.activity.TaskHomeActivity;
import com.jaldelio.lucky_draw.adapter.holder.TaskDownloadHolder;
import com.jaldelio.lucky_draw.adapter.holder.TaskHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.StorageUtils;
import com.jaldelio.lucky_draw.util.http;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.DownloadApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {
    /**
     * One Service per class name, made on first use and reused, so state a service keeps between
     * commands lasts across runServices calls within a test.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Counts start ids across all services; pre-incrementing makes the first id 1.
     */
    private int startId;

    @Before
    public void sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServices() {
        // Releases any held transfer first, so no download is left waiting on the latch while its
        // service is destroyed.
        fastNetwork();
        for (Service s : services.values()) {
            s.onDestroy();
        }
    }

    /** Hands each service intent the app sent to its service, as Android does (Robolectric only records them). */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        // The loop polls until no recorded start remains, so a service started while another
        // handles its command is delivered in the same call.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The class name comes from the manifest entry the intent resolves to, so an intent
            // that names only an action is routed too.
            String name = app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
            Service service = services.computeIfAbsent(name, n -> {
                try {
                    // buildService and create run onCreate once; a class name that cannot be
                    // loaded fails the test.
                    return Robolectric.buildService((Class<Service>) Class.forName(n)).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            // Flags are always 0, and each command gets the next start id.
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** A slow network: the APK files are held back, so downloads stay in progress until fastNetwork. */
    private static void slowNetwork() {
        // Each call installs a fresh latch with one count, so only a later countDown in
        // fastNetwork releases it.
        DownloadApi.slowNetwork = new CountDownLatch(1);
    }

    private static void fastNetwork() {
        // The field is cleared before counting down, so transfers begun afterwards are not held;
        // with no latch set, nothing happens.
        CountDownLatch held = DownloadApi.slowNetwork;
        DownloadApi.slowNetwork = null;
        if (held != null) {
            held.countDown();
        }
    }

    private void idle() {
        // Runs the main looper's pending tasks, such as work a click posts or the dialog it shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the latest DialogNormal. */
    private void sure() {
        // Clicks sure in the most recent dialog, then idles so the work its handler posts runs
        // before the test goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        idle();
    }

    /** An app as the server's task list gives it. */
    private static AppInfo app(String appId) {
        // Fetches the server's download task list with the current session, so the AppInfo has
        // exactly the fields the app parses; an appId not in the list fails the test.
        JSONObject request = new JSONObject();
        request.put("sessionId", ConfigUtils.getSessionId(app()));
        String reply = http.post("/app/downloadTask", request.toString());
        for (AppInfo info : AppInfo.parseJson(JSONObject.parseObject(reply).getJSONArray("appList"))) {
            if (info.getAppId().equals(appId)) {
                return info;
            }
        }
        throw new AssertionError(appId);
    }

    private static File apkOf(AppInfo info) {
        // The directory string and appId + .apk are joined with no separator added, e.g. the user
        // app dir followed by a1001.apk.
        return new File(StorageUtils.getUserAppDir(app()) + info.getAppId() + ".apk");
    }

    private static AppInfo stored(AppInfo info) {
        // Looks the local record up by download URL; null means no task is stored for the app.
        return new AppDao(app()).queryAppByUrl(info.getAppUrl());
    }

    private static JSONObject serverTask(String user, AppInfo info) {
        // Uses the task id from the local record, so the download must have been stored first;
        // otherwise stored returns null and this throws.
        return server.account(user).state.getJSONObject("downloadTasks").getJSONObject(stored(info).getTaskId());
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    private static AppDetailActivity detail(AppInfo info) {
        return start(AppDetailActivity.class, new Intent(app(), AppDetailActivity.class).putExtra("appInfo", info));
    }

    private static boolean downloaded(AppInfo info) {
        // An app counts as downloaded only when its stored state is 4; the record must exist or
        // this throws.
        return stored(info).getState() == 4;
    }

    /** Opens the app's detail screen and starts its download. */
    private AppDetailActivity startDownload(AppInfo info) {
        AppDetailActivity detail = detail(info);
        // The download button raises a dialog; after confirming, the wait ends once AppDao holds
        // the task, and then the service start the app requested is delivered.
        click(detail, R.id.app_detail_btn_download);
        sure();
        waitFor("the task", () -> stored(info) != null);
        runServices();
        return detail;
    }

    /** The progress the download service broadcast for the app, in order. */
    private static List<String> progress(AppInfo info) {
        List<String> progress = new ArrayList<>();
        // Goes through every broadcast the app sent, in send order, keeping the download_progress
        // extra of those whose url extra matches; values stay as strings.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (info.getAppUrl().equals(i.getStringExtra("url")) && i.hasExtra("download_progress")) {
                progress.add(i.getStringExtra("download_progress"));
            }
        }
        return progress;
    }

    private GetChanceActivity chanceList(String user) {
        loginAs(user);
        // The account's traffic total is set to 300 before the list loads;
        // shortTrafficShowsTheServersWarning lowers it to 1 once the list is up.
        server.account(user).trafficTotal = 300;
        GetChanceActivity chance = start(GetChanceActivity.class);
        // The list counts as loaded once it turns visible.
        waitFor("the task list", () -> chance.findViewById(R.id.task_download_list).getVisibility() == View.VISIBLE);
        return chance;
    }

    private static TaskHolder chanceRow(GetChanceActivity chance, int position) {
        // getChildAt indexes laid-out children, so position 0 is the first visible row; its holder
        // sits in the view's tag.
        return (TaskHolder) ((ListView) chance.findViewById(R.id.task_download_list)).getChildAt(position).getTag();
    }

    /** Starts the 3G task of the list's first row. */
    private TaskHolder startChanceTask(GetChanceActivity chance) {
        TaskHolder row = chanceRow(chance, 0);
        // The task button's dialog is posted, so idle runs it before sure can answer it; the row
        // then shows its waiting state and the started service is run.
        row.btdown.performClick();
        idle();
        sure();
        waitFor("the task", () -> "等待中".equals(row.tvDownloadState.getText().toString()));
        runServices();
        return row;
    }

    private static TaskDownloadHolder taskRow(ListView list, AppInfo info) {
        // Matches rows by download URL among laid-out children only; an app without a visible row
        // fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TaskDownloadHolder holder = (TaskDownloadHolder) list.getChildAt(i).getTag();
            if (holder.info.getAppUrl().equals(info.getAppUrl())) {
                return holder;
            }
        }
        throw new AssertionError(info.getAppId());
    }

    /** The package the downloaded file holds. */
    private static PackageInfo archiveOf(AppInfo info, File apk) {
        // Registers a minimal PackageInfo for the apk path with the app's package name, so an
        // archive lookup on the downloaded file finds that package.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = info.getAppPackageName();
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), pkg);
        return pkg;
    }

    @Test
    public void downloadFromTheDetailScreenThenInstall() throws Exception {
        loginAs("13310000001");
        AppInfo info = app("a1001");
        AppDetailActivity detail = startDownload(info);
        Button install = (Button) detail.findViewById(R.id.app_detail_btn_install);
        // Install stays disabled while the download runs; its enabling is the end condition waited
        // on below.
        assertFalse(install.isEnabled());
        assertEquals("a1001", serverTask("13310000001", info).getString("appId"));

        waitFor("the download", install::isEnabled);
        File apk = apkOf(info);
        // The file must equal byte for byte what DownloadApi serves for a1001, and the last
        // progress broadcast must be 100.
        assertArrayEquals(DownloadApi.apk("a1001"), Files.readAllBytes(apk.toPath()));
        List<String> progress = progress(info);
        assertEquals("100", progress.get(progress.size() - 1));
        assertEquals("再次下载", ((Button) detail.findViewById(R.id.app_detail_btn_download)).getText().toString());

        archiveOf(info, apk);
        click(detail, R.id.app_detail_btn_install);
        sure();
        // Install starts ACTION_VIEW on the file's URI with the APK MIME type.
        Intent view = next(detail);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(apk), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void pauseResumeAndDeleteInTheTaskList() throws Exception {
        loginAs("13310000002");
        AppInfo kept = app("a1002");
        AppInfo dropped = app("a1003");
        // With the network slowed both downloads start and stay in progress, so both rows first
        // show the pause label.
        slowNetwork();
        startDownload(kept);
        startDownload(dropped);
        TaskHomeActivity tasks = start(TaskHomeActivity.class);
        ListView list = (ListView) tasks.findViewById(R.id.task_home_list);
        assertEquals(2, list.getCount());
        for (AppInfo info : Arrays.asList(kept, dropped)) {
            TaskDownloadHolder row = taskRow(list, info);
            assertEquals("暂停", row.btnOptions.getText().toString());
            // The label flips at once; the pause commands reach the service only in the
            // runServices call below, after which both records have state 3.
            row.btnOptions.performClick();
            assertEquals("继续", row.btnOptions.getText().toString());
        }
        runServices();
        assertEquals(3, stored(kept).getState());
        assertEquals(3, stored(dropped).getState());
        // The paused downloads let go of their files; say they had stopped partway.
        File keptApk = apkOf(kept);
        // A partial download sits beside the apk path with a .download suffix.
        File part = new File(keptApk.getPath() + ".download");
        File droppedPart = new File(apkOf(dropped).getPath() + ".download");
        // Releasing the latch lets the paused transfers end and leave their partial files behind.
        fastNetwork();
        waitFor("the paused downloads", () -> part.exists() && droppedPart.exists());
        // The partial files are replaced with the first 20000 and 10000 bytes of the real content,
        // so a resume has a known offset to continue from.
        Files.write(part.toPath(), Arrays.copyOf(DownloadApi.apk("a1002"), 20000));
        Files.write(droppedPart.toPath(), Arrays.copyOf(DownloadApi.apk("a1003"), 10000));
        // Read now because stored(dropped) is null after the delete, and serverTask could then no
        // longer find the task.
        JSONObject droppedTask = serverTask("13310000002", dropped);

        taskRow(list, dropped).btnDelete.performClick();
        idle();
        // The first option removes the row, the local record and the partial file; the server's
        // delete arrives later, hence the wait below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_btn_way1).performClick();
        idle();
        runServices();
        assertEquals(1, list.getCount());
        assertNull(stored(dropped));
        assertFalse(droppedPart.exists());
        waitFor("the server's delete", () -> droppedTask.getBooleanValue("deleted"));

        // Number of progress broadcasts so far, so the first one after resuming sits at this
        // index.
        int before = progress(kept).size();
        taskRow(list, kept).btnOptions.performClick();
        waitFor("the resumed row to be pausable again", () -> taskRow(list, kept).btnOptions.isEnabled());
        // Services run on each check so commands started while the download finishes get
        // delivered; it is done once the whole apk exists and the row has left the task list.
        waitFor("the rest of a1002", () -> {
            runServices();
            return keptApk.exists() && list.getCount() == 0;
        });
        assertArrayEquals(DownloadApi.apk("a1002"), Files.readAllBytes(keptApk.toPath()));
        assertFalse(part.exists());
        // 20000 * 100 / 65536 is 30 in integer division, so the first progress after resuming must
        // be at least 30.
        assertTrue(Integer.parseInt(progress(kept).get(before)) >= 20000 * 100 / 65536); // it went on from the partial file
    }

    @Test
    public void answeringNoToStoppingTheThreeGTaskLeavesThePausedRowResumable() {
        // The chance list is opened first so its task can be started after the detail download is
        // paused.
        GetChanceActivity chance = chanceList("13310000010");
        slowNetwork();
        AppInfo info = app("a1002");
        startDownload(info);
        TaskHomeActivity tasks = start(TaskHomeActivity.class);
        TaskDownloadHolder row = taskRow((ListView) tasks.findViewById(R.id.task_home_list), info);
        row.btnOptions.performClick();
        runServices();
        startChanceTask(chance);

        // Continuing while a chance task runs asks whether to pause that task; cancelling must
        // leave the row's button enabled so it can be tried again.
        row.btnOptions.performClick();
        assertEquals("启动当前下载任务将自动暂停流量转盘板块正在进行的任务，是否继续?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        assertTrue(row.btnOptions.isEnabled());
    }

    @Test
    public void chanceTaskListShowsTheTasksAndTheirStates() {
        GetChanceActivity chance = chanceList("13310000003");
        slowNetwork();
        // The server lists 12 tasks.
        assertEquals(12, ((ListView) chance.findViewById(R.id.task_download_list)).getCount());
        TaskHolder row = startChanceTask(chance);
        assertEquals("获取1.0次抽奖机会", row.chanceNum.getText().toString());
        // The pause reaches the service only when runServices runs, so it runs inside the waited
        // condition.
        row.ivStop.performClick();
        waitFor("the pause", () -> {
            runServices();
            return "暂停中".equals(row.tvDownloadState.getText().toString());
        });

        // A new screen built from the server's state must show the paused first row with continue
        // in place of download, while the second row still offers download.
        GetChanceActivity again = chanceList("13310000003");
        TaskHolder paused = chanceRow(again, 0);
        assertEquals("暂停中", paused.tvDownloadState.getText().toString());
        assertEquals(View.VISIBLE, paused.ivContinue.getVisibility());
        assertEquals(View.GONE, paused.btdown.getVisibility());
        assertEquals(View.VISIBLE, chanceRow(again, 1).btdown.getVisibility());
    }

    @Test
    public void trialRewardIsCreditedOnceAndTheChancesGrow() throws Exception {
        String user = "13310000004";
        loginAs(user);
        AppInfo info = app("a1004");
        info.setMinimumActivationTime(1); // a short trial keeps the test quick
        AppDetailActivity detail = startDownload(info);
        File apk = apkOf(info);
        waitFor("the download", () -> downloaded(info));
        // The downloaded apk is registered as installed with a launcher activity, so install opens
        // that activity and not the installer.
        PackageInfo pkg = archiveOf(info, apk);
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(pkg);
        ComponentName main = new ComponentName(pkg.packageName, pkg.packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        click(detail, R.id.app_detail_btn_install);
        assertEquals(main, next(detail).getComponent());
        // The running task list is set with the app's main activity on top, which is what lets the
        // trial count.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = main;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        // Services run on each check until the server marks the task awarded; the account then
        // holds 2 chances.
        waitFor("the reward", () -> {
            runServices();
            return serverTask(user, info).getBooleanValue("awarded");
        });
        assertEquals(2, server.account(user).chances);

        GetChanceActivity chance = start(GetChanceActivity.class);
        TextView chances = (TextView) chance.findViewById(R.id.tv_get_chance_size);
        waitFor("the chances", () -> "剩余机会2.0次".equals(chances.getText().toString()));

        JSONObject again = new JSONObject();
        again.put("sessionId", ConfigUtils.getSessionId(app()));
        again.put("userAppTaskId", stored(info).getTaskId());
        // A second claim for the same task returns code 006 and leaves the chances at 2, so the
        // reward is credited once.
        assertEquals("006", JSONObject.parseObject(http.post("/app/getActivationAward", again.toString())).getString("returnCode"));
        assertEquals(2, server.account(user).chances);
    }

    @Test
    public void myAppsListsTheDownloadedApps() {
        loginAs("13310000005");
        AppInfo done = app("a1005");
        startDownload(done);
        // One app finishes; the second is held mid-download and must not appear in the grid.
        waitFor("a1005", () -> downloaded(done));
        slowNetwork();
        startDownload(app("a1006")); // still downloading

        MyAppActivity my = start(MyAppActivity.class);
        GridView grid = (GridView) my.findViewById(R.id.my_app_grid);
        assertEquals(1, grid.getCount());
        assertEquals(Collections.singletonList("斗地主大师"), texts(grid.getChildAt(0)));
        // Tapping the tile starts AppDetailActivity with the AppInfo as a Serializable extra.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = next(my);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1005", ((AppInfo) detail.getSerializableExtra("appInfo")).getAppId());
    }

    @Test
    public void wifiConnectingPausesAThreeGDownloadWithANotice() {
        GetChanceActivity chance = chanceList("13310000006");
        slowNetwork();
        TaskHolder row = startChanceTask(chance);

        // A connected Wi-Fi state is broadcast the way the system announces it; idle delivers it
        // to the registered receivers.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        idle();
        waitFor("the pause", () -> {
            runServices();
            return "暂停中".equals(row.tvDownloadState.getText().toString());
        });
        // The notice is posted with id 0, and its content intent opens the chance list.
        Notification notice = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("检测到wifi连接打开，如需继续下载任务，请关闭wifi连接并打开数据连接", notice.tickerText.toString());
        assertEquals(GetChanceActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void downloadingAgainAsksFirstAndKeepsTheTask() {
        loginAs("13310000009");
        AppInfo info = app("a1008");
        // The download is finished before the detail screen opens again.
        startDownload(info);
        waitFor("the download", () -> downloaded(info));
        String taskId = stored(info).getTaskId();

        AppDetailActivity detail = detail(info);
        click(detail, R.id.app_detail_btn_download);
        sure();
        waitFor("the question", () -> dialogText().startsWith("您已下载过音乐随身听"));
        sure();
        assertEquals(taskId, stored(info).getTaskId());
        // Read without runServices, so this is the first start recorded after startDownload
        // drained them; it must carry state 2.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("state", -1));
    }

    @Test
    public void anAppWithATaskButNoDownloadOffersTheDownload() {
        loginAs("13310000010");
        // Creates a server task for a1009 directly with nothing stored locally, so the detail
        // screen has a task but no file and install asks to download.
        JSONObject request = new JSONObject().fluentPut("sessionId", ConfigUtils.getSessionId(app()))
                .fluentPut("data", JSONObject.parseObject("{\"id\":[\"a1009\"],\"taskStep\":0}"));
        http.post("/app/createAppTask", request.toString()); // a task made before, say on an earlier install
        AppInfo info = app("a1009");
        click(detail(info), R.id.app_detail_btn_install);
        assertEquals("尚未下载手电筒应用,确定下载吗？", dialogText());
    }

    @Test
    public void downloadAndWifiNewsBeforeTheTaskListKeepTheListWaiting() {
        loginAs("13310000011");
        // With the task list endpoint failing, the chance screen stays loading; finally takes the
        // endpoint off the failing set again, because the static server is shared by all tests.
        server.failing.add("/app/downloadTask");
        try {
            GetChanceActivity chance = start(GetChanceActivity.class);
            // A download broadcast and a Wi-Fi broadcast arrive before any list exists; the screen
            // must still show its loading view.
            app().sendBroadcast(new Intent("com.jaldelio.lucky_draw.service.DownloadTask").putExtra("state", 214).putExtra("url", "x"));
            app().sendBroadcast(new Intent("com.jaldelio.ctgames.service.wifiopenreceiver"));
            idle();
            assertEquals(View.VISIBLE, chance.findViewById(R.id.ll_get_chance_loading).getVisibility());
        } finally {
            server.failing.remove("/app/downloadTask");
        }
    }

    @Test
    public void shortTrafficShowsTheServersWarning() {
        GetChanceActivity chance = chanceList("13310000007");
        // Traffic is lowered after the list loaded, so the server's warning comes when the task is
        // started.
        server.account("13310000007").trafficTotal = 1;
        TaskHolder row = chanceRow(chance, 0);
        row.btdown.performClick();
        idle();
        sure();
        waitFor("the warning", () -> dialogText().startsWith("您的剩余流量不足"));
        assertEquals(View.VISIBLE, row.btdown.getVisibility());
        // The warning leaves the download button in place and asks no service to start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void continuingATaskTheServerDroppedDeletesIt() {
        String user = "13310000008";
        loginAs(user);
        AppInfo info = app("a1007");
        slowNetwork();
        startDownload(info);
        TaskHomeActivity tasks = start(TaskHomeActivity.class);
        ListView list = (ListView) tasks.findViewById(R.id.task_home_list);
        taskRow(list, info).btnOptions.performClick();
        runServices();
        // The server task is marked deleted while the local task sits paused.
        serverTask(user, info).put("deleted", true);

        taskRow(list, info).btnOptions.performClick();
        // Continuing learns the task is gone: the toast shows, the local record is deleted, and
        // the service is started with state 12.
        waitFor("the refusal", () -> "下载任务已失效，已为您删除".equals(toast()));
        assertNull(stored(info));
        assertEquals(12, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("state", -1));
    }
}

/*
 * Drives the app-wall tab and the in-tree offer wall end to end against the test server. A
 * logged-in phone with an IMEI opens the wall web page, and that page's JavaScript bridge launches
 * each wall; the in-tree wall then lists offers, installs and times one, pays coins and lets them
 * be spent. setUp must run before every test: it logs in, then drops the SDK's cached manager and
 * the stored session id, so each test waits for a session of its own. appWallPage waits for that
 * session and openWall builds on it, while serverCoins and complete ask the server directly with
 * the same session.
 */
package com.jaldelio.lucky_draw;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alnovio.gaitsdk.CoinsManager;
import com.alnovio.gaitsdk.OfferBrowser;
import com.alnovio.gaitsdk.OffersManager;
import com.alnovio.gaitsdk.android.AdService;
import com.alnovio.gaitsdk.android.AdStateStore;
import com.alnovio.gaitsdk.core.CompleteTask;
import com.alnovio.gaitsdk.core.Preferences;
import com.alnovio.gaitsdk.core.UrlBuilder;
import com.alnovio.gaitsdk.model.Offer;
import com.alnovio.gaitsdk.model.Product;
import com.alnovio.gaitsdk.net.HttpUtil;
import com.alnovio.gaitsdk.pulltorefresh.PullToRefreshListView;
import com.alnovio.gaitsdk.ui.RewardRowLayout;
import com.bb.dd.BeiduoPlatform;
import com.dlnetwork.DevInit;
import com.jaldelio.lucky_draw.activity.AppActivity;
import com.jaldelio.lucky_draw.activity.AppWallActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.fragment.AppWallFragment;
import com.jaldelio.lucky_draw.util.CTGameConstans;
import com.jaldelio.lucky_draw.util.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cn.aow.android.DAOW;
import cn.guomob.android.intwal.OpenIntegralWall;
import net.ralvarex.wall.sdk.AdWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferWallTest extends AppTest {
    /**
     * The logged-in phone, which must also appear in the page URL and be handed to the integral
     * wall.
     */
    private static final String PHONE = "13300000150";
    /**
     * Offer id passed to complete when a test pays a step without driving the UI.
     */
    private static final int CHENGYU = 101;

    private static String key() {
        // The key the wall intent must carry and that complete signs its request with.
        return app().getString(R.string.offer_wall_key);
    }

    private static String sid() {
        // Null until the SDK has stored a session for this run; setUp clears it so waiting for a
        // non-null value sees this test's session.
        return Preferences.getInstance(app()).getString("offerwall/sid");
    }

    @Before
    public void setUp() throws Exception {
        loginAs(PHONE);
        // The SDK's singletons keep the first caller's context for the life of the process; each test is a new one.
        java.lang.reflect.Field instance = OffersManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Without this, a session left by an earlier test would end appWallPage's wait at once and
        // point requests at stale coins.
        Preferences.getInstance(app()).putString("offerwall/sid", null);
    }

    private static void imei(String imei) {
        // Sets the device ID that the shadow telephony service reports to the page and the SDK.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** The app-wall tab of a device with an IMEI, once the wall's session is there. */
    private static AppActivity appWallPage() {
        // A 15-digit ID, so the page shows the walls; deviceWithoutImeiGetsTheWarningAndAsks uses
        // another ID to get the warning instead.
        imei("867530912345678");
        AppActivity page = start(AppActivity.class);
        waitFor("the wall's session", () -> sid() != null);
        return page;
    }

    private static AppWallFragment.ClientJSInterface bridge(AppActivity page) {
        WebView web = (WebView) page.findViewById(R.id.app_wall_webview);
        // The page registers its bridge under "androidInterface", and tests call it directly in
        // place of the page's script.
        return (AppWallFragment.ClientJSInterface) shadowOf(web).getJavascriptInterface("androidInterface");
    }

    /** Opens the in-tree wall from the app-wall page and waits for its balance and offers. */
    private static ActivityController<OfferBrowser> openWall() {
        AppActivity page = appWallPage();
        // Flag 7 starts the in-tree wall; waitForStart below expects OfferBrowser.
        bridge(page).jumpToWall(7);
        // Builds the wall from the very intent the page started, so extras such as the key reach
        // it; setup() runs it through create, start and resume.
        ActivityController<OfferBrowser> wall = Robolectric.buildActivity(OfferBrowser.class,
                waitForStart(page, OfferBrowser.class)).setup();
        View screen = wall.get().getWindow().getDecorView();
        // Waits for both the balance label and an offer name, so callers get a fully filled
        // screen.
        waitFor("balance and offers", () -> texts(screen).contains("小豆:") && texts(screen).contains("成语大富翁"));
        return wall;
    }

    /** The session's coins as the wall's server reports them. */
    private static float serverCoins() {
        HashMap<String, String> params = new HashMap<>();
        // A fresh timestamp goes into the signed URL on every call.
        params.put("ts", UrlBuilder.getTimestamp());
        // The reply's data is read as a Product, so a null reply from HttpUtil would throw here
        // rather than return a balance.
        return ((Product) HttpUtil.request(UrlBuilder.build(sid(), params, "offerwall/info"), Product.class, 2).data).getBalance();
    }

    /** Runs the wall's complete request for a step of an offer, signed with that key; the coins after it. */
    private static float complete(int offer, int step, String key) {
        // Runs on the test thread through run(), so the balance read straight after already
        // includes this step.
        CompleteTask task = new CompleteTask(sid(), offer, step, key);
        task.init(app());
        task.run();
        return serverCoins();
    }

    @Test
    public void appWallPageOpensWithPhoneAndSessionAndEachWall() {
        AppActivity page = appWallPage();
        WebView web = (WebView) page.findViewById(R.id.app_wall_webview);
        // The page URL carries the phone, the app's session id and the version code; a change to
        // any of them fails here.
        assertEquals("https://draw-server.example/trialBeans?phone=" + PHONE + "&sessionId=" + ConfigUtils.getSessionId(app())
                + "&versionId=" + CTGameConstans.getVersionCode(app()), shadowOf(web).getLastLoadedUrl());
        // All seven flags fire in a row. Five third-party walls record who opened them, and two
        // activities are started.
        for (int flag = 1; flag <= 7; flag++) {
            bridge(page).jumpToWall(flag);
        }
        assertSame(page, DAOW.lastShownFrom);
        // AdWall is given the page's first fragment, not the activity, as its notifier.
        assertSame(page.fragments.get(0), AdWall.lastNotifier);
        assertSame(page, BeiduoPlatform.lastShownFrom);
        assertEquals(PHONE, OpenIntegralWall.lastShownFor);
        assertSame(page, DevInit.lastShownFrom);
        Intent wall = next(page);
        assertEquals(OfferBrowser.class.getName(), wall.getComponent().getClassName());
        // The key must travel with the intent, since the wall reads it from the extras.
        assertEquals(key(), wall.getStringExtra("key"));
        assertEquals(AppWallActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void deviceWithoutImeiGetsTheWarningAndAsks() {
        imei("000000000000000");
        AppActivity page = start(AppActivity.class);
        assertTrue(texts(page.getWindow().getDecorView()).contains(page.getString(R.string.app_wall_warning)));
        // Asking sends the user to the home screen at tab position 2.
        click(page, R.id.app_wall_ask);
        Intent ask = next(page);
        assertEquals(HomeActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(2, ask.getIntExtra("position", 0));
    }

    @Test
    public void wallShowsBalanceAndOffersAndPullRefreshes() {
        View screen = openWall().get().getWindow().getDecorView();
        // "0.00" is the balance before any step has been paid.
        assertTrue(texts(screen).containsAll(List.of("免费赚取金币", "0.00", "天天记账", "极速清理")));
        PullToRefreshListView list = find(screen, PullToRefreshListView.class);
        // Position 1 is the first offer, as the cast at the end shows. The reference is kept so
        // the refreshed list can be told apart by identity.
        Object first = list.getItemAtPosition(1);
        long t = SystemClock.uptimeMillis();
        // Down at y=10 and up at y=400 drags the list 390 pixels downward, which must be enough to
        // trigger the pull-to-refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(texts(list).contains("正在刷新…"));
        // The offer at position 1 keeps the same name after a refresh, so only a new object proves
        // the adapter was refilled.
        waitFor("the refreshed list", () -> texts(list).contains("下拉刷新") && list.getItemAtPosition(1) != first);
        assertEquals("成语大富翁", ((Offer) list.getItemAtPosition(1)).getName());
    }

    @Test
    public void offerInstalledAndTriedForItsTimeEarnsItsReward() {
        ActivityController<OfferBrowser> controller = openWall();
        OfferBrowser wall = controller.get();
        PullToRefreshListView list = find(wall.getWindow().getDecorView(), PullToRefreshListView.class);
        // Opens the first offer's page; the view with id 113 appears only once that page is built.
        list.performItemClick(null, 1, 1);
        waitFor("the offer's page", () -> wall.findViewById(113) != null);
        assertTrue(texts(wall.findViewById(113).getRootView()).containsAll(List.of("下载安装并体验APP5秒", "马上安装", "版本2.1/")));

        click(wall, 113);
        // A one-element array lets the lambda hand the captured intent back out.
        Intent[] install = new Intent[1];
        waitFor("the APK's installer", () -> (install[0] = next(wall)) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file must be complete: exactly 64 KiB.
        assertEquals(64 * 1024, new java.io.File(install[0].getData().getPath()).length());

        // The system installs the package; the user taps again and tries the app.
        String pkg = "com.example.chengyu";
        // Fakes the install the system would do, with a launcher activity, so the same button now
        // resolves a launch intent instead of a download.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(wall.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(wall.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(wall.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The second click, with the package present, launches the app.
        click(wall, 113);
        assertEquals(pkg, next(wall).getComponent().getPackageName());
        // Launching the offer also starts AdService, which times the trial.
        Intent service = shadowOf(wall).getNextStartedService();
        assertEquals(AdService.class.getName(), service.getComponent().getClassName());
        ActivityManager.RunningAppProcessInfo tried = new ActivityManager.RunningAppProcessInfo(pkg, 2, new String[]{pkg});
        // The service counts the trial only while the offer's process is in the foreground, so the
        // shadow process list reports it as such.
        tried.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) wall.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(tried));
        // The test runs the started service by hand because Robolectric does not run it.
        Robolectric.buildService(AdService.class, service).create().startCommand(0, 1);
        // AdStateStore is keyed by the URL extra the service was started with.
        waitFor("the trial time", () -> AdStateStore.isDone(service.getStringExtra("url")));

        // Back on the wall the step is completed and paid.
        controller.pause().resume();
        waitFor("the reward", () -> texts(wall.findViewById(113).getRootView()).contains("已完成"));
        assertTrue(texts(wall.findViewById(113).getRootView()).contains("5.00"));
        // The server has the same 50 coins the screen's reward implies.
        assertEquals(50f, serverCoins(), 0);
    }

    @Test
    public void consumeCoinsSpendsTheBalanceAndTellsTheListener() {
        appWallPage();
        // Paying step 1 of the offer brings the new session from 0 to 50 coins.
        assertEquals(50f, complete(CHENGYU, 1, key()), 0);
        // -1 marks "not yet heard", since any real balance is at least 0.
        float[] heard = {-1};
        CoinsManager.getInstance(app()).consumeCoins(30, PHONE, coins -> heard[0] = coins);
        waitFor("the new balance", () -> heard[0] >= 0);
        // 50 minus the 30 spent leaves 20, and the listener and server must agree.
        assertEquals(20f, heard[0], 0);
        assertEquals(20f, serverCoins(), 0);
    }

    @Test
    public void offersThatKeepFailingShowTheErrorAndFailedRepliesFreeTheirConnections() {
        AppActivity page = appWallPage();
        // The finally block removes the path even if the wait times out, so later tests are not
        // served failures.
        server.failing.add("/offerwall/get");
        try {
            bridge(page).jumpToWall(7);
            OfferBrowser wall = start(OfferBrowser.class, waitForStart(page, OfferBrowser.class));
            waitFor("the error text", () -> texts(wall.getWindow().getDecorView()).contains("加载失败"));
        } finally {
            server.failing.remove("/offerwall/get");
        }
        // Repeated failed replies must not use up connections; the serverCoins call after them
        // still has to succeed.
        for (int i = 0; i < 3; i++) {
            assertNull(HttpUtil.request(server.url() + "/offerwall/none", Product.class, 2));
        }
        // No step was paid in this test, so the new session still has 0 coins.
        assertEquals(0f, serverCoins(), 0);
    }

    @Test
    public void rotatedWallKeepsOneOfferWall() {
        ActivityController<OfferBrowser> wall = openWall();
        // Recreating the activity, as a rotation would, must not add a second wall to the
        // container with id 1001.
        wall.recreate();
        waitFor("the recreated wall", () -> texts(wall.get().getWindow().getDecorView()).contains("成语大富翁"));
        assertEquals(1, ((ViewGroup) wall.get().findViewById(1001)).getChildCount());
    }

    @Test
    public void offerWithoutScreenshotsOpensWithEachBadgeAtItsOwnSize() {
        ActivityController<OfferBrowser> controller = openWall();
        OfferBrowser wall = controller.get();
        PullToRefreshListView list = find(wall.getWindow().getDecorView(), PullToRefreshListView.class);
        ((Offer) list.getItemAtPosition(1)).setScreenShots(new String[0]);
        list.performItemClick(null, 1, 1);
        waitFor("the offer's page", () -> wall.findViewById(113) != null);
        RewardRowLayout row = find(wall.findViewById(113).getRootView(), RewardRowLayout.class);
        // Drawing once gives the badge backgrounds their bounds; before that, the widths would not
        // be comparable.
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
        // Children 0 and 2 are the two badges, and each background must match its own badge's
        // width, not a shared size.
        for (View badge : new View[]{row.getChildAt(0), row.getChildAt(2)}) {
            assertEquals(badge.getWidth(), badge.getBackground().getBounds().width());
        }
        // The offer's page leaves no receiver behind to hear the other tests' rewards.
        controller.pause().stop().destroy();
    }
}

/*
 * Robolectric tests of the home screen and its tabs for phone and email accounts: the figures, the
 * carousel, the tiles and the intents they launch, the redeem web page and its JavaScript bridge,
 * cache clearing, logout, failed requests and an expired session. phoneUser logs in and sets the
 * figures on the server account that the page must show. home(position) starts HomeActivity on the
 * asked tab, and tab reads the fragment that tab puts into home_content. Several checks send the
 * same request the page sends, through http, so the expected values come from the server's replies
 * rather than from constants.
 */
package com.jaldelio.lucky_draw;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.activity.ADWebViewActivity;
import com.jaldelio.lucky_draw.activity.AppActivity;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.activity.CustomerServiceActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.LuckybeanZoneActivity;
import com.jaldelio.lucky_draw.activity.PackageDetailActivity;
import com.jaldelio.lucky_draw.activity.PicGuessInfoActivity;
import com.jaldelio.lucky_draw.activity.ScoreConvertActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.holder.AdHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.fragment.AwardFragment;
import com.jaldelio.lucky_draw.fragment.MoreFragment;
import com.jaldelio.lucky_draw.fragment.NavigationFragment;
import com.jaldelio.lucky_draw.fragment.ValmeTecMarketFragment;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.http;
import com.jaldelio.lucky_draw.viewdef.ImgScroll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /** A phone user with figures of its own, logged in. */
    private static void phoneUser(String phone) {
        // Sets the account's figures after logging in, so the home page loads these values. For
        // traffic, 300 total minus 100 used gives the 200.0 checked in the first test.
        loginAs(phone);
        ReplacementServer.Account a = server.account(phone);
        a.chances = 4;
        a.beans = 120;
        a.trafficTotal = 300;
        a.trafficUsed = 100;
        a.credit = 12.5f;
    }

    private static HomeActivity home(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return start(HomeActivity.class, intent.putExtra("position", position));
    }

    private static Fragment tab(HomeActivity home) {
        // The visible tab is whichever fragment currently sits in the home_content container.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private static List<String> shown(HomeActivity home) {
        return texts(home.getWindow().getDecorView());
    }

    /** The carousel: the ImgScroll that has pages. */
    private static ImgScroll carousel(View view) {
        // Several ImgScrolls can be in the tree; only one with an adapter counts. The waits treat
        // null as "not loaded yet".
        return find(view, ImgScroll.class, pager -> pager.getAdapter() != null);
    }

    private static View ad(ImgScroll pager, String adType) {
        // Only the pages that are currently attached as children are searched, and each one is
        // matched by the AdHolder in its tag.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object tag = pager.getChildAt(i).getTag();
            if (tag instanceof AdHolder && ((AdHolder) tag).getAdType().equals(adType)) {
                return pager.getChildAt(i);
            }
        }
        // Null when no attached page carries that ad type; the callers click the result directly,
        // so a missing ad throws.
        return null;
    }

    private static String param() {
        // Uses the session and phone the app saved, so the goods request matches the one the page
        // makes.
        JSONObject p = new JSONObject();
        p.put("sessionId", ConfigUtils.getSessionId(RuntimeEnvironment.getApplication()));
        p.put("phone", ConfigUtils.getPhoneNumber(RuntimeEnvironment.getApplication()));
        return p.toJSONString();
    }

    private static void confirm() {
        // Throws a NullPointerException if no dialog has been shown yet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn_sure).performClick();
    }

    @Test
    public void phoneLoginShowsFiguresCarouselAppsPrizesAndGoods() {
        phoneUser("13300000701");
        HomeActivity home = home(0);
        waitFor("the home page", () -> shown(home).contains("电影票") && shown(home).contains("更多应用")
                && carousel(home.getWindow().getDecorView()) != null);
        List<String> shown = shown(home);
        // The figures begin at this label; the next twelve entries alternate between labels and
        // values.
        int figures = shown.indexOf("剩余流量");
        // SMS and talk time show 0 because phoneUser never sets them; credit 12.5, 4 chances and
        // 120 beans come from phoneUser.
        assertEquals(List.of("剩余流量", "200.0", "剩余短信", "0", "剩余通话", "0", "话费余额", "12.5", "抽奖机会", "4",
                "幸运豆", "120"), shown.subList(figures, figures + 12));
        // the figures are the carousel's first page, then one page per ad of the home page
        ImgScroll pager = carousel(home.getWindow().getDecorView());
        // Asks the server for the same ad list the page uses, so the page count can be checked
        // against it.
        JSONObject ads = JSON.parseObject(http.post("/app/recommend", "{\"sessionId\":\""
                + ConfigUtils.getSessionId(home) + "\",\"data\":{\"code\":\"homeRecommend\"}}"));
        // One page more than the ads, for the figures page; three ads would give four pages.
        assertEquals(ads.getJSONObject("data").getJSONArray("adList").size() + 1, pager.getAdapter().getCount());
        assertTrue(shown.containsAll(List.of("欢乐消消乐", "星际突击", "50元话费", "100M流量", "800幸运豆")));
        assertFalse("a prize out of stock is not offered", shown.contains("蓝牙耳机"));
        // The goods load on their own, so the name of the server's first item is fetched and then
        // waited for.
        String goods = JSON.parseObject(http.get("/mall/goods/homePage", param())).getJSONArray("data")
                .getJSONObject(0).getString("name");
        waitFor("the goods", () -> shown(home).contains(goods));
    }

    @Test
    public void emailLoginShowsPackagesServicesAppsAndPrizes() {
        loginAs("user@example.com");
        HomeActivity home = home(0);
        LinearLayout packs = (LinearLayout) home.findViewById(R.id.fragment_index_collection_content);
        LinearLayout services = (LinearLayout) home.findViewById(R.id.fragment_index_convenience_content);
        LinearLayout prizes = (LinearLayout) home.findViewById(R.id.fragment_index_redeem_content);
        // Each section must show exactly its three items before the page counts as loaded.
        waitFor("the home page", () -> packs.getChildCount() == 3 && services.getChildCount() == 3
                && prizes.getChildCount() == 3 && shown(home).contains("星际突击")
                && carousel(home.getWindow().getDecorView()) != null);
        // Email accounts get neither the figures nor the beans tile.
        assertFalse(shown(home).contains("剩余流量"));
        assertNull(home.findViewById(R.id.v3_index_luckybean_lump));

        services.getChildAt(1).findViewById(R.id.collection_pic).performClick();
        Intent web = next(home);
        assertEquals(ADWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The service tile passes its title and address as extras to the web screen.
        assertEquals("天气预报", web.getStringExtra("title"));
        assertEquals("http://portal.example/service/weather", web.getStringExtra("url"));
        packs.getChildAt(0).findViewById(R.id.collection_pic).performClick();
        // The first package tile passes its package id on.
        assertEquals("p1", next(home).getStringExtra("packagID"));
        // The carousel's PACK ad opens the same package detail that the tile opens.
        ad(carousel(home.getWindow().getDecorView()), "PACK").performClick();
        Intent pack = next(home);
        assertEquals(PackageDetailActivity.class.getName(), pack.getComponent().getClassName());
        assertEquals("p1", pack.getStringExtra("packagID"));
    }

    @Test
    public void tabBarSwitchesTabsAndPositionOpensTheAskedTab() {
        phoneUser("13300000702");
        HomeActivity home = home(0);
        click(home, R.id.home_tab_more);
        assertTrue(tab(home) instanceof MoreFragment);
        click(home, R.id.home_tab_award);
        assertTrue(tab(home) instanceof AwardFragment);

        // Position 3 opens the market tab, and "second position" reaches the fragment as an
        // argument.
        Intent intent = new Intent(home, HomeActivity.class).putExtra("position", 3).putExtra("second position", 1);
        HomeActivity market = start(HomeActivity.class, intent);
        assertTrue(tab(market) instanceof ValmeTecMarketFragment);
        assertEquals(1, tab(market).getArguments().getInt("second position"));
        // Position 2 opens the navigation tab.
        assertTrue(tab(home(2)) instanceof NavigationFragment);
    }

    @Test
    public void carouselItemAndTilesOfThePhoneHomePageOpenTheirScreens() {
        phoneUser("13300000703");
        HomeActivity home = home(0);
        waitFor("the carousel", () -> carousel(home.getWindow().getDecorView()) != null);
        ad(carousel(home.getWindow().getDecorView()), "APP").performClick();
        Intent app = next(home);
        assertEquals(AppDetailActivity.class.getName(), app.getComponent().getClassName());
        // The APP ad passes the whole AppInfo as a serializable extra.
        assertEquals("星际突击", ((AppInfo) app.getSerializableExtra("appInfo")).getAppName());

        click(home, R.id.v3_index_luckybean_lump);
        assertEquals(LuckybeanZoneActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.v3_redeem_all_layout);
        Intent redeem = next(home);
        assertEquals(HomeActivity.class.getName(), redeem.getComponent().getClassName());
        // The redeem tile reopens the home screen on position 1, the tab with the redeem web page.
        assertEquals(1, redeem.getIntExtra("position", 0));
    }

    @Test
    public void beanZoneTilesShowTheirWordsInColoursThatDiffer() {
        phoneUser("13300000709");
        HomeActivity home = home(0);
        click(home, R.id.v3_index_luckybean_lump);
        LuckybeanZoneActivity zone = start(LuckybeanZoneActivity.class, next(home));
        assertTrue(texts(zone.getWindow().getDecorView()).containsAll(
                Arrays.asList("返回", "幸运宝箱", "流量抽奖", "流量大转盘", "玩应用", "分享赚豆", "猜拳赚豆")));
        Set<Integer> colours = new HashSet<>();
        // Each of the six tiles adds its background colour; six entries in the set means no two
        // tiles share a colour.
        for (int id : new int[]{R.id.chest, R.id.flow_lottery, R.id.lottery, R.id.app, R.id.share, R.id.finger_guess}) {
            // The cast assumes every tile has a plain ColorDrawable background.
            colours.add(((ColorDrawable) zone.findViewById(id).getBackground()).getColor());
        }
        assertEquals(6, colours.size());
    }

    @Test
    public void navigationTilesOpenCustomerServiceTheGuessingGameAndRedeem() {
        phoneUser("13300000704");
        HomeActivity home = home(2);
        // The marquee text the page should show, fetched from the server with the same request
        // body.
        String marquee = JSON.parseObject(http.post("/marquee", "{\"code\":\"marquee\",\"sessionId\":\""
                + ConfigUtils.getSessionId(home) + "\"}")).getJSONObject("data").getString("content");
        TextView tv = (TextView) home.findViewById(R.id.tv_navvigation_marguee);
        waitFor("the marquee and user info", () -> marquee.equals(tv.getText().toString())
                && shown(home).contains("13300000704"));
        // The 4 chances appear with one decimal place.
        assertTrue(shown(home).contains("4.0次"));

        click(home, R.id.lyt_navigation_customer_service);
        assertEquals(CustomerServiceActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.lyt_navigation_beans);
        assertEquals(PicGuessInfoActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.lyt_navigation_award);
        assertTrue(tab(home) instanceof AwardFragment);
    }

    @Test
    public void redeemPageOpensWithPhoneAndSessionAndItsBridgeOpensScreens() throws Exception {
        phoneUser("13300000705");
        HomeActivity home = home(1);
        WebView web = (WebView) home.findViewById(R.id.award_webview);
        String session = ConfigUtils.getSessionId(home);
        // The page's address carries the phone and the session as query parameters.
        assertEquals("https://draw-server.example/redeem/index_android?phone=13300000705&sessionId=" + session,
                shadowOf(web).getLastLoadedUrl());
        // The bridge object's class is not visible to the test, so its methods are found and
        // called by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("androidInterface");
        bridge.getClass().getMethod("jumpToLottery").invoke(bridge);
        assertEquals(LuckybeanZoneActivity.class.getName(), next(home).getComponent().getClassName());
        Method convert = bridge.getClass().getMethod("jumpToConvert");
        // WebView hides from JavaScript any interface method that lacks this annotation, so the
        // check makes sure the page can call jumpToConvert.
        assertTrue(convert.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        // Converting opens a screen that gets the convert page's address with the same phone and
        // session.
        convert.invoke(bridge);
        Intent score = next(home);
        assertEquals(ScoreConvertActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("https://draw-server.example/convertBean_android?phone=13300000705&sessionId=" + session,
                score.getStringExtra("url"));

        loginAs("user@example.com");
        HomeActivity other = home(1);
        Object otherBridge = shadowOf((WebView) other.findViewById(R.id.award_webview)).getJavascriptInterface("androidInterface");
        otherBridge.getClass().getMethod("jumpToLottery").invoke(otherBridge);
        // For an email account the same bridge call opens AppActivity instead of the beans zone.
        assertEquals(AppActivity.class.getName(), next(other).getComponent().getClassName());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        phoneUser("13300000706");
        HomeActivity home = home(4);
        // The file sits in a subfolder, so the cache is only empty if clearing also removes nested
        // folders.
        File cached = new File(home.getCacheDir(), "img/cached.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        click(home, R.id.v3_more_clear_cache);
        confirm();
        waitFor("the cache cleared", () -> "已成功清除所有缓存信息".equals(toast()));
        assertFalse(cached.exists());
    }

    @Test
    public void logoutReturnsToTheLoginAndTheNextStartNeedsALogin() {
        phoneUser("13300000707");
        HomeActivity home = home(4);
        click(home, R.id.v3_more_logout);
        confirm();
        // Logging out opens the login screen and finishes the home screen.
        assertEquals(WelcomeActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Logging out also stops the download service.
        assertEquals("com.jaldelio.lucky_draw.service.IDownloadService", shadowOf(home).getNextStoppedService().getAction());
        // Both the session and the phone are reset to empty strings.
        assertEquals("", ConfigUtils.getSessionId(home));
        assertEquals("", ConfigUtils.getPhoneNumber(home));

        Intent launch = home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
        WelcomeActivity login = start(WelcomeActivity.class, launch);
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.lbl_telecom_login)));
        // No further screen starts, so the next launch stays on the login.
        assertNull(next(login));
    }

    @Test
    public void leavingTheTabsBeforeTheirRequestsFailIsQuiet() throws Exception {
        phoneUser("13300000710");
        // a server that takes the requests and answers none; closing it fails them all
        try (ServerSocket silent = new ServerSocket(0)) {
            // Requests made while this property is set go to the socket, which accepts them but
            // never answers.
            System.setProperty("server.url", "http://127.0.0.1:" + silent.getLocalPort());
            // Each of these positions starts the requests of its own tab, and position 5 also
            // those of its hot-games list.
            for (int position : new int[]{0, 2, 3, 5}) {
                ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", position)).setup();
                if (position == 5) {
                    click(home.get(), R.id.radio_button2); // the hot games
                }
                // Destroys the screen while its requests are still waiting.
                home.pause().stop().destroy();
            }
        } finally {
            // Restored in finally so later tests reach the real test server even if this one
            // fails.
            System.setProperty("server.url", server.url());
        }
        // Leaving the try block closes the socket, which fails every pending request; the wait
        // lasts until all of them have ended, and any crash in the destroyed screens' callbacks
        // would surface here.
        waitFor("the failed requests", AppTest::requestsDone);
    }

    @Test
    public void expiredSessionOnTheHomePageSendsTheUserToTheLogin() {
        phoneUser("13300000708");
        // The server does not know this session, so the first request on the home page is refused.
        ConfigUtils.setSessionId(RuntimeEnvironment.getApplication(), "gone");
        HomeActivity home = home(0);
        waitForStart(home, WelcomeActivity.class);
    }
}

/*
 * Exercises the app store against the replacement server as a logged-in user: its tabs,
 * categories, packages, search, trial rewards and screenshot viewer. A screen is started with a
 * tab picked by the position extra, the test waits until the server's data appears as visible
 * text, then clicks rows or buttons to reach the next screen, whose intent waitForStart picks up.
 * Some tests call the server's HTTP endpoints directly to put an app into a reward state before
 * any screen asks for it.
 */
package com.jaldelio.lucky_draw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.activity.AppActivity;
import com.jaldelio.lucky_draw.activity.AppCategoryItemActivity;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.activity.FullScreenImglistActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.PackageDetailActivity;
import com.jaldelio.lucky_draw.activity.SearchResultActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.http;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppStoreTest extends AppTest {

    @Before
    public void login() {
        // Every test here runs as the same phone account with a fresh session.
        loginAs("13300000081");
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void waitForText(Activity a, String text) {
        waitFor(text, () -> screen(a).contains(text));
    }

    /** Clicks the row of an AdapterView that shows that text (or the view of that id in the row). */
    private static void clickItem(AdapterView<?> list, String text, int id) {
        // Only rows currently laid out are searched, so the wanted row has to be on screen; its
        // text may be in any view of the row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                // An id of 0 means the row itself: performItemClick goes through the list's
                // item-click listener with the row's adapter position.
                if (id != 0) {
                    row.findViewById(id).performClick();
                } else {
                    list.performItemClick(row, list.getPositionForView(row), 0);
                }
                return;
            }
        }
        // The failure lists every text the list shows, to see what was there instead.
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void storeTabsShowTheServersLists() {
        // The position extra picks the first tab; radio buttons 2 to 4 then switch tabs, each
        // waiting for its own server list.
        AppActivity store = start(AppActivity.class, intent(AppActivity.class).putExtra("position", 1));
        waitForText(store, "方块达人");
        ViewPager ads = store.findViewById(R.id.gallery_flow_viewpager);
        // The carousel is filled after its request returns, so the adapter can still be null at
        // first.
        waitFor("the ad carousel", () -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
        click(store, R.id.radio_button2);
        waitForText(store, "斗地主大师");
        assertTrue(screen(store).contains("游戏"));
        click(store, R.id.radio_button3);
        GridView packs = store.findViewById(R.id.gv_app_collection);
        // getCount counts adapter items, not laid-out views.
        waitFor("the packages", () -> packs.getCount() == 3);
        click(store, R.id.radio_button4);
        waitForText(store, "休闲益智");
    }

    @Test
    public void homeAppTabShowsRecommendedApps() {
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class).putExtra("position", 5));
        waitForText(home, "休闲益智");
        assertTrue(screen(home).containsAll(java.util.Arrays.asList("推荐", "精品")));
        click(home, R.id.radio_button0);
        waitForText(home, "斗地主大师");
    }

    @Test
    public void categoryListsItsAppsAndAnAppShowsItsScreenshots() {
        AppActivity store = start(AppActivity.class, intent(AppActivity.class).putExtra("position", 4));
        waitForText(store, "棋牌");
        clickItem((AdapterView<?>) store.findViewById(R.id.gv_app_categories), "棋牌", 0);
        Activity category = start(AppCategoryItemActivity.class, waitForStart(store, AppCategoryItemActivity.class));
        waitForText(category, "象棋天天下");
        // The category screen must list that category's apps and leave out apps of other
        // categories.
        assertTrue(screen(category).contains("斗地主大师"));
        assertTrue(!screen(category).contains("欢乐消消乐"));

        // The click goes to the row's info area, which opens the detail, not to the row itself.
        clickItem((ListView) category.findViewById(R.id.gv_category_items), "象棋天天下", R.id.lyt_app_info);
        Activity detail = start(AppDetailActivity.class, waitForStart(category, AppDetailActivity.class));
        assertTrue(screen(detail).contains("中国象棋对弈，残局挑战。"));
        Gallery shots = detail.findViewById(R.id.app_detail_img_gallery);
        assertEquals(3, shots.getCount());
        // Clicking the screenshot at position 1 must open the full-screen pager on that same
        // picture among all three.
        shots.performItemClick(shots.getChildAt(0), 1, 0);
        Activity full = start(FullScreenImglistActivity.class, waitForStart(detail, FullScreenImglistActivity.class));
        ViewPager pager = full.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void packageShowsItsApps() {
        AppActivity store = start(AppActivity.class, intent(AppActivity.class).putExtra("position", 3));
        GridView packs = store.findViewById(R.id.gv_app_collection);
        // Waits for three laid-out children rather than the count, because performItemClick below
        // needs the second child view.
        waitFor("the packages", () -> packs.getChildCount() == 3);
        packs.performItemClick(packs.getChildAt(1), 1, 0);
        Activity pack = start(PackageDetailActivity.class, waitForStart(store, PackageDetailActivity.class));
        waitForText(pack, "星际突击");
        assertTrue(screen(pack).contains("极速飞车"));
        assertEquals(2, ((ListView) pack.findViewById(R.id.package_detail_list)).getCount());
    }

    private Activity search(String keyword) {
        AppActivity store = start(AppActivity.class, intent(AppActivity.class).putExtra("position", 1));
        type(store, R.id.et_search_input_hot_games, keyword);
        click(store, R.id.bt_search_hot_games);
        return start(SearchResultActivity.class, waitForStart(store, SearchResultActivity.class));
    }

    @Test
    public void searchFindsAppsAndPackages() {
        Activity result = search("星际");
        // The summary counts one app and one package for this keyword.
        waitForText(result, "已找到1个相关应用,1个相关专题");
        ListView rows = result.findViewById(R.id.list_app_search);
        // The same download button opens an app's detail from an app row and, from a package row,
        // the package screen with id p2; waitForStart pops intents, so the second wait can't see
        // the first screen.
        clickItem(rows, "星际突击", R.id.simple_info_btn_download);
        waitForStart(result, AppDetailActivity.class);
        clickItem(rows, "星际射击", R.id.simple_info_btn_download);
        assertEquals("p2", waitForStart(result, PackageDetailActivity.class).getStringExtra("packagID"));
    }

    @Test
    public void aRewardedTrialShowsAsRewarded() {
        // The reward is earned on the server directly: createAppTask gives a task id for app
        // a1002, and getActivationAward with that id grants it; the same request object is reused
        // with the id added.
        JSONObject request = new JSONObject().fluentPut("sessionId", ConfigUtils.getSessionId(RuntimeEnvironment.getApplication()))
                .fluentPut("data", JSONObject.parseObject("{\"id\":[\"a1002\"],\"taskStep\":0}"));
        String task = JSONObject.parseObject(http.post("/app/createAppTask", request.toString())).getJSONObject("data")
                .getJSONObject("userAppTasks").getString("a1002");
        http.post("/app/getActivationAward", request.fluentPut("userAppTaskId", task).toString());
        AppActivity store = start(AppActivity.class, intent(AppActivity.class).putExtra("position", 1));
        waitForText(store, "已获取20豆试玩奖励,暂无更多试玩奖励");
        clickItem((ListView) store.findViewById(R.id.gv_app_hotgames), "方块达人", R.id.lyt_app_info);
        Activity detail = start(AppDetailActivity.class, waitForStart(store, AppDetailActivity.class));
        assertTrue(screen(detail).contains("已获取20豆试玩奖励,暂无更多试玩奖励"));
    }

    @Test
    public void searchWithoutMatchSaysSoAndBackCloses() {
        Activity result = search("不存在的游戏");
        waitForText(result, "没有找到相关的应用或专题");
        click(result, R.id.action_bar_button_back);
        assertTrue(result.isFinishing());
    }

    /** The detail of an app in a trial state the server may send for an app the user got no award from. */
    private static List<String> detailIn(String status) {
        JSONObject request = new JSONObject().fluentPut("sessionId", ConfigUtils.getSessionId(RuntimeEnvironment.getApplication()));
        JSONObject item = JSONObject.parseObject(http.post("/app/downloadTask", request.toString())).getJSONArray("appList").getJSONObject(0);
        // The first app of downloadTask is used as the server sent it with only its
        // activationStatus replaced, and its detail screen is opened directly with that AppInfo.
        AppInfo info = AppInfo.parseJson(item.fluentPut("activationStatus", status));
        return screen(start(AppDetailActivity.class, intent(AppDetailActivity.class).putExtra("appInfo", info)));
    }

    @Test
    public void trialStatesWithoutTheUsersAwardOpenTheDetail() {
        assertTrue(detailIn("INVALID").contains("该应用今天没有试玩奖励"));
        // The amount in the TOMORROW text varies, so only its ending is matched.
        assertTrue(detailIn("TOMORROW").stream().anyMatch(t -> t.endsWith("豆试玩奖励,明天试玩还有更多奖励")));
    }

    @Test
    public void theNoticeIsNotShownOnAStoreAlreadyLeft() {
        // The store is only created, never resumed, and finished at once, so its notice arrives
        // after it was left.
        AppActivity store = Robolectric.buildActivity(AppActivity.class, intent(AppActivity.class).putExtra("position", 1)).create().get();
        store.finish();
        // isDialogShowing turning true marks that the store reached its notice step; no dialog
        // shown by then may hold the notice title.
        waitFor("the notice", () -> store.isDialogShowing);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(d.getWindow().getDecorView()).contains("温馨提示"));
        }
    }

    @Test
    public void expiredSessionGoesBackToLogin() {
        // A session the server doesn't know must send the store back to the login screen.
        ConfigUtils.setSessionId(RuntimeEnvironment.getApplication(), "gone");
        AppActivity store = start(AppActivity.class, intent(AppActivity.class).putExtra("position", 3));
        waitForStart(store, WelcomeActivity.class);
    }
}

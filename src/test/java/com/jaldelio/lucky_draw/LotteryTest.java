/*
 * Robolectric tests of the lottery screens: the big wheel, the chest, the tiles of the beans zone,
 * my prizes with awards marked used or deleted, the get-chances screen, and how the wheel copes
 * with a shortage of chances, a changed prize list, failing endpoints and its winners ticker
 * thread. user logs in and sets the account's chances. The tests then read the account's state
 * JSON, such as its redeems array, to see what the server recorded. Seeding the server's random
 * makes a draw's prize exact, and routes replaced by a test are put back in finally.
 */
package com.jaldelio.lucky_draw;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.activity.ADWebViewActivity;
import com.jaldelio.lucky_draw.activity.AppActivity;
import com.jaldelio.lucky_draw.activity.AwardDetailActivity;
import com.jaldelio.lucky_draw.activity.BigWheelActivity;
import com.jaldelio.lucky_draw.activity.ChestActivity;
import com.jaldelio.lucky_draw.activity.FingerGuessingActivity;
import com.jaldelio.lucky_draw.activity.FlowZoneActivity;
import com.jaldelio.lucky_draw.activity.GetChanceActivity;
import com.jaldelio.lucky_draw.activity.LuckybeanZoneActivity;
import com.jaldelio.lucky_draw.activity.MyShoppingActivity;
import com.jaldelio.lucky_draw.activity.RewardFlowActivity;
import com.jaldelio.lucky_draw.activity.ShareActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.http;
import com.jaldelio.lucky_draw.viewdef.ImgScroll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.LotteryApi;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LotteryTest extends AppTest {

    /**
     * Returns the live account so the tests can read its chances after a draw.
     */
    private static ReplacementServer.Account user(String phone, int chances) {
        loginAs(phone);
        server.account(phone).chances = chances;
        return server.account(phone);
    }

    private static JSONArray redeems(ReplacementServer.Account a) {
        // Null until the server records a draw, as the shortage test shows.
        return a.state.getJSONArray("redeems");
    }

    /** The texts of the dialog shown last, once one is showing. */
    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty list while no dialog is showing, so the waits can poll before one appears.
        return d == null || !d.isShowing() ? new ArrayList<>() : texts(d.getWindow().getDecorView());
    }

    /** The texts of each row the list's adapter draws. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list. getView with a null convertView builds every row,
        // including rows not on screen.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A row's texts are joined with spaces so startsWith and endsWith can match its first
            // and last text.
            rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    private static ListView tab(MyShoppingActivity shop, int i) {
        // Reads the screen's fragments field directly: index 0 lists the awards and index 1 the
        // goods.
        return (ListView) shop.fragments.get(i).getView().findViewById(R.id.awardlistitems);
    }

    /** The threads that run the wheel's winners ticker. */
    private static Set<Thread> tickers() {
        Set<Thread> found = new HashSet<>();
        // The ticker has no known name, so it is found by scanning every live thread's stack for a
        // frame of BigWheelActivity$updateWinnerThread.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement e : stack) {
                if (e.getClassName().endsWith("BigWheelActivity$updateWinnerThread")) {
                    found.add(thread);
                }
            }
        });
        return found;
    }

    /** Taps a button of the dialog shown last. */
    private static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void spinSpendsAChanceShowsTheDrawnPrizeAndOffersMoreChancesAtZero() {
        ReplacementServer.Account a = user("13300000111", 1);
        BigWheelActivity wheel = start(BigWheelActivity.class);
        // Also waits for all requests to finish, so none is still running when the seed is set
        // just before the spin.
        waitFor("the chances", () -> texts(wheel.findViewById(R.id.tv_prize_count)).contains(" 1次") && requestsDone());
        server.random.setSeed(8); // the first pick of this seed lands on the 5元话费卡
        click(wheel, R.id.arrowBtn);
        waitFor("the result", () -> dialogTexts().contains("尊敬的用户恭喜您"));
        // The spin used up the only chance, 1 to 0.
        assertEquals(0, a.chances);
        String prize = redeems(a).getJSONObject(0).getJSONObject("prizeId").getString("name");
        assertEquals("5元话费卡", prize);
        assertTrue(dialogTexts().contains("获得" + prize));
        // The win dialog has no get-chances button; that button only appears when chances run out.
        assertFalse(dialogTexts().contains("获取机会"));
        assertTrue(texts(wheel.findViewById(R.id.tv_prize_count)).contains(" 0次"));

        MyShoppingActivity shop = start(MyShoppingActivity.class);
        // The prize drawn just now is the only row on the awards tab.
        waitFor("my prizes", () -> rows(tab(shop, 0)).size() == 1);
        assertTrue(rows(tab(shop, 0)).get(0).startsWith(prize));

        tapInDialog(R.id.dialog_btn_go_back);
        click(wheel, R.id.arrowBtn);
        // Checked without a wait, so with 0 chances shown the device refuses the spin itself.
        assertTrue(dialogTexts().contains("很抱歉，您的抽奖机会不足"));
        tapInDialog(R.id.dialog_btn_gain_chance);
        assertEquals(GetChanceActivity.class.getName(), next(wheel).getComponent().getClassName());
        click(wheel, R.id.action_bar_getchance);
        GetChanceActivity chance = start(GetChanceActivity.class, next(wheel));
        click(chance, R.id.bt_get_flow);
        assertEquals(FlowZoneActivity.class.getName(), next(chance).getComponent().getClassName());
        // The back button finishes the get-chances screen.
        click(chance, R.id.action_bar_button_back);
        assertTrue(chance.isFinishing());
    }

    @Test
    public void openingTheChestShowsTheServersPrizeAndSpendsItsCost() {
        ReplacementServer.Account a = user("13300000112", 12);
        ChestActivity chest = start(ChestActivity.class);
        waitFor("the chances", () -> texts(chest.findViewById(R.id.chest_tv_prize_count)).contains("抽奖机会: 12次"));
        click(chest, R.id.chest_image);
        waitFor("the prize", () -> dialogTexts().contains("尊敬的用户恭喜您"));
        String prize = redeems(a).getJSONObject(0).getJSONObject("prizeId").getString("name");
        assertTrue(dialogTexts().contains("获得" + prize));
        // Opening the chest costs ten chances: 12 becomes 2.
        assertEquals(2, a.chances);
        assertTrue(texts(chest.findViewById(R.id.chest_tv_prize_count)).contains("抽奖机会: 2次"));

        BigWheelActivity wheel = start(BigWheelActivity.class);
        // The wheel's marquee shows the winner's phone with its middle digits masked, followed by
        // the prize.
        waitFor("the winners' marquee", () -> texts(wheel.findViewById(R.id.big_wheel_tv_traffic_left_hint)).stream()
                .anyMatch(t -> t.startsWith("恭喜133****0112抽中了" + prize)));
    }

    @Test
    public void beanZoneShowsTheCarouselAndEachTileOpensItsScreen() {
        loginAs("13300000001");
        LuckybeanZoneActivity zone = start(LuckybeanZoneActivity.class);
        ListView ads = (ListView) zone.findViewById(R.id.lv_ads);
        waitFor("the carousel", () -> ads.getAdapter() != null);
        // The list's first row holds the carousel.
        ImgScroll pager = (ImgScroll) ads.getAdapter().getView(0, null, ads).findViewById(R.id.gallery_flow_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        ((android.view.View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
        Intent ad = next(zone);
        assertEquals(ADWebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://game.example/activity/summer.html", ad.getStringExtra("url"));

        int[] tiles = {R.id.chest, R.id.flow_lottery, R.id.lottery, R.id.app, R.id.share, R.id.finger_guess};
        // Parallel to tiles: tile i must open screens[i].
        Class<?>[] screens = {ChestActivity.class, RewardFlowActivity.class, BigWheelActivity.class, AppActivity.class,
                ShareActivity.class, FingerGuessingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(zone, tiles[i]);
            assertEquals(screens[i].getName(), next(zone).getComponent().getClassName());
        }
    }

    @Test
    public void myPrizesListBothTabsAndAnAwardIsMarkedUsedOrDeleted() {
        ReplacementServer.Account a = user("13300000114", 20);
        a.paid = true;
        // Left open so each request below can append its own fields and the closing brace.
        String session = "{\"sessionId\":\"" + ConfigUtils.getSessionId(RuntimeEnvironment.getApplication()) + "\"";
        http.post("/lottery/chest", session + "}");
        http.post("/lottery/chest", session + "}");
        // Two chest draws give two awards, and this order gives the one item on the goods tab.
        http.post("/shoppingMall/checkPhoneNumber", session + ",\"targetPhone\":\"13300000114\",\"data\":{\"id\":\"ec-10\"}}");

        MyShoppingActivity shop = start(MyShoppingActivity.class);
        waitFor("the awards", () -> rows(tab(shop, 0)).size() == 2);
        click(shop, R.id.radio_button1);
        waitFor("the goods", () -> rows(tab(shop, 1)).size() == 1);
        assertTrue(rows(tab(shop, 1)).get(0).startsWith("10元话费充值卡"));

        // Opening an award starts the detail screen for a result.
        tab(shop, 0).performItemClick(null, 0, 0);
        Intent detail = shadowOf(shop).getNextStartedActivityForResult().intent;
        AwardDetailActivity award = start(AwardDetailActivity.class, detail);
        click(award, R.id.awarddetail_switchstatus);
        waitFor("the change", () -> "更改成功".equals(toast()));
        // Marking the award as used sets its status to "5" on the server.
        assertEquals("5", redeems(a).getJSONObject(0).getString("status"));
        click(award, R.id.action_bar_button_back);
        // The result is handed back by hand because Robolectric does not return to the earlier
        // screen on its own.
        shadowOf(shop).receiveResult(detail, shadowOf(award).getResultCode(), null);
        // The refreshed list shows the used state at the end of the first row.
        waitFor("the used award", () -> rows(tab(shop, 0)).get(0).endsWith("已使用"));

        tab(shop, 0).performItemClick(null, 1, 1);
        detail = shadowOf(shop).getNextStartedActivityForResult().intent;
        award = start(AwardDetailActivity.class, detail);
        click(award, R.id.awarddetail_delete);
        tapInDialog(R.id.dialog_btn_sure);
        waitFor("the deletion", () -> "删除成功".equals(toast()));
        // Deleting the second award leaves one of the two.
        assertEquals(1, redeems(a).size());
        shadowOf(shop).receiveResult(detail, shadowOf(award).getResultCode(), null);
        waitFor("the shorter list", () -> rows(tab(shop, 0)).size() == 1);
    }

    @Test
    public void aFailingServerUnlocksTheAwardAgain() {
        user("13300000121", 20);
        http.post("/lottery/chest", "{\"sessionId\":\"" + ConfigUtils.getSessionId(RuntimeEnvironment.getApplication()) + "\"}");
        MyShoppingActivity shop = start(MyShoppingActivity.class);
        waitFor("the award", () -> rows(tab(shop, 0)).size() == 1);
        tab(shop, 0).performItemClick(null, 0, 0);
        AwardDetailActivity award = start(AwardDetailActivity.class, shadowOf(shop).getNextStartedActivityForResult().intent);
        // Every request to this path now fails until it is removed from failing.
        server.failing.add("/user/changeStatus");
        try {
            click(award, R.id.awarddetail_switchstatus);
            waitFor("the error", () -> "网络连接错误".equals(toast()));
            // Clears the first error toast, so the second wait sees a new one.
            ShadowToast.reset();
            click(award, R.id.awarddetail_delete);
            tapInDialog(R.id.dialog_btn_sure);
            waitFor("the error", () -> "网络连接错误".equals(toast()));
        } finally {
            server.failing.remove("/user/changeStatus");
        }
        // After both failures the status button can be tapped again.
        assertTrue(award.findViewById(R.id.awarddetail_switchstatus).isClickable());
    }

    @Test
    public void getChancesShowsTheServersChancesAndTrafficLeft() {
        ReplacementServer.Account a = user("13300000115", 4);
        a.trafficTotal = 500;
        a.trafficUsed = 120;
        GetChanceActivity chances = start(GetChanceActivity.class);
        waitFor("the figures", () -> texts(chances.findViewById(R.id.tv_get_chance_size)).contains("剩余机会4.0次"));
        // 500 MB total minus 120 used gives the 380.00MB shown.
        assertTrue(texts(chances.findViewById(R.id.tv_remain_flow)).contains("剩余流量 380.00MB"));
    }

    @Test
    public void aSpinWithoutChancesOnTheServerShowsTheShortage() {
        ReplacementServer.Account a = user("13300000116", 1);
        BigWheelActivity wheel = start(BigWheelActivity.class);
        waitFor("the chances", () -> texts(wheel.findViewById(R.id.tv_prize_count)).contains(" 1次"));
        a.chances = 0; // spent elsewhere since the screen loaded
        click(wheel, R.id.arrowBtn);
        waitFor("the refusal", () -> dialogTexts().contains("您的抽奖机会不足"));
        // No redeems entry: the server recorded no draw.
        assertNull(redeems(a));
    }

    @Test
    public void anExpiredSessionSendsMyPrizesBackToTheLogin() {
        loginAs("13300000117");
        ConfigUtils.setSessionId(RuntimeEnvironment.getApplication(), "gone");
        MyShoppingActivity shop = start(MyShoppingActivity.class);
        waitForStart(shop, WelcomeActivity.class);
    }

    @Test
    public void aPrizeMissingFromTheWheelAsksForAnUpdateAndTheReloadedListPlacesTheNextDraw() {
        user("13300000118", 2);
        // The current prize list, kept for restoring the route.
        String prizes = http.get("/lottery/prizes", "");
        JSONObject changed = JSON.parseObject(prizes);
        JSONArray list = changed.getJSONObject("data").getJSONArray("prizeList");
        // Reversed so the wheel's slots are in a different order from the server's list.
        Collections.reverse(list);
        list.getJSONObject(8).put("prizeId", "p99"); // the 5元话费卡's slot holds a prize since dropped
        server.route("/lottery/prizes", r -> changed);
        try {
            BigWheelActivity wheel = start(BigWheelActivity.class);
            waitFor("the chances", () -> texts(wheel.findViewById(R.id.tv_prize_count)).contains(" 2次"));
            server.random.setSeed(8); // the 5元话费卡
            click(wheel, R.id.arrowBtn);
            // The drawn prize is not on this wheel, so the screen asks for an update instead of
            // showing a win.
            waitFor("the update prompt", () -> dialogTexts().contains("奖品信息有更新,请更新客户端！"));

            // The real list is restored before the tap, so the reload gets the server's true
            // order.
            server.route("/lottery/prizes", r -> prizes);
            tapInDialog(R.id.dialog_btn_update);
            // The first spin still spent a chance: 2 becomes 1.
            waitFor("the reloaded wheel", () -> texts(wheel.findViewById(R.id.tv_prize_count)).contains(" 1次"));
            server.random.setSeed(17); // the 50幸运豆, fifth on the server's list
            click(wheel, R.id.arrowBtn);
            waitFor("the result", () -> !dialogTexts().isEmpty());
            assertTrue(dialogTexts().contains("获得50幸运豆"));
            ImageView slot = (ImageView) wheel.findViewById(R.id.wheel_image);
            // The slot's image matches the prize's place in the reloaded list, not in the stale
            // reversed one.
            assertEquals(R.drawable.pic5, shadowOf(slot.getDrawable()).getCreatedFromResId());
        } finally {
            server.route("/lottery/prizes", r -> prizes);
        }
    }

    @Test
    public void aFailedWinnersRequestDuringASpinKeepsTheDrawnPrize() {
        user("13300000119", 1);
        // The winners request now gets an error reply.
        server.route("/lottery/getUserAwardInfo", r -> ReplacementServer.reply("999", "系统繁忙"));
        try {
            BigWheelActivity wheel = start(BigWheelActivity.class);
            waitFor("the chances", () -> texts(wheel.findViewById(R.id.tv_prize_count)).contains(" 1次"));
            server.random.setSeed(8); // the 5元话费卡
            click(wheel, R.id.arrowBtn);
            waitFor("the result", () -> !dialogTexts().isEmpty());
            // The win is still shown even though the winners request failed.
            assertTrue(dialogTexts().contains("获得5元话费卡"));
        } finally {
            new LotteryApi().register(server);
        }
    }

    @Test
    public void theWinnersTickerWaitsForWinnersAndEndsWithTheScreen() {
        loginAs("13300000120");
        // A reply with empty lists of winners.
        JSONObject none = new JSONObject().fluentPut("luckyBeans", new JSONArray()).fluentPut("eCard", new JSONArray());
        server.route("/lottery/getUserAwardInfo", r -> ReplacementServer.ok(none));
        try {
            // Tickers that other tests left running, excluded from the count below.
            Set<Thread> others = tickers();
            ActivityController<BigWheelActivity> screen = Robolectric.buildActivity(BigWheelActivity.class).setup();
            long turn = System.currentTimeMillis() + 4500; // past the ticker's first turn, had it started
            // Waits in real time, because the ticker is a thread and not a task on the looper.
            waitFor("the ticker's first turn", () -> System.currentTimeMillis() > turn);

            new LotteryApi().register(server);
            // Restores the real winners and pauses and resumes the screen so that it asks for them
            // again.
            screen.pause().resume();
            TextView winner = (TextView) screen.get().findViewById(R.id.eCardView);
            waitFor("the winners", () -> winner.getText().length() > 0);
            Set<Thread> mine = tickers();
            mine.removeAll(others);
            // Exactly one new ticker, so resuming started no second one.
            assertEquals(1, mine.size());
            screen.pause().stop().destroy();
            // After destroy the ticker thread ends instead of running on.
            waitFor("the ticker to end", () -> !mine.iterator().next().isAlive());
        } finally {
            new LotteryApi().register(server);
        }
    }
}

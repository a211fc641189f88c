/*
 * Robolectric tests drive the shop, traffic-zone and web-page screens against AppTest's
 * replacement server, checking both what the screens show and what the server records on each
 * account: orders, goods, beans, chances and shares. Each test logs in first, because web and the
 * query strings read the session that login leaves in ConfigUtils. The helpers wait for list rows,
 * pick the confirmation or spinner out of all shown dialogs, and call a page's JavaScript bridge
 * by reflection, so a test can step from screen to screen as a user would. Changes to server.url
 * or to the failing paths are shared with later tests, so they are undone in finally blocks.
 */
package com.jaldelio.lucky_draw;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.activity.ADWebViewActivity;
import com.jaldelio.lucky_draw.activity.AliPayActivity;
import com.jaldelio.lucky_draw.activity.FlowDonateActivity;
import com.jaldelio.lucky_draw.activity.FlowRedEnvelopeActivity;
import com.jaldelio.lucky_draw.activity.FlowZoneActivity;
import com.jaldelio.lucky_draw.activity.GameIntroductionActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.MobieMarketActivity;
import com.jaldelio.lucky_draw.activity.MobieResultActivity;
import com.jaldelio.lucky_draw.activity.MyEcouponDetailActivity;
import com.jaldelio.lucky_draw.activity.MyShoppingActivity;
import com.jaldelio.lucky_draw.activity.RedEnvelopesHomeActivity;
import com.jaldelio.lucky_draw.activity.RewardFlowActivity;
import com.jaldelio.lucky_draw.activity.ScoreConvertActivity;
import com.jaldelio.lucky_draw.activity.ShareActivity;
import com.jaldelio.lucky_draw.activity.ShoppingMallWebActivity;
import com.jaldelio.lucky_draw.activity.VasDetailActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.activity.WelfareActivity;
import com.jaldelio.lucky_draw.fragment.ValmeTecMarketFragment;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.http;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTest {

    /**
     * Returns the list only once its adapter holds exactly count rows, then has Robolectric lay
     * the rows out so texts, getChildAt and performItemClick see real child views. A list that
     * settles on more or fewer rows never meets the wait, so the count is part of what each caller
     * asserts.
     */
    private static ListView list(View root, int id, int count) {
        ListView list = (ListView) root.findViewById(id);
        // The adapter is checked for null first because it may not be set yet when the list is
        // looked up.
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    /** Clicks the dialog's button and idles while the request runs. */
    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling runs only what is already queued on the main thread. An answer that arrives later
        // from the request still needs a waitFor, which is why most callers follow with one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order confirmation on screen (its loading spinner may be shown after it). */
    private static Dialog confirm() {
        // Every shown dialog is scanned, not just the latest, because the loading spinner opened
        // by a buy click can be newer than the confirmation. The first dialog that is still
        // showing and has visible confirmation content wins. Null means none is up yet, and
        // callers poll for that.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View content = d.findViewById(R.id.goods_dialog_content);
            if (d.isShowing() && content != null && content.getVisibility() == View.VISIBLE) {
                return d;
            }
        }
        return null;
    }

    /** Whether a loading spinner of the screen is showing. */
    private static boolean spinning(Activity screen) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The spinner's context is unwrapped and compared by identity with the screen, so
            // spinners left showing by other activities in the same test do not count. Dialogs
            // that are not LoadingDialog are skipped before the cast is reached.
            if (d instanceof LoadingDialog && ((ContextWrapper) d.getContext()).getBaseContext() == screen && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an intent whose extras carry the page url, a fixed title, and the phone and session
     * read from ConfigUtils at call time. It must therefore be called after loginAs, or the
     * session will not match the query strings the tests compare against.
     */
    private static Intent web(Class<? extends Activity> type, String url) {
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", "t");
        b.putString("phone", ConfigUtils.getPhoneNumber(RuntimeEnvironment.getApplication()));
        b.putString("sessionId", ConfigUtils.getSessionId(RuntimeEnvironment.getApplication()));
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtras(b);
    }

    private static WebView webView(Activity a) {
        // The WebView is found by type in the decor view, so a test needs no view id for it.
        return find(a.getWindow().getDecorView(), WebView.class);
    }

    private static Object bridge(Activity a, String method, Object... args) throws Exception {
        // The object the screen registered under androidInterface is what page scripts call, so
        // invoking it here stands in for the page.
        Object js = shadowOf(webView(a)).getJavascriptInterface("androidInterface");
        // The first public method with a matching name is called. Overloads are not told apart, so
        // the given arguments must fit that method's parameters. An unknown name fails the test
        // with an AssertionError that carries the name.
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                return m.invoke(js, args);
            }
        }
        throw new AssertionError(method);
    }

    @Test
    public void marketListsGoodsOpensDetailsAndOrdersAService() {
        loginAs("13300000011");
        ReplacementServer.Account user = server.account("13300000011");
        // The unpaid test below shows the same kind of order refused when this flag is not set.
        user.paid = true;
        // Position 3 opens the home screen on the tab whose list holds three coupons.
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("position", 3));
        ListView coupons = list(home.getWindow().getDecorView(), R.id.vasfragment_listview, 3);
        assertTrue(texts(coupons).contains("10元话费充值卡"));
        // The first coupon opens its detail screen, which must show the same name as the row.
        shadowOf(coupons).performItemClick(0);
        assertTrue(texts(start(MobieMarketActivity.class, waitForStart(home, MobieMarketActivity.class))
                .findViewById(R.id.mobie_market_detail)).contains("10元话费充值卡"));

        // radio_button1 switches the market fragment to its second page; fragments.get(1) is that
        // page, and it lists two services.
        click(home, R.id.radio_button1);
        ValmeTecMarketFragment market = (ValmeTecMarketFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        ListView services = list(market.fragments.get(1).getView(), R.id.vasfragment_listview, 2);
        assertTrue(texts(services).contains("150M全国流量包"));
        shadowOf(services).performItemClick(1);
        VasDetailActivity detail = start(VasDetailActivity.class, waitForStart(home, VasDetailActivity.class));
        click(detail, R.id.xd_good_buy);
        clickIn(ShadowDialog.getLatestDialog(), R.id.goods_dialog_buy);
        // The order is answered asynchronously, so the test waits for the toast before it reads
        // the account.
        waitFor("the answer", () -> "订购成功，已赠送30豆子和2次抽奖机会".equals(toast()));
        // The server keeps the order under the service's id and credits the reward the toast
        // names: 30 beans and 2 chances.
        assertEquals("vas-flow-150", user.state.getJSONArray("vasOrders").getJSONObject(0).getString("vasId"));
        assertEquals(30, user.beans);
        assertEquals(2, user.chances);
    }

    @Test
    public void provincePackOutsideTheProvinceIsRefusedAndARepeatAsksFirst() {
        loginAs("15800000011");
        // The extra "second position" set to 1 opens the market straight on its service page, so
        // no tab click is needed.
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("position", 3).putExtra("second position", 1));
        ValmeTecMarketFragment market = (ValmeTecMarketFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        shadowOf(list(market.fragments.get(1).getView(), R.id.vasfragment_listview, 2)).performItemClick(0);
        Intent intent = waitForStart(home, VasDetailActivity.class);
        VasDetailActivity detail = start(VasDetailActivity.class, intent);
        click(detail, R.id.xd_good_buy);
        clickIn(ShadowDialog.getLatestDialog(), R.id.goods_dialog_buy);
        // The refusal leaves no vasOrders key on the account at all, which fastjson's getJSONArray
        // reports as null.
        waitFor("the refusal", () -> "您的号码不在本省，无法订购省内流量包".equals(toast()));
        assertTrue(server.account("15800000011").state.getJSONArray("vasOrders") == null);

        // A second account, paid this time, orders the same pack twice through the intent kept
        // from the first detail screen.
        loginAs("13300000012");
        server.account("13300000012").paid = true;
        // Each pass starts a fresh detail screen. The first order goes straight through; the
        // second shows a notice first, which must be confirmed with the same buy button.
        for (int order = 0; order < 2; order++) {
            detail = start(VasDetailActivity.class, intent);
            click(detail, R.id.xd_good_buy);
            clickIn(ShadowDialog.getLatestDialog(), R.id.goods_dialog_buy);
            if (order == 1) {
                // The latest dialog can be the spinner, so the notice is found with confirm().
                waitFor("the notice", () -> confirm() != null);
                assertTrue(texts(confirm().findViewById(R.id.goods_dialog_content)).contains("您已订购过省内流量包，再次订购将叠加生效，是否继续订购？"));
                clickIn(confirm(), R.id.goods_dialog_buy);
            }
            // The lambda needs an effectively final copy of the count: pass 0 waits for one stored
            // order, and pass 1 waits for two.
            int orders = order + 1;
            waitFor("the order", () -> server.account("13300000012").state.getJSONArray("vasOrders") != null
                    && server.account("13300000012").state.getJSONArray("vasOrders").size() == orders);
        }
    }

    @Test
    public void anOrderWhoseConnectionDropsClosesItsSpinner() throws Exception {
        loginAs("13300000018");
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("position", 3).putExtra("second position", 1));
        ValmeTecMarketFragment market = (ValmeTecMarketFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        shadowOf(list(market.fragments.get(1).getView(), R.id.vasfragment_listview, 2)).performItemClick(1);
        VasDetailActivity detail = start(VasDetailActivity.class, waitForStart(home, VasDetailActivity.class));
        click(detail, R.id.xd_good_buy);
        // Port 0 lets the OS pick a free port. Nothing ever accepts on this socket, so the app's
        // request gets no answer while the spinner is up, and closing the socket drops the
        // connection. The detail screen was loaded earlier, against the replacement server.
        ServerSocket network = new ServerSocket(0);
        // The order request is expected to go to this address. The property is restored in finally
        // so that later tests reach the replacement server even when an assertion fails.
        System.setProperty("server.url", "http://127.0.0.1:" + network.getLocalPort());
        try {
            clickIn(ShadowDialog.getLatestDialog(), R.id.goods_dialog_buy);
            // The spinner must be up while the request hangs; otherwise the later wait for it to
            // close would pass without testing anything.
            assertTrue(spinning(detail));
            network.close(); // the connection drops before an answer
            waitFor("the spinner to close", () -> !spinning(detail));
        } finally {
            System.setProperty("server.url", server.url());
        }
        // A dropped connection is reported with the same string as a timeout.
        assertEquals(detail.getString(R.string.ctgame_connection_timeout), toast());
    }

    @Test
    public void aFailingServerUnlocksTheCouponAgain() {
        loginAs("13300000019");
        server.account("13300000019").paid = true;
        // The coupon is put on the account with a direct post instead of through the screens. The
        // goods list below must then hold exactly one row.
        http.post("/shoppingMall/checkPhoneNumber", "{\"sessionId\":\"" + ConfigUtils.getSessionId(RuntimeEnvironment.getApplication())
                + "\",\"targetPhone\":\"13300000019\",\"data\":{\"id\":\"ec-10\"}}");
        MyShoppingActivity shopping = start(MyShoppingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyShoppingActivity.class)
                .putExtra("position", 1));
        shadowOf(list(shopping.getWindow().getDecorView(), R.id.awardlistitems, 1)).performItemClick(0);
        Activity coupon = start(MyEcouponDetailActivity.class, waitForStart(shopping, MyEcouponDetailActivity.class));
        // While changeStatus is marked failing, both the status switch and the delete must end in
        // the same error toast. Removing the mark in finally keeps the path working for later
        // tests.
        server.failing.add("/shoppingMall/changeStatus");
        try {
            click(coupon, R.id.awarddetail_switchstatus);
            waitFor("the error", () -> "网络连接错误".equals(toast()));
            // Clearing the toasts makes the second wait need a new error toast, so it cannot match
            // the first one.
            ShadowToast.reset();
            click(coupon, R.id.awarddetail_delete);
            // Delete asks for confirmation in a dialog first; the sure button sends the request.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
            waitFor("the error", () -> "网络连接错误".equals(toast()));
        } finally {
            server.failing.remove("/shoppingMall/changeStatus");
        }
        // After the failures, the switch must be usable again and no spinner may be left on the
        // screen.
        assertTrue(coupon.findViewById(R.id.awarddetail_switchstatus).isClickable());
        assertFalse(spinning(coupon));
    }

    @Test
    public void buyingAnECouponSpendsStockAndShowsItsCardInMyGoods() {
        loginAs("13300000013");
        server.account("13300000013").paid = true;
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("position", 3));
        // Coupons are picked by position: row 1 is bought here, and row 2 is tried later and
        // refused.
        ListView coupons = list(home.getWindow().getDecorView(), R.id.vasfragment_listview, 3);
        shadowOf(coupons).performItemClick(1);
        MobieMarketActivity market = start(MobieMarketActivity.class, waitForStart(home, MobieMarketActivity.class));
        click(market, R.id.mobie_market_buy);
        clickIn(ShadowDialog.getLatestDialog(), R.id.goods_dialog_buy);
        Activity result = start(MobieResultActivity.class, waitForStart(market, MobieResultActivity.class));
        assertTrue(texts(result.getWindow().getDecorView()).contains("购买成功"));
        JSONArray mine = server.account("13300000013").state.getJSONArray("myGoods");
        assertEquals("30元话费充值卡", mine.getJSONObject(0).getString("name"));
        // Buying also credits beans, 60 after this purchase.
        assertEquals(60, server.account("13300000013").beans);
        click(result, R.id.result_checkpsw);
        MyShoppingActivity shopping = start(MyShoppingActivity.class, waitForStart(result, MyShoppingActivity.class));
        shadowOf(list(shopping.getWindow().getDecorView(), R.id.awardlistitems, 1)).performItemClick(0);
        Activity coupon = start(MyEcouponDetailActivity.class, waitForStart(shopping, MyEcouponDetailActivity.class));
        // The detail screen must show the password from the server's record of the coupon.
        assertTrue(texts(coupon.getWindow().getDecorView()).contains("密码: " + mine.getJSONObject(0).getString("prizePassCode")));
        click(coupon, R.id.awarddetail_switchstatus);
        // mine was read only once, so this wait relies on the server changing that same object
        // when it marks the coupon used, with status 5.
        waitFor("the used mark", () -> "5".equals(mine.getJSONObject(0).getString("status")));
        HomeActivity again = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("position", 3));
        // A new home screen reads the coupons again, and the bought one now shows its reduced
        // stock.
        assertTrue(texts(list(again.getWindow().getDecorView(), R.id.vasfragment_listview, 3)).contains("库存11件"));

        // The first home screen's list is still populated, so its last row can be clicked without
        // reopening the screen.
        shadowOf(coupons).performItemClick(2);
        market = start(MobieMarketActivity.class, waitForStart(home, MobieMarketActivity.class));
        click(market, R.id.mobie_market_buy);
        clickIn(ShadowDialog.getLatestDialog(), R.id.goods_dialog_buy);
        result = start(MobieResultActivity.class, waitForStart(market, MobieResultActivity.class));
        assertTrue(texts(result.getWindow().getDecorView()).contains("商品已售罄"));
        // The refused attempt adds nothing to the account's goods.
        assertEquals(1, mine.size());
    }

    @Test
    public void anUnpaidOrderIsRefusedAndChangesNothing() {
        loginAs("13300000017");
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("position", 3));
        ListView coupons = list(home.getWindow().getDecorView(), R.id.vasfragment_listview, 3);
        // The row texts, stock counts included, are kept so the test can prove after the refused
        // order that nothing was spent.
        List<String> stock = texts(coupons);
        shadowOf(coupons).performItemClick(0);
        MobieMarketActivity market = start(MobieMarketActivity.class, waitForStart(home, MobieMarketActivity.class));
        click(market, R.id.mobie_market_buy);
        clickIn(ShadowDialog.getLatestDialog(), R.id.goods_dialog_buy);
        Activity result = start(MobieResultActivity.class, waitForStart(market, MobieResultActivity.class));
        assertTrue(texts(result.getWindow().getDecorView()).containsAll(Arrays.asList("购买失败", "支付未完成")));
        // Neither a goods key nor any beans are written on the account.
        assertEquals(null, server.account("13300000017").state.getJSONArray("myGoods"));
        assertEquals(0, server.account("13300000017").beans);
        HomeActivity again = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("position", 3));
        // A fresh home screen shows exactly the same rows, so the stock did not change.
        assertEquals(stock, texts(list(again.getWindow().getDecorView(), R.id.vasfragment_listview, 3)));
    }

    @Test
    public void trafficZoneTilesOpenTheirPagesAndRedEnvelopesDonate() throws Exception {
        loginAs("13300000014");
        server.account("13300000014").paid = true;
        // The two https tiles load their pages with this phone and session query appended. The red
        // envelope page loads a plain http url without one.
        String query = "?phone=13300000014&sessionId=" + ConfigUtils.getSessionId(RuntimeEnvironment.getApplication());
        FlowZoneActivity zone = start(FlowZoneActivity.class);
        click(zone, R.id.welfare);
        assertEquals("https://game.luckydraw.example/welfare_android" + query,
                shadowOf(webView(start(WelfareActivity.class, waitForStart(zone, WelfareActivity.class)))).getLastLoadedUrl());
        click(zone, R.id.flow_order);
        assertEquals("https://game.luckydraw.example/orderFlow_android" + query, shadowOf(webView(
                start(GameIntroductionActivity.class, waitForStart(zone, GameIntroductionActivity.class)))).getLastLoadedUrl());
        click(zone, R.id.red_envelope);
        RedEnvelopesHomeActivity envelopes = start(RedEnvelopesHomeActivity.class, waitForStart(zone, RedEnvelopesHomeActivity.class));
        assertEquals("http://game.luckydraw.example/redEnvelopes_android", shadowOf(webView(envelopes)).getLastLoadedUrl());

        // The page's bridge call, given an image url, opens the red envelope screen.
        bridge(envelopes, "jumpToRedEnvelope", "http://game.luckydraw.example/head.png");
        FlowRedEnvelopeActivity red = start(FlowRedEnvelopeActivity.class, waitForStart(envelopes, FlowRedEnvelopeActivity.class));
        ListView goods = list(red.getWindow().getDecorView(), R.id.lv_red_envelope, 2);
        assertTrue(texts(goods).contains("100M流量红包"));
        // getChildAt works because list() has laid the rows out; row 0 holds the donate button of
        // the first envelope.
        goods.getChildAt(0).findViewById(R.id.bt_red_envelope_donate).performClick();
        FlowDonateActivity donate = start(FlowDonateActivity.class, waitForStart(red, FlowDonateActivity.class));
        // The gift goes to another number, which the server stores as targetPhone on the giver's
        // goods, with sale type flux.
        type(donate, R.id.flow_donate_phone, "18900000099");
        click(donate, R.id.flow_donate_button);
        Activity result = start(MobieResultActivity.class, waitForStart(donate, MobieResultActivity.class));
        assertTrue(texts(result.getWindow().getDecorView()).contains("购买成功"));
        JSONObject gift = server.account("13300000014").state.getJSONArray("myGoods").getJSONObject(0);
        assertEquals("18900000099", gift.getString("targetPhone"));
        assertEquals("flux", gift.getString("saleType"));
    }

    @Test
    public void webScreensOpenTheirUrlsSendExpiredSessionsToLoginAndBridgeToScreens() throws Exception {
        loginAs("13300000015");
        String query = "?phone=13300000015&sessionId=" + ConfigUtils.getSessionId(RuntimeEnvironment.getApplication());
        // Each of the six web screens must load the url it is given unchanged, query included.
        // Each must then move to WelcomeActivity when its page navigates to the login url. The
        // boolean returned by shouldOverrideUrlLoading is not checked.
        for (Class<? extends Activity> type : new Class[]{ADWebViewActivity.class, AliPayActivity.class,
                GameIntroductionActivity.class, WelfareActivity.class, ScoreConvertActivity.class, ShoppingMallWebActivity.class}) {
            Activity page = start(type, web(type, "http://portal.example/page" + query));
            WebView view = webView(page);
            assertEquals(type.getSimpleName(), "http://portal.example/page" + query, shadowOf(view).getLastLoadedUrl());
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://portal.example/login");
            waitForStart(page, WelcomeActivity.class);
        }

        ShoppingMallWebActivity mall = start(ShoppingMallWebActivity.class,
                web(ShoppingMallWebActivity.class, "http://portal.example/vas/index_android" + query));
        // The expected mall urls switch to https, change only the page name and keep the session
        // query, for example index_android becoming pay_by_android.
        bridge(mall, "jumpToPayMethod");
        assertEquals("https://portal.example/vas/pay_by_android" + query,
                waitForStart(mall, ShoppingMallWebActivity.class).getStringExtra("url"));
        // The argument credit leads to the bill payment page rather than the payment method page.
        bridge(mall, "jumpToPay", "credit");
        assertEquals("https://portal.example/vas/bill_pay_android" + query,
                waitForStart(mall, ShoppingMallWebActivity.class).getStringExtra("url"));
        // jumpToAlipay opens the payment screen, and that screen's own bridge then leads to the
        // goods list.
        bridge(mall, "jumpToAlipay", "http://alipay.example/pay");
        AliPayActivity pay = start(AliPayActivity.class, waitForStart(mall, AliPayActivity.class));
        bridge(pay, "jumpToMyPrize");
        waitForStart(pay, MyShoppingActivity.class);
        GameIntroductionActivity intro = start(GameIntroductionActivity.class,
                web(GameIntroductionActivity.class, "http://portal.example/android-personal-center" + query));
        bridge(intro, "jumpToRedeem");
        // With 0 as the default, a missing position extra would fail this check instead of passing
        // by chance.
        assertEquals(1, waitForStart(intro, HomeActivity.class).getIntExtra("position", 0));
    }

    @Test
    public void linksCarryTheSessionOverHttpsAndOnToDetailPages() throws Exception {
        loginAs("13300000018");
        String query = "?phone=13300000018&sessionId=" + ConfigUtils.getSessionId(RuntimeEnvironment.getApplication());
        // The ad screen is given a bare http url and must load it over https, with the same path
        // and the phone and session query from the extras added.
        Activity ad = start(ADWebViewActivity.class, web(ADWebViewActivity.class, "http://game.example/world-cup/index.html"));
        assertEquals("https://game.example/world-cup/index.html" + query, shadowOf(webView(ad)).getLastLoadedUrl());

        RewardFlowActivity flow = start(RewardFlowActivity.class,
                web(RewardFlowActivity.class, "https://game.example/flowLottery/android-home" + query));
        // The rule button opens the explanation page on another host, with the running SDK level
        // as a parameter, so the expected url follows the level Robolectric reports.
        click(flow, R.id.title_bar_button_rule);
        assertEquals("http://lottery-portal.example/flowLottery/android-explain?SDK=" + Build.VERSION.SDK_INT,
                waitForStart(flow, GameIntroductionActivity.class).getStringExtra("url"));

        ShareActivity share = start(ShareActivity.class, web(ShareActivity.class, "https://portal.example/shareReward_android" + query));
        // jumpToDetail opens a second share screen, and jumpToShareRecordDetail from there opens
        // the detail page with the session query still attached.
        bridge(share, "jumpToDetail", "t1");
        ShareActivity detail = start(ShareActivity.class, waitForStart(share, ShareActivity.class));
        bridge(detail, "jumpToShareRecordDetail");
        assertEquals("https://portal.example/shareReward/shareDetail_android" + query,
                waitForStart(detail, ShareActivity.class).getStringExtra("url"));
    }

    @Test
    public void aShareThroughTheSdkIsCountedByTheServer() throws Exception {
        loginAs("13300000016");
        ShareActivity share = start(ShareActivity.class, web(ShareActivity.class, "http://portal.example/shareReward_android"));
        // The share arrives through the bridge as a JSON string plus the platform name; the JSON's
        // description is expected to become the share's text.
        bridge(share, "share", "{\"url\":\"http://portal.example/s/1\",\"description\":\"快来抽奖\",\"img\":\"http://portal.example/s.png\","
                + "\"shareDetailId\":\"sd-1\"}", "ShortMessage");
        waitFor("the confirmation", () -> "分享成功".equals(toast()));
        // ShareSDK here is the stub, which records the platform and parameters and answers with
        // onComplete at once, before the server is told.
        assertEquals("ShortMessage", ShareSDK.lastPlatform);
        assertEquals("快来抽奖", ShareSDK.lastShare.get("text"));
        // The server counts exactly one share for the account after the completion.
        assertEquals(1, server.account("13300000016").state.getIntValue("shares"));
    }
}

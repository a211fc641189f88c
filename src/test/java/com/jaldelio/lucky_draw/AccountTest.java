/*
 * Drives the account screens end to end against the replacement server: registering with a mailed
 * code, recovering and changing a password, the user-info panel, and the web pages opened from
 * login, from maintenance and from the test page's bridge. Each test starts real activities
 * through AppTest's helpers, types and clicks as a user would, then waits for the server's answer
 * to show up as a toast, a dialog or the next started screen. Server state is seeded through
 * server.account or loginAs and checked afterwards by logging in again, so a test proves both what
 * the screen shows and what the server now holds.
 */
package com.jaldelio.lucky_draw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.jaldelio.lucky_draw.activity.FindPasswordActivity;
import com.jaldelio.lucky_draw.activity.GetChanceActivity;
import com.jaldelio.lucky_draw.activity.GuessAttentionActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.MaintainActivity;
import com.jaldelio.lucky_draw.activity.RegisterActivity;
import com.jaldelio.lucky_draw.activity.ResetPasswordActivity;
import com.jaldelio.lucky_draw.activity.TestActivity;
import com.jaldelio.lucky_draw.activity.UserInfoActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.util.ConfigUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.AccountApi;
import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /** Clicks a view of the login screen and opens the screen it starts. */
    private static <T extends Activity> T fromLogin(int id, Class<T> type) {
        WelcomeActivity login = start(WelcomeActivity.class);
        click(login, id);
        Intent intent = next(login);
        // The started screen must be exactly the expected class, and it is started from that same
        // intent, so any extras the login screen added reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static void emailAccount(String email, String password) {
        // Seeds an e-mail account whose password is set as the SHA-1 hex that
        // ReplacementServer.sha1Hex gives.
        server.account(email).passwordHash = ReplacementServer.sha1Hex(password);
    }

    private static void waitForDialog(String text) {
        waitFor(text, () -> {
            // Only the most recently created dialog counts; it must be showing and hold the text
            // somewhere in its visible view tree.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        });
    }

    private static void loginWorks(String email, String password) {
        // Passes only once the login screen goes on to open the home screen.
        waitForStart(LoginTest.emailLogin(email, password), HomeActivity.class);
    }

    private static void loginRefused(String email, String password) {
        LoginTest.emailLogin(email, password);
        // The refusal is a toast that appears after the request returns, so it is polled for
        // rather than read once.
        waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
    }

    @Test
    public void registerWithTheMailedCodeThenLogIn() {
        RegisterActivity register = fromLogin(R.id.register_button, RegisterActivity.class);
        type(register, R.id.register_username, "new.user@example.com");
        click(register, R.id.register_get_captcha);
        // The code only reaches the server after the app's request runs on a background thread, so
        // the test waits before typing it in.
        waitFor("the mailed code", () -> server.lastCode("new.user@example.com") != null);
        type(register, R.id.register_captcha, server.lastCode("new.user@example.com"));
        type(register, R.id.register_userpsw, "newpass1");
        type(register, R.id.register_confirmuserpsw, "newpass1");
        click(register, R.id.register_sure);
        waitForDialog("账号注册成功，快去登录吧！");
        loginWorks("new.user@example.com", "newpass1");
    }

    @Test
    public void registerRefusesDifferentPasswordsAndAWrongCode() {
        RegisterActivity register = fromLogin(R.id.register_button, RegisterActivity.class);
        type(register, R.id.register_username, "other.user@example.com");
        type(register, R.id.register_captcha, "1");
        type(register, R.id.register_userpsw, "newpass1");
        type(register, R.id.register_confirmuserpsw, "newpass2");
        click(register, R.id.register_sure);
        // Read at once, without waiting: the mismatch has to be caught on the device, before any
        // request is made.
        assertEquals("两次输入的密码不一致", toast());

        // With the passwords matching, the made-up code "1" now reaches the server, which refuses
        // it, and no account is created.
        type(register, R.id.register_confirmuserpsw, "newpass1");
        click(register, R.id.register_sure);
        waitFor("the server's refusal", () -> "验证码错误".equals(toast()));
        assertTrue(!server.accounts.containsKey("other.user@example.com"));
    }

    @Test
    public void findPasswordSetsANewPassword() {
        // The account exists with the old password first, so the test can show afterwards that the
        // old one stops working.
        emailAccount("forgot@example.com", "oldpass1");
        FindPasswordActivity find = fromLogin(R.id.login_findpsw, FindPasswordActivity.class);
        type(find, R.id.findpass_username, "forgot@example.com");
        click(find, R.id.findpass_getauthcode);
        waitFor("the mailed code", () -> server.lastCode("forgot@example.com") != null);
        type(find, R.id.findpass_authcode, server.lastCode("forgot@example.com"));
        type(find, R.id.findpass_userpsw, "newpass1");
        type(find, R.id.findpass_confirmuserpsw, "newpass1");
        click(find, R.id.findpass_sure);
        waitForDialog("密码修改成功，快去登录吧！");
        loginWorks("forgot@example.com", "newpass1");
        loginRefused("forgot@example.com", "oldpass1");
    }

    /** Opens the change-password screen from the More tab. */
    private static ResetPasswordActivity changePassword(HomeActivity home, String old, String now) {
        click(home, R.id.v3_more_reset_pwd);
        // waitForStart pops the intent home started, and the reset screen is started from it as
        // home launched it.
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, waitForStart(home, ResetPasswordActivity.class));
        type(reset, R.id.reset_oldpsw, old);
        type(reset, R.id.reset_newpsw, now);
        type(reset, R.id.reset_newconfirmpsw, now);
        click(reset, R.id.reset_sure);
        return reset;
    }

    @Test
    public void changePasswordFromTheMoreTabLogsOut() {
        emailAccount("change@example.com", "oldpass1");
        loginAs("change@example.com");
        // Position 4 opens home on the More tab, where the change-password entry is.
        HomeActivity home = start(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", 4));
        ResetPasswordActivity reset = changePassword(home, "oldpass1", "newpass1");
        // A successful change returns to the login screen, closes home and clears the stored
        // session to an empty string.
        waitForStart(reset, WelcomeActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("", ConfigUtils.getSessionId(reset));
        loginRefused("change@example.com", "oldpass1");
        loginWorks("change@example.com", "newpass1");
    }

    @Test
    public void changePasswordWithAWrongOldPasswordShowsTheServersMessage() {
        emailAccount("change2@example.com", "oldpass1");
        loginAs("change2@example.com");
        HomeActivity home = start(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", 4));
        ResetPasswordActivity reset = changePassword(home, "wrongpass", "newpass1");
        waitFor("the refusal", () -> "原密码错误".equals(toast()));
        // A refused change leaves the screen open for another try, and the old password still logs
        // in.
        assertTrue(!reset.isFinishing());
        loginWorks("change2@example.com", "oldpass1");
    }

    @Test
    public void userInfoShowsTheServersFiguresAndItsButtonsOpenTheirScreens() {
        ReplacementServer.Account a = server.account("13300000061");
        // Chances start at 5, then one gain of 3 and one spend of 1; the panel is expected to show
        // 1.0 used and 3.0 gained, and the detail screen 7.0, which is 5 + 3 − 1.
        a.chances = 5;
        a.addChances(3);
        a.addChances(-1);
        a.beans = 120;
        // Among the expected figures, 20.00MB is the total 30 less the 10 used, and 512.00KB is
        // the idle 0.5 times 1024.
        a.trafficTotal = 30;
        a.trafficUsed = 10;
        a.credit = 12.5f;
        a.plan = "畅聊套餐";
        a.trafficNation = 2;
        a.trafficProvincial = 3;
        a.trafficIdle = 0.5f;
        loginAs("13300000061");
        HomeActivity home = start(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", 2));
        // The panel is built after home loads, so its view is awaited before its counts are read.
        waitFor("the user info panel", () -> home.findViewById(R.id.more_user_info) != null);
        waitFor("this month's chances", () -> texts(home.findViewById(R.id.info_usedopp)).contains("1.0次")
                && texts(home.findViewById(R.id.info_gotopp)).contains("3.0次"));
        click(home, R.id.more_user_info);
        UserInfoActivity info = start(UserInfoActivity.class, waitForStart(home, UserInfoActivity.class));
        waitFor("the figures", () -> texts(info.findViewById(R.id.userinfo_beans)).contains("120"));
        List<String> shown = texts(info.getWindow().getDecorView());
        // The full list goes into the failure message so a missing figure can be spotted.
        assertTrue(shown.toString(), shown.containsAll(List.of("13300000061", "畅聊套餐", "12.5元", "7.0", "20.00MB",
                "2.00MB", "3.00MB", "512.00KB")));

        // Two buttons reopen home at a tab position, 3 and then 1, and the third opens the chance
        // screen; next pops each intent, so the checks don't see each other's screens.
        click(info, R.id.userinfo_valmetec);
        assertEquals(3, next(info).getIntExtra("position", -1));
        click(info, R.id.userinfo_redeem);
        assertEquals(1, next(info).getIntExtra("position", -1));
        click(info, R.id.userinfo_country_getmorechance);
        assertEquals(GetChanceActivity.class.getName(), next(info).getComponent().getClassName());
    }

    @Test
    public void helpAndAgreementPagesOpenTheirUrls() {
        // Both links on the login screen open the same web screen, each with its own address.
        WebView agreement = (WebView) fromLogin(R.id.agreement_textview, GuessAttentionActivity.class)
                .findViewById(R.id.agreewebview);
        assertEquals("http://game.example/agreement_android", shadowOf(agreement).getLastLoadedUrl());
        WebView help = (WebView) fromLogin(R.id.login_help, GuessAttentionActivity.class).findViewById(R.id.agreewebview);
        assertEquals("http://game.example/login_help", shadowOf(help).getLastLoadedUrl());
    }

    @Test
    public void maintenanceOpensTheServersPage() {
        // The maintenance address is a static of the stub API shared by every test, so finally
        // resets it even when the test fails.
        AccountApi.maintenanceUrl = "http://game.example/maintain.html";
        try {
            WelcomeActivity login = start(WelcomeActivity.class);
            type(login, R.id.edit_phone, "13300000002");
            // Asking for a login code is the request that meets the maintenance reply.
            click(login, R.id.get_captcha);
            MaintainActivity page = start(MaintainActivity.class, waitForStart(login, MaintainActivity.class));
            WebView web = (WebView) page.findViewById(R.id.maintaincontent);
            assertEquals("http://game.example/maintain.html", shadowOf(web).getLastLoadedUrl());
        } finally {
            AccountApi.maintenanceUrl = null;
        }
    }

    @Test
    public void testPageBridgeLogsInAndOpensHome() {
        TestActivity test = start(TestActivity.class);
        WebView web = (WebView) test.findViewById(R.id.webview);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        // The session comes straight from the server, and the bridge object is called as the
        // page's script would call it.
        String session = server.newSession("13300000001");
        ((TestActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("CTGameTest")).login("13300000001", session);
        assertEquals(HomeActivity.class.getName(), next(test).getComponent().getClassName());
        assertEquals("13300000001", ConfigUtils.getPhoneNumber(test));
        // The stored session must map back to the same user on the server.
        assertEquals("13300000001", server.userOf(ConfigUtils.getSessionId(test)).name);
    }
}

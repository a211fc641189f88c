/*
 * Robolectric tests of login: by phone and SMS code, by email and password, the first-run guide,
 * and refusals from the server or the network. phoneLogin and emailLogin fill in WelcomeActivity
 * and tap login. The tests then check what ConfigUtils stored (session, phone, telecom flag) and
 * which user the server ties to that session. Tests that replace a server route or the server.url
 * property put them back in finally, so later tests see the normal server.
 */
package com.jaldelio.lucky_draw;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.activity.GuideActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.RegisterActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.util.ConfigUtils;

import org.junit.Test;

import stubserver.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /** Logs in by phone and SMS code and returns the login screen. */
    static WelcomeActivity phoneLogin(String phone) {
        WelcomeActivity login = start(WelcomeActivity.class);
        type(login, R.id.edit_phone, phone);
        click(login, R.id.get_captcha);
        // The code is read from the server's record of what it sent, so the test never has to
        // guess it.
        waitFor("the SMS code", () -> server.lastCode(phone) != null);
        type(login, R.id.edit_captcha, server.lastCode(phone));
        ((android.widget.CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        click(login, R.id.login_button);
        // Returns as soon as a session is stored; callers wait themselves for the screen that
        // follows.
        waitFor("the session", () -> !ConfigUtils.getSessionId(app()).isEmpty());
        return login;
    }

    static WelcomeActivity emailLogin(String email, String password) {
        WelcomeActivity login = start(WelcomeActivity.class);
        // Switches the screen to the email and password form.
        click(login, R.id.other_login);
        type(login, R.id.edit_username, email);
        type(login, R.id.edit_userpsw, password);
        click(login, R.id.login_button);
        // Does not wait, so callers can wait for either the home screen or a refusal.
        return login;
    }

    @Test
    public void launcherOpensTheLoginScreen() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher intent from the manifest must point to the login screen.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = start(WelcomeActivity.class, launch);
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.lbl_telecom_login)));
    }

    @Test
    public void phoneLoginStoresTheSessionAndShowsTheGuideFirst() {
        WelcomeActivity login = phoneLogin("13300000001");
        // The first phone login leads to the guide, not the home screen.
        waitForStart(login, GuideActivity.class);
        assertEquals("13300000001", ConfigUtils.getPhoneNumber(app()));
        // A phone login marks the account as telecom; an email login does not (see below).
        assertTrue(ConfigUtils.getIstelecom(app()));
        assertFalse(ConfigUtils.getLoginToken(app()).isEmpty());
        assertEquals("13300000001", server.userOf(ConfigUtils.getSessionId(app())).name);
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        WelcomeActivity login = start(WelcomeActivity.class);
        type(login, R.id.edit_phone, "13300000002");
        // No code was requested for this number, so any code is wrong.
        type(login, R.id.edit_captcha, "000000");
        ((android.widget.CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        click(login, R.id.login_button);
        waitFor("the refusal", () -> "验证码错误，请重新获取".equals(toast()));
        // A refused login leaves the session empty.
        assertTrue(ConfigUtils.getSessionId(app()).isEmpty());
    }

    @Test
    public void emptyPhoneIsRefused() {
        WelcomeActivity login = start(WelcomeActivity.class);
        click(login, R.id.get_captcha);
        // The toast is read right after the tap without a wait, so the empty number is refused on
        // the device before any request is sent.
        assertEquals(login.getString(R.string.phone_null_no), toast());
    }

    @Test
    public void emailLoginSignsThePasswordAndOpensHome() {
        WelcomeActivity login = emailLogin("user@example.com", "secret123");
        waitForStart(login, HomeActivity.class);
        assertEquals("user@example.com", ConfigUtils.getPhoneNumber(app()));
        assertFalse(ConfigUtils.getIstelecom(app()));
        assertEquals("user@example.com", server.userOf(ConfigUtils.getSessionId(app())).name);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        emailLogin("user@example.com", "wrong");
        waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
        assertTrue(ConfigUtils.getSessionId(app()).isEmpty());
    }

    @Test
    public void guideLastPageOpensHomeAndIsNotShownAgain() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Jumps to the last page, where the button that opens the home screen is.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(guide, R.id.f);
        assertEquals(HomeActivity.class.getName(), next(guide).getComponent().getClassName());

        // After the guide has been seen once, a new phone login goes straight to the home screen.
        WelcomeActivity login = phoneLogin("13300000002");
        waitForStart(login, HomeActivity.class);
    }

    @Test
    public void aRefusedNumberLetsTheUserAskForACodeAgain() {
        WelcomeActivity login = start(WelcomeActivity.class);
        // A seven-digit number, which the server refuses.
        type(login, R.id.edit_phone, "1330000");
        click(login, R.id.get_captcha);
        waitFor("the refusal", () -> login.getString(R.string.load_error).equals(toast()));
        Button getCode = (Button) login.findViewById(R.id.get_captcha);
        // After the refusal the button is clickable again and shows its first label, not a
        // countdown.
        assertTrue(getCode.isClickable());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void aLoginRefusalWithoutMsgShowsItsReturnCode() {
        // Replaces the login route with a refusal that has a return code but no message.
        server.route("/login", r -> new JSONObject().fluentPut("status", "002").fluentPut("returnCode", "111"));
        try {
            WelcomeActivity login = start(WelcomeActivity.class);
            type(login, R.id.edit_phone, "13300000271");
            type(login, R.id.edit_captcha, "123456");
            ((android.widget.CheckBox) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
            click(login, R.id.login_button);
            // Without a message, the device shows its own text chosen from the return code.
            waitFor("the refusal", () -> login.getString(R.string.phone_login_out_of_limit).equals(toast()));
        } finally {
            // Registers the normal account routes again, undoing the replacement for later tests.
            new AccountApi().register(server);
        }
    }

    @Test
    public void aFailedMailCodeRequestLetsTheUserAskAgain() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_username, "retry@example.com");
        // Changed after the address is typed and before the tap, so only the code request fails.
        System.setProperty("server.url", "http://127.0.0.1:1"); // the network is down
        try {
            click(register, R.id.register_get_captcha);
            waitFor("the failure", () -> "网络错误，请稍后再试".equals(toast()));
        } finally {
            System.setProperty("server.url", server.url());
        }
        // After the failed request the code button can be tapped again.
        assertTrue(register.findViewById(R.id.register_get_captcha).isClickable());
    }
}

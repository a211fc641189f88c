/*
 * Exercises the challenge features through the app's screens: world arenas, friend challenges
 * picked from contacts, today's and yesterday's battles, and the finger-guessing page. Bean
 * balances are checked on the stub server's accounts. Static helpers act for other players
 * straight over HTTP. call opens a new server session for the named player and posts the body,
 * play answers a whole round, and player sets a starting balance and returns the phone for
 * loginAs. rows and pickContact wait for lists the server fills and force their rows to exist so
 * tests can click them.
 */
package com.jaldelio.lucky_draw;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.activity.ChallengeNewFriendsActivity;
import com.jaldelio.lucky_draw.activity.FingerGuessingActivity;
import com.jaldelio.lucky_draw.activity.GuessShopActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.LuckybeanZoneActivity;
import com.jaldelio.lucky_draw.activity.PicGuessDownloadActivity;
import com.jaldelio.lucky_draw.activity.PicGuessInfoActivity;
import com.jaldelio.lucky_draw.activity.PicGuessResultActivity;
import com.jaldelio.lucky_draw.activity.RaiseChallegeActivity;
import com.jaldelio.lucky_draw.activity.TodayPkBattleActivity;
import com.jaldelio.lucky_draw.activity.YesterdayrecordActivity;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.http;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameApi;

import static com.jaldelio.lucky_draw.GameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PkTest extends AppTest {

    /** A request as that player's app sends it: for what a test sets up rather than drives. */
    static JSONObject call(String name, String path, JSONObject body) {
        // Every call opens a new server session, so any number of players can act between steps
        // without logging the app in.
        body.put("sessionId", server.newSession(name));
        body.put("phone", name);
        // The reply is parsed whole; callers pick "data" out of it themselves.
        return JSON.parseObject(http.post(path, body.toJSONString()));
    }

    static JSONObject call(String name, String path, String key, Object value) {
        JSONObject body = new JSONObject();
        body.put(key, value);
        return call(name, path, body);
    }

    /** Plays a round with every answer right (10 points each) or wrong (no points). */
    static void play(String name, boolean right) {
        JSONObject round = call(name, "/game/questions", new JSONObject()).getJSONObject("data");
        JSONArray logs = new JSONArray();
        for (Object o : round.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            String answer = q.getString("correctAnswer");
            JSONObject log = new JSONObject();
            log.put("questionId", q.getString("questionId"));
            // Each answer is logged as step 0 with a single choice.
            log.put("step", 0);
            // A wrong answer is "B" when the right one is "A" and "A" otherwise, so it never
            // matches.
            log.put("answers", new String[]{right ? answer : answer.equals("A") ? "B" : "A"});
            logs.add(log);
        }
        JSONObject body = new JSONObject();
        body.put("userGameId", round.getString("userGameId"));
        body.put("answerLogs", logs);
        call(name, "/game/marking", body);
    }

    static String player(String name, int beans) {
        // Overwrites the balance rather than adding to it; returning the name lets
        // loginAs(player(...)) be one line.
        server.account(name).beans = beans;
        return name;
    }

    /** The list's rows, once the screen has filled it from the server. */
    static ListView rows(android.app.Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        waitFor("the list", () -> list.getAdapter() != null);
        // The ListView has no child views until the shadow populates them, so getChildAt would
        // return null without this.
        shadowOf(list).populateItems();
        return list;
    }

    static void pickContact(String[][] contacts, int position) {
        RoboCursor cursor = new RoboCursor();
        // Only name and number columns are faked; the numbers in tests keep their spaces and
        // dashes.
        cursor.setColumnNames(java.util.Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        cursor.setResults(contacts);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
        // Each call starts a fresh picker, so one test can challenge several contacts in turn.
        ChallengeNewFriendsActivity picker = start(ChallengeNewFriendsActivity.class);
        ListView list = rows(picker, R.id.challenge_contacts_list);
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_challenge).performClick();
        // The picker finishing is the sign that the challenge went through.
        waitFor("the challenge", picker::isFinishing);
    }

    @Test
    public void enterAWorldArena() {
        loginAs(player("13300001301", 30));
        PicGuessInfoActivity info = GameTest.openInfo();
        click(info, R.id.btn_fragment_guess_pk);
        RaiseChallegeActivity pk = start(RaiseChallegeActivity.class, waitForStart(info, RaiseChallegeActivity.class));
        // The screen starts from the 30 beans player() set.
        assertEquals("30", text(pk, R.id.tv_lucky_bean_available));
        waitFor("the arenas", () -> text(pk, R.id.primary_gare_button).equals("10|挑战"));
        click(pk, R.id.lyt1_world_pk);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_world_pk_ok).performClick();
        // Entering the first arena costs 10 beans, taking 30 down to 20.
        waitFor("the entry", () -> text(pk, R.id.tv_lucky_bean_available).equals("20"));
        dialog.findViewById(R.id.btn_dialog_world_pk_game).performClick();
        // Going on to play opens the picture-guess download screen.
        waitForStart(pk, PicGuessDownloadActivity.class);

        RaiseChallegeActivity again = start(RaiseChallegeActivity.class);
        waitFor("the arenas", () -> text(again, R.id.Daren_gare_button).equals("100|挑战"));
        click(again, R.id.lyt4_world_pk);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_world_pk_ok).performClick();
        // With only 20 beans the 100-bean arena is refused, and the account keeps its 20.
        waitFor("the refusal", () -> "您的幸运豆不足100个，无法发起挑战".equals(
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_world_pk_content)));
        assertEquals(20, server.account("13300001301").beans);
    }

    @Test
    public void challengeAFriendFromTheContactsWhoAcceptsAndPlays() {
        String me = player("13300001302", 50);
        String friend = player("13300001303", 20);
        // The numbers carry spaces and dashes, while later checks see bare digit strings, so the
        // app must strip the formatting.
        String[][] contacts = {{"Friend", "133 0000 1303"}, {"Stranger", "133-0000-1399"}};
        loginAs(me);
        RaiseChallegeActivity pk = start(RaiseChallegeActivity.class);
        click(pk, R.id.lyt_friend_challenge);
        click(pk, R.id.challenge_button);
        waitForStart(pk, ChallengeNewFriendsActivity.class);
        pickContact(contacts, 0);
        pickContact(contacts, 1);
        // Two challenges leave the challenger with 30 of 50 beans.
        assertEquals(30, server.account(me).beans);
        // Challenging a phone with no account creates no account for it.
        assertFalse(server.accounts.containsKey("13300001399"));

        loginAs(friend);
        RaiseChallegeActivity theirs = start(RaiseChallegeActivity.class);
        click(theirs, R.id.lyt_friend_challenge);
        View row = rows(theirs, R.id.pkdatail_listview).getChildAt(0);
        assertEquals(me, text(row, R.id.tv_friend_pk_phone));
        Button accept = (Button) row.findViewById(R.id.btn_friend_pk_challenge);
        assertEquals("接受挑战", accept.getText().toString());
        accept.performClick();
        waitFor("the acceptance", () -> ShadowDialog.getLatestDialog().findViewById(R.id.black_home) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.black_home).performClick();
        // The friend must accept through the dialog before the round can be played.
        PicGuessResultActivity result = GameTest.playRound(waitForStart(theirs, PicGuessDownloadActivity.class));
        waitFor("the marking", () -> text(result, R.id.tv_guess_result_rank).length() > 0);
        // Accepting and playing leave the friend with 13 of 20 beans.
        assertEquals(13, server.account(friend).beans);

        loginAs(me);
        ListView mine = rows(start(TodayPkBattleActivity.class), R.id.todaypkbattle_listview);
        assertEquals(friend, text(mine.getChildAt(0), R.id.tv_pk_phone));
        // The score button shows only on the row whose opponent has played; the stranger's row
        // hides it.
        assertEquals(View.VISIBLE, mine.getChildAt(0).findViewById(R.id.btn_todayhighestscore).getVisibility());
        assertEquals("13300001399", text(mine.getChildAt(1), R.id.tv_pk_phone));
        assertEquals(View.GONE, mine.getChildAt(1).findViewById(R.id.btn_todayhighestscore).getVisibility());
    }

    @Test
    public void todaysBattlesAcceptAChallengeAndShowTheScoreWithTheEye() {
        String challenger = player("13300001304", 50);
        String me = player("13300001305", 50);
        call(challenger, "/game/targetedPk", "targetPhone", me);
        loginAs(me);
        TodayPkBattleActivity today = start(TodayPkBattleActivity.class);
        View row = rows(today, R.id.todaypkbattle_listview).getChildAt(0);
        assertEquals(challenger, text(row, R.id.tv_pk_phone));
        row.findViewById(R.id.btn_today_accept_pk).performClick();
        waitFor("the acceptance", () -> "已接受挑战".equals(toast()));

        // The challenger plays a perfect round, giving the score of 30 that the eye later reveals.
        play(challenger, true);
        TodayPkBattleActivity accepted = start(TodayPkBattleActivity.class);
        rows(accepted, R.id.todaypkbattle_listview).getChildAt(0).findViewById(R.id.btn_todayhighestscore).performClick();
        // Before the eye is bought, the score button leads to the shop instead.
        waitForStart(accepted, GuessShopActivity.class);
        // Marks the account as paid so the order for "eye" goes through on the server.
        server.account(me).paid = true;
        call(me, "/game/order", "data", JSON.parseObject("{\"id\":\"eye\"}"));
        TodayPkBattleActivity watching = start(TodayPkBattleActivity.class);
        View seen = rows(watching, R.id.todaypkbattle_listview).getChildAt(0);
        assertEquals("今日最高分\n30", text(seen, R.id.btn_todayhighestscore));
    }

    @Test
    public void yesterdaysRankingCreditsTheWinnerAndRevengeStartsATargetedPk() {
        String winner = player("13300001306", 50);
        String me = player("13300001307", 50);
        call(winner, "/game/targetedPk", "targetPhone", me);
        // The first pk record on the target's list is the challenge just made.
        String id = call(me, "/game/pkList", new JSONObject()).getJSONArray("data").getJSONObject(0).getString("pkRecordId");
        call(me, "/game/acceptPk", "pkRecordId", id);
        play(winner, true);
        play(me, false);
        // Moves the winner's results to yesterday so the ranking screen lists them.
        GameApi.moveToYesterday(winner);

        loginAs(me);
        YesterdayrecordActivity yesterday = start(YesterdayrecordActivity.class);
        ListView list = rows(yesterday, R.id.recordranking_listview);
        assertEquals(winner, text(list.getChildAt(0), R.id.battle_phonenumber));
        // The winner's perfect round scores 30.
        assertEquals("30", text(list.getChildAt(0), R.id.battle_score));
        assertEquals(me, text(list.getChildAt(1), R.id.battle_phonenumber));
        list.getChildAt(0).findViewById(R.id.Revenge_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_challenge).performClick();
        // Taking revenge charges beans; the wait ends once the account holds 30.
        waitFor("the revenge", () -> server.account(me).beans == 30);
        JSONObject revenge = call(me, "/game/pkList", new JSONObject()).getJSONArray("data").getJSONObject(0);
        assertEquals(winner, revenge.getString("opponentPhone"));
        // The new record puts this player at home against the winner.
        assertTrue(revenge.getBooleanValue("isHome"));

        loginAs(winner);
        assertEquals("18", text(GameTest.openInfo(), R.id.tv_guess_info_beans));
        // The expected sum is written as 50 starting beans, minus 10, plus 3, plus the 18 the info
        // screen shows.
        assertEquals(50 - 10 + 3 + 18, server.account(winner).beans);
    }

    @Test
    public void fingerGuessingOpensWithPhoneAndSessionAndItsBridgeOpensRedeem() {
        loginAs("13300001311");
        LuckybeanZoneActivity zone = start(LuckybeanZoneActivity.class);
        click(zone, R.id.finger_guess);
        FingerGuessingActivity finger = start(FingerGuessingActivity.class, waitForStart(zone, FingerGuessingActivity.class));
        WebView web = (WebView) finger.findViewById(R.id.finger_guess_webview);
        // The page URL carries the phone and the activity's session id.
        assertEquals("https://game.example/fingerGuessing_android?phone=13300001311&sessionId="
                + ConfigUtils.getSessionId(finger), shadowOf(web).getLastLoadedUrl());
        ((FingerGuessingActivity.AwardInterface) shadowOf(web).getJavascriptInterface("androidInterface")).jumpToRedeem();
        Intent home = next(finger);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The redeem bridge opens the home screen at tab position 1.
        assertEquals(1, home.getIntExtra("position", 0));
    }
}

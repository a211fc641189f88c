/*
 * Robolectric tests of the picture-guessing game, checking that the scores and props shown on
 * screen are the ones the server recorded. openInfo goes from the home page's beans tile to the
 * info screen, and playRound goes from a download intent through PicGuessActivity to the result
 * screen; each screen is started by hand from the intent the previous one launched. waitWithClock
 * moves the main looper's virtual clock on at every poll, so the game's delays and countdowns fire
 * inside the wait. The tests cover a full round, buying a prop on a paid account, leaving before
 * the first question, and a replayed marking request.
 */
package com.jaldelio.lucky_draw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.activity.GuessShopActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.PicGuessActivity;
import com.jaldelio.lucky_draw.activity.PicGuessDownloadActivity;
import com.jaldelio.lucky_draw.activity.PicGuessInfoActivity;
import com.jaldelio.lucky_draw.activity.PicGuessResultActivity;
import com.jaldelio.lucky_draw.db.bean.AnswerLogs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTest {

    /**
     * Searches from the decor view, so any view in the activity's window can be found.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        // The cast is unchecked: an id that is missing (findViewById gives null) or names a view
        // that is not a TextView throws instead of returning text.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Like waitFor, but also runs the main looper's clock on, for the game's delays and countdowns. */
    static void waitWithClock(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll adds 200 ms of virtual time, so a 1 s countdown is used up after five
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The info screen, reached from the home page's beans tile, once it shows the player's state. */
    static PicGuessInfoActivity openInfo() {
        // Position 2 opens the tab that holds the beans tile, the navigation tab in HomeTest.
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("position", 2));
        click(home, R.id.lyt_navigation_beans);
        // The tile only asks for the info screen; the test starts it from the intent that the home
        // page launched.
        PicGuessInfoActivity info = start(PicGuessInfoActivity.class, waitForStart(home, PicGuessInfoActivity.class));
        // The rank label stays empty until the player's state has arrived, so non-empty text means
        // the screen is filled.
        waitFor("the player's state", () -> text(info, R.id.tv_fragment_guess_current_rank).length() > 0);
        return info;
    }

    /** From the download screen: loads the questions and pictures, answers each picture; the result screen. */
    static PicGuessResultActivity playRound(Intent download) {
        PicGuessDownloadActivity loading = start(PicGuessDownloadActivity.class, download);
        // The start button stays hidden until the download has finished.
        waitFor("the pictures", () -> loading.findViewById(R.id.tv_guess_download_start).getVisibility() == View.VISIBLE);
        click(loading, R.id.tv_guess_download_start);
        PicGuessActivity game = start(PicGuessActivity.class, waitForStart(loading, PicGuessActivity.class));
        // The round's answers come as a String[] extra of the game's intent, one letter per
        // question, so the loop never guesses.
        String[] answers = (String[]) game.getIntent().getExtras().getSerializable("answers");
        int[] buttons = {R.id.btn_guess_answer_1, R.id.btn_guess_answer_2, R.id.btn_guess_answer_3, R.id.btn_guess_answer_4};
        for (int i = 0; i < answers.length; i++) {
            String number = "第" + (i + 1) + "题";
            // Waits for this question's own number, for example question 1 when i is 0, and for an
            // enabled first button, so that no tap lands in the gap between two questions.
            waitWithClock(number, () -> text(game, R.id.tv_guess_question_num).equals(number)
                    && game.findViewById(R.id.btn_guess_answer_1).isEnabled());
            // The letter's place in "ABCD" picks the button: "C" gives index 2,
            // btn_guess_answer_3. A letter outside A–D gives -1 and throws an out-of-bounds
            // exception.
            click(game, buttons["ABCD".indexOf(answers[i])]);
        }
        // Answering the last question makes the game launch the result screen.
        return start(PicGuessResultActivity.class, waitForStart(game, PicGuessResultActivity.class));
    }

    @Test
    public void playARoundScoredByTheServer() {
        loginAs("13300001201");
        PicGuessInfoActivity info = openInfo();
        // A fresh account starts the month with a mark of 0.
        assertEquals("0", text(info, R.id.tv_fragment_guess_month_mark));
        int beans = server.account("13300001201").beans;

        click(info, R.id.btn_fragment_guess_game);
        PicGuessResultActivity result = playRound(waitForStart(info, PicGuessDownloadActivity.class));
        // The rank appears only once the server has marked the round.
        waitFor("the marking", () -> text(result, R.id.tv_guess_result_rank).length() > 0);
        int score = Integer.parseInt(text(result, R.id.tv_guess_result_mark));
        assertTrue(score > 0);
        // In a first round the best mark equals this round's mark.
        assertEquals(String.valueOf(score), text(result, R.id.tv_guess_result_highestmark));
        // Finishing a round raises the server's bean count by exactly 3.
        assertEquals(beans + 3, server.account("13300001201").beans);

        // Opening the info screen again reloads the state from the server, so the new marks must
        // have been stored there.
        PicGuessInfoActivity again = openInfo();
        assertEquals(String.valueOf(score), text(again, R.id.tv_fragment_guess_month_mark));
        assertEquals(String.valueOf(score), text(again, R.id.tv_fragment_guess_today_mark));
    }

    @Test
    public void buyAPropOncePaidTakesNoBeans() {
        loginAs("13300001202");
        server.account("13300001202").beans = 25;
        // A paid account, so the purchase below must not spend its 25 beans.
        server.account("13300001202").paid = true;
        PicGuessInfoActivity info = openInfo();
        click(info, R.id.btn_fragment_guess_shop);
        GuessShopActivity shop = start(GuessShopActivity.class, waitForStart(info, GuessShopActivity.class));
        GridView grid = (GridView) shop.findViewById(R.id.list_shop_tool);
        // The shop lists two props, and the first one checked here is the eye.
        waitFor("the props", () -> grid.getChildCount() == 2);
        View eye = grid.getChildAt(0);
        assertTrue(texts(eye).contains("20元/月|订购"));

        eye.findViewById(R.id.btn_shop_item).performClick();
        // The confirmation dialog must be accepted before the order is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitFor("the order", () -> "订购成功！".equals(toast()));
        assertEquals(25, server.account("13300001202").beans);
        // The prop is recorded on the server as a count in the account's state.
        assertEquals(1, server.account("13300001202").state.getJSONObject("props").getIntValue("eye"));
    }

    @Test
    public void leavingDuringTheDelayBeforeTheFirstQuestionStartsNoRound() {
        loginAs("13300001204");
        PicGuessDownloadActivity loading = start(PicGuessDownloadActivity.class);
        waitFor("the pictures", () -> loading.findViewById(R.id.tv_guess_download_start).getVisibility() == View.VISIBLE);
        click(loading, R.id.tv_guess_download_start);
        // Built with a controller instead of start so the test can pause, stop and destroy the
        // game at the moment it chooses.
        ActivityController<PicGuessActivity> game = Robolectric.buildActivity(PicGuessActivity.class,
                waitForStart(loading, PicGuessActivity.class)).setup();
        // Waits until the main looper holds a task due more than 1 s after the current virtual
        // time, which is the delay before the first question.
        waitFor("the delay before the first question", () ->
                shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
        // The game is torn down while that delayed task is still pending.
        game.pause().stop().destroy();
        // Runs the clock well past the point where the first question would have appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // An empty label shows that the destroyed screen never displayed a question.
        assertEquals("", text(game.get(), R.id.tv_guess_question_num));
    }

    /** The server scores the answers itself (a wrong one loses points, the device's mark is not taken) and marks a round once. */
    @Test
    public void theServerMarksTheAnswersOnce() {
        loginAs("13300001203");
        PicGuessDownloadActivity loading = start(PicGuessDownloadActivity.class);
        waitFor("the pictures", () -> loading.findViewById(R.id.tv_guess_download_start).getVisibility() == View.VISIBLE);
        click(loading, R.id.tv_guess_download_start);
        // The round's extras are taken from the intent without starting the game, so the test
        // builds the answer logs itself.
        Bundle round = waitForStart(loading, PicGuessActivity.class).getExtras();
        String[] ids = (String[]) round.getSerializable("questionsId");
        String[] answers = (String[]) round.getSerializable("answers");
        ArrayList<AnswerLogs> logs = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            AnswerLogs log = new AnswerLogs();
            log.setQuestionId(ids[i]);
            log.setStep(1);
            // The second answer always differs from the right one: "B" if the right answer is "A",
            // otherwise "A".
            log.setAnswers(Collections.singletonList(i == 0 ? answers[0] : answers[1].equals("A") ? "B" : "A"));
            logs.add(log);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("listLogs", logs);
        // The mark of 99 is the device's own claim, which the server must ignore.
        Intent marking = new Intent().putExtra("mark", 99).putExtra("userGameId", round.getString("userGameId"))
                .putExtra("bundle", bundle);

        PicGuessResultActivity result = start(PicGuessResultActivity.class, marking);
        waitFor("the marking", () -> text(result, R.id.tv_guess_result_rank).length() > 0);
        // 6 and not 99: the server's score for one right and one wrong answer.
        assertEquals("6", text(result, R.id.tv_guess_result_mark));

        // The same intent again, so the same userGameId is sent a second time.
        start(PicGuessResultActivity.class, marking);
        waitFor("the refusal", () -> "获取数据错误，请重试".equals(toast()));
        // The monthly score is still 6, so the second marking added nothing.
        assertEquals(6, server.account("13300001203").state.getIntValue("monthlyScore"));
    }
}

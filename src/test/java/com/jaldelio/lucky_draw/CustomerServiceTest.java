/*
 * Drives the customer service screens under Robolectric against the stubserver feedback API, and
 * checks both what the views show and what the server's account state records. Most tests seed
 * topics by posting straight to the feedback commit endpoint with the logged-in token, then open
 * customer service the way a user does from the Home tab. The helpers find a page's list by its
 * adapter type and build rows straight from that adapter, so a row can be checked whether or not
 * it is laid out. Chat tests then read the topic's responses from FeedbackApi, so what is on
 * screen can be compared with what the server holds.
 */
package com.jaldelio.lucky_draw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.activity.CustomerServiceActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.HotTopicDetailActivity;
import com.jaldelio.lucky_draw.adapter.CustomerServiceListAdapter;
import com.jaldelio.lucky_draw.adapter.holder.HotTopicAdapter;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.http;
import com.valmetec.CustomServiceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Base64;
import java.util.List;

import stubserver.FeedbackApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomerServiceTest extends AppTest {

    /** Opens customer service from the navigation tab's tile. */
    private static CustomerServiceActivity openCustomerService() {
        // Home is started with position extra 2 and the customer service tile is clicked, so the
        // activity under test is reached through Home's own navigation and not through a bare
        // intent.
        HomeActivity home = start(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("position", 2));
        click(home, R.id.lyt_navigation_customer_service);
        // The intent Home fired is the one started, so whatever extras Home puts on it reach the
        // activity.
        return start(CustomerServiceActivity.class, waitForStart(home, CustomerServiceActivity.class));
    }

    /** The list of the page whose adapter is of that type, once the server's reply filled it. */
    private static ListView list(CustomerServiceActivity cs, Class<?> adapterType) {
        // The one-slot array lets the lambda hand its match back, because a lambda may only
        // capture effectively final locals.
        ListView[] found = new ListView[1];
        // The search itself is the wait condition: while the list has no adapter yet,
        // isInstance(null) is false, so the wait continues until the bound list is found.
        waitFor(adapterType.getSimpleName(), () -> (found[0] = find(cs.getWindow().getDecorView(), ListView.class,
                l -> adapterType.isInstance(l.getAdapter()))) != null);
        return found[0];
    }

    private static View row(ListView list, int position) {
        // Passing null as convertView asks the adapter for a row not recycled from another, so
        // this works for any position, including ones not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickRow(ListView list, int position) {
        // The position is passed as both position and id, and the clicked view is the row built by
        // row, not a child the ListView laid out.
        list.performItemClick(row(list, position), position, position);
    }

    /** A question the user asked earlier (from another device); returns its topicId. */
    private static String askedEarlier(String text) {
        // An empty topicId starts a new topic, and role user marks it as the customer's message;
        // the topicId is read from the reply's data object.
        JSONObject body = new JSONObject().fluentPut("token", ConfigUtils.getLoginToken(RuntimeEnvironment.getApplication()))
                .fluentPut("topicId", "").fluentPut("role", "user").fluentPut("response",
                        new JSONObject().fluentPut("responseType", "text").fluentPut("content", text).fluentPut("recordingTime", "0"));
        return JSON.parseObject(http.post("/feedback/commit", body.toString())).getJSONObject("data").getString("topicId");
    }

    private static List<String> shown(android.app.Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static JSONArray responses(String phone, String topicId) {
        // The topic is read from the stub server's account state by its id, so a test can inspect
        // or change its responses directly.
        return FeedbackApi.topics(server.account(phone)).getJSONObject(topicId).getJSONArray("responses");
    }

    @Test
    public void myQuestionsAndHotTopicsListTheServersTopics() {
        loginAs("13300000071");
        askedEarlier("积分怎么用");
        CustomerServiceActivity cs = openCustomerService();
        ListView mine = list(cs, CustomerServiceListAdapter.class);
        // One question seeded means one row in my questions, and that row also carries the reply
        // the server stored for it.
        assertEquals(1, mine.getAdapter().getCount());
        assertTrue(texts(row(mine, 0)).toString(), texts(row(mine, 0)).contains("已收到您的消息「积分怎么用」，客服会尽快为您解答。"));
        ListView hot = list(cs, HotTopicAdapter.class);
        // The first hot topic row shows only its title, and the server lists three hot topics.
        assertEquals(List.of("如何获得更多抽奖机会？"), texts(row(hot, 0)));
        assertEquals(3, hot.getAdapter().getCount());

        // Clicking position 1, the second hot topic, opens its detail page, whose WebView must
        // have loaded that topic's page URL.
        clickRow(hot, 1);
        HotTopicDetailActivity page = start(HotTopicDetailActivity.class, waitForStart(cs, HotTopicDetailActivity.class));
        assertEquals("http://game.example/online/android-hot-topic/h2",
                org.robolectric.Shadows.shadowOf((WebView) page.findViewById(R.id.hot_topic_webview)).getLastLoadedUrl());
    }

    @Test
    public void aRowReusedForAQuestionNotYetAnsweredDropsTheAnsweredMark() {
        loginAs("13300000075");
        askedEarlier("什么时候开奖");
        String waiting = askedEarlier("奖品怎么领");
        // The question asked second is the one edited here; the first keeps its reply.
        JSONArray responses = responses("13300000075", waiting);
        responses.remove(responses.size() - 1); // the service has not answered it yet
        ListView mine = list(openCustomerService(), CustomerServiceListAdapter.class);
        // Row 0 is built fresh and carries the answered mark.
        View answered = row(mine, 0);
        assertTrue(texts(answered).contains("已回复"));
        // Row 1's question has no reply; recycling row 0's view for it checks that the adapter
        // clears the mark and does not leave the old one in place.
        View reused = mine.getAdapter().getView(1, answered, mine);
        assertTrue(texts(reused).contains("奖品怎么领"));
        assertFalse(texts(reused).contains("已回复"));
    }

    @Test
    public void askInTheChatAddToTheTopicAndRateIt() {
        loginAs("13300000072");
        CustomerServiceActivity cs = openCustomerService();
        // The ask button opens the chat from the list screen; the message sent there becomes the
        // account's only topic.
        click(cs, R.id.customer_ask);
        CustomServiceActivity chat = start(CustomServiceActivity.class, waitForStart(cs, CustomServiceActivity.class));
        type(chat, R.id.text_edit, "流量什么时候到账");
        click(chat, R.id.send_button);
        waitFor("the answer", () -> shown(chat).contains("已收到您的消息「流量什么时候到账」，客服会尽快为您解答。"));
        assertTrue(shown(chat).contains("流量什么时候到账"));

        // Reopening customer service fetches the topics again, so the list now holds the chat's
        // topic.
        cs = openCustomerService();
        ListView mine = list(cs, CustomerServiceListAdapter.class);
        assertEquals(1, mine.getAdapter().getCount());
        clickRow(mine, 0);
        // The row click carries the topicId extra; it is kept so the server's record of this topic
        // can be read later.
        Intent again = waitForStart(cs, CustomServiceActivity.class);
        String topicId = again.getStringExtra("topicId");
        CustomServiceActivity topic = start(CustomServiceActivity.class, again);
        waitFor("the conversation", () -> shown(topic).contains("流量什么时候到账"));
        type(topic, R.id.text_edit, "还没有到账");
        click(topic, R.id.send_button);
        // Each message gets a stored reply, so two messages make four responses: question, reply,
        // second message, reply, which puts the new text at index 2.
        waitFor("the second message", () -> responses("13300000072", topicId).size() == 4);
        assertEquals("还没有到账", responses("13300000072", topicId).getJSONObject(2).getString("content"));

        // its answer is unread: customer service says so
        CustomerServiceActivity notice = openCustomerService();
        waitFor("the notice", () -> shown(notice).contains("您有新的客服回复，请查看我的问题"));

        // Closing the topic on the server and then reopening the same intent makes the chat show
        // the rating buttons in place of the input row, so send_button is gone.
        FeedbackApi.close(server.account("13300000072"), topicId);
        CustomServiceActivity closed = start(CustomServiceActivity.class, again);
        waitFor("the rating form", () -> closed.findViewById(R.id.custom_service_evaluation_satisfied) != null);
        assertNull(closed.findViewById(R.id.send_button));
        click(closed, R.id.custom_service_evaluation_satisfied);
        // Tapping satisfied must store comment "2" on the server's topic; the wait ends once it
        // does.
        waitFor("the rating", () -> "2".equals(FeedbackApi.topics(server.account("13300000072")).getJSONObject(topicId).getString("comment")));
    }

    @Test
    public void voiceMessageReachesTheServerAndShowsInTheConversation() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13300000073");
        CustomServiceActivity chat = start(CustomServiceActivity.class);
        click(chat, R.id.switch_voice_input_button);
        View button = chat.findViewById(R.id.voice_button);
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN at (5,5) starts recording and shows the recording state text.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(shown(chat).contains(chat.getString(R.string.custom_service_voice_state_recording)));
        byte[] sound = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
        // the device's recorder writes the file; Robolectric's stand-in writes nothing
        try (FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(
                chat.findViewById(R.id.main_layout), "mAudioPath"))) {
            // The path is read by reflection from the main layout's mAudioPath field, so the bytes
            // land in the file the app sends when the press ends.
            out.write(sound);
        }
        // ACTION_UP 1500 ms after the down event; a 1500 ms press is reported as 00:01 both in the
        // reply and in the stored recordingTime.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor("the answer", () -> shown(chat).contains("已收到您的语音消息（00:01），客服会尽快为您解答。"));

        // This account has only the one topic the voice message created, so the first value in its
        // topics map is that topic.
        JSONObject topic = (JSONObject) FeedbackApi.topics(server.account("13300000073")).values().iterator().next();
        JSONObject voice = topic.getJSONArray("responses").getJSONObject(0);
        assertEquals("voice", voice.getString("responseType"));
        assertEquals("00:01", voice.getString("recordingTime"));
        // The content is Base64 text; the MIME decoder skips line breaks, and what it decodes must
        // equal the bytes written to the file exactly.
        assertTrue(java.util.Arrays.equals(sound, Base64.getMimeDecoder().decode(voice.getString("content"))));
        assertTrue(shown(chat).contains("00:01"));
    }

    @Test
    public void slidingUpCancelsAVoiceMessageAndAnInterruptedPressEndsTheRecording() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13300000075");
        CustomServiceActivity chat = start(CustomServiceActivity.class);
        click(chat, R.id.switch_voice_input_button);
        View button = chat.findViewById(R.id.voice_button);
        long t = SystemClock.uptimeMillis();
        // DOWN at y=40 then MOVE to y=5 slides the finger 35 pixels up, which switches the state
        // to the cancel text.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 40, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 5, 5, 0));
        assertTrue(shown(chat).contains(chat.getString(R.string.custom_service_voice_state_cancel)));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        // Releasing while in the cancel state sends nothing, so the conversation view stays empty.
        assertEquals(0, ((ViewGroup) chat.findViewById(R.id.custom_service_content_view)).getChildCount());

        // the press is taken away (a parent takes over the gesture): the recording ends as on release
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // After CANCEL the button shows its normal label again and the recording state text is
        // gone, as after a release.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(chat.getString(R.string.custom_service_voice_normal), ((Button) button).getText().toString());
        assertFalse(shown(chat).contains(chat.getString(R.string.custom_service_voice_state_recording)));
    }

    @Test
    public void deleteATopicFromMyQuestions() {
        loginAs("13300000074");
        String topicId = askedEarlier("怎么注销账号");
        CustomerServiceActivity cs = openCustomerService();
        ListView mine = list(cs, CustomerServiceListAdapter.class);
        // The delete view in a row built outside the list still reaches the adapter's handler,
        // which raises the confirmation dialog.
        row(mine, 0).findViewById(R.id.customer_delete_view).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Here the negative button confirms; once the success toast shows, the topic must be gone
        // from the server and from the list, and the empty notice shown.
        waitFor("the deletion", () -> "删除成功".equals(toast()));
        assertFalse(FeedbackApi.topics(server.account("13300000074")).containsKey(topicId));
        assertEquals(0, mine.getAdapter().getCount());
        assertTrue(shown(cs).contains(cs.getString(R.string.customer_empty_notice_unresponded_1)));
    }
}

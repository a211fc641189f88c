/*
 * Gives every test one shared replacement server, a way to set up a logged-in account, and helpers
 * that start activities, click and type, and collect the texts a user would see. The app's
 * requests run on background threads, so nothing is read at once: waitFor keeps idling the main
 * looper until a condition on the screen, a toast or the next started intent holds, and fails
 * after 30 seconds. The custom runner and the ServiceByAction shadow let the app's HTTP library
 * and service start-up run under Robolectric.
 */
package com.jaldelio.lucky_draw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the replacement server, and driving screens the way a user does. */
@RunWith(AppTestRunner.class)
@Config(shadows = AppTest.ServiceByAction.class)
public abstract class AppTest {
    /**
     * Android lets an app that targets an API below 21 (this one targets 19) start its services by action, as the
     * app does; Robolectric refuses that for every target.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ServiceByAction extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
            // Only a target of 21 or above gets Robolectric's check.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
                super.validateServiceIntent(service);
            }
        }
    }

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is shared by every test class in the JVM and started once, but its address is
        // published again for each class.
        if (server == null) {
            server = ReplacementServer.start();
        }
        System.setProperty("server.url", server.url());
    }

    /**
     * Stands for a finished login of that account (a phone number or an e-mail address): the session the
     * server made for it, stored as the login screen stores it. LoginTest drives the login itself.
     */
    public static void loginAs(String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        server.account(name);
        com.jaldelio.lucky_draw.util.ConfigUtils.setPhoneNumber(app, name);
        com.jaldelio.lucky_draw.util.ConfigUtils.setSessionId(app, server.newSession(name));
        // The session id and the login token are two separate sessions; a name without @ is stored
        // as a telecom phone account.
        com.jaldelio.lucky_draw.util.ConfigUtils.setLoginToken(app, server.newSession(name));
        com.jaldelio.lucky_draw.util.ConfigUtils.setIstelecom(app, !name.contains("@"));
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the server. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 30 s, running pending main-thread work between checks and sleeping 10 ms
        // so the background request threads can progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever work the condition's completion posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, as a normal launch
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen the activity started, or null. */
    public static Intent next(Activity activity) {
        // Each call pops one intent, so a started screen is seen only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the activity to start a screen of that class and returns its intent. */
    public static Intent waitForStart(Activity activity, Class<?> type) {
        // A one-element array because the lambda may only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent i = next(activity);
            // Intents for other screens are popped and dropped while waiting.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether no request of the app's (its AsyncTasks on the shared pool) is running. */
    public static boolean requestsDone() {
        // Counts busy threads in AsyncTask's shared pool; the cast relies on that pool being a
        // ThreadPoolExecutor.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The first view of that type, the view itself or one inside it, that passes the test; or null. */
    public static <T> T find(View view, Class<T> type, Predicate<T> which) {
        // Depth-first, each view before its children, returning the first match.
        if (type.isInstance(view) && which.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T> T find(View view, Class<T> type) {
        return find(view, type, any -> true);
    }

    /** The texts a user sees on the view and its children. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, as it would for a user.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field shows its hint instead, so the hint counts as its text.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

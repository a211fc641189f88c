/*
 * Launches the activity that the package manager names as the launcher entry, with Robolectric
 * against the replacement server, then prints the server URL, the screen's class and every text on
 * it.
 */
package com.jaldelio.lucky_draw;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, against the replacement server, and prints what the screen
 * shows. Run it with: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by its name, and asSubclass makes a class that is not an
        // Activity fail before anything is built.
        Class<?> type = Class.forName(launch.getComponent().getClassName());
        Activity activity = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), launch).setup().get();
        System.out.println("Replacement server: " + server.url());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}

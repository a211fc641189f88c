// Stand-in for the Umeng analytics library (com.umeng.analytics.MobclickAgent), which no registry serves.
package com.umeng.analytics;

import android.content.Context;

/** Page reports go nowhere: there is no analytics service. */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

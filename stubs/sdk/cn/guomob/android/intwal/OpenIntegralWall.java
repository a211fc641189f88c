// Stand-in for the Guomob offer-wall SDK (cn.guomob.android.intwal.OpenIntegralWall), which no registry serves.
package cn.guomob.android.intwal;

import android.util.Log;

/** Records that the wall was asked for (the call gives no Context, so no Toast); there is no wall service behind it. */
public class OpenIntegralWall {

    /** The user id the wall was last shown for (null until asked). */
    public static String lastShownFor;

    private static OpenIntegralWall instance;

    public static synchronized OpenIntegralWall getInstance() {
        if (instance == null) {
            instance = new OpenIntegralWall();
        }
        return instance;
    }

    public void show(String userId) {
        lastShownFor = userId;
        Log.i("OpenIntegralWall", "果盟积分墙 " + userId);
    }
}

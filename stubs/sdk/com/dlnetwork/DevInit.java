// Stand-in for the Dianle offer-wall SDK (com.dlnetwork.DevInit), which no registry serves.
package com.dlnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Records that the wall was asked for and says so in a Toast; there is no wall service behind it. */
public class DevInit {

    /** The context the wall was last shown from (null until asked). */
    public static Context lastShownFrom;

    public static void showOffers(final Context context) {
        lastShownFrom = context;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "点乐积分墙", Toast.LENGTH_SHORT).show());
    }
}

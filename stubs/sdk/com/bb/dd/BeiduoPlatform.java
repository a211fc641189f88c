// Stand-in for the Beiduo offer-wall SDK (com.bb.dd.BeiduoPlatform), which no registry serves.
package com.bb.dd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Records that the wall was asked for and says so in a Toast; there is no wall service behind it. */
public class BeiduoPlatform {

    /** The context the wall was last shown from (null until asked). */
    public static Context lastShownFrom;

    public static void showOfferWall(final Context context) {
        lastShownFrom = context;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "贝多积分墙", Toast.LENGTH_SHORT).show());
    }
}

// Stand-in for the Domob offer-wall SDK (cn.aow.android.DAOW), which no registry serves.
package cn.aow.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Records that the wall was asked for and says so in a Toast; there is no wall service behind it. */
public class DAOW {

    /** The context the wall was last shown from (null until asked). */
    public static Context lastShownFrom;

    private static DAOW instance;

    public static synchronized DAOW getInstance(Context context) {
        if (instance == null) {
            instance = new DAOW();
        }
        return instance;
    }

    public void show(final Context context) {
        lastShownFrom = context;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "多盟积分墙", Toast.LENGTH_SHORT).show());
    }
}

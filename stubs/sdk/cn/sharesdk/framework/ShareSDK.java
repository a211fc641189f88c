// Stand-in for the ShareSDK library (cn.sharesdk.framework.ShareSDK), which no registry serves.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/** Hands out platforms by name; keeps the last share asked for so it can be seen. */
public class ShareSDK {

    /** Name of the platform of the last share, and that share's params (null until a share is asked). */
    public static String lastPlatform;
    public static HashMap<String, Object> lastShare;

    /**
     * Empty here; ShareSDK's own initSDK initializes the SDK.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

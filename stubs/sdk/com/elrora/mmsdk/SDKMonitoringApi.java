// Stand-in for the monitoring SDK's entry class (com.elrora.mmsdk.SDKMonitoringApi), whose library no registry serves.
package com.elrora.mmsdk;

import android.content.Context;

/** Records that monitoring was started; there is no monitoring service behind it. */
public class SDKMonitoringApi {

    /** The context monitoring was last started with (null until started). */
    public static Context startedWith;

    public static void Start(Context context) {
        startedWith = context;
    }
}

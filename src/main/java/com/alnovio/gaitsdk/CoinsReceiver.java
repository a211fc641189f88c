/*
 * Broadcast receiver built by CoinsManager.registNotify, keeping that manager so it can reach the
 * shared coin state.
 */
package com.alnovio.gaitsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CoinsReceiver extends BroadcastReceiver {
    final CoinsManager manager;

    CoinsReceiver(CoinsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

    }
}

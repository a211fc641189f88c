/*
 * Background thread started from OfferBrowser.onResume that waits 100 ms, then sends the bundle
 * carrying the launch key to OfferWallFragment as message 3 through the Broadcaster.
 */
package com.alnovio.gaitsdk;

import android.os.Bundle;

import com.alnovio.gaitsdk.net.Broadcaster;
import com.alnovio.gaitsdk.fragment.OfferWallFragment;

final class SessionThread extends Thread {
    private final Bundle params;
    private final Broadcaster broadcaster;
    final OfferBrowser browser;

    SessionThread(OfferBrowser browser, Broadcaster broadcaster, Bundle params) {
        this.browser = browser;
        this.broadcaster = broadcaster;
        this.params = params;
    }

    public final void run() {
        try {
            // If the thread is interrupted during this wait, the send is skipped.
            sleep(100);
            this.broadcaster.send(OfferWallFragment.class, 3, this.params);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }
}

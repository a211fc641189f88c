/*
 * Receives SessionRequest outcomes: task id 10086 is treated as a failure and resubmits the
 * request with the manager's stored key and secret, and id 1 logs the session id from the bundle.
 */
package com.alnovio.gaitsdk;

import android.os.Bundle;

import com.alnovio.gaitsdk.core.Logger;
import com.alnovio.gaitsdk.core.SessionRequest;
import com.alnovio.gaitsdk.myInterface.ActionListener;

final class SessionListener implements ActionListener {

    final OffersManager manager;

    SessionListener(OffersManager manager){
        this.manager = manager;
    }

    @Override
    public final void onTaskResult(int taskId, Bundle bundle) {
        if(taskId==10086){
            Logger.info("Get sessionID failed", new Object[0]);
            // Retries run while the count is 0, 1 or 2, so at most three follow the first attempt.
            if(this.manager.retryCount<3){
                this.manager.retryCount++;
                manager.runTask(new SessionRequest(OffersManager.instance.appKey, OffersManager.instance.appSecret, this.manager.sessionListener));
            }
        }else if(taskId==1){
            Logger.info("SessionID:" + bundle.getString("session_id"), new Object[0]);
        }
    }
}

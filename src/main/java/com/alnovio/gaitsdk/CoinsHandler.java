/*
 * Reacts to consume results delivered on a Handler: a success message passes the new balance to
 * the manager's listener, and a failure message resubmits the same consume request through
 * OffersManager, at most twice. All the state it reads and updates lives on CoinsManager, so
 * consumeCoins must have set the session, amount, key and handler before any result arrives.
 */
package com.alnovio.gaitsdk;

import android.os.Handler;
import android.os.Message;

import com.alnovio.gaitsdk.core.ConsumeTask;
import com.alnovio.gaitsdk.core.Logger;

/**
 * 消耗积分结果处理
 */
final class CoinsHandler extends Handler{

    final CoinsManager manager;

    CoinsHandler(CoinsManager manager){
        this.manager = manager;
    }

    @Override
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
        switch (message.what){
            case 1:
                Logger.info("Consume coins success", new Object[0]);
                if (manager.notifyListener != null) {
                    manager.notifyListener.onCoinChange((Float) message.obj);
                }
                break;
            case 2:
                Logger.info("Consume coins failed", new Object[0]);
                // Retries run only while the count is 0 or 1 (0 to 1, then 1 to 2), so a third
                // failure is only logged.
                if(manager.retryCount<2){
                    manager.retryCount++;
                    OffersManager.getInstance(manager.context).runTask(
                            new ConsumeTask(manager.sessionId,
                            CoinsManager.instance.coinsAmount,
                            CoinsManager.instance.consumeKey,
                            manager.handler));
                }
                break;
        }
    }

}

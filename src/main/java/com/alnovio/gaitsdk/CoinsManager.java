/*
 * Starts coin consumption requests and keeps the state their results need on one shared instance.
 * consumeCoins records the amount, key and listener, reads the stored session id, builds a new
 * CoinsHandler and queues a ConsumeTask through OffersManager; that handler later reads the same
 * fields to notify or retry. Each call replaces the listener, amount, key and handler of the
 * previous one.
 */
package com.alnovio.gaitsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.alnovio.gaitsdk.core.ConsumeTask;
import com.alnovio.gaitsdk.core.Preferences;
import com.alnovio.gaitsdk.myInterface.CoinsChangeNotify;

/**
 * 处理积分消耗相关
 */
public class CoinsManager {

    Handler handler;
    Context context;
    static CoinsManager instance;
    private String uid = "";
    /**消耗计数*/
    int retryCount = 0;
    String sessionId = "";
    String consumeKey = "";
    int coinsAmount = -1;
    //余额变化通知
    CoinsChangeNotify notifyListener;

    private CoinsManager(Context context){
        this.context = context;
    }

    /**
     * 获取实例
     */
    public static CoinsManager getInstance(Context context){
        synchronized (CoinsManager.class){
            if(null == instance){
                // Only the first Context is kept; later calls return the existing instance
                // whatever they pass.
                instance = new CoinsManager(context);
            }
        }
        return instance;
    }

    /**
     * 消耗积分(后台不通知)
     */
    public void consumeCoins(int amount,String uid){
        consumeCoins(amount,uid,null);
    }

    /**
     * 消耗积分(后台通知)
     */
    public void consumeCoins(int amount,String uid,CoinsChangeNotify notifyListener){
        this.notifyListener = notifyListener;
        coinsAmount = amount;
        consumeKey = uid;
        final Preferences pref = Preferences.getInstance(context);
        if (pref.getString("offerwall/sid")!=null) {
            sessionId = pref.getString("offerwall/sid");
        }
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        handler = new CoinsHandler(this);
        OffersManager.getInstance(context).runTask(new ConsumeTask(sessionId, amount, uid, handler));
    }

    public void registNotify(CoinsChangeNotify callback){
        CoinsReceiver receiver = new CoinsReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        context.registerReceiver(receiver, intentFilter);
    }

}

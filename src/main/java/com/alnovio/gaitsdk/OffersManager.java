/*
 * Shared entry point that initialises the offer wall and runs the SDK's network tasks. init stores
 * the app key and secret, starts the monitoring SDK and submits a SessionRequest whose result goes
 * to a SessionListener. runTask gives any BaseTask the stored Context and queues it on the shared
 * BaseTask executor. showOffersWall needs init to have stored a non-empty key, and then opens
 * OfferBrowser with that key.
 */
package com.alnovio.gaitsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnovio.gaitsdk.core.Logger;
import com.alnovio.gaitsdk.core.SessionRequest;
import com.alnovio.gaitsdk.net.BaseTask;
import com.alnovio.gaitsdk.myInterface.ActionListener;
import com.elrora.mmsdk.SDKMonitoringApi;

/**
 * <p/>
 * 获取积分墙Offer列表
 * </p>
 */
public class OffersManager {
    private Context context;
    static OffersManager instance;
    String appKey;
    String appSecret;
    /**回调监听*/
    ActionListener sessionListener;
    /** 回调计数 */
    int retryCount = 0;

    private OffersManager(Context context){
        this.context = context;
    }

    /**
     * 获取实例
     */
    public static OffersManager getInstance(Context context){
        if(instance==null){
            synchronized (OffersManager.class){
                if(null == instance){
                    // The first Context passed is kept for every later task and intent.
                    instance = new OffersManager(context);
                }
            }
        }
        return instance;
    }

    /**
     *  Run a Request Task
     */
    protected final void runTask(BaseTask request){
        // The task gets the Context before it is queued, so it has one when the executor runs it.
        request.init(context);
        BaseTask.executor.execute(request);
    }

    /**初始化积分墙
     * @param key:应用key
     * */
    public void init(String key){
        init(key,null);
    }

    /**初始化积分墙
     * @param key:应用key
     * */
    public void init(String key,String secret){
        appKey = key;
        appSecret = secret;
        SDKMonitoringApi.Start(context);
        // Kept on the manager so that SessionListener can hand the same listener to its retries.
        sessionListener = new SessionListener(this);
        runTask(new SessionRequest(key, secret, sessionListener));
    }

    /**
     *  Enables or disables debug logging
     */
    public void setEnableDebugLog(boolean enable) {
        // This line is logged on every call, whether enabling or disabling, before the setting
        // changes.
        Logger.info("Close GaitSdk log", new Object[0]);
        Logger.setLoggingEnabled(enable);
    }

    /**
     *  Start the GiatSDK Offers List
     */
    public void showOffersWall(){
        if(TextUtils.isEmpty(appKey)){
            Logger.info("Missing key  Did you call the init(String key) method ?", new Object[0]);
            return;
        }
        Intent intent = new Intent(context,OfferBrowser.class);
        intent.putExtra("key", appKey);
        context.startActivity(intent);
    }
}

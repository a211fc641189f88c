/*
 * Base for background jobs run on the shared executor pool: subclasses do their work in execute,
 * and run catches any ApiException, prints it and, for timeout, network or JSON parse codes, logs
 * a warning chosen by whether a network is connected. init must run before the task is submitted,
 * because that logging reads context.
 */
package com.alnovio.gaitsdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alnovio.gaitsdk.core.Preferences;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseTask implements Runnable {
	private static final String TAG = BaseTask.class.getSimpleName();

	private static final ThreadFactory  threadFactory   = new WorkerThreadFactory();
	/**
	 * With 5 core threads and this queue of 10, extra tasks wait in the queue; once it is full the
	 * pool grows up to 128 threads, and beyond that submission is rejected.
	 */
	private static final BlockingQueue  workQueue       = new LinkedBlockingQueue(10);
	public static final ThreadPoolExecutor executor         = new ThreadPoolExecutor(5, 128, 1L,
			TimeUnit.SECONDS, workQueue, threadFactory);

	protected Context           context;

	protected Broadcaster broadcaster;
	/**
	 * Static, so it is filled by the first init and shared by every later task.
	 */
	protected static Preferences           preferences;

public abstract void execute() throws ApiException;

public final void init(Context context) {
this.context = context;

this.broadcaster = Broadcaster.create(this.context);
if(null == preferences) {
preferences = Preferences.getInstance(this.context);
}

}

@Override
public void run() {
try {
execute();
} catch (ApiException e) {
e.printStackTrace();
int errorFlag = e.getType();
switch (errorFlag) {
case ApiException.CONNECT_TIMEOUT:
case ApiException.JSON_PARSE_ERROR:
case ApiException.NETWORK_UNAVAILABLE:
case ApiException.READ_TIMEOUT:

ConnectivityManager connectivity = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
boolean isNetworkAvailable = (activeNetworkInfo != null && activeNetworkInfo
		.isConnected());
if (isNetworkAvailable){
Log.w(TAG, String.format("调接口失败，连接超时！type = %d", errorFlag));
}
else{
Log.w(TAG, String.format("调接口失败，网络不可用！type = %d", errorFlag));
}
break;
default:
break;
}
}

}

}

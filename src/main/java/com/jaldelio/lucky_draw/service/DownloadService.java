/*
 * Runs app downloads in the background through a DownloadManager created in onCreate and paused
 * and closed in onDestroy. Each start intent first re-initialises the manager with the user app
 * directory, an action string and a flag taken from the isWifi extra. It then dispatches on the
 * "state" extra to start the manager or to add, pause, continue or delete tasks. Bound clients
 * reach the same manager through the AIDL stub returned by onBind.
 */
package com.jaldelio.lucky_draw.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.jaldelio.lucky_draw.util.StorageUtils;
import com.jaldelio.lucky_draw.util.StringUtils;

import java.util.List;

public class DownloadService extends Service {
	String TAG = "DownloadService";
	public static final String DOWNLOAD_SERVICE_NAME = "com.jaldelio.lucky_draw.service.IDownloadService";
	/**
	 * Created in onCreate; every intent handler and binder method uses it.
	 */
	private DownloadManager manager;
	boolean downloadOnly3G;
	/**
	 * Only forwards to the manager; the downloadOnly3G field itself is never written.
	 */
	public void setDownloadOnly3G(boolean downloadOnly3G) {
		manager.setDownloadOnly3G(downloadOnly3G);
	}

	public DownloadService() {
	}

	@Override
	public IBinder onBind(Intent intent) {

		return mBinder;
	}


	@Override
	public void onCreate() {
		Log.e("DownLoadService", "onCreate");
		super.onCreate();
		manager = new DownloadManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, 3, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("DownloadService", "onStart()");
		super.onStart(intent, startId);
		// A null intent, as delivered when the system restarts a sticky service, gets this default
		// action and is treated below as state 0, so the manager is started again.
		String action = "";
		if (intent==null) action = "com.jaldelio.lucky_draw.service.DownloadTask";
		else action = intent.getStringExtra("action");
		String isWifi = "";
		if (intent!=null) isWifi = intent.getStringExtra("isWifi");
		// The third init argument is false only when isWifi is exactly "wifi"; null or any other
		// value gives true.
		if ("wifi".equals(isWifi)){
			manager.init(StorageUtils.getUserAppDir(this),action,false);
		}else {
			manager.init(StorageUtils.getUserAppDir(this),action,true);
		}
		int type = -1;
		// Commands run only for a null intent or one whose action is IDownloadService; any other
		// action just re-initialises the manager.
		if (intent == null
				|| "com.jaldelio.lucky_draw.service.IDownloadService".equals(
						intent.getAction())) {
			boolean batch = false;
			if (intent == null)
				type = 0;
			else
				type = intent
						.getIntExtra("state", -1);
			Log.e(TAG, "type: " + type);
			switch (type) {
			case 0:
				if (!manager.isRunning())
					manager.startManager();
				break;
			// States 3 and 23 both pause the single task named by the url extra; an empty url does
			// nothing.
			case 3:
			case 23:
				Log.e("WP", "STATE_PAUSEDSTATE_PAUSEDSTATE_PAUSED");
				String url = intent.getStringExtra("url");
				if (!StringUtils.isEmpty(url)) {
					manager.pauseTask(url);
				}
				break;
			case 10:
				Log.e("WP", "STATE_PAUSE_ALLSTATE_PAUSE_ALL");
				manager.pauseAllTask(true);
				
				break;
			// States 2 and 22 add tasks; URLs the manager already holds are skipped so no download
			// is queued twice.
			case 2:
			case 22:
				batch = intent.getBooleanExtra("batch", false);
				if (batch) {
					List<String> urlList = intent.getStringArrayListExtra("url");
					List<String> appIdList = intent.getStringArrayListExtra("id");
					List<String> appNameList = intent.getStringArrayListExtra("name");
					// The url and id lists must have the same size or the whole batch is dropped;
					// e.g. three URLs with two ids add nothing.
					if (urlList != null&& appIdList!=null
							&& urlList.size() == appIdList.size()) {
						for (int i = 0; i < urlList.size(); i++) {
							url = urlList.get(i);
							String appId = appIdList.get(i);
							String appName = appNameList.get(i);
							if (!StringUtils.isEmpty(url) && !manager.hasTask(url)) {
								manager.addTask(appId,url,appName,batch, true,isWifi);
							}
						}
					}
				}else {
					url = intent.getStringExtra("url");
					String appId = intent.getStringExtra("id");
					String appName = intent.getStringExtra("name");
					if (!StringUtils.isEmpty(url) && !manager.hasTask(url)) {
						manager.addTask(appId,url,appName,batch, true,isWifi);
					}
				}
				break;
			case 8:
				url = intent.getStringExtra("url");
				String appId = intent.getStringExtra("id");
				String appName = intent.getStringExtra("name");
				Log.e(getClass().getSimpleName(),"continueTask:"+url);
				if (!StringUtils.isEmpty(url))
					manager.continueTask(appId,url,appName,true,isWifi);
				break;
			case 11:
				manager.continueAllTask();
				break;
			case 12:
				url = intent.getStringExtra("url");
				manager.deleteTask(url,isWifi);
				break;
			// State 218 pauses every task and closes the manager while the service itself keeps
			// running.
			case 218:
				Log.e("DownLoadService", "Serivce is killed 做一些处理");
				manager.pauseAllTask();
				manager.close();
				break;
			default:
				break;
			}
		}
	}

	// 暴露接口
	private IAIDLDownloadService.Stub mBinder = new IAIDLDownloadService.Stub() {

		@Override
		public void startManage() throws RemoteException {
			manager.startManager();
		}

		@Override
		public void addTask(String appId,String url,String appName,boolean batch, boolean ismanual,String isWifi)
				throws RemoteException {
			manager.addTask(appId,url, appName,batch, ismanual,isWifi);

		}

		@Override
		public void pauseTask(String url) throws RemoteException {
			manager.pauseTask(url);

		}

		@Override
		public void continueTask(String appId, String url,String appName,boolean ismanual,String isWifi)
				throws RemoteException {
			manager.continueTask(appId,url,appName,ismanual,isWifi);
		}

		@Override
		public void deleteTask(String url,String isWifi)
				throws RemoteException {
			manager.deleteTask(url,isWifi);
		}
	};


	@Override
	public void onDestroy() {
		Log.e("DownloadService", "onDestroy()");
		// Tasks are paused before the manager is closed, and both happen before the base class
		// tears the service down.
		manager.pauseAllTask();
		manager.close();
		super.onDestroy();
	}

}

/*
 * Checks, whenever the receiver fires, whether any app records are in the downloading or paused
 * states in the app database. If the broadcast is a Wi-Fi network state change reporting a
 * connected network while downloads are running, it asks the download service to pause them and
 * posts a notification. A dialog helper offers to switch mobile data on and Wi-Fi off.
 */
package com.jaldelio.lucky_draw.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.GetChanceActivity;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.NetworkUtils;

import java.util.List;

public class WifiOpenReceiver extends BroadcastReceiver {

	public static final String ACTION_UPDATE_STATUS = "com.jaldelio.ctgames.service.wifiopenreceiver";
	@Override
	public void onReceive(final Context context, Intent intent) {
		/**查询下载中的app*/
		AppDao dao = new AppDao(context);
		// The database is queried on every broadcast, before the action is checked, so unrelated
		// actions still cost two queries.
		List<AppInfo> appList_downloading = dao.queryAppsByState(22);
		/**查询暂停中的app*/
		List<AppInfo> appList_paused  = dao.queryAppsByState(23);
		// This passes when only paused apps exist, but the inner check below still needs
		// downloading apps, so in that case nothing happens.
		if(!appList_downloading.isEmpty()||!appList_paused.isEmpty()){
			/**如果是wifi状态改变发出的广播*/
			final String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				if(!appList_downloading.isEmpty()){//如果现在是下载中，才停止下载，否则不停止
					/**wifi连接后暂停所有下载任务并通知用户*/
					Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// The network info extra may be absent, and then the broadcast is ignored.
					if (null != parcelableExtra) {
						NetworkInfo networkinfo = (NetworkInfo) parcelableExtra;
						NetworkInfo.State state = networkinfo.getState();
						// Only CONNECTED counts; connecting, disconnecting or disconnected states
						// do nothing.
						boolean isConnected = state == NetworkInfo.State.CONNECTED;
						if(isConnected){
							Log.e("WP", "ssssstttttoooopppp");
							// The service is started by an implicit action string, with a state
							// code of 10 and an action name as extras for that service to read.
							Intent pauseIntent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
							pauseIntent.putExtra("state", 10);
							pauseIntent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
							context.startService(pauseIntent);
						    this.showNotify(context);
						}  
					}
				}
			}
		}
	}
	
	private void showNotify(Context context){
		NotificationManager mNotificationManager =(NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE); 
		// Uses the legacy constructor; the third argument is the notification's when timestamp in
		// milliseconds, and the same text serves as ticker and body.
		Notification notice = new Notification(R.drawable.icon,"检测到wifi连接打开，如需继续下载任务，请关闭wifi连接并打开数据连接",1000);
    	notice.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除通知
    	notice.contentView = new RemoteViews(context.getPackageName(),R.layout.layout_notification);
    	notice.contentView.setTextViewText(R.id.tv_notification_app_name, "检测到wifi连接打开，如需继续下载任务，请关闭wifi连接并打开数据连接");
    	// The progress bar and secondary text of the shared notification layout are hidden so only
    	// the message shows.
    	notice.contentView.setViewVisibility(R.id.pb_notification_progress, View.GONE);
    	notice.contentView.setViewVisibility(R.id.tv_notification_text, View.GONE);
        //点击跳转到主页面
        Intent intent = new Intent(context, GetChanceActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	intent.putExtra("wifiopen", "wifiopen");
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0, so the new one
        // carries the current extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
        		intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notice.contentIntent=pi;
        // Id 0 is fixed, so repeated Wi-Fi connections replace one notification instead of
        // stacking.
        mNotificationManager.notify(0, notice); 
	}

	/**
	 * Shows a two-button dialog; confirming turns mobile data on and Wi-Fi off through
	 * NetworkUtils, and either button dismisses it.
	 */
	private void showDialog(final Context context){
		final DialogNormal dialogNormal = new DialogNormal(context);
		dialogNormal.btnSure.setVisibility(View.VISIBLE);
		dialogNormal.btnMiddle.setVisibility(View.GONE);
		dialogNormal.btnCancel.setVisibility(View.VISIBLE);
		dialogNormal.content.setVisibility(View.VISIBLE);
		dialogNormal.dialog_content_view.setVisibility(View.GONE);
		dialogNormal.title.setText(R.string.network_hint_title);
		dialogNormal.content.setText(R.string.wifi_open_3g);
		dialogNormal.btnSure.setText(R.string.wifi_open_3g_confirm);
		dialogNormal.btnCancel.setText(R.string.network_open_3g_cancel);
		dialogNormal.btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkUtils.set3GNetworkStatus(context, true);
				NetworkUtils.setWifiStatus(context, false);
				dialogNormal.dialog.dismiss();
			}
		});
		dialogNormal.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogNormal.dialog.dismiss();
			}
		});
		dialogNormal.dialog.show();

	}
}

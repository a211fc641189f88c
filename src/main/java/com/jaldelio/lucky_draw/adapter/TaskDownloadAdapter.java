/*
 * Backs a list view of download tasks (AppInfo rows) and turns taps on each row into intents for a
 * download service, database updates and list refreshes. getView binds each row through a recycled
 * holder and attaches a fresh ButtonClickListener that captures that row's AppInfo and holder. The
 * listener pauses a task in state 2 by sending a state-3 intent, or resumes a task in state 3
 * through startDownload, which asks for confirmation first when the database holds apps in state
 * 22. Deleting goes through the dialog built by initDialog; its confirm button reports the
 * deletion, sends a state-12 intent, removes the partial file and the database row, then drops the
 * item from the list. The dialogShare field is shared by initDialog and the listener's dismiss
 * cases, so it always refers to the most recently opened delete dialog.
 */
package com.jaldelio.lucky_draw.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.adapter.holder.TaskDownloadHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.service.DownloadListener;
import com.jaldelio.lucky_draw.service.DownloadUtil;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.DialogShare;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class TaskDownloadAdapter extends BaseAdapter{
	/**
	 * Live backing list: addItem, removeItem and the delete flow change it in place, so the
	 * caller's list changes too.
	 */
	private List<AppInfo> data;
    private Context context;
    private AlertDialog dialog;
    /**
     * Overwritten by every getView call, so it holds the last row bound; each listener keeps its
     * own reference instead.
     */
    AppInfo appInfo;
    /**
     * Assigned by initDialog and read by the listener's dismiss and confirm cases.
     */
    public DialogShare dialogShare;
    
    public TaskDownloadAdapter(Context context,List<AppInfo> data){
    	Log.e("WP", "create");
        this.context = context;
        this.data = data;
    }
    
    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller must refresh the view.
     */
    public void setData(List<AppInfo> data) {
        this.data = data;
    }
    
    public void addItem(AppInfo info){
    	data.add(info);
    	notifyDataSetChanged();
    }
    
    /**
     * Linear scan that removes only the first entry whose URL equals the argument, then refreshes;
     * nothing changes when no entry matches.
     */
    public void removeItem(String url){
    	for (int i = 0; i < data.size(); i++) {
    		String tmp = data.get(i).getAppUrl();
			if(tmp.equals(url)){
				data.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
    }
    
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("WP", "1111");
		TaskDownloadHolder holder = null;	
		// Standard holder reuse: a recycled view already carries its holder as its tag, so only
		// new views are inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_task_download_item, null);
			holder = new TaskDownloadHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TaskDownloadHolder) convertView.getTag();
		}
		
		appInfo = data.get(position);
		
		holder.setData(convertView.getContext(), appInfo);
		
		// The delete confirmation reads the intent fields from holder.info, so it must track the
		// item most recently bound to this row.
		holder.info = appInfo;
		
		// A new listener on each bind keeps recycled views from acting on the item they showed
		// before.
		holder.btnOptions.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(),appInfo,holder, this));
		holder.btnDelete.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(),appInfo,holder, this));
		holder.appImageHeader.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(),appInfo,holder, this));
		
		return convertView;
	}
	
	/**
	 * Returns the first item with a matching URL, or null when none match.
	 */
	public AppInfo getAppInfoByUrl(String url){
		for (int i = 0; i < data.size(); i++) {
    		String tmp = data.get(i).getAppUrl();
			if(tmp.equals(url)){
				return data.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Holds the item, holder and URL captured at bind time, so each tap acts on the row it was
	 * created for.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		private AppInfo info;
		private TaskDownloadHolder holder;
		private String url;
		private BaseAdapter adapter;
	    public ButtonClickListener(String appUrl,AppInfo appInfo, TaskDownloadHolder taskHolder, BaseAdapter downloadAdapter) {
	        url = appUrl;
	        info = appInfo;
	        holder = taskHolder;
	        adapter = downloadAdapter;
	    }

	    /**
	     * Asks whether to go on. Yes sends a state-10 intent from a background thread and then
	     * posts message 0, so the download starts on the handler's thread. No re-enables the
	     * options button, which onClick disabled before calling startDownload.
	     */
	    private void ifStopTask(){
	    	final DialogNormal stopTaskDialog = new DialogNormal(context);
		    stopTaskDialog.btnSure.setVisibility(View.VISIBLE);
		    stopTaskDialog.btnMiddle.setVisibility(View.GONE);
		    stopTaskDialog.btnCancel.setVisibility(View.VISIBLE);
		    stopTaskDialog.content.setVisibility(View.VISIBLE);
		    stopTaskDialog.dialog_content_view.setVisibility(View.GONE);
		    stopTaskDialog.title.setText("下载提示");
		    stopTaskDialog.content.setText("启动当前下载任务将自动暂停流量转盘板块正在进行的任务，是否继续?");
		    stopTaskDialog.btnSure.setText("是");
		    stopTaskDialog.btnCancel.setText("否");
		    stopTaskDialog.btnSure.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					stopTaskDialog.dialog.dismiss();
					Log.e("WP", "取消之前的下载");
					new Thread() {	  		    	
		  				 @Override	  			
		  				 public void run() {
		  					try{
		  						Log.e("WP", "new ");
			  					Intent downloadIntent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
			  					downloadIntent.putExtra("state", 10);
			  					downloadIntent.putExtra("url", info.getAppUrl());
			  					downloadIntent.putExtra("id", info.getAppId());
			  					downloadIntent.putExtra("name",info.getAppName());
			  					downloadIntent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
			  					context.startService(downloadIntent);
			  					handler.sendEmptyMessage(0);
		  					}catch(Exception e){
		  						e.printStackTrace();
		  					}
		  				 }
		  			}.start();  						    					
				}
			});
		    
		    stopTaskDialog.btnCancel.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					stopTaskDialog.dialog.dismiss();				
					holder.btnOptions.setEnabled(true);
				}
			}); 
		    stopTaskDialog.dialog.show();
	    }
	    
	    /**
	     * Created with the no-argument constructor, so it runs on the looper of the thread that
	     * built the listener, the thread that calls getView or initDialog.
	     */
	    private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);			
				switch (msg.what) {
				case 0:
					DownloadUtil.startDownload(context, info, true, 0, new DownloadListener() {		
						@Override
						public void startDownload() {
							// This path stores state 2 in the database and refreshes the whole
							// list instead of updating the holder directly.
							AppDao appDao = new AppDao(context);
							info.setState(2);
							appDao.addApp(info);
							notifyDataSetChanged();
						}
						
						@Override
						public void cancelDownload() {
						}

						@Override
						public void changeNetwork() {
						}
					}, "wifi");
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * If any app in state 22 exists, the confirmation path runs; otherwise the download starts
		 * at once and the callbacks update this row's holder.
		 */
		public void startDownload(){
			AppDao appDao = new AppDao(context);
			List<AppInfo> list=appDao.queryAppsByState(22);
			if(null!=list&&list.size()>0){
				Log.e("WP", "不为空！！");
				ifStopTask();
			}else{
				DownloadUtil.startDownload(context, info, false, 1, new DownloadListener() {		
				@Override
				public void startDownload() {
					info.setState(2);
					holder.btnOptions.setEnabled(true);
					holder.tvDownloadRate.setVisibility(View.VISIBLE);
					holder.tvDownloadRate.setText(context.getString(R.string.download_state_pause));
					holder.setButtonState(context,info);
				}
				
				@Override
				public void cancelDownload() {
					// Re-enables the button that onClick disabled before starting.
					holder.btnOptions.setEnabled(true);
				}

				@Override
				public void changeNetwork() {
					holder.tvDownloadRate.setVisibility(View.VISIBLE);
					holder.tvDownloadRate.setText(context.getString(R.string.download_state_pause));
				}
			}, "wifi");
			}
		}

	    @Override
	    public void onClick(View v) {
	    	// Built for every tap but used only by the pause branch.
	    	Intent downloadIntent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
	        switch (v.getId()) {
	        case R.id.im_dialog_share_dismiss:
	        case R.id.dialog_share_btn_way2:
	        	dialogShare.dialog.dismiss();
	        	break;
	        // Opens the detail screen, passing the item as a serializable extra.
	        case R.id.image_app:{
	        	Intent intent = new Intent(context, AppDetailActivity.class);
	        	Bundle bundle = new Bundle();
	        	bundle.putSerializable("appInfo", info);
	        	intent.putExtras(bundle);
	        	context.startActivity(intent);
	        	break;
	        }
	        // Order of steps: report to the server, tell the service (state 12), delete the
	        // partial file, delete the database row by URL, then remove the item from the list and
	        // refresh. The server report runs asynchronously, and its result does not stop the
	        // local deletion.
	        case R.id.dialog_share_btn_way1:{
	        	Log.e("WP", "删除appName: "+info.getAppName());
	        	reportDelete(info);
	        	Intent deletedIntent = new Intent("com.jaldelio.lucky_draw.service.IDownloadService");
	        	deletedIntent.putExtra("state", 12);
	        	deletedIntent.putExtra("url", holder.info.getAppUrl());
	        	deletedIntent.putExtra("id", holder.info.getAppId());
				deletedIntent.putExtra("name", holder.info.getAppName());
				deletedIntent.putExtra("isWifi", "wifi");
				deletedIntent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
				context.startService(deletedIntent);
				try {
					// The file name is the last segment of the URL path: a URL ending in
					// /files/game.apk gives game.apk, so the file removed is game.apk.download in
					// the user app directory.
					String fileName = new File(new URL(info.getAppUrl()).getFile()).getName();
					// The directory and the file name are joined by plain string concatenation,
					// with no separator added.
					File file = new File(StorageUtils.getUserAppDir(context) + fileName+".download");
					if (file.exists()) {
						file.delete();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
				AppDao appDao = new AppDao(context);
				appDao.deleteApp("appUrl=?", new String[]{info.getAppUrl()});
				Log.e("WP", "delete info: "+info.getAppName());
				// Removes the item by object equality, not by URL.
				data.remove(info);
				notifyDataSetChanged();
				dialogShare.dialog.dismiss();
	        	break;
	        }
	        case R.id.btn_task_download_delete:
	        	// A running task (state 2) cannot be deleted; the user must pause it first.
	        	if(info.getState()==2){  
	        		Toast.makeText(context, "请先暂停任务才能删除", Toast.LENGTH_SHORT).show();
	        	}else{
	        		Log.e("deletebtn", "info  "+info.getAppName());
	        		initDialog(context,info,holder);
	        	}
	        	break;
	        case R.id.btn_options:{
					// State 2 pauses the task: the UI and local state switch to 3 at once, then
					// the service gets a state-3 intent. State 3 disables the button so repeated
					// taps cannot start a second download before a callback re-enables it.
					if (info.getState() == 1) {
						Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
					} else if (info.getState() == 2) {
						Log.e("WP", "暂停的info ： "+info.getAppName());
						holder.tvDownloadRate.setVisibility(View.INVISIBLE);
						holder.tvDownloadRate.setText(context.getString(R.string.download_state_pause));
						info.setState(3);
						holder.setButtonState(context,info);
						downloadIntent.putExtra("state", 3);
						downloadIntent.putExtra("url", info.getAppUrl());
						downloadIntent.putExtra("id", info.getAppId());
						downloadIntent.putExtra("name", info.getAppName());
						downloadIntent.putExtra("action", "com.jaldelio.lucky_draw.service.DownloadTask");
						context.startService(downloadIntent);
					} else if (info.getState() == 3) {
						holder.btnOptions.setEnabled(false);
						startDownload();
					}
				break;
		        } 
	        default:
	        	break;
	        }
		}   
	}
	
	@SuppressLint("NewApi")
	public void reportDelete(AppInfo info){
		JSONObject request = new JSONObject();	
		JSONObject d = new JSONObject();
		JSONArray ids = new JSONArray();
		ids.add(info.getAppId());
		d.put("id", ids);
		d.put("taskId", info.getTaskId());
		d.put("taskStep", 4);
		d.put("downloadSize", 0);
		
		request.put("type", "DOWNLOADAPP");
		request.put("sessionId",ConfigUtils.getSessionId(context));
		request.put("versionId","");
		request.put("phone",ConfigUtils.getPhoneNumber(context));
		request.put("imsi",ConfigUtils.getIMSI(context));	
		request.put("data", d);
		
		GetDataTask task = new GetDataTask(new GetDataCallback() {
			
			@Override
			public void AddData(String data, int type) {		
				// A timeout reply is the literal string REQUEST_ERROR_TIMEOUT; any other reply is
				// parsed as JSON, and parse errors are only printed.
				if("REQUEST_ERROR_TIMEOUT".equals(data)){
					Toast.makeText(context, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject resultJson = JSONObject.parseObject(data);
						String code = resultJson.getString("returnCode");
						if ("000".equals(code)) {
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public Handler GetHandle() {
				return null;
			}
		},24);
		// From Honeycomb on, execute alone runs tasks one at a time, so the thread pool executor
		// lets this report run alongside other tasks.
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toJSONString());
		}else{
			task.execute(request.toJSONString());		
		}
	}
	
	/**
	 * Builds a new DialogShare on every call and stores it in the shared field. The three
	 * listeners attached here route through onClick by view id, so the confirm and cancel actions
	 * depend on these views carrying the matching dialog_share ids. All optional dialog parts are
	 * hidden, leaving the title, the message and two buttons.
	 */
	private void initDialog(Context context,AppInfo appInfo,TaskDownloadHolder holder){
		dialogShare = new DialogShare(context);
    	dialogShare.dismiss.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(),appInfo, holder, this));
    	dialogShare.btnShareOne.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(),appInfo, holder, this));
    	dialogShare.btnShareGroup.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(),appInfo, holder, this));
    	dialogShare.title.setText("删除提示");
    	dialogShare.content.setVisibility(View.VISIBLE);
    	dialogShare.content.setText("当前任务尚未完成，确定要删除吗？");  	
    	dialogShare.btnShareOne.setVisibility(View.VISIBLE);
    	dialogShare.btnShareOne.setText("确定");
    	dialogShare.btnShareGroup.setVisibility(View.VISIBLE);
    	dialogShare.btnShareGroup.setText("取消");
    	dialogShare.btnSureOne.setVisibility(View.GONE);
    	dialogShare.btnSureGroup.setVisibility(View.GONE);
    	dialogShare.btnContact.setVisibility(View.GONE);
    	dialogShare.number.setVisibility(View.GONE);
    	dialogShare.btnInquery.setVisibility(View.GONE);
    	dialogShare.btnDismiss.setVisibility(View.GONE);
    	dialogShare.btnDetail.setVisibility(View.GONE);
    	dialogShare.btnDismiss.setVisibility(View.GONE);
    	dialogShare.listview.setVisibility(View.GONE);
    	dialogShare.dialog.show();
	}
	
	private String getAppPackage(boolean getSysPackages, String appName) {
		String packageName = "";
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (!getSysPackages && (p.versionName == null)) {
				continue;
			}
			String pack = p.applicationInfo.loadLabel(context.getPackageManager()).toString().replaceAll("\u00a0", " ");
			if (appName.equals(pack.trim())) {
				packageName = p.packageName;
			}
		}
		return packageName;
	}
}

/*
 * Binds one row of the download task list: the constructor caches the row's views, setData fills
 * them from an AppInfo, and updateProgress and setButtonState then refresh only the rate, the
 * progress or the button while a download runs. Progress comes first from the AppInfo. It is then
 * replaced by the size of the partial .download file in the user app directory when that file
 * exists. Every percentage shown as text stops at 99.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.StorageUtils;
import com.jaldelio.lucky_draw.util.TaskState;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class TaskDownloadHolder {
	public ImageView appImageHeader;//任务图标头像
	public TextView appName;//任务名称，版本
	public TextView appVersion;//任务版本
	public TextView appPackageSize;//任务包大小
	public Button btnOptions;    //开始下载、暂停、卸载
	public Button btnDelete;
	
	public TextView tvDownloadRate;//下载速率
	
	public ProgressBar progressBar;//进度条
	public TextView tvDownloadPercent;//进度百分比
	public AppInfo info;
	public TextView tvPrizeCount;    //额外
	
	public TaskDownloadHolder(View convertView) {
		appImageHeader = (ImageView) convertView.findViewById(R.id.image_app);
		appName = (TextView)convertView.findViewById(R.id.tv_app_name);
		appVersion = (TextView) convertView.findViewById(R.id.tv_app_version);
		appPackageSize = (TextView) convertView.findViewById(R.id.tv_app_size);
		btnOptions = (Button) convertView.findViewById(R.id.btn_options); //下载
		btnDelete = (Button) convertView.findViewById(R.id.btn_task_download_delete);//删除
		tvPrizeCount =(TextView) convertView.findViewById(R.id.tv_prize_count);
		tvDownloadRate  = (TextView) convertView.findViewById(R.id.tv_download_rate);//下载速率
		progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);//进度条
		tvDownloadPercent = (TextView) convertView.findViewById(R.id.tv_download_percent);//进度百分比
	}
	 
	/**
	 * Steps run in order and later ones win: the clamped AppInfo progress is set, then
	 * setProgressBar may replace it from the temp file, and last a getIsComplete() of 0 forces the
	 * bar to 100 while the text reads 99%.
	 */
	public void setData(Context context,AppInfo info){
		CTGameImageLoader.loadImage(context,info.getAppLogoUrl(), appImageHeader);
		appName.setText(info.getAppName()+"("+info.getVersion()+")");//名称 (版本)
		appVersion.setText("("+info.getVersion()+")");//(版本)
		appPackageSize.setText(StorageUtils.getSizeFormatted(info.getAppSize()));
		tvPrizeCount.setText("");
		tvDownloadRate.setText("等待中");
		// A stored 120 becomes 99, while 40 stays 40.
		int progress = info.getProgress()>99? 99 : info.getProgress();
		// 3: 待安装状态，不显示下载速率
		if(info.getState() == 3){
			tvDownloadRate.setVisibility(View.INVISIBLE);
		}else{
			tvDownloadRate.setVisibility(View.VISIBLE);
			// Percent text is only written outside state 3, so in state 3 it keeps its previous
			// text unless setProgressBar or the completion check below sets it.
			tvDownloadPercent.setText(progress+"%");
		}
		progressBar.setProgress(progress);
		
		// The label comes from TaskState's state map and the look from setButtonView;
		// setButtonState repeats these same two calls on their own.
		btnOptions.setText(TaskState.getTaskStateMap().get(info.getState()));
		TaskState.setButtonView(info.getState(), context, btnOptions);
		setProgressBar(context, info);
		if(info.getIsComplete() == 0){
			progressBar.setProgress(100);
			tvDownloadPercent.setText("99%");
		}
	}
	
	// 根据已下载的临时文件大小计算进度
	private void setProgressBar(Context context,AppInfo info){
		try {
			// The temp file name is the last segment of the URL's file part plus .download, so a
			// URL path ending in /d/game.apk looks for game.apk.download.
			URL srcURL = new URL(info.getAppUrl());
			String path = srcURL.getFile();
			File fileName = new File(path);
			String name = fileName.getName();
			File f = new File(StorageUtils.getUserAppDir(context), name+".download");
			if (f.exists()) {
				// Multiplying before dividing keeps integer precision: 512000 bytes of a
				// 1024000-byte app gives 51200000 / 1024000 = 50.
				int process = (int) ((f.length() * 100) / info.getAppSize());
				if(process > 99) process = 99;
				progressBar.setProgress(process);
				tvDownloadPercent.setText(process+"%");
			} 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null rate leaves the old rate text. An empty process resets the bar to 0 but keeps the old
	 * percent text. A non-numeric process makes parseInt throw NumberFormatException to the
	 * caller.
	 */
	public void updateProgress(Context context,String downrate,String process){//下载速度
		if(downrate!=null)
			tvDownloadRate.setText(downrate+"KB/S");
		if (TextUtils.isEmpty(process)) {
			progressBar.setProgress(0);
		} else {
			int p = Integer.parseInt(process);
			if(p>99) p=99;
			progressBar.setProgress(p);

			tvDownloadPercent.setText(p + "%");
		}
	}
	
	public void setButtonState(Context context,AppInfo info){
		btnOptions.setText(TaskState.getTaskStateMap().get(info.getState()));
		TaskState.setButtonView(info.getState(), context, btnOptions);
	}
	
}

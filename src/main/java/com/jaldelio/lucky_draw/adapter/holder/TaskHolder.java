/*
 * Binds one row of the task list. setData writes the lottery-chance line with the count in red,
 * the data size the download needs, and the progress of a round progress bar. setButtonState then
 * switches between a download button and a progress area with stop or continue icons. As in the
 * download list holder, progress is taken from the AppInfo and then from the partial .download
 * file if one exists, capped at 99. updateProgress and setButtonState can also be called alone to
 * refresh a row.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.RoundProgressBar;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class TaskHolder {
	public static final int BLUE = Color.parseColor("#0083E7");
	public TextView 	chanceNum;	//获取 X次抽奖机会 行
	public TextView		size;			//需使用 X流量 行
	public Button		btdown;			//下载
	public RoundProgressBar progressBar;//   进度条
	/**
	 * Progress string kept with the holder, starting at "0"; only the accessors below read or
	 * write it.
	 */
	public  String			process	= "0";	
	
	public AppInfo info;
	
	public ImageView ivContinue;
	public ImageView ivStop;
	public RelativeLayout rlProgress;
	public TextView tvDownloadState;
	
	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public TaskHolder(View convertView) {
		
		chanceNum = (TextView)convertView.findViewById(R.id.tv_chance_count);
		size	= (TextView)convertView.findViewById(R.id.tv_chance_size);
		
		btdown = (Button) convertView.findViewById(R.id.btn_task_download);//下载
		
		progressBar = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
		
		ivContinue = (ImageView)convertView.findViewById(R.id.tv_download_continue);
		ivStop = (ImageView)convertView.findViewById(R.id.tv_download_stop);
		rlProgress = (RelativeLayout)convertView.findViewById(R.id.rl_progress);
		tvDownloadState = (TextView)convertView.findViewById(R.id.tv_download_state);
	}

	public void setData(Context context, AppInfo info){
		
		//获取 X次抽奖机会，次数标红
		String txt = "获取"+info.getLotteryNum()+"次抽奖机会";
		SpannableStringBuilder style=new SpannableStringBuilder(txt);
		int color = 0xFFFF0000;  
		ForegroundColorSpan fontColor = new ForegroundColorSpan(color);
		// The red span runs from just after 获取 to the start of 抽奖机会. With 5 chances the text is
		// 获取5次抽奖机会, so indices 2 up to 4 (exclusive) colour 5次.
		style.setSpan(fontColor, txt.indexOf("获取")+2, txt.indexOf("抽奖机会"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		chanceNum.setText(style);
		//需使用 X 流量 
		
		size.setText("需使用"+StorageUtils.getSizeFormatted(info.getAppSize())+"流量");
		// Clamped to 99, then possibly replaced from the temp file; this row shows no percent
		// text, only the round bar.
		int progress = info.getProgress()>99? 99 : info.getProgress();
		
		progressBar.setProgress(progress);
		setProgressBar(context, info);
		setButtonState(info.getState(),context);
	}
	
	// 根据已下载的临时文件大小计算进度
	private void setProgressBar(Context context,AppInfo info){
		try {
			URL srcURL = new URL(info.getAppUrl());
			String path = srcURL.getFile();
			File fileName = new File(path);
			String name = fileName.getName();
			// Same temp-file rule as the download list: the URL path's last segment plus .download
			// inside the user app directory.
			File f = new File(StorageUtils.getUserAppDir(context), name+".download");
			if (f.exists()) {
				// For example, 300 bytes downloaded of 1200 gives 30000 / 1200 = 25.
				int process = (int) ((f.length() * 100) / info.getAppSize());
				if(process > 99) process = 99;
				progressBar.setProgress(process);
			} 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty or null process resets the bar to 0. Otherwise the number is parsed and capped at
	 * 99, and non-numeric text makes parseInt throw to the caller.
	 */
	public void updateProgress(Context context,String process){
		if (TextUtils.isEmpty(process)) {
			progressBar.setProgress(0);
		} else {
			int p = Integer.parseInt(process);
			if(p>99) p=99;
			progressBar.setProgress(p);
		}
	}
	
	/**
	 * Only 22 (downloading) and 23 (paused) show the progress area. State 24 (complete) and every
	 * other value hide it and show the download button again, so unknown states get the idle look.
	 */
	public void setButtonState(int state,Context context){
		switch(state){
		case 22: // 下载中
			Log.e("WP", "ppppppppppppdowning!!!!"+btdown.getVisibility());
			btdown.setVisibility(View.GONE);
			rlProgress.setVisibility(View.VISIBLE);
			// Both icons end this case enabled, though only the stop icon is visible.
			if(ivContinue.isEnabled()!=true)
				ivContinue.setEnabled(true);
			ivContinue.setVisibility(View.GONE);
			ivStop.setVisibility(View.VISIBLE);
			if(!ivStop.isEnabled())
				ivStop.setEnabled(true);
			tvDownloadState.setVisibility(View.VISIBLE);
			Log.e("WP", "name2 : " + tvDownloadState.getText().toString());
			tvDownloadState.setText("下载中");
			break; 
		case 23: // 暂停中
			Log.e("WP", "STATE_CTASK_PAUSED!!!!");
			rlProgress.setVisibility(View.VISIBLE);
			ivStop.setVisibility(View.GONE);
			ivContinue.setVisibility(View.VISIBLE);
			// Here only the continue icon is re-enabled; the stop icon is hidden and keeps its
			// enabled flag.
			if(!ivContinue.isEnabled())
				ivContinue.setEnabled(true);
			tvDownloadState.setVisibility(View.VISIBLE);
			tvDownloadState.setText("暂停中");
			btdown.setVisibility(View.GONE);
			break;
		case 24: // 下载完成
			Log.e("WP", "complete!!!!");
			rlProgress.setVisibility(View.GONE);
			ivStop.setVisibility(View.GONE);
			ivContinue.setVisibility(View.GONE);
			tvDownloadState.setVisibility(View.GONE);
			btdown.setVisibility(View.VISIBLE);
			break;
		default:
			Log.e("WP", "default STATE_CTASK_DELETE");
			rlProgress.setVisibility(View.GONE);
			ivStop.setVisibility(View.GONE);
			ivContinue.setVisibility(View.GONE);
			tvDownloadState.setVisibility(View.GONE);
			btdown.setVisibility(View.VISIBLE);
			break;
		}
	}
}

/*
 * Binds one row of the installed-task list. The constructor looks up the row's views once, and
 * setData fills the icon, the name with its version, the package size, the description and the
 * state-driven option button from an AppInfo. The two reward count fields are set to empty text on
 * each bind.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.StorageUtils;
import com.jaldelio.lucky_draw.util.TaskState;

public class TaskInstallHolder {
	public ImageView appImageHeader;//任务图标头像
	public TextView appName;//任务名称，版本
	public TextView appVersion;//任务版本
	public TextView appPackageSize;//任务包大小
	public Button btnOptions;//开始
	public Button btnDelete;
	public TextView tvPrizeCount;//获得抽奖机会
	public TextView tvLuckyBeanCount;//获得幸运豆
	public TextView tvSummary;//任务描述
	public AppInfo info;
	public TaskInstallHolder (View convertView){
		appImageHeader = (ImageView) convertView.findViewById(R.id.image_app);
		appName = (TextView)convertView.findViewById(R.id.tv_app_name);
		appVersion = (TextView) convertView.findViewById(R.id.tv_app_version);
		appPackageSize = (TextView) convertView.findViewById(R.id.tv_app_size);
		btnOptions = (Button) convertView.findViewById(R.id.btn_app_options);
		
		tvPrizeCount = (TextView) convertView.findViewById(R.id.tv_task_install_prize_count);//获得抽奖机会
		tvLuckyBeanCount = (TextView) convertView.findViewById(R.id.tv_task_install_luckypean_count);//获得幸运豆
		
		tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);// 任务描述
		btnDelete = (Button) convertView.findViewById(R.id.btn_task_complete_uninstall);// 卸载
	}
	
	public void setData(Context context,AppInfo info){
		CTGameImageLoader.loadImage(context,info.getAppLogoUrl(), appImageHeader);
		appName.setText(info.getAppName()+"("+info.getVersion()+")");//名称 (版本)
		appVersion.setText("("+info.getVersion()+")");//(版本)
		appPackageSize.setText(StorageUtils.getSizeFormatted(info.getAppSize()));
		// Label and styling both come from TaskState keyed by the task's state, as in the download
		// list holder.
		btnOptions.setText(TaskState.getTaskStateMap().get(info.getState()));
		// Reward counts are reset to empty text on every bind, so a reused row does not keep a
		// previous item's numbers.
		tvPrizeCount.setText("");
		tvLuckyBeanCount.setText("");
		tvSummary.setText(info.getAppDesc());//任务描述
		TaskState.setButtonView(info.getState(), context, btnOptions);
	}
}

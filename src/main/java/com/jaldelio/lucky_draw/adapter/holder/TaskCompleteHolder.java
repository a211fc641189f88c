/*
 * Binds one row of the completed-task list. The app supplies the logo, name, version, formatted
 * size and description. The options button gets a fixed label and the prize texts are blanked. The
 * uninstall button is made visible once, when the holder is built, and setData does not touch it.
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

public class TaskCompleteHolder
{
	public ImageView appImageHeader;
	public TextView appName;
	public TextView appVersion;
	public TextView appPackageSize;
	public Button btnOptions;
	public TextView tvPrizeCount;
	public TextView tvLuckyBeanCount;
	public AppInfo info;
	public TextView tvSummary;
	public  Button btnDelete;	

	public TaskCompleteHolder(View convertView)
	{	
		//已完成列表的items项布局
		appImageHeader = (ImageView) convertView.findViewById(R.id.image_app);
		appName = (TextView) convertView.findViewById(R.id.tv_app_name);
		appVersion = (TextView) convertView.findViewById(R.id.tv_app_version);
		appPackageSize = (TextView) convertView.findViewById(R.id.tv_app_size);
		btnOptions = (Button) convertView.findViewById(R.id.btn_app_options);
		

		tvPrizeCount = (TextView) convertView.findViewById(R.id.tv_task_install_prize_count);

		tvLuckyBeanCount = (TextView) convertView.findViewById(R.id.tv_task_install_luckypean_count);

		tvSummary=  (TextView) convertView.findViewById(R.id.tv_summary);
		btnDelete =(Button)convertView.findViewById(R.id.btn_task_complete_uninstall);
		// This is set only here, so the button stays visible for every app bound to this row.
		btnDelete.setVisibility(View.VISIBLE);
	} 

	public void setData(Context context, AppInfo appInfo)
	{   
		CTGameImageLoader.loadImage(context, appInfo.getAppLogoUrl(), appImageHeader);
		appName.setText(appInfo.getAppName());
		appVersion.setText(appInfo.getVersion());
		appPackageSize.setText(StorageUtils.getSizeFormatted(appInfo.getAppSize()));

		// The label is the same for every app, and setData does not look at the app's state.
		btnOptions.setText("试玩");


		// Both prize texts are cleared on each bind so a reused row shows neither, and the
		// lucky-bean text is colored grey.
		tvPrizeCount.setText("");
		String message="";

		tvLuckyBeanCount.setText(message);
		tvLuckyBeanCount.setTextColor(context.getResources().getColor(R.color.new_task_prize_info_grey));
		tvSummary.setText(appInfo.getAppDesc());

	}  
}

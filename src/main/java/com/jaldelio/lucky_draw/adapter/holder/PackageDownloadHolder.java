/*
 * Binds one row of the list of apps to download: logo, name, description, formatted package size,
 * and a downloading label that is shown or hidden by the app's state. The constructor also looks
 * up a checkbox and the row layout, which setData leaves unchanged.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.StorageUtils;

public class PackageDownloadHolder
{
	public ImageView appImageHeader;
	public TextView appName;
	public TextView appPackageSize;
	public TextView tvSummary;	
	public RelativeLayout layout;
	
	public CheckBox cb_download;
	public AppInfo info;


	public TextView tvLotteryNum;
 

	public	TextView tvDownloading;
	public PackageDownloadHolder(View convertView)
	{	
		layout=(RelativeLayout)convertView.findViewById(R.id.package_items_layout);
		// 要下载的应用列表中的items项
		appImageHeader = (ImageView) convertView.findViewById(R.id.image_app);
		appName = (TextView) convertView.findViewById(R.id.tv_app_name);
		appPackageSize = (TextView) convertView.findViewById(R.id.tv_app_size);
		tvSummary=  (TextView) convertView.findViewById(R.id.tv_summary);
		tvDownloading = (TextView) convertView.findViewById(R.id.tv_package_app_downloading);	
		cb_download = (CheckBox) convertView.findViewById(R.id.cb_download);
	} 
	public void setData(Context context, AppInfo appInfo)
	{         
		// The image load goes through CTGameImageLoader, with this row's ImageView as the target.
		CTGameImageLoader.loadImage(context, appInfo.getAppLogoUrl(), appImageHeader);
		appName.setText(appInfo.getAppName());
		tvSummary.setText(appInfo.getAppDesc());
		appPackageSize.setText(StorageUtils.getSizeFormatted(appInfo.getAppSize()));
		// States 2, 3 and 5 show the downloading label and every other state hides it. Both
		// branches set the visibility, so a reused row never keeps the previous app's label.
		if (appInfo.getState() == 2 || appInfo.getState() == 5||appInfo.getState() == 3) {
			tvDownloading.setVisibility(View.VISIBLE);
		}else {
			tvDownloading.setVisibility(View.GONE);
		}
	} 

}

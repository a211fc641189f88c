/*
 * Binds one entry of the user's app grid: the name, plus a logo that is either loaded from its URL
 * or, for the "more" entry, taken from a bundled drawable.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;

public class MyAppHolder
{
	public ImageView appImageHeader;
	public ImageView appImageDelete;
	public TextView appName;
	public AppInfo info;

	public MyAppHolder(View convertView)
	{
		appImageHeader = (ImageView) convertView.findViewById(R.id.im_my_app_item);
		appImageDelete = (ImageView) convertView.findViewById(R.id.im_my_app_delete);
		appName = (TextView) convertView.findViewById(R.id.tv_my_app_name);
	}

	public void setData(Context context, AppInfo appInfo)
	{
		appName.setText(appInfo.getAppName());
		// The logo URL value "more" marks the extra entry. Calling equals on the constant also
		// sends a null URL down the loader branch.
		if("more".equals(appInfo.getAppLogoUrl())){
			appImageHeader.setImageResource(R.drawable.v3_index_app_more);
		}else{
			CTGameImageLoader.loadImage(context, appInfo.getAppLogoUrl(), appImageHeader);
		}

	}
}

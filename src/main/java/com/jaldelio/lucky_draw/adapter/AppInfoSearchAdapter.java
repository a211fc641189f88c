/*
 * Backs the search results list, where each AppInfo is either an app or a package entry, told
 * apart by getType(). getView inflates or reuses a row, copies state and task id from the AppDao
 * record for the same URL, and loads the logo. It styles the row by type: size shown and an orange
 * button for "APP", size hidden and a green button for "PACK". The download button's listener
 * opens AppDetailActivity for apps or PackageDetailActivity for packages, and the public datasize
 * field caps the row count.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.activity.PackageDetailActivity;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.StorageUtils;

import java.util.List;

/**
 * APP搜索界面自定义适配器
 */
public class AppInfoSearchAdapter extends BaseAdapter {
	private List<AppInfo> data;
	private Context context;
	private AppInfo appInfo;
	private String flag;
	/**
	 * Caches the row's child views once per inflated layout; getView stores it as the view tag and
	 * reads it back when the row is reused.
	 */
	class AppHolder{
		public ImageView appImageHeader;//应用logo
		public TextView appName;//应用名称
		public TextView appSize;//应用大小
		public Button btnDownload;//下载按钮
		public TextView sizeName;//应用大小标签
		public TextView searchCategory;//搜索类型
		public AppHolder(View view){
			appImageHeader = (ImageView) view.findViewById(R.id.app_img_head);
			appName = (TextView) view.findViewById(R.id.app_name);
			appSize = (TextView) view.findViewById(R.id.app_size);
			btnDownload = (Button) view.findViewById(R.id.simple_info_btn_download);
			sizeName=(TextView)view.findViewById(R.id.app_detail1);
			searchCategory=(TextView)view.findViewById(R.id.app_detail2);
		}
	}
	public AppInfoSearchAdapter(Context context, List<AppInfo> data) {
		super();
		this.context = context;
		this.data = data;
	}	
	/**
	 * Ceiling for getCount. It is 0 until set, so a non-empty list shows no rows before a caller
	 * assigns it.
	 */
	public int datasize;
	@Override
	public Object getItem(int position) {		
		return data.get(position);
	}

	@Override
	public int getCount() {
		if(data==null)
			return 0;
		else{
			if(data.size()>datasize){
				return datasize;
			}
		}
		return data.size();
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_app_search, null);
			holder = new AppHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AppHolder) convertView.getTag();
		}
		appInfo =data.get(position);
		flag=appInfo.getType();
		// 同步数据库中记录的下载状态
		AppDao appDao = new AppDao(context);
		AppInfo autoInfo = appDao.queryAppByUrl(appInfo.getAppUrl());
		if(autoInfo != null){
			appInfo.setState(autoInfo.getState());
			appInfo.setTaskId(autoInfo.getTaskId());
		}
		// 开始给列表子项赋值
		CTGameImageLoader.loadImage(context, appInfo.getAppLogoUrl(), holder.appImageHeader);	
		// The type is compared without regard to case here. A type matching neither branch leaves
		// size visibility, label and button background as the reused row last had them.
		if("APP".equalsIgnoreCase(flag)){
			holder.appSize.setText(StorageUtils.getSizeFormatted(appInfo.getAppSize()));
			holder.sizeName.setVisibility(View.VISIBLE);
			holder.appSize.setVisibility(View.VISIBLE);
			holder.searchCategory.setText("应用");
			holder.btnDownload.setBackgroundResource(R.drawable.button_orange_enable_selecter);
		}else if("PACK".equalsIgnoreCase(flag)){
			holder.sizeName.setVisibility(View.GONE);
			holder.appSize.setVisibility(View.GONE);
			holder.searchCategory.setText("专题");
			holder.btnDownload.setBackgroundResource(R.drawable.button_green_enable_selecter);
		}
		holder.appName.setText(appInfo.getAppName());
		// Only the download button gets a listener in this adapter, built fresh per bind so it
		// holds this row's item.
		holder.btnDownload.setOnClickListener(new ButtonClickListener(appInfo.getAppUrl(), appInfo, holder, this));

		return convertView;
	}

	private class ButtonClickListener implements View.OnClickListener {
		private BaseAdapter adapter;
		private AppInfo info;
		private AppHolder holder;
		private String url;

		public ButtonClickListener(String url, AppInfo info, AppHolder holder, BaseAdapter adapter) {
			this.url = url;
			this.info = info;
			this.holder = holder;
			this.adapter = adapter;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.simple_info_btn_download:
				// Here the type is compared case-sensitively. "APP" opens app details with the
				// serialized AppInfo, and "PACK" opens package details with name, id and logo URL
				// as separate extras. Any other type, or a disabled button, does nothing.
				if (holder.btnDownload.isEnabled()&&info.getType().equals("APP")) {
					Intent appInfoDetial = new Intent(context, AppDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("appInfo",info);
					appInfoDetial.putExtras(bundle);
					context.startActivity(appInfoDetial);
				}else if (holder.btnDownload.isEnabled()&&info.getType().equals("PACK")) {
					Intent appPackageDetail = new Intent(context, PackageDetailActivity.class);
					appPackageDetail.putExtra("packagename",info.getAppName());
					appPackageDetail.putExtra("packagID",info.getAppId());
					appPackageDetail.putExtra("packimageurl",info.getAppLogoUrl());
					context.startActivity(appPackageDetail);
				}
				break;
			case R.id.app_img_head:
			case R.id.lyt_app_info:{//跳转到应用详细信息页
				Intent appInfoDetial = new Intent(context ,AppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("appInfo",info);
				appInfoDetial.putExtras(bundle);
				context.startActivity(appInfoDetial);
			}
			break;
			default:
				break;
			}
		}
	}
	/**
	 * Swaps the list reference without notifyDataSetChanged, so callers must refresh the view.
	 */
	public void setListData(List<AppInfo> data) {
		System.out.println("AppInfoAdapter.setListData()" + data);
		this.data = data;
	}
}

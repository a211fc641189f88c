/*
 * Feeds a ListView with AppClassTop rows, inflating R.layout.app_class_top only for new rows and
 * keeping an AppClassTopHolder in each view's tag so recycled rows skip inflation.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.AppClassTopHolder;
import com.jaldelio.lucky_draw.db.bean.AppClassTop;

import java.util.List;

public class AppClassTopAdapter extends BaseAdapter {
	private Context context;
	private List<AppClassTop> data;
	private AppClassTop topInfo;
	public AppClassTopAdapter(Context context,List<AppClassTop> data){
		this.data = data;
		this.context = context;
	}
	
	/**
	 * Only swaps the list; callers must call notifyDataSetChanged for the ListView to redraw.
	 */
	public void setData(List<AppClassTop> data) {
		this.data = data;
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
		AppClassTopHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.app_class_top, null);
			holder = new AppClassTopHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (AppClassTopHolder)convertView.getTag();
		}
		// topInfo is overwritten on every call, so it holds only the item of the row drawn last;
		// each holder keeps its own item in info.
		topInfo = data.get(position);
		holder.setData(context, topInfo,position);
		holder.info = topInfo;
		return convertView;
	}
}

/*
 * Binds a list of MyAwardInfo to rows of the award_item layout, one row per entry in list order.
 * Each row's AwardHolder is kept in the view's tag, so recycled rows are rebound without inflating
 * again.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.AwardHolder;
import com.jaldelio.lucky_draw.db.bean.MyAwardInfo;

import java.util.List;

/**
 * Rows of redeemed awards, bound by AwardHolder.
 */
public class AwardAdapter extends BaseAdapter {
	/**
	 * Used by reference in getCount and getView without a null check, so it has to be non-null.
	 */
	private List<MyAwardInfo> list;
	private Context context;

	public AwardAdapter(List<MyAwardInfo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AwardHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.award_item, null);
			holder = new AwardHolder(convertView, context);
			convertView.setTag(holder);
		} else {
			holder = (AwardHolder) convertView.getTag();
		}
		// Rebinds on every call, recycled rows included, so a reused row never shows the award it
		// held before.
		holder.addDate(list.get(position));
		return convertView;
	}
}

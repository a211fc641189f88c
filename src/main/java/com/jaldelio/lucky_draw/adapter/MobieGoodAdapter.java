/*
 * Binds MobieGoods to mobiegood_item rows through a MobieGoodHolder kept in each view's tag. The
 * list may be absent at construction and replaced later through setData.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.MobieGoodHolder;
import com.jaldelio.lucky_draw.db.bean.MobieGoods;

import java.util.List;

/**
 * Rows of e-coupon goods, bound by MobieGoodHolder. Starts with a null list until setData.
 */
public class MobieGoodAdapter extends BaseAdapter {
	private List<MobieGoods> list;
	private Context context;

	public MobieGoodAdapter(Context context, List<MobieGoods> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps the reference only and does not notify observers, so the caller must refresh the view.
	 * Passing null empties the view, since getCount then returns 0.
	 */
	public void setData(List<MobieGoods> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Treating null as empty lets the adapter be attached to its view before any data has
		// arrived.
		return list == null ? 0 : list.size();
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
		MobieGoodHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mobiegood_item, null);
			holder = new MobieGoodHolder(convertView, context);
			convertView.setTag(holder);
		} else {
			holder = (MobieGoodHolder) convertView.getTag();
		}
		holder.setDate(list.get(position));
		return convertView;
	}
}

/*
 * Binds a list of EcouponInfo to inflated rows, one per entry in list order. Each row's
 * EcouponHolder is stored in the view's tag and reused when the view comes back recycled.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.EcouponHolder;
import com.jaldelio.lucky_draw.db.bean.EcouponInfo;

import java.util.List;

/**
 * Rows of bought e-coupons, bound by EcouponHolder (same row layout as the awards).
 */
public class EcouponAdapter extends BaseAdapter {
	/**
	 * Must be non-null: getCount reads its size with no check, unlike the null-tolerant
	 * MobieGoodAdapter.
	 */
	private List<EcouponInfo> list;
	private Context context;

	public EcouponAdapter(List<EcouponInfo> list, Context context) {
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
		EcouponHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.award_item, null);
			holder = new EcouponHolder(convertView, context);
			convertView.setTag(holder);
		} else {
			holder = (EcouponHolder) convertView.getTag();
		}
		// Called for new and recycled rows alike, so a reused row shows the coupon at this
		// position rather than the one it last held.
		holder.addData(list.get(position));
		return convertView;
	}
}

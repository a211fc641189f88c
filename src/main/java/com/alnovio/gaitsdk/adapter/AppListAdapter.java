/*
 * Shows a list of offers as rows, each with an icon, name, size, description, a reward price and a
 * badge. The displayed reward is the offer's reward multiplied by a rate, which can be changed
 * later through receiveRate. The list itself can be replaced through update. Rows are reused
 * through a view holder that is stored in each row's tag.
 */
package com.alnovio.gaitsdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.ImageLoader2;
import com.alnovio.gaitsdk.model.Offer;
import com.alnovio.gaitsdk.ui.PriceTagView;
import com.alnovio.gaitsdk.ui.TaskItemLayout;

import java.text.DecimalFormat;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the offers as a raw list; getView casts each element to Offer.
	 */
	private List mList;
	private ImageLoader2 imageManager;
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Multiplier applied to each offer's reward before it is shown.
	 */
	private double rate;

	public AppListAdapter(Context context, List data, double rate) {
		this.mContext = context;
		this.mList = data;
		this.rate = rate;
		this.imageManager = ImageLoader2.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppListViewHolder holder;
		// On a fresh row, the child views of TaskItemLayout are looked up by id once and cached in
		// the holder. A recycled row takes them back from its tag.
		if (convertView == null) {
			holder = new AppListViewHolder();
			convertView = new TaskItemLayout(this.mContext);
			holder.icon = (ImageView) convertView
					.findViewById(1000);
			holder.name = (TextView) convertView
					.findViewById(1002);
			holder.subtitle = (TextView) convertView
					.findViewById(1003);
			holder.description = (TextView) convertView
					.findViewById(1004);
			holder.price = (PriceTagView) convertView
					.findViewById(1005);
			holder.badge = (TextView) convertView
					.findViewById(1007);
			convertView.setTag(holder);
		} else {
			holder = (AppListViewHolder) convertView.getTag();
		}
		// Null text fields are shown as empty strings so that a recycled row never keeps the text
		// of a previous offer.
		if (mList.size() > 0) {
			holder.name
					.setText(((Offer) mList.get(position)).getName() == null ? ""
							: ((Offer) mList.get(position)).getName());
			holder.subtitle
					.setText(((Offer) mList.get(position)).getSize() == null ? ""
							: ((Offer) mList.get(position)).getSize());
			holder.description
					.setText(((Offer) mList.get(position)).getDescription() == null ? ""
							: ((Offer) mList.get(position)).getDescription());
			// A zero reward is shown as 0. Any other reward is multiplied by the rate and
			// formatted to two decimals; for example, a reward of 1.5 at a rate of 100 shows
			// "150.00".
			holder.price.setPrice(((Offer) mList.get(position)).getReward() == 0.0D ? Integer
					.valueOf(0) : df.format((float) (((Offer) mList.get(position))
					.getReward() * this.rate)));
			// Mint with no badge only when the records list exists and is empty. A null or
			// non-empty records list gives orange with a visible badge.
			if ((((Offer) mList.get(position)).getRecords() != null)
					&& (((Offer) mList.get(position)).getRecords().size() == 0)) {
				holder.price.setPriceColor(Constants.COLOR_MINT);
				holder.badge.setVisibility(View.GONE);
			} else {
				holder.price.setPriceColor(Constants.COLOR_ORANGE);
				holder.badge.setVisibility(View.VISIBLE);
			}
			// Without an icon url, the icon gets a plain slate background instead of an image.
			if (((Offer) mList.get(position)).getIconUrl() != null)
				imageManager.displayImage(holder.icon, ((Offer) mList
						.get(position)).getIconUrl());
			else {
				holder.icon.setBackgroundColor(Color
						.parseColor(Constants.COLOR_SLATE));
			}
			holder.price.requestLayout();
		}
		return convertView;
	}

	/**
	 * Stores the new rate and redraws every visible row so prices are recomputed.
	 */
	public void receiveRate(double rate) {
		this.rate = rate;
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference rather than copying it, then refreshes the rows.
	 */
	public void update(List list) {
		mList = list;
		this.notifyDataSetChanged();
	}
}

/*
 * Shows offers as horizontal icon items and marks exactly one of them with a triangle arrow. One
 * boolean flag per item records which item is marked. showArrow moves the mark and redraws the
 * items.
 */
package com.alnovio.gaitsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.ImageLoader2;
import com.alnovio.gaitsdk.model.Offer;
import com.alnovio.gaitsdk.ui.RewardIconLayout;
import com.alnovio.gaitsdk.ui.TriangleView;

import java.util.ArrayList;
import java.util.List;

public class HorizontialAdapter extends BaseAdapter {

	private Context mContext;
	private List mList;
	private ImageLoader2 imageManager;
	private int mPosition;
	/**
	 * Per-position arrow flags, sized to the list when the adapter is built.
	 */
	private ArrayList arrowFlags = new ArrayList();

	public HorizontialAdapter(Context context, List data, int position) {
		this.mContext = context;
		this.mList = data;
		this.mPosition = position;
		// Every flag starts false, and then the chosen position is set to true. For example, three
		// offers and position 1 give [false, true, false]. The position must be below the list
		// size, or set throws.
		for (int i = 0; i < data.size(); i++) {
			arrowFlags.add(i, false);
		}
		arrowFlags.set(position, true);
		imageManager = ImageLoader2.getInstance(context);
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
		HorizontalItemHolder holder = null;
		if (convertView == null) {
			holder = new HorizontalItemHolder();
			convertView = new RewardIconLayout(mContext);
			holder.icon = (ImageView) convertView
					.findViewById(Constants.ID_ICON);
			holder.title = (TextView) convertView
					.findViewById(Constants.ID_VALUE);
			holder.arrow = (TriangleView) convertView
					.findViewById(Constants.ID_TRIANGLE);
			convertView.setTag(holder);
		} else {
			holder = (HorizontalItemHolder) convertView.getTag();
		}
		// The arrow is hidden with INVISIBLE rather than GONE, so it keeps its space and items do
		// not shift when the mark moves.
		if ((Boolean) arrowFlags.get(position)) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.INVISIBLE);
		}
		if (mList.size() > 0) {
			holder.title.setText(((Offer) mList.get(position)).getName());
			imageManager
					.displayImage(holder.icon, ((Offer) mList.get(position)).getIconUrl());
		}
		return convertView;
	}

	public void showArrow(int position) {
		// Clears every flag except the new position. A position outside the list leaves no item
		// marked.
		for (int i = 0; i < mList.size(); i++) {
			if (i == position) {
				arrowFlags.set(i, true);
			}else{
				arrowFlags.set(i, false);
			}
		}
		this.notifyDataSetChanged();
	}
}

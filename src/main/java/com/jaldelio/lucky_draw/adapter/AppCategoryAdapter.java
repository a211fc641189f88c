/*
 * Supplies one cell per CategoryInfo1 in the given list. A cell layout is inflated only when the
 * view passes in no recycled view. Each cell's AppCategoryHolder is kept in the view's tag, so a
 * recycled cell is rebound without a second inflation.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.AppCategoryHolder;
import com.jaldelio.lucky_draw.db.bean.CategoryInfo1;

import java.util.List;

/**
 * Grid cells of a category's child classes, bound by AppCategoryHolder.
 */
public class AppCategoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Read directly by getCount and getView with no null check, so it must be set to a list, even
	 * an empty one.
	 */
	private List<CategoryInfo1> list;

	public AppCategoryAdapter(Context context, List<CategoryInfo1> list) {
		this.context = context;
		this.list = list;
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
		AppCategoryHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_app_category_item, null);
			holder = new AppCategoryHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AppCategoryHolder) convertView.getTag();
		}
		// The holder stores the bound item, so it is overwritten on every call; otherwise a
		// recycled cell would keep the category of its previous position.
		holder.info = list.get(position);
		holder.setData(context, holder.info);
		return convertView;
	}
}

/*
 * Shows a list of contacts, each row built from a map with "name" and "phone" keys. Rows are
 * inflated once and reused through a ViewHolder stored as the row's tag. Checkbox state lives in
 * the static isSelected map, keyed by row position and shared by every instance, so whoever builds
 * the adapter must fill it for each position before rows are drawn.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseAdapter {

	private Context context;
	String classtype;
	private List<Map<String, String>> list = null;
	/**
	 * Keyed by list position; getView reads the entry for each row it shows, so every shown
	 * position must have a value here.
	 */
	public static HashMap<Integer, Boolean> isSelected = null;

	public ContactAdapter() {
	}

	public ContactAdapter(Context context, List<Map<String, String>> list,
			String classtype) {

		this.context = context;
		this.list = list;
		this.classtype = classtype;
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
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_item, null);
			viewHolder = new ViewHolder();
			viewHolder.customer_cb = (CheckBox) convertView
					.findViewById(R.id.customer_checkbox);
			viewHolder.customer_name = (TextView) convertView
					.findViewById(R.id.customer_name);
			viewHolder.customer_phone = (TextView) convertView
					.findViewById(R.id.customer_phone);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// The type string is fixed for each adapter, so a checkbox hidden here never has to be
		// made visible again on a recycled row.
		if (classtype.equals("ChallengeNewFriendsActivity.class"))
			viewHolder.customer_cb.setVisibility(View.GONE);
		else
			viewHolder.customer_cb.setChecked(isSelected.get(position));

		viewHolder.customer_name.setText(list.get(position).get("name"));
		viewHolder.customer_phone.setText(list.get(position).get("phone"));
		return convertView;
	}

	public static class ViewHolder {

		public TextView customer_name;
		public TextView customer_phone;
		public CheckBox customer_cb;
	}

}

/*
 * Reports zero rows, so a view using it never asks for an item or a row view, and the placeholder
 * returns below are never reached.
 */
package com.jaldelio.lucky_draw.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * World-PK list adapter. WorldChallengeFragment only declares a field of this type and never
 * fills it, so it has no rows.
 */
public class PkListviewAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}

/*
 * Shows a grid of the apps that AppDao has stored with the downloaded flag set. onCreate filters
 * queryAllApps once into apps, and an anonymous adapter binds each cell through MyAppHolder. The
 * empty view shows when the filtered list has no entries. Tapping a cell opens AppDetailActivity
 * with that AppInfo under "appInfo".
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.MyAppHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的应用: every app the user has downloaded (AppDao); a tap opens its detail page.
 */
public class MyAppActivity extends Activity {

	private List<AppInfo> apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_app);
		((TextView) findViewById(R.id.action_bar_title)).setText("我的应用");
		findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list is built once per creation, so a download that finishes while this screen is
		// open does not appear until the screen is created again.
		apps = new ArrayList<AppInfo>();
		for (AppInfo app : new AppDao(this).queryAllApps()) {
			if (app.isHasDownloaded()) {
				apps.add(app);
			}
		}
		GridView gridView = (GridView) findViewById(R.id.my_app_grid);
		gridView.setEmptyView(findViewById(R.id.my_app_empty));
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return apps.size();
			}

			@Override
			public Object getItem(int position) {
				return apps.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MyAppHolder holder;
				// Recycles cells: a new view gets a MyAppHolder stored as its tag, and a reused
				// view takes its holder back from the tag, so inflation happens only once per
				// visible cell.
				if (convertView == null) {
					convertView = LayoutInflater.from(MyAppActivity.this).inflate(R.layout.my_app_grid_item, null);
					holder = new MyAppHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (MyAppHolder) convertView.getTag();
				}
				// The holder is rebound on every call, so a recycled cell never keeps the previous
				// app.
				holder.info = apps.get(position);
				holder.setData(MyAppActivity.this, holder.info);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyAppActivity.this, AppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("appInfo", apps.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}

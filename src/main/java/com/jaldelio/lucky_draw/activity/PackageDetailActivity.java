/*
 * Shows the apps of one package and lets the user download a chosen subset of them. onCreate sets
 * the title and image from the extras and sends a flag 21 request with the package id. AddData
 * fills apps from the reply's data.appList and marks every app as checked. Row taps toggle an
 * app's membership in checked, and the adapter draws each row's checkbox from that list. The
 * download button copies checked into a batch for DownloadUtil.startDownloadAll, and once a
 * download starts, each app of the batch is stored as state 2 through AppDao.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.PackageDownloadHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.service.DownloadListener;
import com.jaldelio.lucky_draw.service.DownloadUtil;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A package (礼包) of apps: extras packagID, packagename and packimageurl. The apps come from flag 21
 * and are checked for download; the download button starts every checked app.
 */
public class PackageDetailActivity extends BaseActivity implements GetDataCallback, View.OnClickListener {

	private String packId;
	private ListView listView;
	private View loadingLayout;
	/**
	 * AddData replaces the whole list; the adapter and the click listener always read this field,
	 * so they see the new list after notifyDataSetChanged.
	 */
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	/**
	 * Membership uses contains and remove, so it depends on AppInfo equality; right after AddData
	 * it holds the same objects as apps.
	 */
	private List<AppInfo> checked = new ArrayList<AppInfo>();
	private PackageAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_detail);
		Intent intent = getIntent();
		// A missing packagID still sends the request, with a null id in data.
		packId = intent.getStringExtra("packagID");
		String name = intent.getStringExtra("packagename");
		String imageUrl = intent.getStringExtra("packimageurl");

		((TextView) findViewById(R.id.action_bar_title)).setText(name == null ? "" : name);
		findViewById(R.id.action_bar_button_back).setOnClickListener(this);
		findViewById(R.id.package_detail_download).setOnClickListener(this);
		ImageView image = (ImageView) findViewById(R.id.package_detail_image);
		// Without the image extra, the ImageView keeps whatever the layout gives it.
		if (imageUrl != null) {
			CTGameImageLoader.loadImage(this, imageUrl, image);
		}
		loadingLayout = findViewById(R.id.package_detail_loading);
		listView = (ListView) findViewById(R.id.package_detail_list);
		adapter = new PackageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap toggles the app: a checked app is removed, an unchecked one is added, and
				// the redraw updates that row's checkbox.
				AppInfo info = apps.get(position);
				if (checked.contains(info)) {
					checked.remove(info);
				} else {
					checked.add(info);
				}
				adapter.notifyDataSetChanged();
			}
		});

		// This request also carries the IMEI, unlike the flag 86 order request; the package id is
		// the only field in data.
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		data.put("id", packId);
		request.put("sessionId", ConfigUtils.getSessionId(this));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(this));
		request.put("imsi", ConfigUtils.getIMSI(this));
		request.put("imei", ConfigUtils.getIMEI(this));
		request.put("data", data);
		GetDataTask task = new GetDataTask(this, 21);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		} else {
			task.execute(request.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows read their download state back from the database when they are drawn.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_button_back:
			finish();
			break;
		case R.id.package_detail_download:
			// Copying fixes the batch, so toggling rows after the tap does not change what is
			// downloaded; with nothing selected, an empty list is passed.
			final List<AppInfo> batch = new ArrayList<AppInfo>(checked);
			// One listener serves the whole batch, so the first started download marks the batch.
			DownloadUtil.startDownloadAll(this, batch, true, 0, new DownloadListener() {
				@Override
				public void startDownload() {
					AppDao appDao = new AppDao(PackageDetailActivity.this);
					for (AppInfo info : batch) {
						// Apps already in state 2 are skipped, so addApp is not called again for a
						// download that has already been recorded.
						if (info.getState() != 2) {
							info.setState(2);
							appDao.addApp(info);
						}
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void changeNetwork() {
				}

				@Override
				public void cancelDownload() {
				}
			}, "wifi");
			break;
		default:
			break;
		}
	}

	@Override
	public void AddData(String result, int type) {
		// The loading view is hidden for every reply, including errors and timeouts.
		loadingLayout.setVisibility(View.GONE);
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			String returnCode = jsonObject.getString("returnCode");
			if ("000".equals(returnCode)) {
				apps = AppInfo.parseJson(jsonObject.getJSONObject("data").getJSONArray("appList"));
				// Every app starts checked, so tapping download without touching the list
				// downloads the whole package.
				checked = new ArrayList<AppInfo>(apps);
				adapter.notifyDataSetChanged();
			} else if ("001".equals(returnCode)) {
				// Return code "001" opens the login screen without finishing this one.
				startActivity(new Intent(this, WelcomeActivity.class));
			} else {
				Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Handler GetHandle() {
		return null;
	}

	private class PackageAdapter extends BaseAdapter {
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
			PackageDownloadHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PackageDetailActivity.this).inflate(R.layout.package_download_item, null);
				holder = new PackageDownloadHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PackageDownloadHolder) convertView.getTag();
			}
			final AppInfo info = apps.get(position);
			// Each draw queries the database by URL and copies the stored state and task id into
			// the shown AppInfo, so a row reflects downloads started elsewhere. An app that has
			// never been stored keeps the state from the reply.
			AppInfo stored = new AppDao(PackageDetailActivity.this).queryAppByUrl(info.getAppUrl());
			if (stored != null) {
				info.setState(stored.getState());
				info.setTaskId(stored.getTaskId());
			}
			holder.info = info;
			holder.setData(PackageDetailActivity.this, info);
			// The checkbox comes only from checked, so a recycled row never keeps the tick of an
			// earlier row.
			holder.cb_download.setChecked(checked.contains(info));
			// Only the icon opens the details; a tap elsewhere on the row goes to the list's item
			// listener and toggles the checkbox.
			holder.appImageHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PackageDetailActivity.this, AppDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("appInfo", info);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}

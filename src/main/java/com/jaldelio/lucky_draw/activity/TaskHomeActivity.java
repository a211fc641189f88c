/*
 * Lists stored download tasks in two groups and keeps the list current. The tasks come from
 * AppDao, state 2 first and then state 3. A receiver for the
 * "com.jaldelio.lucky_draw.service.DownloadTask" broadcast reads a url and a state from each
 * intent. State 2 either adds an unseen task or updates a visible row's progress, state 3 marks
 * the task paused, and state 4 removes it.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.TaskDownloadAdapter;
import com.jaldelio.lucky_draw.adapter.holder.TaskDownloadHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务管理: the download tasks stored as downloading (2) or paused (3), kept in step with the
 * DownloadTask broadcasts.
 */
public class TaskHomeActivity extends Activity {

	private ListView listView;
	private TaskDownloadAdapter adapter;
	private DownloadReceiver mDownloadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_home);
		((TextView) findViewById(R.id.action_bar_title)).setText("任务管理");
		findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AppDao appDao = new AppDao(this);
		List<AppInfo> list = new ArrayList<AppInfo>();
		// State 2 rows come before state 3 rows only because of the order of these two calls.
		list.addAll(appDao.queryAppsByState(2));
		list.addAll(appDao.queryAppsByState(3));
		listView = (ListView) findViewById(R.id.task_home_list);
		listView.setEmptyView(findViewById(R.id.task_home_empty));
		adapter = new TaskDownloadAdapter(this, list);
		listView.setAdapter(adapter);

		mDownloadReceiver = new DownloadReceiver();
		registerReceiver(mDownloadReceiver, new IntentFilter("com.jaldelio.lucky_draw.service.DownloadTask"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDownloadReceiver);
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			// A broadcast without a state gets -1 and falls to the default branch, which does
			// nothing.
			switch (intent.getIntExtra("state", -1)) {
			case 2:
				// A task started elsewhere joins the list once the database holds it.
				if (adapter.getAppInfoByUrl(url) == null) {
					AppInfo info = new AppDao(TaskHomeActivity.this).queryAppByUrl(url);
					if (info != null) {
						adapter.addItem(info);
					}
					break;
				}
				// Only rows on screen have child views, so progress for a task that is scrolled
				// out of view is not drawn here; the rows are matched to the broadcast by the
				// holder's URL.
				for (int i = 0; i < listView.getChildCount(); i++) {
					TaskDownloadHolder holder = (TaskDownloadHolder) listView.getChildAt(i).getTag();
					if (holder.info.getAppUrl().equals(url)) {
						holder.updateProgress(TaskHomeActivity.this, null, intent.getStringExtra("download_progress"));
						break;
					}
				}
				break;
			case 3:
				AppInfo paused = adapter.getAppInfoByUrl(url);
				if (paused != null) {
					// Only the in-memory item is changed and redrawn; the database row is not
					// touched here.
					paused.setState(3);
					adapter.notifyDataSetChanged();
				}
				break;
			case 4:
				// State 4 drops the task by URL, whichever group it was in.
				adapter.removeItem(url);
				break;
			default:
				break;
			}
		}
	}
}

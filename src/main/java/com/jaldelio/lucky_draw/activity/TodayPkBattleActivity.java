/*
 * Shows today's opponents. onCreate builds a GETPKLIST JSON request from the session ID and phone
 * number stored in ConfigUtils and sends it through a GetDataTask tagged with flag 50. The task
 * returns the response text and that flag to AddData. If the return code is "000", AddData either
 * binds the "data" array to a TodayPkListviewAdapter or shows the empty-list hint. A timeout, any
 * other code, or a parse error leads to a toast instead, except for code "001", which changes
 * nothing.
 */
package com.jaldelio.lucky_draw.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.TodayPkListviewAdapter;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

/**
 * 今日对手界面
 * 
 */
public class TodayPkBattleActivity extends BaseActivity implements View.OnClickListener,GetDataCallback {

	private TextView tvTitle;
	private Button btnBack;
	private ListView mTodayPkBattle_ListView;
	private TextView tvToast;
	private TodayPkListviewAdapter mTodayPkListviewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todaypkbattle_layout);
		tvTitle = (TextView) findViewById(R.id.title_bar_title);
		tvToast = (TextView) findViewById(R.id.tv_today_no_pk_toast);
		btnBack = (Button) findViewById(R.id.title_bar_button_back);
		mTodayPkBattle_ListView = (ListView) findViewById(R.id.todaypkbattle_listview);
		tvTitle.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		getIntent().getStringExtra("activity");
		tvTitle.setText("今日对手");
		getPkList();
	}

	/**
	 * 获取对阵列表
	 */
	private void getPkList() {
		JSONObject request = new JSONObject();
		request.put("type", "GETPKLIST");
		request.put("sessionId", ConfigUtils.getSessionId(TodayPkBattleActivity.this));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(TodayPkBattleActivity.this));
		System.out.println(request.toString());
		// 50 is handed back as flag in AddData and must match the case 50 there, or the response
		// is ignored.
		GetDataTask task = new GetDataTask(TodayPkBattleActivity.this, 50);
		// 改变默认的单任务模式为并行的多任务模式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A thread pool lets this request run alongside other GetDataTasks instead of waiting
			// in the serial queue that execute() uses from Honeycomb on.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		} else {
			task.execute(request.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_button_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void AddData(String result, int flag) {
		// The timeout marker is plain text, not JSON, so it has to be checked before parsing,
		// which would otherwise throw.
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(TodayPkBattleActivity.this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		}else {
			try {
				JSONObject jsonObject = JSONObject.parseObject(result);
				String returnCode = jsonObject.getString("returnCode");
				if ("000".equals(returnCode)) {
					switch (flag) {
					// Only the GETPKLIST request uses flag 50, so any other flag falls through to
					// default and leaves the screen unchanged.
					case 50:
						JSONArray jsonArry = jsonObject.getJSONArray("data");
						// A missing "data" key gives null and "data":[] gives size 0. Either way
						// the hint text is shown and the list stays hidden.
						if (jsonArry != null && jsonArry.size() > 0) {
							tvToast.setVisibility(View.GONE);
							mTodayPkBattle_ListView.setVisibility(View.VISIBLE);
							mTodayPkListviewAdapter =new TodayPkListviewAdapter(TodayPkBattleActivity.this, jsonArry);
							mTodayPkBattle_ListView.setAdapter(mTodayPkListviewAdapter);
						}else {
							tvToast.setVisibility(View.VISIBLE);
							mTodayPkBattle_ListView.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
				} else if ("001".equals(returnCode)) {
				} else {
					Toast.makeText(TodayPkBattleActivity.this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(TodayPkBattleActivity.this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public Handler GetHandle() {
		// No Handler is supplied, so this screen handles responses only through AddData.
		return null;
	}
}

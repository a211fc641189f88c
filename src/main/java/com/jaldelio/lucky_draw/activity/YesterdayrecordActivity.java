/*
 * Shows the user's result for yesterday. The beans-won count comes from the userLuckyBeansWon
 * extra, which is 0 when absent. The ranking is requested through a GetDataTask with flag 53, and
 * the reply reaches AddData. AddData checks returnCode, then fills the ListView, shows empty-state
 * text, routes to WelcomeActivity or toasts the server message.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.jaldelio.lucky_draw.adapter.RecordrankingListviewAdapter;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

@SuppressLint("NewApi")
public class YesterdayrecordActivity extends BaseActivity implements GetDataCallback {
	
	Button btnBack;
	TextView tatile;
	TextView tvToast;
	RecordrankingListviewAdapter mRecordrankingListviewAdapter;
	Handler mHandler;
	ListView mRecordranking_listview;
	private TextView tvBeansWon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yesterdayrecord_layout);
		tvBeansWon = (TextView) findViewById(R.id.tv_yesterday_beans);
		tatile = (TextView) findViewById(R.id.title_bar_title);
		tvToast = (TextView) findViewById(R.id.tv_no_pk_toast);
		btnBack = (Button) findViewById(R.id.title_bar_button_back);
		tatile.setText("昨日战绩");
		// 设置返回按钮 可见
		btnBack.setVisibility(View.VISIBLE);
		// 返回按钮 的点击事件
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    mRecordranking_listview = (ListView) findViewById(R.id.recordranking_listview);
	    mRecordranking_listview.setDivider(null);
	    
		// Built in onCreate on the main thread, so it is bound to the main looper; GetHandle
		// returns it.
		mHandler = new Handler();
		
		int beansWon = getIntent().getIntExtra("userLuckyBeansWon", 0);
		tvBeansWon.setText(beansWon+"");

		JSONObject json = new JSONObject();
		json.put("sessionId", ConfigUtils.getSessionId(this));
		json.put("versionId", "");
		json.put("phone", ConfigUtils.getPhoneNumber(this));
		GetDataTask rankingDayTask = new GetDataTask(this, 53);
		// From Honeycomb on, plain execute runs tasks one at a time on a serial executor, so the
		// thread pool executor lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			rankingDayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json.toString());
		} else {
			rankingDayTask.execute(json.toString());
		}

	}


	@Override
	public void AddData(String data, int flag) {
		// A timeout arrives as this literal string rather than JSON, so it is checked before
		// parsing.
		if("REQUEST_ERROR_TIMEOUT".equals(data)){
			Toast.makeText(this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			return ;
		}
		
		try {
			JSONObject jsonObject = JSONObject.parseObject(data);
			String returnCode = jsonObject.getString("returnCode");
			if("000".equals(returnCode)){	
				// Flag 53 is the ranking request sent from onCreate; other flags are ignored.
				switch (flag) {
				case 53: //获取昨日pk排行信息
					JSONArray mJsonArray = jsonObject.getJSONObject("data").getJSONArray("pkList");
					// An empty or absent pkList shows tvToast in place of the list.
					if(mJsonArray!=null && mJsonArray.size()>0){
						tvToast.setVisibility(View.GONE);
						mRecordranking_listview.setVisibility(View.VISIBLE);
						mRecordrankingListviewAdapter = new RecordrankingListviewAdapter(this,mJsonArray);
						mRecordranking_listview.setAdapter(mRecordrankingListviewAdapter);
					}else{
						tvToast.setVisibility(View.VISIBLE);
						mRecordranking_listview.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}else if("001".equals(returnCode)){
				// 需要重新登录
				Intent mIntent = new Intent(YesterdayrecordActivity.this, WelcomeActivity.class);
				startActivity(mIntent);
			} else {  //返回其他异常编码提示
				Toast.makeText(this,jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
		}
	
	
	
	}

	@Override
	public Handler GetHandle() {
		return mHandler;
	}
}

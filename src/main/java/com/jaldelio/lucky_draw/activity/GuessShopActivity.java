/*
 * Loads shop items into a grid. onCreate builds a GETSHOPITEM JSON request and runs GetDataTask
 * with request code 42. The result comes back through the GetDataCallback method AddData, which
 * branches on the response's returnCode and then on that code. GetHandle hands the task the
 * Handler this activity created, and that Handler is bound to the main thread.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.ShopAdapter;
import com.jaldelio.lucky_draw.adapter.holder.ShopHolder;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

public class GuessShopActivity extends BaseActivity implements View.OnClickListener,GetDataCallback{

	private ImageView imgBack;
	private TextView title;
	private Handler handler = new Handler();
	
	private ShopAdapter adapter;
	private GridView gridView;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		imgBack=(ImageView)findViewById(R.id.action_bar_button_back);
		gridView=(GridView)findViewById(R.id.list_shop_tool);
		title=(TextView)findViewById(R.id.action_bar_title);
		
		
		title.setVisibility(View.VISIBLE);
		title.setText("商 店");
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(this);
		
		// The request carries the stored session id and IMSI from ConfigUtils and an empty
		// versionId.
		JSONObject postObject = new JSONObject();
		postObject.put("type", "GETSHOPITEM");
		postObject.put("sessionId", ConfigUtils.getSessionId(GuessShopActivity.this));
		postObject.put("versionId", "");
		postObject.put("imsi", ConfigUtils.getIMSI(GuessShopActivity.this));
		// 判断Android 版本决定是否可以并发多线程
		GetDataTask	mGetDataTask = new GetDataTask(GuessShopActivity.this,
					42);
		// From Honeycomb on, plain execute() runs tasks one at a time on a single background
		// thread, so the thread-pool executor is used to let this task run alongside others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGetDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						postObject.toString());
		} else {
			mGetDataTask.execute(postObject.toString());
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_button_back:
			this.finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void AddData(String result, int type) {
		
		// A timeout is reported as this exact string instead of JSON, so it is checked before
		// parsing.
		if("REQUEST_ERROR_TIMEOUT".equals(result)){	//请求超时返回
			Toast.makeText(GuessShopActivity.this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		}else{
			
		try {
				JSONObject jsonObject = JSONObject.parseObject(result);
				
				String returnCode=jsonObject.getString("returnCode");
				// "000" means success; the inner switch must use the same 42 that was passed to
				// GetDataTask, or the data is silently ignored.
				if ("000".equals(returnCode)){
					
					switch (type) {	
					case 42:
						
						adapter=new ShopAdapter(this, ShopHolder.parseJson(jsonObject.getJSONArray("data")));
						gridView.setAdapter(adapter);						
						break;						
					default:
						break;
					 }
						
				}else if("001".equals(returnCode)){
					
					// Opens WelcomeActivity without finishing this one, so the shop stays on the
					// back stack.
					Intent intent = new Intent(this, WelcomeActivity.class);
					startActivity(intent);
				}else{					//其它错误码
					Toast.makeText(GuessShopActivity.this, "获取数据错误，请重试",
							Toast.LENGTH_SHORT).show();
				}					  	
		  	} catch (Exception e) {
			   e.printStackTrace();
		   }	
		}
	}

	@Override
	public Handler GetHandle() {
		
		return handler;
	}

	

}

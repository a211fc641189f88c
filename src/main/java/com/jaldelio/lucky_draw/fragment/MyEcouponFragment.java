/*
 * Shows the user's e-coupons in a list fetched from the server, with a button that opens the shop
 * web page. onCreateView binds the views and calls getEcouponList, which sends a JSON request
 * through GetDataTask. The reply comes back through AddData, which fills the list, shows an
 * empty-state prompt, or sends the user to WelcomeActivity. The handler returned by GetHandle
 * switches between the list and the loading layout, and refresh repeats the request.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.MyEcouponDetailActivity;
import com.jaldelio.lucky_draw.activity.ShoppingMallWebActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.EcouponAdapter;
import com.jaldelio.lucky_draw.db.bean.EcouponInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

@SuppressLint("NewApi")
public class MyEcouponFragment extends Fragment implements GetDataCallback{
	
	private ImageView back;
	private TextView title;
	private ListView listview;
	private LinearLayout loadinglayout;
	private Context context;
	private View v;
	private EcouponAdapter adapter;
	private LinearLayout layout;
	private Button redeemButton;
	private TextView notice;
	/**
	 * Message codes read by the handler: GETDATESTART hides the list and shows the loading layout,
	 * and GETDATEEND does the reverse.
	 */
	public static final int GETDATESTART = 1; 
	public static final int GETDATEEND = 2; 
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATESTART:
				listview.setVisibility(View.GONE);
				loadinglayout.setVisibility(View.VISIBLE);
				break;
			case GETDATEEND:
				listview.setVisibility(View.VISIBLE);
				loadinglayout.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is set here and used later by getEcouponList, AddData and the click listeners,
		// so none of them work before onCreateView has run.
		context = getActivity();
		v = LayoutInflater.from(context).inflate(R.layout.awardfrag, null);
		listview = (ListView)v.findViewById(R.id.awardlistitems);
		back = (ImageView)v.findViewById(R.id.action_bar_button_back);
		title = (TextView)v.findViewById(R.id.action_bar_title);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(context.getResources().getString(R.string.myaward));
		redeemButton = (Button)v.findViewById(R.id.redeembutton);
		notice = (TextView)v.findViewById(R.id.notice);
		layout = (LinearLayout) v.findViewById(R.id.goto_redeem);
		loadinglayout = (LinearLayout) v.findViewById(R.id.loading);
		getEcouponList();
		redeemButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle data = new Bundle();
				intent.setClass(context,ShoppingMallWebActivity.class);
				
				// The user's session is passed to the page in the query string. The hosting
				// activity is finished after the shop activity starts, so pressing back does not
				// return here.
				data.putString("url", "https://mall.example/vas/index_android?phone=" +ConfigUtils.getPhoneNumber(context) + "&sessionId="
						+ConfigUtils.getSessionId(context));
				data.putString("title", "小豆商店");
				intent.putExtras(data);
				MyEcouponFragment.this.context.startActivity(intent);
				((Activity)context).finish();
			}
		});
		
		return v;
	}

	private void getEcouponList() {
		com.alibaba.fastjson.JSONObject request = new com.alibaba.fastjson.JSONObject();
		com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
		// The request carries the operation type and the caller's session id, phone and IMSI from
		// ConfigUtils, with an empty nested data object.
		request.put("type", "GETECOUPONLIST");
		request.put("sessionId", ConfigUtils.getSessionId(context));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(context));
		request.put("imsi", ConfigUtils.getIMSI(context));
		request.put("data", data);
		// The fragment is the callback, so the reply reaches AddData. The 70 passed here is never
		// read back, because AddData ignores requestCode.
		GetDataTask getDataTask = new GetDataTask(this, 70);
        // From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the
        // thread pool is chosen to let this request run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
        	
        } else {
        	getDataTask.execute(request.toString());
        }
	}
	@Override
	public void AddData(String datastring, int requestCode) {
		Log.e("award", "return = " + datastring);
		if ("REQUEST_ERROR_TIMEOUT".equals(datastring)) {
			Toast.makeText(context, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			
		}else {
			try {
				com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(datastring);
				
				String code = jsonObject.getString("returnCode");
				// returnCode "000" shows the list, and "001" sends the user to WelcomeActivity.
				// Any other code, a malformed body, or any exception while reading the reply shows
				// the same retry toast.
				if ("000".equals(code)) {
					// An empty myGoods array hides the list and shows the goto_redeem layout,
					// reusing its button as a purchase prompt that opens the shop.
					if (jsonObject.getJSONArray("myGoods").size() == 0) {
						listview.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						notice.setText("您还没有购买电子券哦，快去小豆商店购买吧!");
						redeemButton.setText("去购买");
					}else {
						// Each successful reply builds a new adapter from myGoods and replaces the
						// previous one, so refresh shows the current server list.
						adapter = new EcouponAdapter(EcouponInfo.parseJsonArray(jsonObject.getJSONArray("myGoods")),context);
						listview.setAdapter(adapter);
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(context,MyEcouponDetailActivity.class);
								EcouponInfo info =(EcouponInfo) adapter.getItem(position);
								intent.putExtra("ecouponinfo", info);
								startActivityForResult(intent, 0);
							}
						});
					}
				}else if("001".equals(code)) {
					Intent intent = new Intent(context, WelcomeActivity.class);
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}

	public void refresh(){
		getEcouponList();
	}

	@Override
	public Handler GetHandle() {
		return handler;
	}

}

/*
 * Shows the user's award list. onCreateView inflates the layout and calls getAwardList, which
 * builds a JSON request from the stored session, phone and IMSI and runs a GetDataTask with this
 * fragment as its callback. The raw response comes back in AddData, which fills an AwardAdapter,
 * shows the empty-state layout, or handles error codes. GetHandle hands out handler, whose
 * GETDATESTART and GETDATEEND messages switch between the list and the loading view. refresh shows
 * the loading view and sends the request again.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.AwardDetailActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.AwardAdapter;
import com.jaldelio.lucky_draw.db.bean.MyAwardInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

@SuppressLint("NewApi")
public class MyAwardFragment extends Fragment implements GetDataCallback {

	private ListView listview;
	private AwardAdapter adapter;
	private Button redeemButton;
	private LinearLayout layout;
	private LinearLayout loadinglayout;
	private View v;
	private Context context;
	private TextView title;
	private ImageView back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("id",hashCode()+"");
		context = getActivity();
		v = LayoutInflater.from(context).inflate(
				R.layout.awardfrag, null);

		listview = (ListView) v.findViewById(R.id.awardlistitems);
		redeemButton = (Button) v.findViewById(R.id.redeembutton);
		layout = (LinearLayout) v.findViewById(R.id.goto_redeem);
		loadinglayout = (LinearLayout) v.findViewById(R.id.loading);
		// The request starts only after all views are found, because AddData and handler use
		// listview, layout and loadinglayout.
		getAwardList();
		
		redeemButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Reopens HomeActivity with position 1 in its extras and finishes the current host
				// activity.
				intent.putExtra("position", 1);
				intent.setClass(context, HomeActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});

		return v;
	}

	/**
	 * Message codes handled by handler: START hides the list and shows the loading view, END does
	 * the reverse.
	 */
	public static final int GETDATESTART = 1;
	public static final int GETDATEEND = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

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

			default:
				break;
			}
		}

	};

	private void getAwardList() {

		JSONObject jo = new JSONObject();
		JSONObject data = new JSONObject();
		// The request envelope carries the type, credentials from ConfigUtils, an empty versionId
		// and an empty data object.
		jo.put("type", "GETAWARDLIST");
		jo.put("sessionId",
				ConfigUtils.getSessionId(context));
		jo.put("versionId", "");
		jo.put("phone",
				ConfigUtils.getPhoneNumber(context));
		jo.put("imsi",
				ConfigUtils.getIMSI(context));
		jo.put("data", data);
		// request code 64: award list
		GetDataTask task = new GetDataTask(this, 64);
		// From Honeycomb onward, the thread pool executor lets this task run alongside other
		// AsyncTasks instead of queuing behind them on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jo.toString());
		} else {
			task.execute(jo.toString());
		}
	}

	@Override
	public void AddData(String data, int flag) {

		Log.e("award", "return = " + data);
		// The timeout marker is checked before parsing, because it is not JSON.
		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(context, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			JSONObject jb = JSONObject.parseObject(data);
			String code = jb.getString("returnCode");
			if ("000".equals(code)) {

				// An empty array switches to the redeem prompt. A response with no data array
				// fails here, and the catch below shows the error toast.
				if (jb.getJSONArray("data").size() == 0) {
					listview.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				} else {
					// Only request code 64 fills the list; other flags with data are ignored.
					switch (flag) {
					case 64:

						// A new adapter is built for each response, so a refresh replaces the
						// whole list.
						adapter = new AwardAdapter(
								MyAwardInfo.praseJson(jb.getJSONArray("data")),
								context);
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						listview.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(context,
										AwardDetailActivity.class);
								MyAwardInfo info = (MyAwardInfo) adapter
										.getItem(position);
								intent.putExtra("awardinfo", info);
								startActivityForResult(intent, 0);
							}

						});
						break;
					default:
						break;
					}
				}
			} else {
				// A 001 code opens WelcomeActivity without finishing the host; any other code
				// shows a retry toast.
				if ("001".equals(code)) {
					Intent intent = new Intent(context, WelcomeActivity.class);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "获取数据错误，请重试",
							Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			Toast.makeText(context, "获取数据错误，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Handler GetHandle() {
		return handler;
	}

	/**
	 * Uses the inflated views, so it must only be called after onCreateView; the loading view
	 * stays visible until handler receives GETDATEEND.
	 */
	public void refresh() {
		loadinglayout.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		getAwardList();
	}
}

/*
 * Fetches the user's award list from the server and shows it in a ListView under a titled action
 * bar. onCreate keeps the activity and a Handler. onCreateView builds a GETCLASSLIST request and
 * starts a GetDataTask tagged 64 with this fragment as callback, and the task reports back through
 * AddData and GetHandle. AddData turns a successful reply into an AwardAdapter, sends the user to
 * WelcomeActivity on a session error, and shows a toast on anything else.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.AwardAdapter;
import com.jaldelio.lucky_draw.db.bean.MyAwardInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

public class AwardListFragment extends Fragment implements GetDataCallback {

	private ListView listview;
	private AwardAdapter adapter;
	private ImageView back;
	private TextView title;
	private Context context;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		// Created in onCreate, so it is bound to the looper of the thread running the fragment
		// lifecycle; GetHandle hands it to the task.
		handler = new Handler();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.awardfrag, null);

		listview = (ListView) v.findViewById(R.id.awardlistitems);
		back = (ImageView) v.findViewById(R.id.action_bar_button_back);
		title = (TextView) v.findViewById(R.id.action_bar_title);

		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(context.getResources().getString(R.string.myaward));

		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();

		// Request envelope: type, session, an empty versionId, phone, IMSI, and an empty data
		// object as payload.
		request.put("type", "GETCLASSLIST");
		request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		request.put("imsi", ConfigUtils.getIMSI(getActivity()));
		request.put("data", data);

		Log.e("award", request.toJSONString());

		// The tag 64 comes back as AddData's type and is the only case handled there.
		GetDataTask task = new GetDataTask(this, 64);

		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor,
		// so the thread pool lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 仅仅只适合于Android3.0以上
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		} else {
			task.execute(request.toString());
		}

		return v;
	}

	@Override
	public void AddData(String data, int type) {
		// The reply can arrive after the fragment is detached; with no activity the toasts and
		// intents below cannot be built, so the reply is dropped.
		if (getActivity() == null) {
			return;
		}
		Log.e("award", data);

		// A reply equal to this marker string is a timeout and is checked before parsing.
		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		} else {
			try {
				com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(data);

				String returnCode = obj.getString("returnCode");

				// returnCode "000" means success and "001" a session that needs a new login; any
				// other code, or a parse failure caught below, shows the same retry toast.
				if ("000".equals(returnCode)) {
					switch (type) {
					case 64:
						// The reply's data array is turned into MyAwardInfo items by praseJson
						// before it reaches the adapter.
						adapter = new AwardAdapter(MyAwardInfo.praseJson(obj.getJSONArray("data")), context);
						listview.setAdapter(adapter);
						
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
							}
						});
						
						break;
					}
				} else if ("001".equals(returnCode)) {
					// 需要重新登录，跳转到欢迎页
					Intent intent = new Intent(getActivity(), WelcomeActivity.class);
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public Handler GetHandle() {
		return handler;
	}

}

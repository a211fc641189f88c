/*
 * Loads a list of MobieGoods, shows them in a ListView, and opens MobieMarketActivity with the
 * tapped item. onCreateView builds an adapter with no data, then sends flag 69 with an empty
 * request body. AddData parses the "data" array, hands it to the adapter and hides the loading
 * bar. The progress bar is also hidden on timeout, on other error codes and on exceptions; on
 * "001", WelcomeActivity is opened instead.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.MobieMarketActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.MobieGoodAdapter;
import com.jaldelio.lucky_draw.db.bean.MobieGoods;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.ArrayList;
import java.util.List;

public class MobieGoodFragment extends Fragment implements GetDataCallback {
	private ListView listView;
	private View linearLayout;
	private Context context;
	private MobieGoodAdapter adapter;
	private List<MobieGoods> list = new ArrayList<MobieGoods>();
	ProgressBar pb;

	public MobieGoodFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once at creation; the inflater, adapter and intents all use it.
		context = getActivity();
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so no container supplies layout params for the root element.
		linearLayout = LayoutInflater.from(context).inflate(
				R.layout.vasfragment_layout, null);
		listView = (ListView) linearLayout.findViewById(R.id.vasfragment_listview);
		pb = (ProgressBar)linearLayout.findViewById(R.id.loading);
		list = null;
		// The adapter starts without a list; setData supplies one once the response arrives.
		adapter = new MobieGoodAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				// The item is cast back to MobieGoods and passed whole as an extra, which putExtra
				// accepts only as a Serializable or Parcelable value.
				intent.putExtra("mobiegood", (MobieGoods)adapter.getItem(position));
				intent.setClass(context, MobieMarketActivity.class);
				startActivity(intent);

			}
		});

		GetDataTask task = new GetDataTask(this, 69);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The request body is an empty string, so no session or filter fields are sent.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			task.execute("");
		}

		return linearLayout;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	

	@Override
	public void AddData(String data, int flag) {
		// A late response after the fragment has left its activity is dropped, since toasts and
		// the intent need that activity.
		if (getActivity() == null) {
			return;
		}
		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
			pb.setVisibility(View.GONE);
		} else {

			try {

				JSONObject jsonObject = JSONObject.parseObject(data);
				String returnCode = jsonObject.getString("returnCode");

				if ("000".equals(returnCode)) {

					switch (flag) {
					case 69:

						// Replaces the field with the parsed list before the adapter is refreshed.
						list=MobieGoods.parseJSONArray( jsonObject.getJSONArray("data"));
						
						pb.setVisibility(View.GONE);
						adapter.setData(list);
						// setData alone does not redraw; notifyDataSetChanged makes the list show
						// the new rows.
						adapter.notifyDataSetChanged();
						
						
						break;
					}

				} else if ("001".equals(returnCode)) {
					Intent intent = new Intent(getActivity(), WelcomeActivity.class);
					// getActivity is non-null here because of the guard at the top of the method.
					getActivity().startActivity(intent);
				} else {
					pb.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "获取数据错误，请重试",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				pb.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	public Handler GetHandle() {
		return null;
	}
	

}

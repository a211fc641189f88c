/*
 * Loads a list of goods with request code 71 and lets the user order one with request 29.
 * onCreateView attaches a VasListAdapter that shares the fragment's handler, then starts the list
 * task. AddData parses each reply. The handler turns ORDERGOOD, which carries a position, into an
 * orderProduct call, and shows or closes the order dialog. The list field is filled from the 71
 * reply and indexed by orderProduct, and GetHandle exposes that same handler.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.VasListAdapter;
import com.jaldelio.lucky_draw.db.bean.VasGoods;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.ArrayList;
import java.util.List;

public class VasOtherFragment extends Fragment implements GetDataCallback {

	private View linearLayout;
	private ListView listView;
	private VasListAdapter adapter;
	private Context context;

	ProgressBar pb;
	ProgressDialog progressDialog;

	/**
	 * Message codes that sit beside VasListAdapter.ORDERGOOD as case labels in one switch, so
	 * their values must differ from it.
	 */
	private final int ORDERPRODUCT_SUCCESS = 1;
	private final int ORDERPRODUCT_START = 2;
	private final int ORDERPRODUCT_FAIL = 3;
	/**
	 * Replaced with the parsed goods when a 71 reply succeeds. orderProduct indexes it by adapter
	 * position, so it must be the list given to the adapter.
	 */
	private List<VasGoods> list = new ArrayList<VasGoods>();

	public VasOtherFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for inflating the layout and for building the ProgressDialog in the handler.
		context = getActivity();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so root layout parameters from the container are not applied.
		linearLayout = LayoutInflater.from(context).inflate(
				R.layout.vasfragment_layout, null);

		listView = (ListView) linearLayout
				.findViewById(R.id.vasfragment_listview);
		pb = (ProgressBar) linearLayout.findViewById(R.id.loading);

		// The adapter starts with no goods; AddData supplies them through setData.
		list = null;
		adapter = new VasListAdapter(context, list, handler);
		listView.setAdapter(adapter);

		// 71: other product list request
		GetDataTask task = new GetDataTask(this, 71);

		// On Honeycomb and later the task runs on THREAD_POOL_EXECUTOR, in parallel with other
		// AsyncTasks instead of queued on the serial default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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

	/**
	 * Sends an ORDERPRODUCT request with session and device fields from ConfigUtils and a "data"
	 * object holding one id. For example, position 0 sends list.get(0).getGoodId().
	 */
	@SuppressLint("NewApi")
	protected void orderProduct(int position) {

		JSONObject requestJson = new JSONObject();
		JSONObject dataJson = new JSONObject();

		requestJson.put("type", "ORDERPRODUCT");
		requestJson.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		requestJson.put("versionId", "");
		requestJson.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		requestJson.put("imsi", ConfigUtils.getIMSI(getActivity()));
		requestJson.put("imei", ConfigUtils.getIMEI(getActivity()));

		requestJson.put("data", dataJson);
		dataJson.put("id", list.get(position).getGoodId());

		// 29: order product request
		GetDataTask orderTask = new GetDataTask(this, 29);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					requestJson.toString());
		} else {
			orderTask.execute(requestJson.toString());
		}

		// The dialog is raised through the handler, not shown directly. The SUCCESS or FAIL
		// message from AddData closes it later.
		handler.sendEmptyMessage(ORDERPRODUCT_START);

	}

	/**
	 * Handles replies to 71 and 29. A returnCode of "000" is success, "001" goes to
	 * WelcomeActivity, and any other value is a failure. The timeout marker and the catch block
	 * show a toast and close the order dialog, and the loading bar is left as it is.
	 */
	@Override
	public void AddData(String data, int requestCode) {
		// A reply that arrives once the fragment is detached is ignored, since each branch needs
		// the activity.
		if (getActivity() == null) {
			return;
		}
		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
			if (progressDialog != null)
				progressDialog.dismiss();
		} else {
			try {
				JSONObject json = JSONObject.parseObject(data);
				String returnCode = json.getString("returnCode");
				
				// Example: returnCode "000" with code 71 swaps in the parsed "result" array, hides
				// the bar and refreshes the adapter. With code 29 it posts SUCCESS, and any other
				// code does nothing.
				if ("000".equals(returnCode)) {
					switch (requestCode) {
					case 71:
						list = VasGoods.parseJsonArray(json.getJSONArray("result"));
						pb.setVisibility(View.GONE);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						break;

					case 29:
						handler.sendEmptyMessage(ORDERPRODUCT_SUCCESS);
						break;
					}

				} else if ("001".equals(returnCode)) {
					Intent intent = new Intent(getActivity(),
							WelcomeActivity.class);
					getActivity().startActivity(intent);
				} else {
					// Only an order failure forwards the server's "message" to the handler, so its
					// text is shown alongside the generic toast.
					if (requestCode == 29) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						msg.what = ORDERPRODUCT_FAIL;
						bundle.putString("msg", json.getString("message"));
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					Toast.makeText(getActivity(), "获取数据错误，请重试",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "获取数据错误，请重试",
						Toast.LENGTH_SHORT).show();
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}

	}

	/**
	 * Hands out the same handler the adapter receives, so anything posting to it goes through the
	 * switch below.
	 */
	@Override
	public Handler GetHandle() {
		return handler;
	}

	/**
	 * Bound to the Looper of the thread that creates the fragment, so order dialog and toast work
	 * runs there in message order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VasListAdapter.ORDERGOOD:
				orderProduct(msg.getData().getInt("position"));
				break;
			case ORDERPRODUCT_SUCCESS:
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(getActivity(), "订购成功", Toast.LENGTH_LONG).show();
				break;
			case ORDERPRODUCT_START:
				// The dialog is created once on the first order and reused afterwards.
				if (progressDialog == null)
					progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在订购..");
				progressDialog.show();
				break;
			case ORDERPRODUCT_FAIL:
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(getActivity(), msg.getData().getString("msg"),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}

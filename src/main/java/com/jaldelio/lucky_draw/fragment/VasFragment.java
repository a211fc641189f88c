/*
 * Shows a list of goods fetched from a server and lets the user open one or order one.
 * onCreateView builds the list around a VasListAdapter that shares the fragment's handler, then
 * starts a background GetDataTask with code 72. AddData handles the reply strings for both that
 * load and the order request (code 29) and branches on returnCode. The handler's ORDERGOOD case
 * carries a position and calls orderProduct, which sends the order task and raises a progress
 * dialog. SUCCESS or FAIL messages, the timeout branch or a parse failure close that dialog later.
 * The list field is shared by the click listener, orderProduct and AddData, and holds goods only
 * once the 72 reply has been parsed.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.VasDetailActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.VasListAdapter;
import com.jaldelio.lucky_draw.db.bean.VasGoods;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.ArrayList;
import java.util.List;

public class VasFragment extends Fragment implements GetDataCallback {

	private View linearLayout;
	private ListView listView;
	private Context context;
	private VasListAdapter adapter;

	ProgressBar pb;
	ProgressDialog progressDialog;
	/**
	 * Holds the parsed goods. The click listener and orderProduct index it by adapter position, so
	 * it must match the adapter's data; AddData keeps the two in step by passing this same list to
	 * setData.
	 */
	private List<VasGoods> list = new ArrayList<VasGoods>();
	/**
	 * Handler message codes. They share one switch with VasListAdapter.ORDERGOOD as case labels,
	 * so their values must differ from it.
	 */
	private final int ORDERPRODUCT_SUCCESS = 1;
	private final int ORDERPRODUCT_START = 2;
	private final int ORDERPRODUCT_FAIL = 3;

	public VasFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept because onCreateView inflates with it and the handler builds the ProgressDialog
		// from it.
		context = getActivity();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so root layout parameters from the container are not applied;
		// this view becomes the fragment's view.
		linearLayout = LayoutInflater.from(context).inflate(
				R.layout.vasfragment_layout, null);

		pb = (ProgressBar) linearLayout.findViewById(R.id.loading);
		listView = (ListView) linearLayout
				.findViewById(R.id.vasfragment_listview);

		// The adapter starts with no goods; they arrive when AddData parses the 72 reply.
		list = null;
		// The handler's ORDERGOOD case reads a "position" int from the message data.
		adapter = new VasListAdapter(context, list,handler);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity() ,VasDetailActivity.class);
				// The selected VasGoods goes to VasDetailActivity under the "goodinfo" extra.
				intent.putExtra("goodinfo", list.get(position));
				startActivity(intent);
				
			}
		});

		// 72: VAS product list request
		GetDataTask task = new GetDataTask(this, 72);

		// On Honeycomb and later, THREAD_POOL_EXECUTOR lets this task run in parallel instead of
		// queuing behind other AsyncTasks on the default serial executor; older versions use plain
		// execute.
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
	 * Builds the ORDERPRODUCT request for the good at position. The outer object carries session
	 * and device identifiers from ConfigUtils, and "data" holds only the good's id; for example,
	 * position 2 sends list.get(2).getGoodId(). The reply returns through AddData with code 29.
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

		// The progress dialog is raised through the handler, and a later SUCCESS or FAIL message,
		// a timeout or an unreadable reply dismisses it.
		handler.sendEmptyMessage(ORDERPRODUCT_START);

	}

	@Override
	public void AddData(String data, int requestCode) {
		// A reply that arrives after the fragment is detached is dropped, because every branch
		// below needs the activity.
		if (getActivity() == null) {
			return;
		}

		// The timeout marker comes as the data string in place of JSON. Both the loading bar and
		// any order dialog are closed, whichever request timed out.
		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
			pb.setVisibility(View.GONE);
			if (progressDialog != null)
				progressDialog.dismiss();
		} else {
			try {
				JSONObject json = JSONObject.parseObject(data);
				String returnCode = json.getString("returnCode");
				
				// Example: {"returnCode":"000","result":[...]} with code 72 replaces the list and
				// refreshes the adapter, and with code 29 it posts SUCCESS. A "000" reply for any
				// other code does nothing.
				if ("000".equals(returnCode)) {
					switch (requestCode) {
					case 72:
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
					// Only an order failure passes the server's "message" to the handler, which
					// closes the dialog and shows that text. A failed list load gets just the
					// generic toast below.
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
				// Reached when parsing or reading the reply throws. The toast, bar and dialog are
				// handled as in the timeout branch, and the exception message is logged.
				Toast.makeText(getActivity(), "获取数据错误，请重试",
						Toast.LENGTH_SHORT).show();
				pb.setVisibility(View.GONE);
				if (progressDialog != null)
					progressDialog.dismiss();
				Log.e("exception", String.valueOf(e.getMessage()));
			}

		}

	}



	@Override
	public Handler GetHandle() {
		return null;
	}

	 /**
	  * The no-argument constructor binds it to the Looper of the thread that creates the fragment.
	  * Every dialog and toast step of an order runs through it in message order.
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
	                	 // One dialog is created lazily and reused for every order.
	                	 if (progressDialog == null)
	                         progressDialog = new ProgressDialog(context);
	                     progressDialog.setMessage("正在订购..");
	                     progressDialog.show();
	                    break;
	                case ORDERPRODUCT_FAIL:
	                	if (progressDialog != null)
	                		progressDialog.dismiss();
	                Toast.makeText(getActivity(), msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
	                	break;
	                default:
	                    break;
	            }
	        }
	    };
}

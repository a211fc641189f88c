/*
 * Lists the user's customer-service topics and opens a topic's conversation when one is tapped.
 * Each onResume sends a request tagged 59 through GetDataTask. On success AddData parses the reply
 * into customerTopicList and posts message 59 to the fragment's Handler, whose handleMessage
 * either shows the empty-list notices or binds a CustomerServiceListAdapter. The item listener
 * looks topics up in that same list by position, so the list field is shared by the reply path,
 * the handler and the click path. status, given to the constructor, only shapes the empty notices
 * and is passed to the adapter.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.CustomerServiceActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.CustomerServiceListAdapter;
import com.jaldelio.lucky_draw.db.bean.CustomerTopic;
import com.jaldelio.lucky_draw.util.CTGameConstans;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.valmetec.CustomServiceActivity;

import java.util.List;

@SuppressLint("ValidFragment")
public class CustomerServiceDetailFragment extends Fragment implements GetDataCallback{
	
	private Context context;
	
	private ListView listView;
	private CustomerServiceListAdapter adapter;

	private TextView customerTitle;
	
	private String status;
	
	private LinearLayout askButtonLayout;
	
	private List<CustomerTopic> customerTopicList;
	
	private TextView listViewEmptyNotice_1;
	private TextView listViewEmptyNotice_2;
	
	private String TAG = getClass().getSimpleName();
	
	/**
	 * No-argument constructor for framework recreation; it leaves status null, so the
	 * typeMyQuestion check in handleMessage fails and the default notice texts stay.
	 */
	public CustomerServiceDetailFragment(){}
	
	public CustomerServiceDetailFragment(String status){
		this.status = status;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this.getActivity();
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		// Inflated with attachToRoot false, so the container only supplies layout params and the
		// fragment manager adds the view.
		View v = inflater.inflate(R.layout.fragment_customer_service_detail, container, false);
		
		listView = (ListView)v.findViewById(R.id.list_view);
		
		listViewEmptyNotice_1 = ((TextView)v.findViewById(R.id.list_view_notice_1));
		listViewEmptyNotice_2 = ((TextView)v.findViewById(R.id.list_view_notice_2));
		
		return v;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilt on every resume, so coming back from a topic reloads the list.
		JSONObject sendObj = new JSONObject();
		
		sendObj.put("phone", ConfigUtils.getPhoneNumber(getActivity()));
		sendObj.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		sendObj.put("versionId", CTGameConstans.getVersionCode(context));
		sendObj.put("imsi", ConfigUtils.getIMSI(getActivity()));
		sendObj.put("token", ConfigUtils.getLoginToken(context));
		
		// Asks for all topics in the user role, page 1 with up to 100 per page; only that first
		// page is requested.
		sendObj.put("role", "user");
		sendObj.put("status", "all");
		sendObj.put("pageNO", "1");
		sendObj.put("perPage", "100");
		
		// Tag 59 comes back both as AddData's type and as the Handler message.
		GetDataTask task = new GetDataTask(this, 59);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 仅仅只适合于Android3.0以上
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sendObj.toString());
		} else {
			task.execute(sendObj.toString());
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes customerTopicList directly; the adapter is set only from a
				// non-empty list, so there are items to tap only after the list has been filled.
				String topicIdString = customerTopicList.get(position).getTopicId();
				Intent intent = new Intent();
				intent.putExtra("topicId", topicIdString);
				intent.setClass(context, CustomServiceActivity.class);							 
				startActivity(intent);
			}
			
		});
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * fragment; AddData posts here so view changes run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case 59:
				// A null list means no successful reply yet, as after the 001 branch, and an empty
				// one means the server sent no topics; both show the notices.
				if(customerTopicList == null || customerTopicList.size() == 0){
					listViewEmptyNotice_1.setVisibility(View.VISIBLE);
					listViewEmptyNotice_2.setVisibility(View.VISIBLE);
					
					// isAdded guards getString, which needs the fragment attached to an activity.
					if(CustomerServiceActivity.typeMyQuestion.equals(status) && isAdded()){
						listViewEmptyNotice_1.setText(getString(R.string.customer_empty_notice_unresponded_1));
						listViewEmptyNotice_2.setText(getString(R.string.customer_empty_notice_unresponded_2));
					}
				} else {
					adapter = new CustomerServiceListAdapter(context, customerTopicList, status, CustomerServiceDetailFragment.this);
					listView.setAdapter(adapter);
				}
				break;
			default:break;
			}
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
	}

	@Override
	public void AddData(String data, int type) {
		Log.e(type + "", data);
		
		// A reply equal to this marker is a timeout and is not parsed.
		if("REQUEST_ERROR_TIMEOUT".equals(data)){
			Toast.makeText(context, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject obj = JSONObject.parseObject(data);
				
				String returnCode = obj.getString("returnCode");
				
				Object object = obj.get("data");
				
				if ("000".equals(returnCode)) {
					
					switch(type){
					
					case 59:
						
						// The data field is re-parsed as a CustomerTopic list; if the field is
						// missing, object is null, toString throws, and the catch below handles
						// it.
						customerTopicList = JSON.parseArray(object.toString(), CustomerTopic.class);
						
						handler.sendEmptyMessage(type);
						
						break;
					case 61:
						
						JSONObject jsonObject = ((JSONObject)object);
						String words = jsonObject.getString("content");
						
						Log.e(TAG, String.valueOf(words));
						
						if(words != null && !"".equals(words)){
							customerTitle.setText(words);
						}
						break;
					default:break;
					}
					
				} else if ("001".equals(returnCode)) {
					// 需要重新登录，跳转到欢迎页
					Intent intent = new Intent(context, WelcomeActivity.class);
					startActivity(intent);
					
					// The message is still sent after starting login, so the current list state is
					// shown: with no earlier data the empty notices appear.
					handler.sendEmptyMessage(type);
				} else {
					Toast.makeText(context, "获取数据格式错误，请重试", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				// Any parse or cast failure logs its message and shows a generic retry toast,
				// leaving the list and views unchanged.
				Log.e(TAG, String.valueOf(e.getMessage()));
				Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public Handler GetHandle() {
		return handler;
	}
}

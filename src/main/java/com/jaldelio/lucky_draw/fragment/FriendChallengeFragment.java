/*
 * Lists a user's friend challenge records and offers a button to start a new challenge. Building
 * the view inflates the layout, prepares a styled dialog whose two buttons only dismiss it, and
 * points the challenge button at ChallengeNewFriendsActivity. getFriendShip then posts a type
 * "friend" request with session id and phone under flag 51. AddData turns a non-empty "data" array
 * into a FriendPkAdapter for the list, or shows the empty-state text instead.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.ChallengeNewFriendsActivity;
import com.jaldelio.lucky_draw.adapter.FriendPkAdapter;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

@SuppressLint("NewApi") 
public class FriendChallengeFragment extends Fragment implements GetDataCallback {
	
	Button mContacts_Button;
	Button mChallenge_button;
	Button mBlack_Button=null;
	TextView mLuckbeannum_TextView=null;
	TextView mTodayhighestscore_TextView=null;
	ListView mPkDatail_ListView=null;
	RelativeLayout relativeLayout;
	EditText mContacts_edit;
	FriendPkAdapter mPkdatailListviewAdapter;
	//数据为空时显示的TextView
	TextView tvToast;
	Dialog mDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		relativeLayout=(RelativeLayout)inflater.inflate(R.layout.activity_friendpkdatail_layout, container,false);
		mPkDatail_ListView = (ListView)relativeLayout.findViewById(R.id.pkdatail_listview);
		tvToast = (TextView) relativeLayout.findViewById(R.id.tv_friend_no_pk_toast);
		mChallenge_button = (Button)relativeLayout.findViewById(R.id.challenge_button);
		// A new dialog is built on every view creation, with its content set before initView looks
		// up its buttons.
		mDialog=new Dialog(getActivity(), R.style.MyDialog);
		mDialog.setContentView(R.layout.diail_challenge_layout);

		// initView reads mDialog and mChallenge_button, so both must be assigned before this call.
		initView();
		//查询"好友表"中的数据,获取好友pk两次数据
		 getFriendShip();
	   
		return relativeLayout;
	}


	 /**
     * 初始化控件，添加相应事件
     */
	private void initView(){
		//设置Button Event
		mDialog.findViewById(R.id.Consider).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.findViewById(R.id.Battle_Ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		//设置"发起挑战"按键事件
		mChallenge_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),ChallengeNewFriendsActivity.class));
			}
		});
		
	}
	/**
	 * Sends the friend-relation query; its response comes back through AddData with flag 51.
	 */
	private void getFriendShip() {
		JSONObject request = new JSONObject();

		/*
		 * type: 值为friend 时，表示好友关系。
		 */
		request.put("type", "friend");
		request.put("sessionId", ConfigUtils.getSessionId(getActivity()));
		// versionId is always sent as an empty string here.
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(getActivity()));

		System.out.println(request.toString());
		GetDataTask task = new GetDataTask(this, 51);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					request.toString());
		} else {
			task.execute(request.toString());
		}
	}
	
		
	@Override
	public void AddData(String data, int flag) {
		// A response can arrive after the fragment has left its activity; with no activity there
		// is no context for toasts or the adapter, so the result is dropped.
		if (getActivity() == null) {
			return;
		}
		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT)
					.show();
		} else {
			try {

				JSONObject jsonObject = JSONObject.parseObject(data);
				String returnCode = jsonObject.getString("returnCode");

				if ("000".equals(returnCode)) {

					switch (flag) {

					//处理获取好友pk两次数据
					case 51:
						JSONArray postjsonArray = jsonObject.getJSONArray("data");
                        // A missing array and an empty one both count as no records; for example,
                        // data [] hides the list and shows tvToast.
                        if(postjsonArray!=null&&postjsonArray.size() > 0){
                        	tvToast.setVisibility(View.GONE);
                        	mPkDatail_ListView.setVisibility(View.VISIBLE);
                        	mPkdatailListviewAdapter = new FriendPkAdapter(getActivity(),postjsonArray);
                        	mPkDatail_ListView.setAdapter(mPkdatailListviewAdapter);
                        }else{
                        	tvToast.setVisibility(View.VISIBLE);
                        	mPkDatail_ListView.setVisibility(View.GONE);
                        }
						break;
					}

				} else if ("001".equals(returnCode)) {
					// 用户未登录，或者登录信息已失效，此处不提示
				}else {
					// Any code other than "000" and "001", for example "002", shows this toast,
					// while "001" is ignored without a message.
					Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				// Parse errors and bad field types end here with the same generic toast.
				e.printStackTrace();
				Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
	@Override
	public Handler GetHandle() {
		// No handler is supplied; this fragment handles results only in AddData.
		return null;
	}
}

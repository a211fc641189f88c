/*
 * Lists the user's awards from a GETAWARDLIST request that onCreate sends with request id 64.
 * AddData shows the list, or the redeem prompt when the returned array is empty. Each row opens
 * AwardDetailActivity for a result, and an OK result re-runs onCreate, which reloads the list. The
 * handler shows a loading dialog for GETDATESTART messages and cancels it for GETDATEEND.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.AwardAdapter;
import com.jaldelio.lucky_draw.db.bean.MyAwardInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

public class AwardActivity extends Activity implements GetDataCallback{

	
	private ImageView back;
	private TextView title;
	private ListView listview;
	private AwardAdapter adapter;
	private Context context;
	private LoadingDialog progressDialog;
	private Button redeemButton;
	private LinearLayout layout;
	
    /**
     * Message codes the handler reads to show and hide the loading dialog.
     */
    public static final int GETDATESTART=1;
    public static final int GETDATEEND=2;
    
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awardfrag);
		context=this;
		listview=(ListView)findViewById(R.id.awardlistitems);
		back=(ImageView)findViewById(R.id.action_bar_button_back);
		title=(TextView)findViewById(R.id.action_bar_title);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText( context.getResources().getString(R.string.myaward));
		redeemButton=(Button)findViewById(R.id.redeembutton);
	    // Shown in place of the list when the reply holds no awards.
	    layout=(LinearLayout)findViewById(R.id.goto_redeem);
		
		
		JSONObject request= new JSONObject();
		JSONObject data= new JSONObject();
		
		request.put("type", "GETAWARDLIST");
		request.put("sessionId", ConfigUtils.getSessionId(context));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(context));
		request.put("imsi", ConfigUtils.getIMSI(context));
		request.put("data", data);
		// 64 comes back as option in AddData and selects the adapter setup.
		GetDataTask task =new GetDataTask(this,64);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB ){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request.toString());  
			}
		else{
			task.execute(request.toString());
			}
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AwardActivity.this.finish();
			}
			
		});
		
		// Opens HomeActivity with position 2 and closes this screen.
		redeemButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("position", 2);
				intent.setClass(context, HomeActivity.class);
				context.startActivity(intent);
				AwardActivity.this.finish();
			}			
		});
	}

	/**
	 * A reply with returnCode 000 must carry data as a JSON array; an empty array swaps the list
	 * for the redeem layout and sets no adapter, and an error here falls into the catch and its
	 * toast.
	 */
	@Override
	public void AddData(String data, int option) {
		Log.e("award", "return = "+data);
		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(context, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
			return;
		}
		try{
			JSONObject jsonObject = JSONObject.parseObject(data);
			String returnCode = jsonObject.getString("returnCode");
			if ("000".equals(returnCode)) {
				JSONArray json=jsonObject.getJSONArray("data");
				if(json.size()==0){
					listview.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}else{
				switch(option){
				// The click listener reads the item through the adapter field, so it uses
				// whichever adapter the latest reply installed.
				case 64: adapter=new AwardAdapter(MyAwardInfo.praseJson(json),context);
						 listview.setAdapter(adapter);
						 listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent=new Intent(context,AwardDetailActivity.class);
								Bundle value= new Bundle();
								MyAwardInfo info=(MyAwardInfo) adapter.getItem(position);
								intent.putExtra("awardinfo", info);
								AwardActivity.this.startActivityForResult(intent,0);
							}
							 
						 });
						 break;
				}
				}
			}else if ("001".equals(returnCode)) {
				Intent intent = new Intent(this, WelcomeActivity.class);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT)
						.show();
			}
		}catch (Exception e1) {
			Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT)
					.show();
		
		}		
		
		
	}
    /**
     * Dispatches on resultCode, not requestCode: RESULT_OK re-runs onCreate, which resets the
     * views and sends a new award request, while result 1 does nothing.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
       switch(resultCode){
       case RESULT_OK: this.onCreate(null);
                break;
       case 1: 
    	   break;
       }
    }


	@Override
	public Handler GetHandle() {
		return handler;
	}
	
	/**
	 * progressDialog is created on the first start message and then reused; the end message
	 * cancels it only if it exists.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg){

			switch (msg.what) {
			case GETDATESTART:
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(context);
				}
				progressDialog.setMessage("加载中...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				break;
			case GETDATEEND:
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				break;
			  default:
			         break;
			}
			
		}
    
     };

}

/*
 * Sends customer service JSON bodies as HTTP POSTs on one background thread and reports each reply
 * to a receiver. sendRequest builds the post and queues it as a message whose arg1 carries the
 * caller's type code. handleMessage then runs on the worker looper, where processRequest executes
 * the post, parses the body as a JSON object and calls back with the same type. The static
 * builders produce the bodies, each starting from the fields of createCommonJSONObject.
 */
package com.valmetec.customservice.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jaldelio.lucky_draw.util.CTGameConstans;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.valmetec.utils.HttpUtils;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomServiceConnectionManager implements Handler.Callback {
	
	private static final String CHARSET = "UTF8";
	
	/**
	 * 处理http post request
	 */
	public static final int MSG_PROCESS_REQUEST = 1;
	
	/**
	 * Created on first use by getConnectionHandler and bound to the worker thread's looper.
	 */
	private Handler mHandler;
	private HttpDataReceiver mReceiver;
	
	public CustomServiceConnectionManager(HttpDataReceiver receiver) {
		mReceiver = receiver;
	}
	
	/**
	 * Starts the worker thread on the first call and reuses it afterwards, so requests are
	 * processed one at a time in the order they were sent.
	 */
	public Handler getConnectionHandler() {
		if (mHandler == null) {
			HandlerThread thread = new HandlerThread("CustomServiceConnection");
			thread.start();
			mHandler = new Handler(thread.getLooper(), this);
		}
		return mHandler;
	}
	
	/**
	 * If building the post fails, the error is only printed and no message is queued, so the
	 * receiver gets neither callback for that request.
	 */
	public void sendRequest(String url, JSONObject jsonObject, int type) {
		try {
			HttpPost request = HttpUtils.createHttpJsonPost(url, new StringEntity(jsonObject.toString(), CHARSET));
			getConnectionHandler().obtainMessage(MSG_PROCESS_REQUEST, type, 0, request).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Quitting the looper discards messages still queued. Clearing mReceiver makes processRequest
	 * skip its callbacks.
	 */
	public void destroy() {
		if (mHandler != null) {
			mHandler.getLooper().quit();
		}
		mReceiver = null;
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_PROCESS_REQUEST:
				processRequest((HttpPost) msg.obj, msg.arg1);
				break;
		}
		return true;
	}
	
	/**
	 * Runs on the worker thread, so the receiver callbacks run there too, not on the UI thread. A
	 * null entity, a network error or a body that is not a JSON object each leave jsonObject null
	 * and end in onReceiveDataFail.
	 */
	private void processRequest(HttpPost request, int type) {
		JSONObject jsonObject = null;
		try {
			HttpEntity entity = HttpUtils.executePost(request);
			if (entity != null) {
				jsonObject = new JSONObject(EntityUtils.toString(entity, CHARSET));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mReceiver != null) {
			if (jsonObject != null) {
				mReceiver.onReceiveDataSuccess(type, jsonObject);
			} else {
				mReceiver.onReceiveDataFail(type);
			}
		}
	}

	/**
	 * 生成“添加反馈”的json请求
	 */
	public static JSONObject createAddFeedbackJSONObject(Context context, String phone, 
			String topicId, String responseType, String content, String recordingTime) throws JSONException {
		JSONObject object = createCommonJSONObject(context, phone);
		object.put("topicId", topicId);
		object.put("role", "user");
		
		JSONObject response = new JSONObject();
		response.put("responseType", responseType);
		response.put("content", content);
		response.put("recordingTime", recordingTime);
		
		object.put("response", response);
		return object;
	}
	
	/**
	 * topicId对应的对话列表
	 */
	public static JSONObject createDetailListJSONObject(Context context, String phone, String topicId) throws JSONException {
		JSONObject object = createCommonJSONObject(context, phone);
		object.put("topicId", topicId);
		object.put("role", "user");
		// Paging values are sent as strings: the first page, with up to 100 entries.
		object.put("pageNO", "1");
		object.put("perPage", "100");
		return object;
	}
	
	/**
	 * 生成“评价反馈”的json请求
	 */
	public static JSONObject createEvaluationJSONObject(Context context, String phone, 
			String topicId, String comment) throws JSONException {
		JSONObject object = createCommonJSONObject(context, phone);
		object.put("topicId", topicId);
		object.put("comment", comment);
		return object;
	}
	
	/**
	 * 生成通用的json请求
	 */
	private static JSONObject createCommonJSONObject(Context context, String phone) 
			throws JSONException {
		// Android's JSONObject.put removes the key when the value is null, so a null phone or a
		// null stored value simply leaves that field out.
		JSONObject object = new JSONObject();
		object.put("phone", phone);
		object.put("sessionId", ConfigUtils.getSessionId(context));
		object.put("versionId", CTGameConstans.getVersionCode(context));
		object.put("imsi", ConfigUtils.getIMSI(context));
		object.put("token", ConfigUtils.getLoginToken(context));
		return object;
	}
	
	/**
	 * The type passed back is the value that was given to sendRequest.
	 */
	public interface HttpDataReceiver {
		void onReceiveDataSuccess(int type, JSONObject object);
		void onReceiveDataFail(int type);
	}
}

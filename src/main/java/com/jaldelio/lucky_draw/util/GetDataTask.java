/*
 * Runs one HTTP request off the UI thread and delivers the text reply to a GetDataCallback. The
 * flag given at construction picks, in getData, the endpoint and whether GET or POST is used, and
 * the first execute argument is the request body. onPostExecute passes any non-empty reply to
 * AddData together with the same flag, so one callback can tell several requests apart. For some
 * flags the callback's Handler also receives numbered messages before or after the request.
 */
package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class GetDataTask extends AsyncTask<String, Integer, String>{

	/**
	 * Fixed for each task; it chooses the endpoint in getData and is echoed back to AddData.
	 */
	private int mFlag;

	private static final String TAG = GetDataTask.class.getSimpleName();

	private GetDataCallback mCallback = null;
	
	/**
	 * callback must not be null, since doInBackground and onPostExecute both call it without a
	 * check.
	 */
	public GetDataTask(GetDataCallback callback, int flag) {
		super();
		this.mCallback = callback;
		this.mFlag = flag;
	}

	@Override
	protected String doInBackground(String... param) {
		// Runs on the background thread; GetHandle may return null, which is checked here but not
		// in getData.
		Handler handler = mCallback.GetHandle();
		if (handler != null ){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
		// Only the first execute argument is used, and at least one must be given or param[0]
		// throws.
		return getData(param[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// A reply that is null or empty never reaches AddData; any other text does, including the
		// default error text from getData.
		if (result == null || result.length() <=0){
			Handler handler = mCallback.GetHandle();
			if (handler != null ){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
		}else{
			// onPostExecute runs on the UI thread, so AddData may update views directly.
			mCallback.AddData(result, mFlag);
		}
		super.onPostExecute(result);
	}
	
	// 按请求标志选择接口地址并发送请求
	private String getData(String param){
		// Returned unchanged for a flag that matches no case, so an unknown flag reaches AddData
		// as this text.
		String response = "REQUEST_ERROR_TIMEOUT";
		switch(mFlag){
			case 36:	//登陆
				response = http.post("/login", param);
				break;
			case 14:	//获取积分
				response = http.post("/user/info", param);
				break;
			case 29:  // 友情充值
				response = http.post("/vas/order", param);
				break;
			case 18:
				response = http.get("/app/class", param);
				break;
			case 19:
				response = http.post("/app/classApp", param);
				break;
			case 20:
				response = http.get("/app/pack", param);
				break;
			case 21:
				response = http.post("/app/packApp", param);
				Log.e("packagelist", response);
				break;
			case 22:
				response = http.get("/lottery/prizes", param);
				break;
			case 23:
				response = http.post("/lottery/lottery", param);
				break;
			case 42:
				// The callback is cast to Context to read the session id, so for flags 42 and 55
				// it must be a Context such as an Activity, or the cast throws.
				response = http.get("/game/props?sessionId="+ConfigUtils.getSessionId((Context) mCallback), param);
				break;
			case 43:
				response = http.post("/game/user", param);
				break;
			case 44:
				response = http.post("/game/questions", param);
				break;
			case 45:
				response = http.post("/game/answer", param);
				break;
			case 46:
				response = http.post("/game/marking", param);
				break;
			case 47:
				// param must be JSON with a sessionId field, which is copied into the query
				// string; the whole param is still passed as the second argument.
				JSONObject json = JSONObject.parseObject(param);
				String sessionId = json.getString("sessionId");
				response = http.get("/game/pkArenas?sessionId="+sessionId, param);
				break;
			case 48:
				response = http.post("/game/friendPk",param);
				break;
			case 49:
				response = http.post("/game/acceptPk",param);
				break;
			case 50:
				response = http.post("/game/pkList",param);
				break;
			case 51:
				response = http.post("/game/friendship", param);
				break;
			case 52:
				response = http.post("/game/worldPk", param);
				break;
			case 53:
				response = http.post("/game/settlement",param);
				break;
			case 54:
				response = http.post("/game/targetedPk",param);
				break;
			case 55:
				response = http.get("/game/rules?sessionId="+ConfigUtils.getSessionId((Context) mCallback), param);
				break;
			//关卡排行榜及跑马灯余额提示信息
			case 38:
			case 56:
				response = http.post("/marquee", param);
				break;
			case 40:
				response = http.post("/share", param);
				break;
			case 57:
				response = http.post("/game/order", param);
				break;
			case 58:
				response = http.get("/game/web",param);
				break;
			case 59:
				response = http.post("/feedback/topicList", param);
				break;
			case 60:
				response = http.post("/feedback/delete", param);  // 反馈界面更多按钮的请求反馈
				break;
			case 61:
				response = http.post("/marquee/service", param); // 获取反馈界面更多按钮的提示小红点
				break;
			case 62:
				response = http.post("/app/getActivationAward", param);
				break;
			case 17:
				Log.e("gettask","post  hotapp");
				response = http.post("/app/appList", param);
				break;
			case 87:
				Log.e("gettask","post  hotapp");
				response = http.post("/app/top", param);
				break;
			case 16:
				response = http.post("/app/recommend", param);
				break;
			case 24:
				response = http.post("/app/createAppTask", param);
				break;
			case 33:
				response = http.post("/app/createPackTask", param);
				break;
			case 37:
				response = http.post("/lottery/chest", param);
				break;
			case 64:
				// The handler receives what 1 before the request and 2 after it, sent from the
				// background thread; GetHandle must not return null for this flag.
				mCallback.GetHandle().sendEmptyMessage(1);
				response = http.post("/user/redeems", param);
				mCallback.GetHandle().sendEmptyMessage(2);
				break;
			case 35:
				response = http.post("/app/tianYi", param);
				break;
			case 34:
				response = http.post("/app/startPackTask", param);
				break;
			case 66:
				response = http.post("/app/search", param);
				break;
			case 67:
				response = http.get("/app/classList", param);
				break;
			case 68:
				response = http.post("/app/downloadTask", param);
				break;
			case 69:
				response = http.get("/shoppingMall/goods/e-card", param);
				break;
			case 70:
				mCallback.GetHandle().sendEmptyMessage(1);
				response = http.post("/shoppingMall/myGoods", param);
				mCallback.GetHandle().sendEmptyMessage(2);
				break;
			case 71:
				response = http.get("/vas/getVasForAndroid/other", param);
				break;
			case 72:
				response = http.get("/vas/getVasForAndroid/flow", param);
				break;
			case 73:
				// Messages 9, 4, 5 and 6 on these flags are sent only before the request, with no
				// follow-up message after it.
				mCallback.GetHandle().sendEmptyMessage(9);
				// This request sends an empty string instead of param.
				response = http.get("/openRegistry/nonce", "");
				break;
			case 74:
				response = http.post("/openRegistry/login", param);
				break;
			case 75:
				mCallback.GetHandle().sendEmptyMessage(4);	
				response = http.post("/openRegistry/register", param);
				break;
			case 76:
				mCallback.GetHandle().sendEmptyMessage(5);
				// param is appended to the path rather than sent as a body, so it must already be
				// formatted for the URL.
				response = http.get("/openRegistry/captcha"+param, "");
				break;
			case 77:
				mCallback.GetHandle().sendEmptyMessage(6);
				response = http.post("/openRegistry/resetPassword", param);
				break;
			case 78:
				response = http.get("/convenienceServices", param);
				break;
			case 79:
				response = http.post("/openRegistry/modifyPassword", param);
				break;
			case 80:
				response = http.get("/redeem/getAvailablePrize", "");
				break;
			case 81:
				response = http.post("/app/intelligentRecommend", param);
				break;
			case 82:
				// The same message 6 as flag 77 is sent before the request.
				mCallback.GetHandle().sendEmptyMessage(6);
				response = http.get("/openRegistry/signUpCaptcha"+param, "");
				break;
		
			case 84:									// 试用移动流量赠送请求
				response = http.get("/shoppingMall/goods/flux", param);
				break;
			case 85:									// 试用移动流量赠送请求 状态请求
				Log.e("WPP", " /shoppingMall/fluxStatus");
				response = http.get("/shoppingMall/fluxStatus", param);
				break;
			//捐赠和会费验证手机号码	
			case 86:  
				Log.e("GETDONATECHECK", "request "+param);
				response = http.post("/shoppingMall/checkPhoneNumber", param);
				break;
			case 93:
				response = http.get("/mall/goods/homePage",param);
				break;
			case 88:
				response = http.get("/feedback/hotTopics", param);
				break;
			case 91:
				response = http.get("/lottery/getUserAwardInfo", param);
				break;
			case 89:
				response = http.post("/vas/checkOrderProvince", param);
				break;
			case 90:
				response = http.post("/shareReward/shareConfirm", param);
				break;
			case 41:
				Log.e("GETSHARECHECK", "request "+param);
				response = http.post("/share/checkPhone", param);
				break;
			case 92:
				response = http.post("/share/update", param);
				break;
				
			default:
				break;
		}
		
		return response;
	}
}

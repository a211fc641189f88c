package com.jaldelio.lucky_draw.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

/**
 * Sends one request chosen by the flag and hands a non-empty response to the callback on the UI
 * thread.
 */
public class GetDataTask extends AsyncTask<String, Integer, String>{

	private int mFlag;

	private static final String TAG = GetDataTask.class.getSimpleName();

	private GetDataCallback mCallback = null;
	
	/**
	 * flag picks the endpoint and is passed back to AddData, so one callback can tell responses
	 * apart.
	 */
	public GetDataTask(GetDataCallback callback, int flag) {
		super();
		this.mCallback = callback;
		this.mFlag = flag;
	}

	@Override
	protected String doInBackground(String... param) {
		Handler handler = mCallback.GetHandle();
		if (handler != null ){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
		return getData(param[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// A null or empty response never reaches AddData.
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
			mCallback.AddData(result, mFlag);
		}
		super.onPostExecute(result);
	}
	
	// 按请求标志选择接口地址并发送请求
	private String getData(String param){
		// Returned unchanged for flags that have no case, so AddData gets this string for them.
		String resultCode = "REQUEST_ERROR_TIMEOUT";
		switch(mFlag){
			case 36:	//登陆
				resultCode = http.post("/login", param);
				break;
			case 14:	//获取积分
				resultCode = http.post("/user/info", param);
				break;
			case 29:  // 友情充值
				resultCode = http.post("/vas/order", param);
				break;
			case 18:
				resultCode = http.get("/app/class", param);
				break;
			case 19:
				resultCode = http.post("/app/classApp", param);
				break;
			case 20:
				resultCode = http.get("/app/pack", param);
				break;
			case 21:
				resultCode = http.post("/app/packApp", param);
				Log.e("packagelist", resultCode);
				break;
			case 22:
				resultCode = http.get("/lottery/prizes", param);
				break;
			case 23:
				resultCode = http.post("/lottery/lottery", param);
				break;
			case 42:
				// Flags 42 and 55 cast the callback to Context, so for them the callback must be a
				// Context such as an Activity.
				resultCode = http.get("/game/props?sessionId="+ConfigUtils.getSessionId((Context) mCallback), param);
				break;
			case 43:
				resultCode = http.post("/game/user", param);
				break;
			case 44:
				resultCode = http.post("/game/questions", param);
				break;
			case 45:
				resultCode = http.post("/game/answer", param);
				break;
			case 46:
				resultCode = http.post("/game/marking", param);
				break;
			case 47:
				// param must be JSON with a sessionId field, which is also sent in the query
				// string.
				JSONObject json = JSONObject.parseObject(param);
				String sessionId = json.getString("sessionId");
				resultCode = http.get("/game/pkArenas?sessionId="+sessionId, param);
				break;
			case 48:
				resultCode = http.post("/game/friendPk",param);
				break;
			case 49:
				resultCode = http.post("/game/acceptPk",param);
				break;
			case 50:
				resultCode = http.post("/game/pkList",param);
				break;
			case 51:
				resultCode = http.post("/game/friendship", param);
				break;
			case 52:
				resultCode = http.post("/game/worldPk", param);
				break;
			case 53:
				resultCode = http.post("/game/settlement",param);
				break;
			case 54:
				resultCode = http.post("/game/targetedPk",param);
				break;
			case 55:
				resultCode = http.get("/game/rules?sessionId="+ConfigUtils.getSessionId((Context) mCallback), param);
				break;
			//关卡排行榜及跑马灯余额提示信息
			case 38:
			case 56:
				resultCode = http.post("/marquee", param);
				break;
			case 40:
				resultCode = http.post("/share", param);
				break;
			case 57:
				resultCode = http.post("/game/order", param);
				break;
			case 58:
				resultCode = http.get("/game/web",param);
				break;
			case 59:
				resultCode = http.post("/feedback/topicList", param);
				break;
			case 60:
				resultCode = http.post("/feedback/delete", param);  // 反馈界面更多按钮的请求反馈
				break;
			case 61:
				resultCode = http.post("/marquee/service", param); // 获取反馈界面更多按钮的提示小红点
				break;
			case 62:
				resultCode = http.post("/app/getActivationAward", param);
				break;
			case 17:
				Log.e("gettask","post  hotapp");
				resultCode = http.post("/app/appList", param);
				break;
			case 87:
				Log.e("gettask","post  hotapp");
				resultCode = http.post("/app/top", param);
				break;
			case 16:
				resultCode = http.post("/app/recommend", param);
				break;
			case 24:
				resultCode = http.post("/app/createAppTask", param);
				break;
			case 33:
				resultCode = http.post("/app/createPackTask", param);
				break;
			case 37:
				resultCode = http.post("/lottery/chest", param);
				break;
			case 64:
				// These messages go out from the background thread before and after the request;
				// GetHandle must not return null for flags 64, 70, 73 and 75 to 77 and 82.
				mCallback.GetHandle().sendEmptyMessage(1);
				resultCode = http.post("/user/redeems", param);
				mCallback.GetHandle().sendEmptyMessage(2);
				break;
			case 35:
				resultCode = http.post("/app/tianYi", param);
				break;
			case 34:
				resultCode = http.post("/app/startPackTask", param);
				break;
			case 66:
				resultCode = http.post("/app/search", param);
				break;
			case 67:
				resultCode = http.get("/app/classList", param);
				break;
			case 68:
				resultCode = http.post("/app/downloadTask", param);
				break;
			case 69:
				resultCode = http.get("/shoppingMall/goods/e-card", param);
				break;
			case 70:
				mCallback.GetHandle().sendEmptyMessage(1);
				resultCode = http.post("/shoppingMall/myGoods", param);
				mCallback.GetHandle().sendEmptyMessage(2);
				break;
			case 71:
				resultCode = http.get("/vas/getVasForAndroid/other", param);
				break;
			case 72:
				resultCode = http.get("/vas/getVasForAndroid/flow", param);
				break;
			case 73:
				mCallback.GetHandle().sendEmptyMessage(9);
				// The nonce request sends an empty body, so param is ignored.
				resultCode = http.get("/openRegistry/nonce", "");
				break;
			case 74:
				resultCode = http.post("/openRegistry/login", param);
				break;
			case 75:
				mCallback.GetHandle().sendEmptyMessage(4);	
				resultCode = http.post("/openRegistry/register", param);
				break;
			case 76:
				mCallback.GetHandle().sendEmptyMessage(5);
				// param is appended to the path rather than sent as the body, so it must already
				// be in URL form.
				resultCode = http.get("/openRegistry/captcha"+param, "");
				break;
			case 77:
				mCallback.GetHandle().sendEmptyMessage(6);
				resultCode = http.post("/openRegistry/resetPassword", param);
				break;
			case 78:
				resultCode = http.get("/convenienceServices", param);
				break;
			case 79:
				resultCode = http.post("/openRegistry/modifyPassword", param);
				break;
			case 80:
				resultCode = http.get("/redeem/getAvailablePrize", "");
				break;
			case 81:
				resultCode = http.post("/app/intelligentRecommend", param);
				break;
			case 82:
				mCallback.GetHandle().sendEmptyMessage(6);
				resultCode = http.get("/openRegistry/signUpCaptcha"+param, "");
				break;
		
			case 84:									// 试用移动流量赠送请求
				resultCode = http.get("/shoppingMall/goods/flux", param);
				break;
			case 85:									// 试用移动流量赠送请求 状态请求
				Log.e("WPP", " /shoppingMall/fluxStatus");
				resultCode = http.get("/shoppingMall/fluxStatus", param);
				break;
			//捐赠和会费验证手机号码	
			case 86:  
				Log.e("GETDONATECHECK", "request "+param);
				resultCode = http.post("/shoppingMall/checkPhoneNumber", param);
				break;
			case 93:
				resultCode = http.get("/mall/goods/homePage",param);
				break;
			case 88:
				resultCode = http.get("/feedback/hotTopics", param);
				break;
			case 91:
				resultCode = http.get("/lottery/getUserAwardInfo", param);
				break;
			case 89:
				resultCode = http.post("/vas/checkOrderProvince", param);
				break;
			case 90:
				resultCode = http.post("/shareReward/shareConfirm", param);
				break;
			case 41:
				Log.e("GETSHARECHECK", "request "+param);
				resultCode = http.post("/share/checkPhone", param);
				break;
			case 92:
				resultCode = http.post("/share/update", param);
				break;
				
			default:
				break;
		}
		
		return resultCode;
	}
}

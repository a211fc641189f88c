/*
 * Hosts a web page that drives sharing through ShareSDK, with the URL, title, phone and session id
 * taken from the launching extras. The page calls the AwardInterface methods exposed as
 * "androidInterface" to open detail pages in new ShareActivity instances or to start a share.
 * doShare stores the share JSON and target, and ShareSDK's callbacks post codes 0 to 2 to handler.
 * Code 2 runs updateShareInfo, which reports the share to the server with flag 92. A 000 reply
 * then reaches AddData, which posts code 3 for the success toast. doShare must therefore have set
 * shareData and shareTarget before updateShareInfo runs.
 */
package com.jaldelio.lucky_draw.activity;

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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;

public class ShareActivity extends Activity implements PlatformActionListener,
		GetDataCallback {
	private LoadingDialog progressDialog;
	public Context context;
	private TextView shTitle;
	private String url;
	private String title;
	private String phone;
	private WebView webView;
	private String sessionId;
	private String shareData;
	private String shareTarget;
	private Button btnBack;

	/**
	 * Message codes: 0 for a share error, with its text in obj; 1 for a cancel; 2 for a completed
	 * share, which triggers the server update; 3 for the server's confirmation. The no-argument
	 * Handler binds to the looper of the thread that builds the activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 分享出错 */
			case 0:
				Toast.makeText(ShareActivity.this, "分享出错" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			/** 分享取消 */
			case 1:
				Toast.makeText(ShareActivity.this, "分享取消", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				// 更新分享状态
				updateShareInfo();
				break;
			case 3:
				Toast.makeText(ShareActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		context = this;
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// All four extras are read from one bundle; any missing key yields null.
		url = bundle.getString("url");
		title = bundle.getString("title");
		phone = bundle.getString("phone");
		sessionId = bundle.getString("sessionId");
		shTitle = (TextView) findViewById(R.id.title_bar_title);
		shTitle.setVisibility(View.VISIBLE);
		shTitle.setText(title);
		btnBack = (Button) findViewById(R.id.title_bar_button_home);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareActivity.this.finish();
			}
		});
		// init must run first, because it finds the WebView; ConfigUtils.setWebView's result then
		// replaces the field, and the JavaScript interface is added to that returned view.
		init();
		webView = ConfigUtils.setWebView(this, webView);
		webView.addJavascriptInterface(new AwardInterface(this),
				"androidInterface");
		//初始化shareSDK
		ShareSDK.initSDK(this);
	}


	private void init() {
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// The dialog is created only on the first resource load; after it is dismissed it
				// stays non-null, so later loads in this activity show no dialog.
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(ShareActivity.this);
					progressDialog.setMessage("加载中");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// WelcomeActivity is started when the URL calls for a new login, but the WebView
				// still handles the URL as super decides.
				if (ConfigUtils.needLoginAgain(url)) {
					Intent intent = new Intent(ShareActivity.this,
							WelcomeActivity.class);
					startActivity(intent);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	// 设置webview监听
	public class AwardInterface {

		Context context;

		AwardInterface(Context c) {
			context = c;
		}

		/** 跳转到分享记录详细，并传taskId */
		@JavascriptInterface
		public void jumpToDetail(String taskId) {
			// Opens the detail page for taskId in a new ShareActivity. The phone and session
			// extras are passed on so that page can open further pages; the query values are
			// concatenated as given.
			Intent intent = new Intent(ShareActivity.this, ShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(
					"url",
					"https://portal.example/shareReward/detail_android/"
							+ taskId + "?phone=" + phone + "&sessionId="
							+ sessionId);
			bundle.putString("title", "详细规则");
			bundle.putString("phone", phone);
			bundle.putString("sessionId", sessionId);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/** 跳转到分享记录详细 */
		@JavascriptInterface
		public void jumpToShareRecordDetail() {
			// Same as jumpToDetail, but opens the share-record page, which has no task id.
			Intent intent = new Intent(ShareActivity.this, ShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url",
					"https://portal.example/shareReward/shareDetail_android?"
							+ "phone=" + phone + "&sessionId=" + sessionId);
			bundle.putString("title", "详情");
			bundle.putString("phone", phone);
			bundle.putString("sessionId", sessionId);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/** adroid分享 */
		@JavascriptInterface
		public void share(String data, String target) {
			// Called from page script with the share JSON and a ShareSDK platform name.
			doShare(data, target);
		}

		// 适配关键字
		@JavascriptInterface
		public void build() {
			Log.e("zl", "build");
			// JavaScript interface calls arrive off the UI thread, so the loadUrl that calls
			// window.zoomNum with the device model is posted to the WebView.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:window.zoomNum('" + android.os.Build.MODEL
							+ "')");
				}
			});
			
		}

	}

	/**
	 * 调用Share API分享
	 * 
	 * @param data
	 *            包含url、description、img等分享数据的json数据
	 * @param target
	 *            要发布的目标
	 */
	private void doShare(String data, String target) {
		// Both are kept for updateShareInfo, which runs only after ShareSDK reports completion.
		this.shareData = data;
		this.shareTarget = target;
		//初始化shareSDK
		ShareSDK.initSDK(this);
		try {
			// 解析json
			org.json.JSONObject myJsonObject = new org.json.JSONObject(
					data);
			String url = myJsonObject.getString("url");
			String text = myJsonObject.getString("description");
			String imgUrl = myJsonObject.getString("img");
			// 设置分享信息
			Platform plat = ShareSDK.getPlatform(target);
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(getString(R.string.share));
			sp.setText(text);
			sp.setUrl(url);
			// The "ShortMessage" target is sent without an image URL.
			if(!"ShortMessage".equals(target)){
				sp.setImageUrl(imgUrl);
			}
			sp.setShareType(4);
			// This activity receives the outcome; each callback below turns it into a handler
			// message.
			plat.setPlatformActionListener(this);
			plat.share(sp);
		} catch (JSONException e) {
			Log.e("ERROR", e.toString());
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// 分享完成回调，交由handler更新分享状态
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// 操作失败回调
		Message msg = new Message();
		msg.what = 0;
		// If the throwable has no message, the toast shows "null" after the error text.
		msg.obj = t.getMessage();
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// 操作取消回调
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Dismisses the loading dialog first. A timeout string shows a toast; otherwise returnCode 000
	 * with flag 92 posts message 3, 001 opens WelcomeActivity, and anything else or a parse
	 * failure shows a retry toast.
	 */
	@Override
	public void AddData(String data, int flag) {
		// 关闭加载框
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// 获得请求返回成功的结果
				JSONObject resultObj = JSONObject.parseObject(data);
				// 获得返回数据的returnCode
				String returnCode = resultObj.getString("returnCode");
				if ("000".equals(returnCode)) {
					switch (flag) {
					case 92:
						// 更新分享状态成功，提示分享成功
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
						break;
					}
				} else if ("001".equals(returnCode)) {
					Intent intent = new Intent(context, WelcomeActivity.class);
					context.startActivity(intent);
				} else {
					Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public Handler GetHandle() {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the WebView after the activity's own teardown.
		webView.destroy();
	}

	/** 更新分享信息 */
	private void updateShareInfo() {
		// 解析json
		JSONObject json = JSONObject.parseObject(shareData);
		String shareDetailId = json.getString("shareDetailId");
		// 组装请求参数
		JSONObject object = new JSONObject();
		object.put("phone", ConfigUtils.getPhoneNumber(this));
		object.put("platform", shareTarget);
		object.put("shareDetailId", shareDetailId);
		object.put("targetPhone", "");
		GetDataTask task = new GetDataTask(this, 92);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Log.e("SDK版本大于11", "request.toString()  " + object.toString());
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					object.toString());
		} else {
			task.execute(object.toString());
		}
	}
}

/*
 * Hosts a web page named by the launching intent's url extra in a WebView, under a title bar with
 * a back button and a record-query button. The WebViewClient shows a loading dialog on the first
 * resource load and dismisses it when a page finishes. It also opens WelcomeActivity when
 * ConfigUtils.needLoginAgain flags a navigated URL. The page calls back into the activity through
 * AwardInterface, registered as "androidInterface".
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

public class WelfareActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvTitle;
	private Button btnBack,btnRule;
	private WebView webView;
	private String url,title,phone,sessionId;
	private LoadingDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welfare);
		webView = (WebView) findViewById(R.id.welfare_webview);
		btnBack = (Button) findViewById(R.id.title_bar_button_home);
		btnRule = (Button) findViewById(R.id.title_bar_button_rule);
		tvTitle = (TextView)findViewById(R.id.title_bar_title);
		
		btnBack.setVisibility(View.VISIBLE);
		btnRule.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(this);
		btnRule.setOnClickListener(this);
		btnRule.setText("记录查询");
		Intent intent = this.getIntent();
		// getExtras() must return a bundle holding url, title, phone and sessionId; without extras
		// the next line throws.
		Bundle b = intent.getExtras();
		url = b.getString("url");
		Log.e("welfare", " "+url);
		title = b.getString("title");
		phone = b.getString("phone");
		sessionId = b.getString("sessionId");
		tvTitle.setText(title);
		webView.loadUrl(url);
		webView = ConfigUtils.setWebView(this, webView);
		webView.addJavascriptInterface(new AwardInterface(this), "androidInterface");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onLoadResource(WebView view, String url) {
				// The dialog is created only while the field is null and nothing resets it, so it
				// appears at most once per activity instance.
				if(progressDialog == null){
					progressDialog = new LoadingDialog(WelfareActivity.this);
					progressDialog.setMessage("加载中");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
    			}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(ConfigUtils.needLoginAgain(url)){
					Intent mIntent = new Intent(WelfareActivity.this, WelcomeActivity.class);
					startActivity(mIntent);
				}
				// After WelcomeActivity may have been started, the default WebViewClient result is
				// returned, so the WebView still loads the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
    			}
			}	
			
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_button_home:
			finish();
			break;
		case R.id.title_bar_button_rule:
			Intent intent = new Intent(WelfareActivity.this,GameIntroductionActivity.class);  //跳转到游戏介绍界面
			Bundle bundle = new Bundle();
			// phone and sessionId are appended as query parameters, so the record page opens for
			// the same session.
			bundle.putString("url","https://game.example/redEnvelopes/myPrize_android?phone="+phone+"&&sessionId="+sessionId);
			bundle.putString("title", "记录查询");
			Log.e("welfare", "https://game.example/redEnvelopes/myPrize_android");
				intent.putExtras(bundle);
				startActivity(intent);
		default:
			break;
		}		
	}
	
	public class AwardInterface{
		Context context;
		AwardInterface(Context context){
			this.context = context;
		}
		@JavascriptInterface
		public void jumpToTask(String taskUrl){
			Uri uri = Uri.parse(taskUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
		}
		@JavascriptInterface
		public void build(){
			Log.e("zl", "build");
			// JavascriptInterface methods run off the UI thread, so loadUrl is posted to the
			// WebView's thread; it passes the device model to the page's window.zoomNum.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:window.zoomNum('"+Build.MODEL+"')");
				}
			});
		}
	}

}

/*
 * Shows a shop web page whose URL and title come from the launching extras, with a back button and
 * a button that opens MyShoppingActivity. The page calls AwardInterface methods exposed as
 * "androidInterface". Each navigation opens a fresh ShoppingMallWebActivity, or AliPayActivity,
 * with a new url and title built from the stored phone number and session id, so the pay flow runs
 * as a stack of these activities. The WebViewClient shows a loading dialog on the first resource
 * load and opens WelcomeActivity when a URL calls for a new login.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Context;
import android.content.Intent;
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

public class ShoppingMallWebActivity extends BaseActivity {

	private TextView tvTitle;
	private WebView webview;
	private String url; // 传入的参数--链接
	private String title; // 传入的参数--当前页面标题名
	private LoadingDialog progressDialog;
	private Button btnBack;
	private Button btnRule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_introduction);

		// ACTION BAR OBJECT
		tvTitle = (TextView) this.findViewById(R.id.title_bar_title);
		btnBack = (Button) this.findViewById(R.id.title_bar_button_back);
		btnRule = (Button) this.findViewById(R.id.title_bar_button_rule);

		webview = (WebView) findViewById(R.id.webview_game_intro);

		// GET DATA FROM A INTENT
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		url = bundle.getString("url");
		title = bundle.getString("title");

		// DATA LOADING
		webview.loadUrl(url);
		tvTitle.setText(title);
		btnRule.setText("我的奖品");

		// 设置标题栏控件可见
		tvTitle.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		btnRule.setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 跳转到我的奖品页面
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingMallWebActivity.this,
						MyShoppingActivity.class);
				startActivity(intent);
			}
		};
		btnRule.setOnClickListener(onClick);
		// The returned view replaces the field; the interface and client below are attached to it.
		webview = ConfigUtils.setWebView(this, webview);
		webview.addJavascriptInterface(new AwardInterface(this),
				"androidInterface");

		// 设置监听和进度条，需要重新登录时进入欢迎页
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// The dialog is shown only once per activity, since it stays non-null after it is
				// dismissed.
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(
							ShoppingMallWebActivity.this);
					progressDialog.setMessage("加载中");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// WelcomeActivity opens when a new login is needed; the WebView still handles the
				// URL as super decides.
				if (ConfigUtils.needLoginAgain(url)) {
					Intent intent = new Intent(ShoppingMallWebActivity.this,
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.destroy();
	}

	// 设置webview监听
	public class AwardInterface {
		Context context;

		AwardInterface(Context c) {
			context = c;
		}

		/** 跳转到选择支付方式界面 */
		@JavascriptInterface
		public void jumpToPayMethod() {
			// Opens the page for choosing a payment method in a new instance of this activity,
			// with the phone and session id in the query.
			Intent intent = new Intent(ShoppingMallWebActivity.this,
					ShoppingMallWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(
					"url",
					"https://portal.example/vas/pay_by_android?phone="
							+ ConfigUtils.getPhoneNumber(context)
							+ "&sessionId=" + ConfigUtils.getSessionId(context));
			bundle.putString("title", "选择支付方式");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/** 监听支付方式，并跳转到支付页面 */
		@JavascriptInterface
		public void jumpToPay(String pay) {
			// "alipay" and "credit" choose a payment path; any other value leaves the path empty,
			// so the host root is opened with the same query.
			String payUrl = "";
			if ("alipay".equals(pay)) {
				payUrl = "/vas/zfb_pay_android";
			} else if ("credit".equals(pay)) {
				payUrl = "/vas/bill_pay_android";
			}
			Intent intent = new Intent(ShoppingMallWebActivity.this,
					ShoppingMallWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url",
					"https://portal.example" + payUrl + "?phone="
							+ ConfigUtils.getPhoneNumber(context) + "&sessionId="
							+ ConfigUtils.getSessionId(context));
			bundle.putString("title", "支付");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/** 支付成功跳到商店首页 */
		@JavascriptInterface
		public void jumpToPaySuccess() {
			// Finishes only this instance before opening the shop home page; earlier instances in
			// the stack remain.
			ShoppingMallWebActivity.this.finish();
			Intent intent = new Intent(ShoppingMallWebActivity.this,
					ShoppingMallWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(
					"url",
					"https://portal.example/vas/index_android?phone="
							+ ConfigUtils.getPhoneNumber(context)
							+ "&sessionId=" + ConfigUtils.getSessionId(context));
			bundle.putString("title", "小豆商店");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		/** 跳转到支付宝支付 */
		@JavascriptInterface
		public void jumpToAlipay(String url) {
			Intent intent = new Intent(ShoppingMallWebActivity.this,
					AliPayActivity.class);
			Bundle bundle = new Bundle();
			// The URL from the page is passed to AliPayActivity unchanged.
			bundle.putString("url", url);
			bundle.putString("title", "支付");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		/** 适配关键字 */
		@JavascriptInterface
		public void build() {
			Log.e("zl", "build");
			// Interface calls run off the UI thread, so the zoomNum call with the device model is
			// posted to the WebView.
			webview.post(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl("javascript:window.zoomNum('" + android.os.Build.MODEL + "')");
				}
			});
		}

	}
}

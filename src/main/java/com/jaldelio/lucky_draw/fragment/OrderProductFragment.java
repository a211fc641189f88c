/*
 * Hosts the shop page in a WebView, keyed to the user's phone number and session id. It also shows
 * the action-bar task notice icon when AppDao reports an uncompleted task. A WebViewClient shows a
 * progress dialog on the first resource load and dismisses it when a page finishes. The same
 * client opens WelcomeActivity when ConfigUtils flags a URL as needing a new login. The page can
 * call build() through the androidInterface bridge.
 */
package com.jaldelio.lucky_draw.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.ConfigUtils;

public class OrderProductFragment extends Fragment {
	LinearLayout baseLayout;
	WebView webView;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseLayout = (LinearLayout) inflater.inflate(
				R.layout.fragment_order_product, null);
		AppDao appDao = new AppDao(getActivity());
		// The notice icon is looked up in the host activity rather than in baseLayout, so the
		// activity's action bar must already be inflated.
		ImageView ivTaskNotice = (ImageView) getActivity().findViewById(
				R.id.action_bar_task_notice);
		if (appDao.hasUncompletedTask()) {
			ivTaskNotice.setVisibility(View.VISIBLE);
		} else {
			ivTaskNotice.setVisibility(View.GONE);
		}
		webView = (WebView) baseLayout.findViewById(R.id.order_product_webview);
		webView.addJavascriptInterface(new WebAppInterface(getActivity()),
				"androidInterface");
		webView = ConfigUtils.setWebView(getActivity(), webView);
		webView.loadUrl("https://mall.example/vas/index_android?phone="
				+ ConfigUtils.getPhoneNumber(getActivity()) + "&sessionId="
				+ ConfigUtils.getSessionId(getActivity()));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// The null check creates at most one dialog per view. Once dismissed, the dialog
				// stays non-null, so later resource loads do not show it again.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("加载中");
					progressDialog.show();
					progressDialog.setCanceledOnTouchOutside(false);
				}
			};

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (ConfigUtils.needLoginAgain(url)) {

					Intent intent = new Intent(getActivity(),
							WelcomeActivity.class);
					getActivity().startActivity(intent);

				}
				// The login check only starts WelcomeActivity; the URL itself is still handled by
				// the default decision.
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageFinished(WebView view, String url) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			};
		});
		return baseLayout;
	}

	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void build() {
			// JavaScript bridge methods run off the UI thread, so the WebView call is posted to
			// the WebView's own thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Passes the device model string to the page's window.zoomNum function.
					webView.loadUrl("javascript:window.zoomNum('" + Build.MODEL + "')");
				}
			});
		}
	}
}

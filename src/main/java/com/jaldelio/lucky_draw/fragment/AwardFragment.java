/*
 * Hosts the redeem web page in a WebView and bridges its buttons to native screens. onCreateView
 * loads the page with the stored phone and session and swaps in the WebView returned by
 * ConfigUtils.setWebView. It then exposes AwardInterface as "androidInterface" and installs a
 * client that sends expired sessions to WelcomeActivity and shows a loading dialog once. Page
 * scripts call jumpToLottery, jumpToConvert or build on that interface, and the WebView is
 * destroyed with the fragment.
 */
package com.jaldelio.lucky_draw.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.AppActivity;
import com.jaldelio.lucky_draw.activity.LuckybeanZoneActivity;
import com.jaldelio.lucky_draw.activity.ScoreConvertActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

public class AwardFragment  extends Fragment{
	
	WebView webView;
	
	private LoadingDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState){
		
		LinearLayout linearLayout = (LinearLayout)inflater. inflate(R.layout.fragment_award, null);
		webView = (WebView)linearLayout.findViewById(R.id.award_webview);
		
		webView.loadUrl("https://draw-server.example/redeem/index_android"
								+ "?phone=" + ConfigUtils.getPhoneNumber(getActivity())
								+ "&sessionId=" + ConfigUtils.getSessionId(getActivity()));
		// The field is replaced by the instance setWebView returns, and the bridge and client
		// below are attached to that instance.
		webView = ConfigUtils.setWebView(getActivity(), webView);
		webView.addJavascriptInterface(new AwardInterface(getActivity()), "androidInterface");
		
		webView.setWebViewClient(new WebViewClient(){  
	         @Override  
	         public boolean shouldOverrideUrlLoading(WebView view, String url){  
	        	 
	        	 // Login is started when needLoginAgain matches, yet super's return value still
	        	 // lets the WebView handle the URL as usual.
	        	 if(ConfigUtils.needLoginAgain(url)){
	        		 Intent intent = new Intent(getActivity(), WelcomeActivity.class);
		        	 getActivity().startActivity(intent);
	        	 }
	        	 
	             return super.shouldOverrideUrlLoading(view, url);  
	         }        
	        
	         @Override  
	         public void onPageFinished(WebView view, String url) {  
	        	 
	        	 //加载数据，关闭进度框
					if(progressDialog != null){
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
	        }
	      
	         @Override 
	         public void onLoadResource(WebView view, String url){  
	        	//加载数据，显示进度框
					if(progressDialog == null){
						// Built only while null, so the dialog shows for the first resource and is
						// not recreated after onPageFinished dismisses it.
						progressDialog = new LoadingDialog(getActivity());
						progressDialog.setMessage("加载中");
						progressDialog.show();
						progressDialog.setCanceledOnTouchOutside(false);
					}
	        } 
	    });
		
		return linearLayout;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		webView.destroy();
	}
	
	public class AwardInterface {
		 
		Context context;
		
         AwardInterface(Context context){
        	 this.context = context;
         }
         
         @JavascriptInterface
         public void jumpToLottery() {	
        	 Log.e("zl", "jumpToLottery");
        	 
        	 Intent intent = new Intent();
        	 // getIstelecom picks the target screen: LuckybeanZoneActivity when it returns true,
        	 // AppActivity otherwise.
        	 if(ConfigUtils.getIstelecom(context)){
        		 intent.setClass(getActivity(), LuckybeanZoneActivity.class);
        	 } else {
        		 intent.setClass(getActivity(), AppActivity.class);
        	 }
        	 
			 startActivity(intent);
         }
         
         @JavascriptInterface
         public void jumpToConvert() {
        	 Log.e("Award", "ooooo");
        	 
        	 Intent intent = new Intent(getActivity(), ScoreConvertActivity.class);
        	 Bundle bundle = new Bundle();
        	 // Phone and session are read again at click time, so the conversion page gets the
        	 // current values rather than those used for the first page load.
        	 bundle.putString("url", "https://draw-server.example/convertBean_android"
        			 		+ "?phone=" + ConfigUtils.getPhoneNumber(context)
        			 		+ "&sessionId=" + ConfigUtils.getSessionId(context));
        	 bundle.putString("title", "积分兑换");
        	 intent.putExtras(bundle);
        	 startActivity(intent);
         }
         
         @JavascriptInterface  
         public void build(){ 
       	  	Log.e("zl", "build");
       	  	// Posted because bridge calls arrive off the UI thread; hands Build.MODEL to the
       	  	// page's window.zoomNum.
       	  	webView.post(new Runnable() {
       	  		@Override
       	  		public void run() {
       	  			webView.loadUrl("javascript:window.zoomNum('" + Build.MODEL + "')");
       	  		}
       	  	});
         }
	}
}

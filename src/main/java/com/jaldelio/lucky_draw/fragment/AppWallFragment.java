/*
 * Shows a web page of offer walls and lets that page open one of several wall SDKs through a
 * JavaScript bridge. onCreateView first checks the device IMEI. If it is unusable, only a warning
 * layout and its button to HomeActivity are shown. Otherwise it loads the page with the stored
 * phone, session and version, exposes ClientJSInterface as "androidInterface", and installs a
 * client that sends expired sessions to login and drives a loading dialog. The page then calls
 * jumpToWall with one of the flag constants below, or build to receive the device model; the
 * WebView is destroyed with the fragment.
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
import android.widget.Button;
import android.widget.LinearLayout;

import cn.aow.android.DAOW;
import cn.guomob.android.intwal.OpenIntegralWall;

import com.bb.dd.BeiduoPlatform;
import com.dlnetwork.DevInit;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.AppWallActivity;
import com.jaldelio.lucky_draw.activity.GameIntroductionActivity;
import com.jaldelio.lucky_draw.activity.HomeActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.util.CTGameConstans;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;
import com.alnovio.gaitsdk.OffersManager;

import net.ralvarex.wall.sdk.AdWall;
import net.ralvarex.wall.sdk.IAdWallShowAppsNotifier;

public class AppWallFragment extends Fragment implements IAdWallShowAppsNotifier{

	WebView webView;
	
	private LoadingDialog progressDialog;
	
	private String phone;
	private String sessionId;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState){
		
		LinearLayout linearLayout = (LinearLayout)inflater. inflate(R.layout.fragment_app_wall, null);
		webView = (WebView)linearLayout.findViewById(R.id.app_wall_webview);
		LinearLayout warningLayout = (LinearLayout)linearLayout.findViewById(R.id.app_wall_warning_layout);
		Button askButton = (Button)linearLayout.findViewById(R.id.app_wall_ask);
		
		// Every '0' is removed before the check, so an IMEI made only of zeros, such as
		// "000000000000000", becomes "" and is treated as missing.
		String IMEI = ConfigUtils.getIMEI(getActivity()).replace("0", "");
		
		// On this branch the WebView is never made visible or loaded, phone and sessionId stay
		// null, and no bridge is added.
		if("".equals(IMEI) || "Unknown".equals(IMEI) || "unknown".equals(IMEI)) {
			warningLayout.setVisibility(View.VISIBLE);
			
			askButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), HomeActivity.class);
					intent.putExtra("position", 2);
					startActivity(intent);
				}
			});
		} else {
		
			webView.setVisibility(View.VISIBLE);
			// phone is kept in a field because jumpToWall later hands it to one of the walls; it
			// is set only on this branch, which is also the only one that installs the bridge.
			phone = ConfigUtils.getPhoneNumber(getActivity());
			sessionId = ConfigUtils.getSessionId(getActivity());
			webView.loadUrl("https://draw-server.example/trialBeans"
					+ "?phone=" + phone
					+ "&sessionId=" + sessionId
					+ "&versionId=" + CTGameConstans.getVersionCode(getActivity()));
			
			// setWebView returns the WebView to use and the field is replaced with it, so the
			// bridge and client below go on that returned instance.
			webView = ConfigUtils.setWebView(getActivity(), webView);
			// Exposes ClientJSInterface to page scripts as window.androidInterface; only its
			// @JavascriptInterface methods can be called from JavaScript.
			webView.addJavascriptInterface(new ClientJSInterface(getActivity()), "androidInterface");
			// The in-tree wall's session, ready before the page's button opens it.
			OffersManager.getInstance(getActivity()).init(getString(R.string.offer_wall_key));
			webView.setWebViewClient(new WebViewClient(){  
		         @Override  
		         public boolean shouldOverrideUrlLoading(WebView view, String url){  
		        	 
		        	 // When needLoginAgain accepts the URL, the login screen is started, but
		        	 // super's result is still returned, so the WebView's default handling of the
		        	 // URL goes on.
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
							// The dialog is only dismissed here, never cleared, so the field stays
							// non-null afterwards.
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
		        }
		      
		         @Override 
		         public void onLoadResource(WebView view, String url){  
		        	//加载数据，显示进度框
						if(progressDialog == null){
							// Created only while the field is null, so the dialog appears with the
							// first resource loaded and, once onPageFinished dismisses it, is not
							// shown again for later loads in this fragment.
							progressDialog = new LoadingDialog(getActivity());
							progressDialog.setMessage("加载中");
							progressDialog.show();
							progressDialog.setCanceledOnTouchOutside(false);
						}
		        } 
		    });
		}
		
		return linearLayout;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// webView is assigned in onCreateView on both branches, so it is set whenever the view was
		// created.
		webView.destroy();
	}
	
	/**
	 * Values the page passes to jumpToWall, each selecting one wall SDK; a flag outside 1 to 7
	 * matches no case and does nothing.
	 */
	private static final int DUOMENG = 0x01;//多盟
	private static final int MIIDI = 0x02;//米迪
	private static final int BEIDUO = 0x03;//贝多
	private static final int GUOMENG = 0x04;//果盟
	private static final int DIANLE = 0x05;//点乐
	private static final int WANPU = 0x06;//万普
	private static final int JUTU = 0x07;//巨途
	
	/**
	 * Bridge for the wall page; its methods are invoked from page scripts on the WebView's
	 * JavaScript thread rather than the UI thread.
	 */
	public class ClientJSInterface {
		 
		Context context;
		
         ClientJSInterface(Context context){
        	 this.context = context;
         }
         
         @JavascriptInterface
         public void jumpToWall(int flag) {	
     		switch(flag){ 
   		 	case DUOMENG:
   		 		Log.e("显示多盟积分墙", "显示多盟积分墙");
   		 		DAOW.getInstance(getActivity()).show(getActivity());
   		 		break; 
   		 	case MIIDI:
   		 		Log.e("显示米迪积分墙", "显示米迪积分墙");
   		 		// Passes this fragment, which implements the notifier interface, so its onShowApps
   		 		// and onDismissApps can be called around this wall; both only log.
   		 		AdWall.showAppOffers(AppWallFragment.this);
   		 		break; 
   		 	case BEIDUO:
   		 		Log.e("显示贝多积分墙", "显示贝多积分墙");
   		 		BeiduoPlatform.showOfferWall(getActivity());
   		 		break; 
   		 	case GUOMENG:
  		 		Log.e("显示果盟积分墙", "显示果盟积分墙");
  		 		// Uses the phone stored in onCreateView.
  		 		OpenIntegralWall.getInstance().show(phone);
  		 		break; 
  		 	case DIANLE:
 		 		Log.e("显示点乐积分墙", "显示点乐积分墙");
 		 		DevInit.showOffers(context);
 		 		break; 
  		 	case WANPU:
  		 		Log.e("显示万普积分墙", "显示万普积分墙");
  		 		// This wall is opened through AppWallActivity rather than a direct SDK call.
  		 		Intent intent = new Intent(context, AppWallActivity.class);
  		 		startActivity(intent);
	 		break; 
   		 	case JUTU:
   		 		Log.e("显示巨途积分墙", "显示巨途积分墙");
   		 		// Relies on the init call made in onCreateView before the page client was
   		 		// installed.
   		 		OffersManager.getInstance(context).showOffersWall();
	 		break; 
         	}											 
         }
         
         @JavascriptInterface
         public void jumpToExplain() {
        	 // GameIntroductionActivity receives the explanation page's URL and title as extras.
        	 Intent intent = new Intent(getActivity(), GameIntroductionActivity.class);
     		 Bundle bundle = new Bundle();
     		 bundle.putString("url", "http://draw-server.example/trialBeans/explain");
     		 bundle.putString("title", "功能说明");
     		 intent.putExtras(bundle);
     		 startActivity(intent);
         }
         

         @JavascriptInterface  
         public void build(){
       	  	Log.e("zl", "build");
       	  	// Posted because bridge calls arrive off the UI thread and WebView calls belong on it;
       	  	// the page's window.zoomNum then receives the model, e.g.
       	  	// loadUrl("javascript:window.zoomNum('ABC-123')").
       	  	webView.post(new Runnable() {
       	  		@Override
       	  		public void run() {
       	  			webView.loadUrl("javascript:window.zoomNum('" + Build.MODEL + "')");
       	  		}
       	  	});
         }
	}
	
	
	@Override
	public void onShowApps() {  
		/**
		 * 可在此处发送通知
		 * */
		
		Log.d("MiiDiWall", "开始显示积分墙的Activity");  
	}  

	@Override
	public void onDismissApps() {  
		/**
		 * 可在此处发送通知
		 * */
		
		Log.d("MiiDiWall", "关闭积分墙的Activity");  
	} 
}

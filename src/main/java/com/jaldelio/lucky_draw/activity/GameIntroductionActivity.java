/*
 * Hosts a titled web page whose url and title arrive as bundle extras, and lets that page drive
 * native navigation. After setup through ConfigUtils, the web view exposes an AwardInterface to
 * JavaScript as androidInterface. Its client shows a loading dialog, opens WelcomeActivity when a
 * url calls for a new login, and dismisses the dialog when a page finishes. Pages can close this
 * screen, stack more copies of it, open HomeActivity, or receive the device model.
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

public class GameIntroductionActivity extends BaseActivity {

    private WebView webview;
    private Button btnBack;
    private TextView tvTitle;
    private String url;
    private String title;
    private LoadingDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_introduction);
        tvTitle = (TextView) findViewById(R.id.title_bar_title);
        btnBack = (Button) findViewById(R.id.title_bar_button_back);
        webview = (WebView) findViewById(R.id.webview_game_intro);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() must not be null; the callers shown here always supply both "url" and
        // "title".
        url = bundle.getString("url");
        title = bundle.getString("title");
        webview.loadUrl(url);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        btnBack.setVisibility(View.VISIBLE);
        
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }
        });
        webview = ConfigUtils.setWebView(this, webview);
        webview.addJavascriptInterface(new AwardInterface(this), "androidInterface");
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {
                // The dialog is created once and the field is never reset, so it appears only on
                // the first resource load. Later pages load without it.
                if(progressDialog == null){
                    progressDialog = new LoadingDialog(GameIntroductionActivity.this);
                    progressDialog.setMessage("加载中");
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                }
            }

 			
 			@Override
 			public boolean shouldOverrideUrlLoading(WebView view, String url) {
 			    if(ConfigUtils.needLoginAgain(url)){
             		Intent intent = new Intent(GameIntroductionActivity.this,WelcomeActivity.class);
             		startActivity(intent);
            	}
                // Returning the default result lets the web view keep loading the url, so the
                // login screen is started while this page still loads.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(progressDialog != null ){
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }
    
    @Override  
    protected void onDestroy() {  
    	super.onDestroy();  
    	webview.destroy(); 
    } 
    
    public class AwardInterface {  
        Context context;

        /** Instantiate the interface and set the context */  
        AwardInterface(Context c) {  
            context = c;  
        }
        
        @JavascriptInterface
        public void jumpToGrab(){
        	finish();
        }
        
        
        @JavascriptInterface
        public void jumpToEnvelopesHome(){
        	finish();
        }
        
        @JavascriptInterface
        public void jumpToOrder(){
        	Intent intent=new Intent();
    		Bundle bundle=new Bundle();
        	// Starts a new instance of this same activity on top, so back returns to the current
        	// page.
        	intent.setClass(context, GameIntroductionActivity.class);
			bundle.putString("url", "https://game.luckydraw.example/orderFlow_android" 
					+ "?phone="+ ConfigUtils.getPhoneNumber(context)
					+ "&sessionId=" + ConfigUtils.getSessionId(context));
			bundle.putString("title", "订购流量");
			intent.putExtras(bundle);
			startActivity(intent); 
        }
        
        @JavascriptInterface
        public void jumpToInquery(){
        	Intent intent = new Intent(GameIntroductionActivity.this,
					GameIntroductionActivity.class);
			Bundle data = new Bundle();
			data.putString("url", "https://game.luckydraw.example/signInReward/inquery_android"
					 + "?phone="+ ConfigUtils.getPhoneNumber(context)
					+ "&sessionId=" + ConfigUtils.getSessionId(context));
			data.putString("title", "签到查询");
			intent.putExtras(data);
			startActivity(intent);
        }
        
        @JavascriptInterface
        public void jumpToRedeem(){
        	Intent intent=new Intent();
        	intent.setClass(GameIntroductionActivity.this, HomeActivity.class);
        	// Passes 1 as the "position" extra to HomeActivity.
        	intent.putExtra("position",1);
			startActivity(intent);
        }
        
        @JavascriptInterface
        public void build(){
        	Log.e("zl", "build");
        	// WebView must be used on its UI thread, so the call into the page is posted. It
        	// invokes window.zoomNum with Build.MODEL as a quoted string argument.
        	webview.post(new Runnable() {
        		@Override
        		public void run() {
        			webview.loadUrl("javascript:window.zoomNum('"+Build.MODEL+"')");
        		}
        	});
        }
    }
    
}

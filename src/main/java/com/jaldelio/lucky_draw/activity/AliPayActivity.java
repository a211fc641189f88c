/*
 * Shows a payment web page, whose URL and title come from the launching intent, in a WebView
 * inside the game-introduction layout. ConfigUtils configures the WebView, a loading dialog
 * appears on the first resource load, and a URL that needs a new login sends the user to
 * WelcomeActivity. The back button closes this screen and reopens GameIntroductionActivity on the
 * shop page, with the phone number and session ID in the query. Page scripts reach native code
 * through "androidInterface" to open MyShoppingActivity or to receive the device model.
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

public class AliPayActivity extends BaseActivity {
    private Context context;

    private Button btnBack;
    private TextView tvTitle;
    private WebView webview;
    private String title;
    private String url;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AliPayActivity.this;
        setContentView(R.layout.activity_game_introduction);
        tvTitle = (TextView) findViewById(R.id.title_bar_title);
        btnBack = (Button) findViewById(R.id.title_bar_button_back);
        webview = (WebView)findViewById(R.id.webview_game_intro);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        url = bundle.getString("url");
        title = bundle.getString("title");
        webview.loadUrl(url);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always leads to the shop page, not to the previous screen. finish() only
                // marks this activity to close, so the GameIntroductionActivity started below
                // still opens with a freshly built shop URL.
                finish();
                Intent intent = new Intent(AliPayActivity.this,GameIntroductionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://shop.example/vas/index_android?phone="+ ConfigUtils.getPhoneNumber(context) + "&sessionId=" + ConfigUtils.getSessionId(context));
                bundle.putString("title", "小豆商店");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // setWebView's returned WebView replaces the field, and the JavaScript interface is
        // attached to that instance.
        webview = ConfigUtils.setWebView(this,webview);
        webview.addJavascriptInterface(new JSInterface(this), "androidInterface");

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Shown only once per activity, because the field is never set back to null.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(AliPayActivity.this);
                    progressDialog.setMessage("加载中");
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WelcomeActivity is opened for a login-expired URL, but loading is still left to
                // the default handling.
                if(ConfigUtils.needLoginAgain(url)){
                    Intent intent = new Intent(AliPayActivity.this,WelcomeActivity.class);
                    startActivity(intent);
                }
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


    public class JSInterface {
        Context context;

        /**
         * 实例化Context
         * @param c
         */
        JSInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void jumpToMyPrize() {
            // Lets page script open the user's purchases screen on top of this one.
            Intent intent = new Intent(AliPayActivity.this,MyShoppingActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void build(){
            Log.e("zl","build");
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:window.zoomNum('"+ Build.MODEL +"')");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView once the activity is destroyed.
        webview.destroy();
    }
}

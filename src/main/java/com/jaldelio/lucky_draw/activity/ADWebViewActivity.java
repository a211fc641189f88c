/*
 * Shows a web page passed in the launching intent's extras inside a WebView, with its own back,
 * forward, refresh and close controls. onCreate reads the "url", "title" and "isWebsite" extras
 * and may rewrite the URL to carry the user's phone number and session ID. It then configures the
 * WebView and starts the load. Unless "isWebsite" is "true", a WebViewClient tracks load state in
 * isLoadingFinished, drives a one-time loading dialog and greys the forward icon, and a download
 * listener hands files to other apps. Page scripts can call back into the activity through the
 * "androidInterface" JavaScript object.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.util.Arrays;
import java.util.List;

/**
 * 广告打开页面
 *
 */
public class ADWebViewActivity extends BaseActivity {
    /** 应用自己的网页主机：只有它们的页面才带上手机号和会话ID */
    private static final List<String> APP_HOSTS = Arrays.asList("game.example", "portal.example",
            "game.luckydraw.example", "lottery-portal.example", "lottery.example", "draw-server.example",
            "mall.example", "shop.example");
    private String TAG = "ADWebViewActivity";
    private WebView webView;
    private String url;
    private String title;
    private TextView actionBarTitle;
    private ImageView actionBarBack;
    private ImageView actionBarForward;
    private ImageView actionBarRefresh;
    private LoadingDialog progressDialog;
    private Context context =  ADWebViewActivity.this;
    private ImageView actionBack;


    /**
     * Gates the refresh button. It is set false in onPageStarted and true in onPageFinished. When
     * isWebsite is "true" that client is never installed, so it stays false and refresh does
     * nothing.
     */
    private Boolean isLoadingFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_webview);
        RelativeLayout layoutTitle = (RelativeLayout)findViewById(R.id.action_bar_app_detail);


        actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
        actionBarBack = (ImageView)findViewById(R.id.action_webview_button_back);
        actionBack = (ImageView)findViewById(R.id.action_bar_button_back);
        actionBack.setVisibility(View.VISIBLE);
        actionBarForward = (ImageView)findViewById(R.id.action_webview_button_forward);
        actionBarRefresh = (ImageView)findViewById(R.id.action_webview_button_refresh);
        actionBarBack.setVisibility(View.VISIBLE);
        actionBarForward.setVisibility(View.VISIBLE);
        actionBarRefresh.setVisibility(View.VISIBLE);

        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history first and closes the activity only once there is
                // nothing left to go back to.
                if (webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        });

        actionBarForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()){
                    webView.goForward();
                }
            }
        });

        actionBarRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh tap is ignored while a page is still loading.
                if(isLoadingFinished){
                    webView.reload();
                }
            }
        });

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        url = bundle.getString("url");
        title = bundle.getString("title");
        String isWebsite = bundle.getString("isWebsite");

        if(url.contains("/world-cup")){
            Uri target = Uri.parse(url);
            if(APP_HOSTS.contains(target.getHost()) && target.getUserInfo() == null){
                url = target.buildUpon().scheme("https").build() + "?phone="+ Uri.encode(ConfigUtils.getPhoneNumber(context)) + "&sessionId=" + Uri.encode(ConfigUtils.getSessionId(context));
            }
            layoutTitle.setVisibility(View.GONE);
        }

        // 日志中隐藏会话ID
        Log.e(TAG,url.replaceAll("sessionId=[^&]*", "sessionId=***"));
        if(title != null) {
            actionBarTitle.setText(title);
        }
        webView = (WebView) findViewById(R.id.ad_webview_content);
        // ConfigUtils.setWebView returns the WebView to use, so the field is reassigned from its
        // result.
        webView = ConfigUtils.setWebView(this, webView);
        // The interface is registered before loadUrl, so the first page can already call
        // androidInterface.build().
        webView.addJavascriptInterface(new WebAppInterface(this), "androidInterface");
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient());
        // Any value other than exactly "true", including a missing extra, installs the custom
        // client and download listener below.
        if(isWebsite == null || !isWebsite.equals("true")){
            webView.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    isLoadingFinished = false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // The dialog is created and shown only on the first resource load in this
                    // activity. The field is never reset, so later navigations neither create nor
                    // show it again.
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(ADWebViewActivity.this);
                        progressDialog.setMessage("加载中");
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A URL that needs a new login opens WelcomeActivity, but the method still
                    // falls through to the default result, so the WebView is not stopped from
                    // loading it.
                    if(ConfigUtils.needLoginAgain(url)){
                        Intent intent = new Intent(context,WelcomeActivity.class);
                        context.startActivity(intent);
                    }
                    // rtsp links are also handed to an external viewer through ACTION_VIEW, again
                    // without blocking the WebView's own handling.
                    if(url.startsWith("rtsp://")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.e("WP","onPageFinished");
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    isLoadingFinished = true;
                    actionBarBack.setImageResource(R.drawable.action_iv_back);
                    actionBarBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The back icon is always reset to its normal drawable. The forward icon turns
                    // grey when there is no forward history.
                    if(webView.canGoForward()){
                        Log.e("WP","can Go forward");
                        actionBarForward.setImageResource(R.drawable.action_iv_forward);
                        actionBarForward.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }else{
                        actionBarForward.setImageResource(R.drawable.action_iv_forward_gray);
                        actionBarForward.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }

            });
            webView.setDownloadListener(new MyWebViewDownLoadListener());
        }


    }

    /**
     * 启动WebView调用本地JS方法
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * 实例化Context
         * @param c
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * JavaScript bridge calls arrive off the UI thread, so the WebView call is posted to run
         * window.zoomNum in the page with the device model string.
         */
        @JavascriptInterface
        public void build(){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:window.zoomNum('"+Build.MODEL+"')");
                }
            });
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing on stop keeps the dialog from staying attached once the activity is no longer
        // visible.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy the WebView must not be used again.
        webView.destroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Nothing is downloaded here; the URL is passed to whatever app handles ACTION_VIEW
            // for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}

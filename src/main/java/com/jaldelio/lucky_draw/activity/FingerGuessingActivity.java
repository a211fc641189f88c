/*
 * Shows a web game page, passed in by URL and title, inside a WebView with a title bar. The bar's
 * back button closes the screen and its rule button opens a fixed explanation page. The page can
 * call back into the app through a JavaScript bridge named "androidInterface": one call opens
 * HomeActivity, and the other sends the device model back to the page. A WebViewClient shows a
 * loading dialog on the first resource load and dismisses it when the page finishes. It also
 * starts WelcomeActivity whenever ConfigUtils flags a URL as requiring a fresh login.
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

public class FingerGuessingActivity extends BaseActivity implements
        View.OnClickListener {
    private Button btnBack, btnRule;
    private TextView tvTitle;
    private WebView webView;
    private String url;
    private String title;
    private LoadingDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_guess);
        webView = findViewById(R.id.finger_guess_webview);
        btnBack = findViewById(R.id.title_bar_button_home);
        btnRule = findViewById(R.id.title_bar_button_rule);
        tvTitle = findViewById(R.id.title_bar_title);
        btnBack.setVisibility(View.VISIBLE);
        btnRule.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        btnRule.setOnClickListener(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The starting intent must carry extras with "url" and "title". With no extras, bundle is
        // null and this line throws.
        url = bundle.getString("url");
        title = bundle.getString("title");
        tvTitle.setText(title);
        webView.loadUrl(url);
        // The WebView returned by ConfigUtils.setWebView replaces the field. The bridge and client
        // are then attached to that instance.
        webView = ConfigUtils.setWebView(this, webView);
        webView.addJavascriptInterface(new AwardInterface(this), "androidInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // The null check means the dialog is created and shown only once for the
                // activity's lifetime. onPageFinished dismisses it but never clears the field, so
                // later loads show no dialog.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(
                            FingerGuessingActivity.this);
                    progressDialog.setMessage("加载中");
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The app launches WelcomeActivity while still returning the default result. The
                // WebView's own handling of the URL is therefore left unchanged.
                if (ConfigUtils.needLoginAgain(url)) {
                    Intent intent = new Intent(FingerGuessingActivity.this, WelcomeActivity.class);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_button_home:
                finish();
                break;
            case R.id.title_bar_button_rule:
                Intent intent = new Intent(this, GameIntroductionActivity.class);
                Bundle bundle = new Bundle();
                // The explanation page is opened in GameIntroductionActivity using the same
                // "url"/"title" extras that this activity reads.
                bundle.putString("url", "http://game.example/fingerGuessing_android/explain");
                bundle.putString("title", "游戏说明");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    public class AwardInterface {
        Context mContext;

        AwardInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void jumpToRedeem() {
            Log.e("wp", "jumpToRedeem");
            Intent intent = new Intent(FingerGuessingActivity.this, HomeActivity.class);
            // Passes "position" 1 to HomeActivity.
            intent.putExtra("position", 1);
            startActivity(intent);
        }
        @JavascriptInterface
        public void build() {
            Log.e("zl", "build");
            // Bridge methods run on a WebView background thread rather than the UI thread. Posting
            // to the WebView moves the loadUrl call onto the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Calls the page's window.zoomNum function with the device model string.
                    webView.loadUrl("javascript:window.zoomNum('"+ Build.MODEL +"')");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases its resources after the activity is gone.
        webView.destroy();
    }

}

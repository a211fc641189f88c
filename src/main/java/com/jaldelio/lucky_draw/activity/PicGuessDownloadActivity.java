/*
 * Drives the loading screen that runs before a picture-guess game. onCreate requires a 3G
 * connection, then asks the server for a question set; AddData parses the reply into parallel
 * per-question arrays and hands the image URLs to CTGameImageLoader.loadPicture, which reports
 * back through the shared handler. The handler advances the progress bar and, once all pictures
 * are in, swaps the progress views for a start button. The start button checks the network again,
 * and jumpToGame packs the arrays into an intent for PicGuessActivity. A Wi-Fi receiver clears the
 * image cache and shows a dialog that closes the screen.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.PicGuessInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.NetworkUtils;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

/**
 * 全民猜图加载界面
 *
 */
public class PicGuessDownloadActivity extends BaseActivity implements GetDataCallback {

    /**
     * Holds the activity itself, so the handler, the listeners and the dialogs can pass it where
     * their own this would be the inner object.
     */
    private Context context = this;

    private ImageView imback;
    private TextView tvTitle;
    private TextView tvProgress;
    private TextView tvDownload;
    private ProgressBar progressbar;
    private TextView tvStart;
    private TextView tvPercent;
    private Handler handler;

    /**
     * Set only in setQuestionInfo from a non-empty question list; updateProgress uses it as the
     * divisor and setQuestionInfo makes it the progress bar's max.
     */
    private int questionNum;

    /**
     * Progress messages sent to the handler; arg1 of PIC_ONE_LOADED is the number of pictures
     * loaded so far. The handler also handles PicGuessInfo's OUTOf_MEMORY_ERROR (low storage: cache
     * cleared) and PIC_LOADED_FAIL (download failed).
     */
    public static final int PIC_ONE_LOADED = 0x00;
    /**
     * When this message arrives, the handler reveals tvStart; that is the only place in this file
     * where the start button becomes visible.
     */
    public static final int PIC_ALL_LOADED = 0x01;

    /**
     * setQuestionInfo replaces this array with one URL per question from the reply, in the same
     * order as the other per-question arrays.
     */
    public String[] itemImageURLs = new String[]{
            "http://static.example/ad_assets/52aff45788dba00e9c46066e/kml.png",
            "http://static.example/ad_assets/52b713af88dba01324e56455/sjb.jpg",
            "http://static.example/ad_assets/52b724e188dba01324e56461/tyyd.jpg",
            "http://static.example/ad_assets/52c7f66588dba01bc43709a5/kxnc.jpg",
            "http://static.example/ad_assets/52ce66037a5aaa18606ff9c7/tianyiyuedu.jpg"};

    /**
     * Parallel arrays: index i in each refers to the same question of the reply, and options[i]
     * holds choices A to D at indexes 0 to 3.
     */
    private String[] questionsId;
    private String[] questions;
    private String[][] options;
    private String[] answers;
    /**
     * Handed to CTGameImageLoader.loadPicture together with itemImageURLs; jumpToGame does not
     * pass it on.
     */
    private Bitmap itemBitmaps[];

    /**
     * Comes from the server reply and is forwarded to the game in jumpToGame.
     */
    private String userGameId;
    /**
     * Read from the launching intent (default 0) and forwarded unchanged to the game.
     */
    private int userLuckyBeans;
    private int pkAvailable;

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    private WifiReceiver receiver;

    /**
     * Non-null only between a tap on the Wi-Fi dialog's cancel button and the delayed runnable
     * that dismisses it.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guess_download);
        tvTitle = (TextView) findViewById(R.id.action_bar_title);
        tvProgress = (TextView) findViewById(R.id.tv_guess_download_progress);
        tvDownload = (TextView) findViewById(R.id.tv_guess_download);
        progressbar = (ProgressBar) findViewById(R.id.progress_guess_download);
        tvStart = (TextView) findViewById(R.id.tv_guess_download_start);
        tvPercent = (TextView) findViewById(R.id.tv_guess_download_percent);
        imback = (ImageView) findViewById(R.id.action_bar_button_back);
        imback.setVisibility(View.VISIBLE);
        tvStart.setOnClickListener(new Listener());
        imback.setOnClickListener(new Listener());
        tvProgress.setText("");
        tvTitle.setText("全民猜图");
        progressbar.setProgress(0);
        tvPercent.setText("0%");
        receiver = new WifiReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiver, iFilter);

        Intent intent = getIntent();
        // Read before startDownload so they are already set whenever jumpToGame runs.
        userLuckyBeans = intent.getIntExtra("userLuckyBeans", 0);
        pkAvailable = intent.getIntExtra("pkAvailable", 0);
        // The handler must exist before the download starts, because loadPicture receives it and
        // GetHandle returns it.
        initHandler();
        startDownload();

        //加载广告位
        ImageView imageView = (ImageView) findViewById(R.id.im_guess_download_ads);
        // The ad picture loads independently of the question download and does not affect
        // progress.
        String url = "http://play.example/guess/ad-pic";
        CTGameImageLoader.loadImage(context, url, imageView);
    }

    /**
     * Created in onCreate on the main thread, so messages from the picture loader are handled
     * there and can touch views directly.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PIC_ONE_LOADED:
                        // arg1 is the count of pictures loaded so far, not a percentage.
                        updateProgress(msg.arg1);
                        break;
                    case PIC_ALL_LOADED:
                        tvProgress.setVisibility(View.GONE);
                        tvDownload.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                        tvPercent.setVisibility(View.GONE);
                        tvStart.setVisibility(View.VISIBLE);
                        break;
                    case PicGuessInfo.OUTOf_MEMORY_ERROR:
                        // Clears the cache and warns the user; the download is not restarted here.
                        CTGameImageLoader.clearCache(context);
                        Toast.makeText(context, "手机内存不足，无法正常下载图片.", Toast.LENGTH_LONG).show();
                        break;
                    case PicGuessInfo.PIC_LOADED_FAIL:
                        Toast.makeText(context, "图片下载失败", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }

    /**
     * For 3 of 5 pictures the label reads "(3/5)" and the percent is 3*100/5 = 60%. Integer
     * division rounds down, so 1 of 3 shows 33%.
     */
    protected void updateProgress(int num) {
        Log.e("PicDownload", num + "");
        progressbar.setProgress(num);
        tvProgress.setText("(" + num + "/" + questionNum + ")");
        tvPercent.setText(num * 100 / questionNum + "%");
    }

    @SuppressLint("NewApi")
    private void startDownload() {
        if (!NetworkUtils.is3GNetwork(context)) {
            showNetworkDialog(context);
        } else {
            JSONObject obj = new JSONObject();
            obj.put("type", "GETGAMEQUESTIONS");
            obj.put("sessionId", ConfigUtils.getSessionId(this));
            obj.put("versionId", "");
            obj.put("phone", ConfigUtils.getPhoneNumber(this));
            System.out.println(obj.toString());
            // The tag 44 given here is the flag AddData switches on to send this reply to
            // setQuestionInfo. From Honeycomb on, plain execute() runs tasks one at a time, so
            // executeOnExecutor lets this request run in parallel with other tasks.
            GetDataTask getDataTask = new GetDataTask(this, 44);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, obj.toString());
            else
                getDataTask.execute(obj.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void AddData(String data, int flag) {

        if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
            Toast.makeText(this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject returnObj = JSONObject.parseObject(data);
                String returnCode = returnObj.getString("returnCode");

                if ("000".equals(returnCode)) {
                    switch (flag) {
                        case 44:
                            JSONObject dataObj = returnObj.getJSONObject("data");
                            setQuestionInfo(dataObj);
                            break;
                    }
                } else if ("001".equals(returnCode)) {

                } else {
                    Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Fills all per-question arrays from data.questions, then starts the picture download. A
     * missing or empty array does nothing, so the screen stays at 0% and the start button never
     * appears.
     */
    private void setQuestionInfo(JSONObject dataObj) {
        userGameId = dataObj.getString("userGameId");
        JSONArray ar = dataObj.getJSONArray("questions");
        if (ar != null && ar.size() > 0) {
            questionNum = ar.size();
            progressbar.setMax(questionNum);
            itemImageURLs = new String[ar.size()];
            itemBitmaps = new Bitmap[ar.size()];
            questionsId = new String[ar.size()];
            questions = new String[ar.size()];
            answers = new String[ar.size()];
            options = new String[ar.size()][4];
            for (int i = 0; i < ar.size(); i++) {
                JSONObject obj = ar.getJSONObject(i);
                itemImageURLs[i] = obj.getString("questionImg");
                questionsId[i] = obj.getString("questionId");
                questions[i] = obj.getString("questionStem");
                answers[i] = obj.getString("correctAnswer");
                // Each choice is read from the nested options object by its letter key; an options
                // object without all four keys yields null entries.
                options[i][0] = obj.getJSONObject("options").getString("A");
                options[i][1] = obj.getJSONObject("options").getString("B");
                options[i][2] = obj.getJSONObject("options").getString("C");
                options[i][3] = obj.getJSONObject("options").getString("D");
            }
            // From here on, progress arrives only as messages to handler.
            CTGameImageLoader.loadPicture(this, itemImageURLs, itemBitmaps, handler);
        }
    }

    @Override
    public Handler GetHandle() {
        return handler;
    }

    /**
     * Shows only the confirm button. Confirming closes the dialog and finishes the activity, so
     * without 3G this screen cannot go on. The cancel text is set, but the button stays hidden.
     */
    private void showNetworkDialog(final Context context) {
        final DialogNormal dialogNormal = new DialogNormal(context);
        dialogNormal.btnSure.setVisibility(View.VISIBLE);
        dialogNormal.btnMiddle.setVisibility(View.GONE);
        dialogNormal.btnCancel.setVisibility(View.GONE);
        dialogNormal.content.setVisibility(View.VISIBLE);
        dialogNormal.dialog_content_view.setVisibility(View.GONE);
        dialogNormal.title.setText(R.string.network_hint_title);
        dialogNormal.content.setText(R.string.network_3g_not_available);
        dialogNormal.btnSure.setText(R.string.sure);
        dialogNormal.btnCancel.setText(R.string.network_open_3g_cancel);
        dialogNormal.btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogNormal.dialog.dismiss();
                ((Activity) context).finish();
            }
        });
        dialogNormal.dialog.show();
    }


    /**
     * Handles both the action-bar back button and the start button, told apart by view id.
     */
    private class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_bar_button_back:
                    // Clears the image cache before leaving, the same as the back key; jumpToGame
                    // leaves the cache alone.
                    CTGameImageLoader.clearCache(context);
                    finish();
                    break;
                case R.id.tv_guess_download_start:
                    if (!NetworkUtils.is3GNetwork(context)) {
                        // The two-argument variant also offers a cancel button that switches to 3G
                        // and then starts the game.
                        showNetworkDialog(context, 0);
                    } else {
                        jumpToGame();
                    }
                    break;
            }
        }
    }


    /**
     * When the network state broadcast reports a connected state, it clears the image cache and
     * shows the dialog whose confirm button finishes the activity.
     */
    private class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelable) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelable;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        CTGameImageLoader.clearCache(context);
                        showNetworkDialog(context);
                    }
                }
            }
        }
    }

    /**
     * Like the one-argument dialog, but the cancel button is visible and wired to switch networks.
     * The int argument only selects this overload.
     */
    private void showNetworkDialog(final Context context, int i) {
        final DialogNormal dialogNormal = new DialogNormal(context);
        dialogNormal.btnSure.setVisibility(View.VISIBLE);
        dialogNormal.btnMiddle.setVisibility(View.GONE);
        dialogNormal.btnCancel.setVisibility(View.VISIBLE);
        dialogNormal.content.setVisibility(View.VISIBLE);
        dialogNormal.dialog_content_view.setVisibility(View.GONE);
        dialogNormal.title.setText(R.string.network_hint_title);
        dialogNormal.content.setText(R.string.network_3g_not_available);
        dialogNormal.btnSure.setText(R.string.sure);
        dialogNormal.btnCancel.setText(R.string.network_open_3g_cancel);
        dialogNormal.btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogNormal.dialog.dismiss();
                ((Activity) context).finish();
            }
        });
        dialogNormal.btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks NetworkUtils to turn 3G on and Wi-Fi off, then waits rather than checking
                // the result.
                NetworkUtils.set3GNetworkStatus(context, true);
                NetworkUtils.setWifiStatus(context, false);
                // Only one loading dialog is created while one is shown; the delayed runnable sets
                // this back to null.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(context);
                    progressDialog.setMessage("正在关闭wifi...");
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                }

                // After a fixed 10000 ms (10 s) the game starts; the network is not checked again
                // before jumpToGame.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        progressDialog = null;
                        jumpToGame();
                    }
                }, 10000);
                dialogNormal.dialog.dismiss();
            }
        });
        dialogNormal.dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the back key: clears the image cache and finishes, as the action-bar back
            // button does.
            case KeyEvent.KEYCODE_BACK:
                CTGameImageLoader.clearCache(context);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Requires setQuestionInfo to have run, since it reads options.length. The 2D options array is
     * stored row by row under numbered keys: with 3 questions, the keys are options0, options1 and
     * options2. Finishing afterwards removes this screen from the back stack.
     */
    public void jumpToGame() {
        Intent intent = new Intent(this, PicGuessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userGameId", userGameId);
        bundle.putSerializable("questionsId", questionsId);
        bundle.putSerializable("questions", questions);
        for (int i = 0; i < options.length; i++) {
            bundle.putSerializable("options" + i, options[i]);
        }
        bundle.putSerializable("answers", answers);
        bundle.putSerializable("itemImageURLs", itemImageURLs);
        intent.putExtras(bundle);
        intent.putExtra("userLuckyBeans", userLuckyBeans);
        intent.putExtra("pkAvailable", pkAvailable);
        startActivity(intent);
        finish();
    }

}

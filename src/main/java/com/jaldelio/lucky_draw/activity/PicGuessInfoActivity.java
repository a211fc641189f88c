/*
 * Runs the picture-guess entry screen, which shows the user's rank, scores, PK usage and coin
 * count plus a marquee line. onCreate fires two async requests through GetDataTask, user info
 * tagged 43 and marquee tagged 56, and AddData routes each reply by that tag. Values kept from the
 * user-info reply (beans, beans won, PK chances) are forwarded when the game, PK or
 * yesterday-record screens are opened. onRestart requests user info again so the stats refresh
 * after returning from another screen.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

/**
 * 全民猜图入口界面
 *
 */
@SuppressLint("NewApi")
public class PicGuessInfoActivity extends BaseActivity implements View.OnClickListener, GetDataCallback {

    private TextView tvMarquee;
    private TextView tvRank;// 月排名
    private TextView tvMonthMark;// 月积分
    private TextView tvDayMark;// 当天比赛成绩
    private TextView tvPKNum;// 已用PK次数
    private Button btnyesterdaybattlescros;
    private Button btnStartGame;// 开始比赛按钮
    private Button btnStartPK;// 开始PK按钮
    private Button btnShop;// 智慧币商店
    private Button btnBack;// 返回按钮
    private Button btnRule;// 规则按钮
    private TextView tvTitle;// 标题栏文字
    private TextView tvBeans;// 剩余智慧币
    private TextView tvPkChance;// 剩余PK机会

    /**
     * Set only by setUserInfo and 0 until the first user-info reply arrives, so a tap before that
     * forwards zeros.
     */
    private int userLuckyBeans;
    private int userLuckyBeansWon;
    private int pkAvailable;

    /**
     * Has no message handling of its own; it exists so GetHandle can return a handler.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_guess_info);
        tvMarquee = (TextView) findViewById(R.id.tv_fragment_guess_marquee);
        tvRank = (TextView) findViewById(R.id.tv_fragment_guess_current_rank);
        tvMonthMark = (TextView) findViewById(R.id.tv_fragment_guess_month_mark);
        tvDayMark = (TextView) findViewById(R.id.tv_fragment_guess_today_mark);
        tvPKNum = (TextView) findViewById(R.id.tv_fragment_guess_pk_num);
        tvTitle = (TextView) findViewById(R.id.title_bar_title);
        tvBeans = (TextView) findViewById(R.id.tv_guess_info_beans);
        tvPkChance = (TextView) findViewById(R.id.tv_guess_info_pkchance);
        btnStartGame = (Button) findViewById(R.id.btn_fragment_guess_game);
        btnStartPK = (Button) findViewById(R.id.btn_fragment_guess_pk);
        btnShop = (Button) findViewById(R.id.btn_fragment_guess_shop);
        btnBack = (Button) findViewById(R.id.title_bar_button_home);
        btnRule = (Button) findViewById(R.id.title_bar_button_rule);
        btnyesterdaybattlescros = (Button) findViewById(R.id.yesterdaybattlescros_but);
        btnRule.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        btnyesterdaybattlescros.setOnClickListener(this);//跳转到昨日战绩界面
        btnStartGame.setOnClickListener(this);
        btnStartPK.setOnClickListener(this);
        btnShop.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnRule.setOnClickListener(this);
        tvTitle.setText("全民猜图");

        // The bold styling comes first; the two requests then run asynchronously, and their
        // replies may arrive in either order.
        setTextStyle();
        getUserInfo();
        getMarqueeText();
    }

    /**
     * Builds a GETGAMEMARQUEE request; tag 56 routes its reply to the marquee text in AddData.
     */
    private void getMarqueeText() {

        JSONObject obj = new JSONObject();
        obj.put("type", "GETGAMEMARQUEE");
        obj.put("sessionId", ConfigUtils.getSessionId(this));
        obj.put("versionId", "");
        obj.put("imsi", ConfigUtils.getIMSI(this));
        obj.put("code", "gameMarquee");
        obj.put("userType", "android");

        System.out.println(obj.toString());
        GetDataTask getDataTask = new GetDataTask(this, 56);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, obj.toString());
        else
            getDataTask.execute(obj.toString());

    }

    /**
     * Refreshes user info only; the marquee keeps the text from the first load.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getUserInfo();
    }

    private void setTextStyle() {
        tvRank.getPaint().setFakeBoldText(true);
        tvMonthMark.getPaint().setFakeBoldText(true);
        tvDayMark.getPaint().setFakeBoldText(true);
        tvPKNum.getPaint().setFakeBoldText(true);
    }

    /**
     * Builds a GETGAMEUSER request; tag 43 routes its reply to setUserInfo.
     */
    private void getUserInfo() {
        JSONObject obj = new JSONObject();
        obj.put("type", "GETGAMEUSER");

        obj.put("sessionId", ConfigUtils.getSessionId(this));
        obj.put("versionId", "");
        obj.put("phone", ConfigUtils.getPhoneNumber(this));
        obj.put("imsi", ConfigUtils.getIMSI(this));
        System.out.println(obj.toString());
        GetDataTask getDataTask = new GetDataTask(this, 43);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, obj.toString());
        else
            getDataTask.execute(obj.toString());
    }

    @Override
    public void onClick(View v) {
        // Created up front for the cases that only set a class; the shop and rule cases build
        // their own intent instead.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.yesterdaybattlescros_but://跳转到昨日战绩界面
                intent.setClass(this, YesterdayrecordActivity.class);
                intent.putExtra("userLuckyBeansWon", userLuckyBeansWon);
                startActivity(intent);

                break;
            case R.id.btn_fragment_guess_shop:
                intent = new Intent(this, GuessShopActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_fragment_guess_game:
                // Starts the download screen, which reads these two extras and passes them on to
                // the game.
                intent.setClass(this, PicGuessDownloadActivity.class);
                intent.putExtra("userLuckyBeans", userLuckyBeans);
                intent.putExtra("pkAvailable", pkAvailable);
                startActivity(intent);
                break;
            case R.id.btn_fragment_guess_pk:
                intent.setClass(this, RaiseChallegeActivity.class);
                intent.putExtra("userLuckyBeans", userLuckyBeans);
                intent.putExtra("pkAvailable", pkAvailable);
                startActivity(intent);
                break;
            case R.id.title_bar_button_home:
                finish();
                break;
            case R.id.title_bar_button_rule:

                intent = new Intent(this, GameIntroductionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "游戏说明");
                bundle.putString("url", "http://play.example/guess/explain-android");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

        }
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

                    JSONObject dataObj = returnObj.getJSONObject("data");
                    switch (flag) {
                        case 56:
                            tvMarquee.setText(dataObj.getString("content"));
                            break;
                        case 43:
                            setUserInfo(dataObj);
                            break;
                    }
                } else if ("001".equals(returnCode)) {

                } else {
                    Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any parse failure or missing field ends here with a toast only; no stack trace
                // is printed.
                Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void setUserInfo(JSONObject dataObj) {
        // getIntValue returns 0 for a missing key, so these fields fall back to 0, while the
        // getString fields can be null.
        userLuckyBeans = dataObj.getIntValue("userLuckyBeans");
        userLuckyBeansWon = dataObj.getIntValue("userLuckyBeansWon");
        String monthScore = dataObj.getString("monthlyScore");
        String toDayScore = dataObj.getString("dailyScore");
        String monthRecord = dataObj.getString("monthlyRecord");
        String dayRecord = dataObj.getString("dailyRecord");
        String ranking = dataObj.getString("rank");
        String pkUsed = dataObj.getString("pkUsed");
        pkAvailable = dataObj.getIntValue("pkAvailable");
        //设置数据
        tvMonthMark.setText(monthScore);//月积分
        tvDayMark.setText(dayRecord);//当前的成绩
        tvRank.setText(ranking);
        tvPKNum.setText(pkUsed);
        // The coin label shows userLuckyBeansWon; userLuckyBeans is kept only to forward to other
        // screens.
        tvBeans.setText(userLuckyBeansWon + "");
        tvPkChance.setText("剩余PK机会： " + pkAvailable);
    }

    @Override
    public Handler GetHandle() {
        return handler;
    }


}

/*
 * Hosts five app-store tabs as fragments switched by a radio group, and on creation fetches a
 * login notice to show at most once a day. onCreate builds the fragment list in tab order, checks
 * the radio button chosen by the "position" extra, and passes both to AppStoreAdapter with the
 * container id. A background thread posts the notice request to "/marquee", stores the content and
 * contentId in fields, and sends SHOW_NOTICE to the main-thread handler. The handler builds the
 * dialog in showNoticeDialog, whose checkbox records today's day for that notice ID so the same
 * notice is skipped for the rest of the day.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.AppStoreAdapter;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.fragment.AppCategoriesFragment;
import com.jaldelio.lucky_draw.fragment.AppCollectionFragment;
import com.jaldelio.lucky_draw.fragment.AppCompetitiveFragment;
import com.jaldelio.lucky_draw.fragment.AppHotGamesFragment;
import com.jaldelio.lucky_draw.fragment.AppWallFragment;
import com.jaldelio.lucky_draw.util.CTGameConstans;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.TimeHelper;
import com.jaldelio.lucky_draw.util.http;

import java.util.ArrayList;
import java.util.List;

public class AppActivity extends FragmentActivity{
	/**
	 * Index order must match the radio buttons and the "position" extra: 0 wall, 1 hot games, 2
	 * competitive, 3 collection, 4 categories.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private TextView title;
	private RadioGroup rgs;
	private ImageView back;
	
	private static final String TAG = "AppActivity";
	Context context;
	private RadioButton startTabButton;
    /**
     * Set only after a SHOW_NOTICE message is handled, which happens after onCreate returns.
     * onCreate therefore always sees false and requests the notice on every new instance.
     */
    public boolean isDialogShowing = false;
    private Dialog mNoticeDialog;
    private boolean isNoticePrepared = false;
    /**
     * notice and noticeId are written by the worker thread before it sends SHOW_NOTICE and read on
     * the main thread afterwards. A null notice means there is nothing to show.
     */
    private String notice = null;
    private String noticeId = null;
    public static final int SHOW_NOTICE = 1;
    /**
     * Created during field initialisation on the main thread, so the handler is bound to the main
     * looper and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SHOW_NOTICE:
                    showNoticeDialog();
                    isDialogShowing = true;
                    break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_app);
		String[] ss = {getString(R.string.app_wall),getString(R.string.app_top), getString(R.string.app_hot), getString(R.string.app_collection), getString(R.string.app_categories)};
		context = AppActivity.this;
		title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(R.string.play_app);
		back = (ImageView) findViewById(R.id.action_bar_button_back);
		back.setVisibility(View.VISIBLE);
		ImageView ivTaskManager = (ImageView)findViewById(R.id.action_bar_button_task);
        ivTaskManager.setVisibility(View.VISIBLE);
        AppDao appDao = new AppDao(context);
        ImageView ivTaskNotice = (ImageView) findViewById(R.id.action_bar_task_notice);
        // The badge on the task icon is visible only while AppDao reports an uncompleted task.
        if(appDao.hasUncompletedTask()){
            ivTaskNotice.setVisibility(View.VISIBLE);
        }else{
            ivTaskNotice.setVisibility(View.GONE);
        }
		fragments.add(new AppWallFragment());
		fragments.add(new AppHotGamesFragment());
		fragments.add(new AppCompetitiveFragment());
		fragments.add(new AppCollectionFragment());
		fragments.add(new AppCategoriesFragment());
		
		rgs = (RadioGroup) findViewById(R.id.main_radio);
		// Defaults to 0 when the extra is missing. A value outside 0 to 4 checks no button, yet
		// the raw index is still passed to the adapter.
		int i = getIntent().getIntExtra("position", 0);
		Log.e("position", i + "");
		if(i==0){ startTabButton = (RadioButton) findViewById(R.id.radio_button0); startTabButton.setChecked(true);}
		else if(i==1){ startTabButton = (RadioButton) findViewById(R.id.radio_button1); startTabButton.setChecked(true);}
		else if(i==2){ startTabButton = (RadioButton) findViewById(R.id.radio_button2); startTabButton.setChecked(true);}
		else if(i==3){ startTabButton = (RadioButton) findViewById(R.id.radio_button3); startTabButton.setChecked(true);}
		else if(i==4){ startTabButton = (RadioButton) findViewById(R.id.radio_button4); startTabButton.setChecked(true);}

		AppStoreAdapter tabAdapter = new AppStoreAdapter(this, fragments,R.id.container, rgs, i);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new AppStoreAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				System.out.println("Extra---- " + index + " checked!!! ");
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        ivTaskManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,TaskHomeActivity.class);
                startActivity(intent);
            }
        });
        if(!isDialogShowing){
            Log.e("dialog","pop before");
            getLoginNoticeInfo();
        }
	}
    /**
     * Gives other code access to this handler, for example to send SHOW_NOTICE.
     */
    public Handler GetHandle() {
        return handler;
    }
private void getLoginNoticeInfo(){
    // 开启获取公告的线程
    new Thread() {
        @Override
        public void run() {
            // 请求信息
            JSONObject request=new JSONObject();
            JSONObject data=new JSONObject();
            request.put("sessionId", ConfigUtils.getSessionId(context));
            request.put("versionId", CTGameConstans.getVersionCode(context));
            request.put("token", ConfigUtils.getLoginToken(context));
            request.put("phone", ConfigUtils.getPhoneNumber(context));
            request.put("imsi", ConfigUtils.getIMSI(context));
            request.put("code", "app_notice");
            request.put("userType", "android");
            // userType is overwritten here: "android" when ConfigUtils.getIstelecom is true,
            // otherwise "universal".
            if(ConfigUtils.getIstelecom(AppActivity.this))
                request.put("userType", "android");
            else
                request.put("userType", "universal");
            request.put("data", data);
            // http.post runs on this worker thread, and the returned string
            // "REQUEST_ERROR_TIMEOUT" marks a timeout.
            String json = http.post("/marquee", request.toString());
            if ("REQUEST_ERROR_TIMEOUT".equals(json)) { // 获取超时
                // 设表示已经准备好
                isNoticePrepared = true;
                // The message is still sent on timeout, but notice is still null, so
                // showNoticeDialog shows nothing.
                handler.sendEmptyMessage(SHOW_NOTICE);
            } else if (json != null && !json.equals("")) {
                // 解析公告
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 设表示已经准备好
                    isNoticePrepared = true;
                    handler.sendEmptyMessage(SHOW_NOTICE);
                    return;
                }
                // Only returnCode "000" fills notice and noticeId from data.content and
                // data.contentId. Any other code leaves them null.
                if (jsonObject != null
                        && "000".equals(jsonObject.getString("returnCode"))) {
                    notice = jsonObject.getJSONObject("data").getString("content");
                    noticeId = jsonObject.getJSONObject("data").getString("contentId");
                    // 设表示已经准备好
                    isNoticePrepared = true;
                } else {
                    // 设表示已经准备好
                    isNoticePrepared = true;

                }
                handler.sendEmptyMessage(SHOW_NOTICE);
            }
        }
    }.start();
}
    private void showNoticeDialog() {
        // Nothing is shown when no notice arrived or the activity is already finishing.
        if(notice!=null && !isFinishing()){
            // getLoginNoticeDay returns the day saved for this noticeId, and a match with today
            // means the user opted out today. A new noticeId has no matching saved day, so a
            // different notice still appears.
            if(TimeHelper.getDayTime().equals(ConfigUtils.getLoginNoticeDay(context, noticeId))){
                Log.d("dialog","not the first");
            }else{
                String title = "温馨提示";
                mNoticeDialog = new Dialog(context, R.style.dialogs);

                View view = LayoutInflater.from(context).inflate(R.layout.dialog_login_layout, null);

                // 设置对话框标题
                ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
                // 设置对话框文字内容
                ((TextView) view.findViewById(R.id.dialog_content)).setText(notice);
                // 设置对话框确定按钮
                view.findViewById(R.id.dialog_btn_query).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox notNoticeToday = (CheckBox)view.findViewById(R.id.checkBox_not_notice_today);
                        // The day is saved only when the box is checked. Otherwise the notice
                        // appears again the next time this activity is created.
                        if(notNoticeToday.isChecked()){
                            ConfigUtils.setLoginNoticeDay(context, noticeId, TimeHelper.getDayTime());
                        }
                        mNoticeDialog.dismiss(); // 关闭提示框
                    }
                });

                mNoticeDialog.setContentView(view);
                mNoticeDialog.show();
            }

        }
    }


    /**
     * Opens the URL in whichever app handles the VIEW action for it.
     */
    private void openURL(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent("android.intent.action.VIEW", uri);
        startActivity(it);
    }
}

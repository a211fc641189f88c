/*
 * Login screen with two modes, chosen by a radio group: phone number plus SMS code, or user name
 * plus password. The phone mode requests a code on a worker thread (telecomloging) and then logs
 * in with a POST to /login (loginwithcaptcha), both reporting to handler with message codes. A
 * code can also be picked up automatically by MessageReceiver or SmsReceiver through the
 * gotCaptcha guard. The password mode runs GetDataTask twice: flag 73 returns a nonce and a
 * session, then flag 74 sends the HMAC signature from getSignature, and AddData answers both.
 * Every success ends in savelogin, which stores the session and user row and posts GO_HOME or
 * GO_GUIDE.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.UserInfo;
import com.jaldelio.lucky_draw.db.dao.UserDao;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.util.StorageUtils;
import com.jaldelio.lucky_draw.util.http;
import com.jaldelio.lucky_draw.viewdef.AutoScrollTextView;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class WelcomeActivity extends BaseActivity implements GetDataCallback, View.OnClickListener {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * LOGIN_LOADING is public while the other codes are private; all of these values must stay
     * distinct, because handleMessage switches on them.
     */
    public static final int LOGIN_LOADING = 9;
    private static final long SPLASH_DELAY_MILLIS = 1000;
    /**
     * GO_HOME and GO_GUIDE are posted by savelogin and lead to goHome and goGuide.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private static final int EXIT = 5;
    private static final int GOTO_LOGIN = 6;
    /**
     * NETWORK_ERROR is posted for the timeout text, a thrown request or a reply that cannot be
     * parsed, and it ends in the dialog that finishes the activity.
     */
    private static final int NETWORK_ERROR = 7;
    private static final int PHONE_ERROR = 10;
    private static final int LOGINWITHCAPTCHA_FAIL = 11;
    private static final int INBLACKLIST = 14;
    private static final int NOTINWHITELIST = 15;
    private static final int NOT3GNET = 16;
    private static final int MAINTAIN = 17;
    /**
     * FAILGETCAPTCHA does not report an error: it marks the end of the 60-second wait after a code
     * was sent.
     */
    private static final int FAILGETCAPTCHA = 18;
    private static final int FAIL = 19;
    private static final int CAPTCHA_LOADING = 20;
    /**
     * Posted when /login returns returnCode "111" and none of the checks before it matched.
     */
    private static final int LOGIN_OUT_OF_LIMIT = 21;

    /**
     * Preference file from which savelogin reads the first-run "flag".
     */
    private static final String SHAREDPREFERENCES_NAME = "pref";

    /**
     * Set again in onCreate; the handler and savelogin use it as the context for dialogs, toasts
     * and ConfigUtils.
     */
    private Context mContext = this;
    private LinearLayout userinfoLayout;
    private RadioGroup radiogroup;
    private RadioButton telecomLogin;
    private RadioButton otherLogin;
    private EditText editPhone;
    private EditText editCaptcha;
    private LinearLayout editCaptchaLayout;
    private EditText editUsername;
    private EditText editUserpsw;
    private LinearLayout loginoptionLayout;
    private LinearLayout editusernameLayout;
    private LinearLayout edituserpswLayout;
    private CheckBox savepswCheckbox;
    private CheckBox autologinCheckbox;
    private LinearLayout loginandregisterLayout;
    private Button registerButton;
    private Button getCaptchaButton;
    private Button loginButton;
    private CheckBox agreementCheckbox;
    private TextView agreementTextview;
    private TextView loginHelp;
    private TextView loginFindpsw;
    private RelativeLayout userAttention;
    private AutoScrollTextView scrolltext;
    /**
     * Written by the captcha thread before it posts MAINTAIN. The /login path posts MAINTAIN
     * without writing it, so gotomaintain then passes the value left by the last captcha reply, or
     * null.
     */
    private String jsonMsg;
    private MessageReceiver messageReceiver;
    private String imsi;
    /**
     * Shared by both modes: mode 1 holds the phone number and mode 2 the typed user name. The
     * worker threads read it after login() or getLoginCaptcha has set it.
     */
    private String username;
    /**
     * Filled by login() from the code field; the SMS paths pass their code straight to
     * loginwithcaptcha and leave this field untouched.
     */
    private String captcha;
    /**
     * Set in login() mode 2 and read only by getSignature.
     */
    private String password;
    /**
     * Filled by the flag 73 reply and used as the HMAC key in getSignature.
     */
    private String nonce;
    /**
     * Set twice in the password path: from the flag 73 reply for the login request, then from the
     * flag 74 reply before saving.
     */
    private String sessionId;
    private String userToken;
    /**
     * Holds the last computed signature and stays "" until getSignature succeeds.
     */
    private String pswSignature = "";
    private String fileName = "ctgame";
    /**
     * Set once the first code has been read from an SMS; it blocks any further automatic login.
     */
    private boolean gotCaptcha = false;
    private ContentObserver co;
    /**
     * One dialog serves every step; later loading messages reuse it and only change its text.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * 1 is the phone and captcha login, 2 the user name and password login; login() sets it from
     * the radio group.
     */
    private int LOGINMODE = 1;
    private LoadingDialog aotoLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Log.e(TAG, "ininininin");
        mContext = this;

        // initview only looks up views and sets listeners; nothing sends a request when the
        // activity is created.
        initview();
    }

    @Override
    public void onBackPressed() {
        // System.exit after finish ends the whole process, so pressing back on the login screen
        // never returns to an earlier activity.
        finish();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any activity that returns RESULT_OK here posts
        // GOTO_LOGIN, whatever the request code was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Log.e(TAG, "activiyresult");
                handler.sendEmptyMessage(GOTO_LOGIN);
                break;
        }
    }

    /**
     * 初始化布局
     */
    private void initview() {
        scrolltext = (AutoScrollTextView) findViewById(R.id.scrolltext);
        userinfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        telecomLogin = (RadioButton) findViewById(R.id.telecom_login);
        otherLogin = (RadioButton) findViewById(R.id.other_login);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editCaptcha = (EditText) findViewById(R.id.edit_captcha);
        editUsername = (EditText) findViewById(R.id.edit_username);
        editUserpsw = (EditText) findViewById(R.id.edit_userpsw);
        loginoptionLayout = (LinearLayout) findViewById(R.id.loginoption_layout);
        editusernameLayout = (LinearLayout) findViewById(R.id.edit_username_layout);
        edituserpswLayout = (LinearLayout) findViewById(R.id.edit_userpsw_layout);
        savepswCheckbox = (CheckBox) findViewById(R.id.savepsw_checkbox);
        autologinCheckbox = (CheckBox) findViewById(R.id.autologin_checkbox);
        loginandregisterLayout = (LinearLayout) findViewById(R.id.loginandregister_layout);
        registerButton = (Button) findViewById(R.id.register_button);
        getCaptchaButton = (Button) findViewById(R.id.get_captcha);
        loginButton = (Button) findViewById(R.id.login_button);
        userAttention = (RelativeLayout) findViewById(R.id.user_attention);
        agreementCheckbox = (CheckBox) findViewById(R.id.agreement_checkbox);
        agreementTextview = (TextView) findViewById(R.id.agreement_textview);
        loginHelp = (TextView) findViewById(R.id.login_help);
        loginFindpsw = (TextView) findViewById(R.id.login_findpsw);

        // The phone input type gives a numeric keypad for both the number and the captcha.
        editPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        editCaptcha.setInputType(InputType.TYPE_CLASS_PHONE);

        scrolltext.init(getWindowManager());
        scrolltext.startScroll();


        // Wraps the existing text in <u> so it shows underlined. The text is parsed as HTML, so a
        // '<' or '&' in the string would be interpreted.
        loginFindpsw.setText(Html.fromHtml("<u>" + loginFindpsw.getText().toString() + "</u>"));

        // All six controls share onClick, which dispatches on the view id.
        loginButton.setOnClickListener(this);
        agreementTextview.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginFindpsw.setOnClickListener(this);
        loginHelp.setOnClickListener(this);
        getCaptchaButton.setOnClickListener(this);

        // The listener only swaps visibility; it leaves LOGINMODE alone, and login() reads the
        // mode from the group itself.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the layout as it is.
                switch (checkedId) {
                    case R.id.telecom_login:
                        telecomLoginLayout();
                        break;
                    case R.id.other_login:
                        otherLoginLayout();
                        break;
                }
            }
        });
        // setChecked fires the listener only when the state changes, so the layout is also applied
        // directly in case the button was already checked.
        telecomLogin.setChecked(true);
        telecomLoginLayout();
    }

    /**
     * 电信登陆布局
     */
    private void telecomLoginLayout() {
        // Only visibility changes here; hidden fields keep their text, so switching back shows
        // what was typed before.
        editusernameLayout.setVisibility(View.GONE);
        edituserpswLayout.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        loginoptionLayout.setVisibility(View.GONE);
        loginFindpsw.setVisibility(View.GONE);
        editPhone.setVisibility(View.VISIBLE);
        editCaptcha.setVisibility(View.VISIBLE);
        getCaptchaButton.setVisibility(View.VISIBLE);
        userAttention.setVisibility(View.VISIBLE);
    }

    /**
     * 其他登陆布局
     */
    private void otherLoginLayout() {
        // Like telecomLoginLayout, nothing here clears fields or changes LOGINMODE.
        editusernameLayout.setVisibility(View.VISIBLE);
        edituserpswLayout.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.VISIBLE);
        loginFindpsw.setVisibility(View.VISIBLE);
        editPhone.setVisibility(View.GONE);
        editCaptcha.setVisibility(View.GONE);
        getCaptchaButton.setVisibility(View.GONE);
        userAttention.setVisibility(View.GONE);
    }

    /**
     * 获取验证码
     */
    private void getLoginCaptcha() {
        // Overwrites username with the phone field; a later password login reads it again from the
        // user-name field before using it.
        username = editPhone.getText().toString();
        // Only emptiness is checked before the code is requested; the number is sent as typed.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, getResources().getString(R.string.phone_null_no), Toast.LENGTH_SHORT).show();
        } else {
            telecomloging();
        }
    }

    /**
     * 根据不同登陆方式提示登陆
     */
    private void login() {
        // LOGINMODE is recomputed from the radio group on every tap: 1 for the phone and captcha
        // login, 2 for user name and password.
        if (radiogroup.getCheckedRadioButtonId() == R.id.telecom_login) {
            LOGINMODE = 1;
        } else {
            LOGINMODE = 2;
        }
        // Mode 1 reads the phone and code fields and mode 2 the user name and password fields. The
        // first empty field shows its toast and stops the login.
        if (LOGINMODE == 1) {
            username = editPhone.getText().toString();
            captcha = editCaptcha.getText().toString();
            // TextUtils.isEmpty treats null and "" alike, but spaces count as text, so "   "
            // passes this check.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(this, getResources().getString(R.string.phone_null_no), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(captcha)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (LOGINMODE == 2) {
            password = editUserpsw.getText().toString();
            username = editUsername.getText().toString();
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The agreement checkbox is required only for the phone login.
        if (!agreementCheckbox.isChecked() && LOGINMODE == 1) {
            Toast.makeText(this, getResources().getString(R.string.phone_agree_no), Toast.LENGTH_SHORT).show();
        } else {

            // Mode 1 logs in with a single POST. Mode 2 only fetches a nonce here, and AddData
            // does the rest.
            if (LOGINMODE == 1) {
                loginwithcaptcha(captcha);
            }
            if (LOGINMODE == 2) {
                getNonce();
            }
        }
    }

    private void getNonce() {
        // Flag 73 routes the reply to the AddData branch that stores nonce and sessionId and then
        // calls otherlogin. The password login is therefore always two requests, in this order.
        GetDataTask gdt = new GetDataTask(WelcomeActivity.this, 73);
        // executeOnExecutor exists from API 11. From that level, plain execute() runs tasks one at
        // a time, so the thread pool lets this request run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // An empty string is passed as the request text for the nonce step.
            gdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            gdt.execute("");
        }
    }

    private void otherlogin() {
        Log.e("WelcomeActivity", "otherLogin!!!");

        // sessionId and the nonce behind the signature both come from the same flag 73 reply.
        JSONObject request = new JSONObject();
        // The user name is sent under the key "email"; the password itself is never sent, only its
        // signature.
        request.put("email", username);
        request.put("sessionId", sessionId);
        // getSignature reads the nonce and password fields, so this call must come after the flag
        // 73 reply; if signing fails, the empty string or the last signature is sent.
        request.put("password", getSignature());
        request.put("imsi", ConfigUtils.getIMSI(this));
        request.put("imei", ConfigUtils.getIMEI(this));

        // Flag 74 routes the reply to the AddData branch that checks returnCode. It either saves
        // the login or posts FAIL with the server message.
        GetDataTask gdt = new GetDataTask(WelcomeActivity.this, 74);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            gdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
        else
            gdt.execute(request.toString());

    }

    // 计算密码签名
    private String getSignature() {
        // Builds the value sent as "password". It takes SHA-1 of the password bytes and writes it
        // as 40 lowercase hex characters. It then takes HMAC-SHA1 over those 40 characters, keyed
        // with the server nonce, and writes that as 40 hex characters too. nonce and password must
        // both be set first; the flag 73 reply does this before otherlogin runs. If either caught
        // exception occurs, the previous pswSignature is returned unchanged, initially the empty
        // string.
        char[] strDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // A null password or nonce throws NullPointerException inside this try, and neither catch
        // handles it. On the flag 73 path it reaches the catch in AddData, which shows the network
        // toast.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset, so a change of encoding changes the
            // signature for non-ASCII passwords.
            md.update(password.getBytes());
            byte[] passwordDigest = md.digest();

            // The key is the nonce text encoded with the default charset, the same encoding used
            // for the password and for the hex text.
            SecretKeySpec key = new SecretKeySpec(nonce.getBytes(), "hmacsha1");
            Mac mac = Mac.getInstance("hmacsha1");
            mac.init(key);

            StringBuffer sb = new StringBuffer();
            // A 20-byte SHA-1 digest gives 40 characters, two per byte with the high nibble first.
            for (int i = 0; i < passwordDigest.length; i++) {
                // The byte is sign-extended to int before the shift, and the 0xf mask keeps the
                // index in 0..15 either way. For example, byte 0xAB (-85) becomes 0xFFFFFFAB; >>>
                // 4 and & 0xf give 0xA, and the low nibble gives 0xB, so "ab" is appended.
                sb.append(strDigit[(passwordDigest[i] >>> 4) & 0xf]);
                sb.append(strDigit[passwordDigest[i] & 0xf]);
            }
            // The MAC is taken over the hex text, not the raw 20-byte digest; feeding the raw
            // bytes would give a different signature.
            byte[] raw = mac.doFinal(sb.toString().getBytes());
            StringBuffer sb1 = new StringBuffer();
            // HMAC-SHA1 also yields 20 bytes, so the final signature is 40 characters as well.
            for (int i = 0; i < raw.length; i++) {
                sb1.append(strDigit[(raw[i] >>> 4) & 0xf]);
                sb1.append(strDigit[raw[i] & 0xf]);
            }
            pswSignature = sb1.toString();

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return pswSignature;
    }

    private void telecomloging() {
        // Posted before the worker thread starts, so the progress dialog and disabled button
        // appear before the request goes out.
        handler.sendEmptyMessage(CAPTCHA_LOADING);

        // The request runs on a plain Thread; the results reach the UI through messages to
        // handler.
        new Thread() {

            @Override
            public void run() {
                radiogroup.setClickable(false);
                getCaptchaButton.setClickable(false);
                String json = "";
                try {
                    // Any exception from the request is reported as a network error. An empty or
                    // null reply posts no message.
                    json = http.get("/getCaptcha/" + username, "");
                } catch (Exception e) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                    return;
                }
                // The timeout text is compared before the empty check, so it is reported as a
                // network error and never parsed.
                if ("REQUEST_ERROR_TIMEOUT".equals(json)) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else if (json != null && !json.equals("")) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(json);
                        // A null parse result, which fastjson gives for blank text, ends the
                        // thread without posting anything.
                        if (jsonObject == null) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(NETWORK_ERROR);
                        return;
                    }
                    // Status "000" means the code request succeeded. "001" reports a phone error.
                    // "111" stores the reply's msg in jsonMsg, which gotomaintain passes on. Any
                    // other status posts nothing.
                    if ("000".equals(jsonObject.getString("status"))) {
                        Log.e(TAG, "getjson and data 000");

                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                        // Starts a 60-second cooldown. Afterwards FAILGETCAPTCHA re-enables the
                        // captcha button and restores its label, so no new code can be requested
                        // for a minute after a successful request.
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(60000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.sendEmptyMessage(FAILGETCAPTCHA);
                            }

                            ;
                        }.start();
                    } else if ("001".equals(jsonObject.getString("status"))) {
                        handler.sendEmptyMessage(PHONE_ERROR);
                    } else if ("111".equals(jsonObject.getString("status"))) {
                        // msg is stored before MAINTAIN is posted, so the field already holds it
                        // when the handler calls gotomaintain.
                        jsonMsg = jsonObject.getString("msg");
                        handler.sendEmptyMessage(MAINTAIN);
                    }
                }

            }

            ;
        }.start();
    }

    private void gotomaintain() {
        Log.e(TAG, "" + jsonMsg);
        Intent intent = new Intent();
        intent.putExtra("url", jsonMsg);
        // jsonMsg holds the msg of the last "111" captcha reply and is passed on under the "url"
        // key.
        intent.setClass(this, MaintainActivity.class);
        // This screen is not finished, so leaving MaintainActivity shows the login screen again.
        startActivity(intent);
    }

    @Override
    public void AddData(String resultVal, int flag) {

        // "REQUEST_ERROR_TIMEOUT" is the sentinel for a timed-out request and is checked before
        // parsing. Any exception while parsing or reading fields, including a missing returnCode,
        // lands in the catch below. That catch closes the dialog and shows a toast.
        if ("REQUEST_ERROR_TIMEOUT".equals(resultVal))
            handler.sendEmptyMessage(NETWORK_ERROR);
        else {
            try {
                JSONObject jsonResult = JSONObject.parseObject(resultVal);
                // flag is the value given to GetDataTask: 73 for the nonce step and 74 for the
                // login step; any other value is only logged.
                switch (flag) {
                    case 74:
                        if (jsonResult.getString("returnCode").equals("000")) {
                            // On success, the new sessionId and the reply's token are saved.
                            // username still holds the user name typed in login().
                            sessionId = jsonResult.getString("sessionId");
                            savelogin(username, jsonResult.getString("token"), sessionId);
                        } else {
                            // On failure, the server text goes under the "message" key; FAIL shows
                            // it as a toast and restores the login button.
                            Message msg = new Message();
                            msg.what = FAIL;
                            Bundle bundle = new Bundle();
                            bundle.putString("message", jsonResult.getString("message"));
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                        break;
                    case 73:
                        // Both values are stored before otherlogin runs, because it reads them
                        // from the fields and not from this reply.
                        nonce = jsonResult.getString("nonce");

                        sessionId = jsonResult.getString("sessionId");
                        // The flag 74 task starts only from here, so the second request is always
                        // sent after the first reply has arrived.
                        otherlogin();
                        break;
                    default:
                        Log.e(TAG, "错误的请求返回类型");
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "响应数据格式错误：" + e.getMessage());
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void showErrorDialog() {
        // Built with the default settings, so the back key can also close it; that leaves the
        // login screen open.
        AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
        exitBuilder.setTitle("网络无响应，请稍后登陆");
        exitBuilder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WelcomeActivity.this.finish();
            }
        });
        exitBuilder.show();
    }

    @Override
    public Handler GetHandle() {
        // Gives the UI handler to the GetDataCallback side, where the other activities here return
        // null.
        return this.handler;
    }

    /**
     * Called on success from both login paths. LOGINMODE 1 stores the phone number and no
     * password. LOGINMODE 2 stores pswSignature only when both autologin and savepsw are checked,
     * otherwise a single space.
     */
    public void savelogin(String phoneNumber, String token, String sessionID) {
        UserInfo user = new UserInfo();
        // LOGINMODE holds the value from the last login() call; an automatic SMS login with no
        // earlier tap keeps the default, 1.
        if (LOGINMODE == 1) {
            // Both modes write the same four ConfigUtils values; only the istelecom flag and the
            // source of the user name differ.
            ConfigUtils.setPhoneNumber(mContext, phoneNumber);
            ConfigUtils.setSessionId(mContext, sessionID);
            ConfigUtils.setLoginToken(mContext, token);
            ConfigUtils.setIstelecom(mContext, true);
            user.setUserName(phoneNumber);
            user.setIsTelecon("true");
            user.setUserPsw("");
        } else {
            // Mode 2 ignores the phoneNumber argument and uses the username field; when called
            // from AddData, both hold the same text.
            ConfigUtils.setPhoneNumber(mContext, username);
            ConfigUtils.setSessionId(mContext, sessionID);
            ConfigUtils.setLoginToken(mContext, token);
            ConfigUtils.setIstelecom(mContext, false);
            user.setUserName(username);
            user.setIsTelecon("false");
            if (autologinCheckbox.isChecked() && savepswCheckbox.isChecked()) {// 放在这是因为要得到psw
                user.setUserPsw(pswSignature);
            } else {
                user.setUserPsw(" ");
            }
        }
        // 获取 SharedPreferences 对象

        SharedPreferences sharedPreferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // 使用getBoolean()方法获取布尔值，如果找不到该键，则返回默认值true
        Boolean isFirstIn = sharedPreferences.getBoolean("flag", true);
        Log.e("yx", "isFirstIn" + isFirstIn + "LOGINMODE " + LOGINMODE);
        // The "flag" preference defaults to true, and this class only reads it, so isFirstIn stays
        // true until other code writes it.
        user.setIsFirstIn(isFirstIn ? "true" : "false");
        // The row is inserted first and then looked up by user name to get its user id. The lookup
        // has to find the row, or getUserId is called on null.
        UserDao userDAO = new UserDao(mContext);
        userDAO.insertUser(user);
        // 获取用户id，登录成功获取到用户id
        UserDao userDao = new UserDao(mContext);
        UserInfo userInfo = userDao.queryUserByName(user.getUserName());
        int userId = userInfo.getUserId();
        // The stored id comes from the database row found by name, not from any value in the
        // server reply.
        ConfigUtils.setUserId(mContext, userId);

        // Example: isFirstIn false goes home; isFirstIn true with a phone login goes to the guide;
        // isFirstIn true with a password login goes home.
        if (!isFirstIn) {
            handler.sendEmptyMessage(GO_HOME);
        } else {
            // getIstelecom was just written above from LOGINMODE, so only a first-time phone login
            // goes to the guide; every other case goes home.
            if (ConfigUtils.getIstelecom(WelcomeActivity.this)) {
                handler.sendEmptyMessage(GO_GUIDE);
            } else {
                handler.sendEmptyMessage(GO_HOME);
            }
        }
        // Finishing here does not clear the handler queue, so the posted GO_HOME or GO_GUIDE
        // message still starts the next screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Each unregister call throws if its receiver or observer was not registered. If the first
        // throws, the second is skipped. The exception is swallowed so super.onDestroy() always
        // runs.
        try {
            unregisterReceiver(messageReceiver);
            getContentResolver().unregisterContentObserver(co);
            Log.e("unregister", "success");
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * The code arrives as a parameter, so the SMS paths can log in with an extracted code that
     * never passes through the captcha field or the text box.
     */
    private void loginwithcaptcha(String captcha) {
        // Shows the login dialog and disables the login button before the request; each failure
        // case in the handler re-enables it.
        handler.sendEmptyMessage(LOGIN_LOADING);
        // Like telecomloging, this thread reports failures by posting handler messages; on success
        // it calls savelogin from this thread.
        new Thread() {

            @Override
            public void run() {
                JSONObject json = new JSONObject();
                JSONObject data = new JSONObject();
                json.put("captcha", captcha);
                // userPhone is taken from the username field, so an automatic SMS login sends the
                // number last typed for the code request.
                json.put("userPhone", username);
                json.put("data", data);
                // isIOS is sent as a string, while isPreInstalled is a JSON boolean and SDK a
                // number.
                json.put("isIOS", "false");
                json.put("isPreInstalled", false);
                json.put("channel", "ZHCS");
                json.put("imsi", ConfigUtils.getIMSI(WelcomeActivity.this));
                json.put("imei", ConfigUtils.getIMEI(WelcomeActivity.this));
                json.put("SDK", Build.VERSION.SDK_INT);
                json.put("manufacturer", Build.MANUFACTURER);
                json.put("mode", Build.MODEL);
                String response;

                response = http.post("/login", json.toString());

                if ("REQUEST_ERROR_TIMEOUT".equals(response)) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else if (response != null && !response.equals("")) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(response);
                        if (jsonObject == null) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(NETWORK_ERROR);
                        return;
                    }
                    // The branches are tried in this order. The msg checks for the blacklist,
                    // whitelist and network cases therefore take precedence over returnCode "111"
                    // and status "111". Status "000" saves the login with the reply's token and
                    // sessionID.
                    if ("000".equals(jsonObject.getString("status"))) {
                        // On success the session key is "sessionID", with a capital D, unlike the
                        // "sessionId" in the flag 74 reply.
                        savelogin(username, jsonObject.getString("token"), jsonObject.getString("sessionID"));

                    } else if ("001".equals(jsonObject.getString("status"))) {
                        Log.e(TAG, "001");
                        Message msg = new Message();
                        msg.what = LOGINWITHCAPTCHA_FAIL;
                        Bundle bundle = new Bundle();
                        // The server text goes to the handler under "msg", and the
                        // LOGINWITHCAPTCHA_FAIL toast shows it.
                        bundle.putString("msg", jsonObject.getString("msg"));
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else if ("inBlackList".equals(jsonObject.getString("msg"))) {
                        handler.sendEmptyMessage(INBLACKLIST);
                    } else if ("notInWhiteList".equals(jsonObject.getString("msg"))) {
                        handler.sendEmptyMessage(NOTINWHITELIST);
                    } else if ("notFrom3GNet".equals(jsonObject.getString("msg"))) {
                        handler.sendEmptyMessage(NOT3GNET);
                    } else if ("111".equals(jsonObject.getString("returnCode"))) {
                        handler.sendEmptyMessage(LOGIN_OUT_OF_LIMIT);
                    } else if ("111".equals(jsonObject.getString("status"))) {
                        handler.sendEmptyMessage(MAINTAIN);
                    }

                }
            }

            ;
        }.start();
    }

    /**
     * 转向首页
     */
    private void goHome() {
        // goHome and goGuide both finish this screen after starting the next one, so pressing back
        // there does not land on the login.
        Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
        startActivity(intent);
        WelcomeActivity.this.finish();
    }

    /**
     * 转向引导界面
     */
    private void goGuide() {
        Log.e("loadingActivity", "go guide");
        Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
        startActivity(intent);
        WelcomeActivity.this.finish();
    }

    public void onClick(View v) {
        // One Intent is created up front, but only the branches that open a screen use it; login
        // and the captcha request ignore it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.login_button:
                login();
                break;
            case R.id.register_button:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.get_captcha:
                getLoginCaptcha();
                break;
            case R.id.agreement_textview:
                // Agreement and help open the same screen, told apart by the "identify" extra.
                intent.putExtra("identify", "agreement");
                intent.setClass(this, GuessAttentionActivity.class);
                startActivity(intent);
                break;
            case R.id.login_help:
                intent.putExtra("identify", "help");
                intent.setClass(this, GuessAttentionActivity.class);
                startActivity(intent);
                break;
            case R.id.login_findpsw:
                intent.setClass(this, FindPasswordActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    class MessageReceiver extends BroadcastReceiver {

        /**
         * Intents with any other action are ignored by the check in onReceive.
         */
        private String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "receive captcha msg");
            if (smsReceivedAction.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();

                SmsMessage[] msg = null;

                if (null != bundle) {
                    // The "pdus" extra holds one raw PDU per message part, and each part is
                    // checked separately.
                    Object[] smsObj = (Object[]) bundle.get("pdus");
                    msg = new SmsMessage[smsObj.length];
                    for (int i = 0; i < smsObj.length; i++) {
                        msg[i] = SmsMessage.createFromPdu((byte[]) smsObj[i]);
                    }

                    for (SmsMessage curMsg : msg) {
                        // Only messages from these two sender numbers that contain one of the two
                        // keyword strings are treated as captcha texts.
                        if ("10008".equals(curMsg.getDisplayOriginatingAddress()) || "10001".equals(curMsg.getDisplayOriginatingAddress())) {
                            String msgBody = curMsg.getMessageBody();
                            if (msgBody.contains(getString(R.string.match_Captcha_keyword_one)) || msgBody.contains(getString(R.string.match_Captcha_keyword_two))) {
                                // Takes the first run of 3 to 6 digits. A body with "code
                                // 12345678" yields "123456", and any earlier digit run in the text
                                // wins over the code.
                                Pattern pattern = Pattern.compile("\\d{3,6}");// 定义Pattern对象来操作正则表达式
                                Matcher matcher = pattern.matcher(msgBody);
                                // Stays null when no digit run is found; in that case no broadcast
                                // is aborted and no login starts.
                                String captcha = null;
                                // abortBroadcast only has an effect on an ordered broadcast. There
                                // it keeps lower-priority receivers from getting the message once
                                // a code was found.
                                if (matcher.find()) {
                                    captcha = matcher.group();
                                    // 截获验证码短信，不再继续分发
                                    abortBroadcast();
                                }
                                if (captcha != null) {
                                    // gotCaptcha is shared with SmsReceiver, so whichever source
                                    // sees a code first starts the single automatic login. Nothing
                                    // in this class resets it, so later codes are ignored for the
                                    // life of this activity.
                                    if (gotCaptcha == false) {
                                        Log.e(TAG, "captcha:" + captcha);
                                        gotCaptcha = true;
                                        // Starts the same request as the button, but without
                                        // login()'s checks for empty fields and the agreement box.
                                        loginwithcaptcha(captcha);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Because it is a ContentObserver, the handler passed to the constructor decides which thread
     * onChange runs on.
     */
    class SmsReceiver extends ContentObserver {
        private Context context;

        public SmsReceiver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Reads a code through StorageUtils whenever the observed content changes. The
            // gotCaptcha guard lets repeated change notifications start only one login.
            String captcha = StorageUtils.getCaptcha(WelcomeActivity.this);
            if (captcha != null) {
                if (gotCaptcha == false) {
                    Log.e(TAG, "收到短信" + captcha);
                    gotCaptcha = true;
                    loginwithcaptcha(captcha);
                }
            }
            super.onChange(selfChange);
        }
    }

    /**
     * 更新ui
     */
    private Handler handler = new Handler() {

        // The handler is created with the activity on the main thread, so every case runs there
        // and may touch views; the worker threads only post codes.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Both loading cases share one LoadingDialog created on first use. The message is
                // set each time so the text matches the current step.
                case LOGIN_LOADING: {// 登陆加载
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(mContext, "正在登陆...");
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.setMessage("正在登陆...");
                    loadingDialog.show();
                    // The button shows the logging-in text and ignores taps until a failure case,
                    // GO_HOME or GO_GUIDE makes it clickable again.
                    loginButton.setText(getResources().getString(R.string.phone_isloginning));
                    loginButton.setClickable(false);
                    break;
                }
                // The dialog is cancelled before finishing, so no dialog window stays attached to
                // the closing activity.
                case EXIT:// 退出程序
                    if (loadingDialog != null)
                        loadingDialog.cancel();
                    WelcomeActivity.this.finish();
                    break;
                case PHONE_ERROR:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    // PHONE_ERROR comes from the code request, so besides the login button it also
                    // re-enables and relabels the captcha button, which lets the user ask for a
                    // code again at once.
                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.load_error), Toast.LENGTH_LONG).show();
                    loginButton.setText(getResources().getString(R.string.login));
                    loginButton.setClickable(true);
                    getCaptchaButton.setClickable(true);
                    getCaptchaButton.setText("获取验证码");
                    break;
                case LOGINWITHCAPTCHA_FAIL:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    String toastMsg = "登录失败，请稍后再试！";
                    // Falls back to the default text when the server sent no msg or an empty one.
                    if (msg.getData().getString("msg") == null || msg.getData().getString("msg").equals("")) {
                        toastMsg = "登录失败，请稍后再试！";
                    } else {
                        toastMsg = msg.getData().getString("msg");
                    }
                    Toast.makeText(WelcomeActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                    loginButton.setText(getResources().getString(R.string.login));
                    loginButton.setClickable(true);
                    break;
                case NETWORK_ERROR:// 访问网络异常
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    // The dialog's button finishes this activity.
                    showErrorDialog();
                    break;
                case GO_GUIDE:
                    // GO_GUIDE and GO_HOME cancel the dialog before leaving, so it does not stay
                    // up over a finished activity.
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    loginButton.setClickable(true);
                    goGuide();
                    break;
                case GO_HOME:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    loginButton.setClickable(true);
                    goHome();
                    break;
                case INBLACKLIST:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    // The blacklist, whitelist and network cases differ only in their string
                    // resource; each one restores the login button and leaves the captcha button
                    // as it was.
                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.phone_inblacklist), Toast.LENGTH_LONG).show();
                    loginButton.setText(getResources().getString(R.string.login));
                    loginButton.setClickable(true);
                    break;
                case NOTINWHITELIST:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.phone_notinwhitelist), Toast.LENGTH_LONG).show();
                    loginButton.setText(getResources().getString(R.string.login));
                    loginButton.setClickable(true);
                    break;
                case NOT3GNET:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.phone_not3gnet), Toast.LENGTH_LONG).show();
                    loginButton.setText(getResources().getString(R.string.login));
                    loginButton.setClickable(true);
                    break;
                case MAINTAIN:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.phone_maintain), Toast.LENGTH_LONG).show();
                    // The toast shows first, then gotomaintain opens the maintenance screen with
                    // the current jsonMsg.
                    gotomaintain();
                    break;
                // Posted 60 seconds after a successful captcha request, allowing a new request.
                case FAILGETCAPTCHA:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    // Puts back the label that CAPTCHA_LOADING had replaced with the progress
                    // text.
                    getCaptchaButton.setClickable(true);
                    getCaptchaButton.setText("获取验证码");
                    break;

                case FAIL:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    // Restores the button that LOGIN_LOADING disabled, so the password login can
                    // be tried again.
                    loginButton.setText(getResources().getString(R.string.login));
                    loginButton.setClickable(true);
                    // Shows the "message" field of a failed flag 74 reply.
                    Toast.makeText(mContext, msg.getData().getString("message"), Toast.LENGTH_SHORT).show();
                    break;
                case CAPTCHA_LOADING:
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(mContext, "正在获取验证码");
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.setMessage("获取验证码...");
                    loadingDialog.show();
                    // The progress label stays until PHONE_ERROR or FAILGETCAPTCHA puts the
                    // original text back.
                    getCaptchaButton.setText("获取中...");
                    getCaptchaButton.setClickable(false);
                    break;
                case LOGIN_OUT_OF_LIMIT:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    // Reached for returnCode "111" from /login; the button is restored so the user
                    // can try again later.
                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.phone_login_out_of_limit), Toast.LENGTH_LONG).show();
                    loginButton.setText(getResources().getString(R.string.login));
                    loginButton.setClickable(true);
                    break;
            }
        }
    };

}

/*
 * Runs a registration screen. It checks an email address, asks a server to mail a captcha, then
 * sends the email, the captcha and a SHA-1 hex digest of the password as JSON through GetDataTask.
 * Each request carries a numeric flag, 82 for the captcha and 75 for registration. AddData
 * receives the reply and turns its returnCode into a Message for the handler. Only the handler
 * changes the loading dialog, the captcha button's enabled look and the toasts. After a successful
 * registration, a dialog's OK button closes the activity.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements GetDataCallback, View.OnClickListener {
	private EditText registerUsername;
	private EditText registerUserpsw;
	private EditText registerConfirmuserpsw;
	private EditText registerCaptcha;
	private Button registerBack;
	private Button registerSure;
	private Button getCaptcha;
	private ScrollView scrollview;
	private Context context;
	private LoadingDialog dialog;
	/**
	 * Holds the lowercase hex SHA-1 of the last validated password; it stays empty until reister
	 * reaches the digest step.
	 */
	private String signPassword = "";
	/**
	 * Both getAuthcode and reister set this from the username field, so that field doubles as the
	 * email address.
	 */
	private String email;
	private TimeCount timecount;
	
	/**
	 * These are the message codes the handler switches on; the private ones are sent only by code
	 * in this class.
	 */
	private final int NETWORK_ERROR = 1;
	private final int SUCCESS = 2;
	private final int GET_CAPTCHA_SUCCESSS=5;
	public static final int LOADING = 4;
	public static final int AUTHCODE_LOADING=6;
	private final int FAIL = 3;
	public static final int GETAUTHCODE=7;
	public static final int GETCAPTCHA_FAIL=8;
	/**
	 * The handler is created while the activity is constructed on the main thread, so every case
	 * runs on the UI thread; AddData posts here instead of touching views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A timeout can follow a captcha request that disabled the button, so the button is
			// restored here as well as the dialog.
			case NETWORK_ERROR:
				if (dialog != null) {
					dialog.cancel();
				}
				if (VERSION.SDK_INT>=VERSION_CODES.HONEYCOMB) {
					getCaptcha.setAlpha(1f);
				}
				getCaptcha.setClickable(true);
				getCaptcha.setPressed(false);
				Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case LOADING:
				// The dialog is created lazily and reused; if AUTHCODE_LOADING created it first,
				// it keeps the captcha message, because this branch never calls setMessage.
				if (dialog == null) {
					dialog = new LoadingDialog(context, "正在注册...");
				}
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case SUCCESS:
				if (dialog != null) {
					dialog.cancel();
				}
				showDialog();
				break;
			case FAIL:
				if (dialog != null) {
					dialog.cancel();
				}
				// The server's text arrives in the Bundle under the key "message", filled in by
				// AddData.
				Toast.makeText(context, msg.getData().getString("message"), Toast.LENGTH_SHORT).show();
				break;
			case GET_CAPTCHA_SUCCESSS:
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(context, "验证码已发送到您的邮箱", Toast.LENGTH_SHORT).show();
				if (VERSION.SDK_INT>=VERSION_CODES.HONEYCOMB) {
					getCaptcha.setAlpha(1f);
				}
				getCaptcha.setClickable(true);
				     getCaptcha.setPressed(false);
				break;
			case AUTHCODE_LOADING:
				if (dialog==null) {
					dialog=new LoadingDialog(context);
					dialog.setCanceledOnTouchOutside(false);
				}
				dialog.setMessage("正在请求发送验证码...");
				dialog.show();
				break;
			// getAuthcode sends this before starting its task; it dims the button (setAlpha exists
			// only from Honeycomb on) and makes it unclickable until a captcha reply resets it.
			case GETAUTHCODE:
				if (VERSION.SDK_INT>=VERSION_CODES.HONEYCOMB) {
					getCaptcha.setAlpha(0.5f);
				}
				getCaptcha.setClickable(false);
				getCaptcha.setPressed(true);
				break;
			case GETCAPTCHA_FAIL:
				if (dialog != null) {
					dialog.cancel();
				}
				if (VERSION.SDK_INT>=VERSION_CODES.HONEYCOMB) {
					getCaptcha.setAlpha(1f);
				}
				getCaptcha.setClickable(true);
			     getCaptcha.setPressed(false);
				Toast.makeText(context,msg.getData().getString("message"), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.user_register);
		findViews();
	}

	private void findViews() {
		registerUsername = (EditText) findViewById(R.id.register_username);
		registerUserpsw = (EditText) findViewById(R.id.register_userpsw);
		registerConfirmuserpsw = (EditText) findViewById(R.id.register_confirmuserpsw);
		registerCaptcha=(EditText) findViewById(R.id.register_captcha);
		registerCaptcha.setInputType(InputType.TYPE_CLASS_PHONE);
		registerBack = (Button) findViewById(R.id.register_back);
		registerSure = (Button) findViewById(R.id.register_sure);
		getCaptcha=(Button) findViewById(R.id.register_get_captcha);
		scrollview = (ScrollView) findViewById(R.id.register_scrollview);
		// On every global layout pass, for example when the soft keyboard resizes the window, the
		// form is scrolled to the bottom.
		scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// fullScroll can move focus, so the run step records which of the three fields had
				// focus (1 to 3) and requests it back after scrolling; the captcha field is not
				// tracked.
				scrollview.post(new Runnable() {
					public void run() {
						int i = 0;
						if (registerUsername.isFocused()) {
							i = 1;
						} else if (registerUserpsw.isFocused()) {
							i = 2;
						} else if (registerConfirmuserpsw.isFocused()) {
							i = 3;
						}
						scrollview.fullScroll(ScrollView.FOCUS_DOWN);
						if (i == 1) {
							registerUsername.requestFocus();
						} else if (i == 2) {
							registerUserpsw.requestFocus();
						} else if (i == 3) {
							registerConfirmuserpsw.requestFocus();
						}
					}
				});
			}
		});
		registerBack.setOnClickListener(this);
		registerSure.setOnClickListener(this);
		getCaptcha.setOnClickListener(this);
	}

	// 注册成功时弹出提示框
	private void showDialog() {
		// This local dialog shadows the loading-dialog field; btnCancel is shown and then hidden
		// again, so only the OK button appears.
		final DialogNormal dialog = new DialogNormal(context);
		dialog.btnSure.setVisibility(View.VISIBLE);
		dialog.btnMiddle.setVisibility(View.GONE);
		dialog.btnCancel.setVisibility(View.VISIBLE);
		dialog.content.setVisibility(View.VISIBLE);
		dialog.dialog_content_view.setVisibility(View.GONE);
		dialog.title.setText("注册成功");
		dialog.content.setText("账号注册成功，快去登录吧！");
		dialog.btnSure.setText("确定");
		dialog.btnCancel.setVisibility(View.GONE);
		dialog.btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dialog.dismiss();
				RegisterActivity.this.finish();
			}
		});
		dialog.dialog.show();
	}

	@Override
	public void AddData(String result, int requestFlag) {
		// The result is either the literal timeout marker or a JSON body with returnCode and
		// message; for both flags, returnCode "000" means success.
		Log.e("RegisterActivity", result);
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			handler.sendEmptyMessage(NETWORK_ERROR);
			return;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			// The flags match those this activity passes when it creates each GetDataTask: 75 in
			// reister and 82 in getAuthcode.
			switch (requestFlag) {
			// 注册请求
			case 75:
				if ("000".equals(jsonObject.getString("returnCode"))) {
					handler.sendEmptyMessage(SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = FAIL;
					Bundle bundle = new Bundle();
					bundle.putString("message", jsonObject.getString("message"));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				break;
			// 获取邮箱验证码请求
			case 82:
				if ("000".equals(jsonObject.getString("returnCode"))) {
					handler.sendEmptyMessage(GET_CAPTCHA_SUCCESSS);
				} else {
					Message msg = new Message();
					msg.what = GETCAPTCHA_FAIL;
					Bundle bundle = new Bundle();
					bundle.putString("message", jsonObject.getString("message"));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// Any parse or lookup exception, such as a body that is not JSON, ends here with a
			// generic toast.
			if (dialog != null) {
				dialog.cancel();
			}
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Handler GetHandle() {
		return handler;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the three buttons wired in findViews.
		if (v == registerBack) {
			this.finish();
		} else if (v == registerSure) {
			reister();
		}else if (v==getCaptcha) {
			getAuthcode();
		}
	}
/*
 * 获取验证码
 */

	@SuppressLint("NewApi") private void getAuthcode() {
		email=registerUsername.getText().toString();
		Pattern pattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher matcher = pattern.matcher(email);
		if (!matcher.find()) {
			Toast.makeText(context, "请输入正确的邮箱名", Toast.LENGTH_SHORT).show();
			
		} else{
			String verify="?email="+email;
			GetDataTask getAuthcodetask=new GetDataTask(this,82);
			// Sending this before starting the task queues the disable ahead of any reply message.
			handler.sendEmptyMessage(GETAUTHCODE);
			if (VERSION.SDK_INT>=VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, executeOnExecutor lets tasks run in parallel on the thread
				// pool; older versions use plain execute.
				getAuthcodetask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verify);
				
			}else {
				getAuthcodetask.execute(verify);
			}
			
		}
		
	}/*

	 * 注册
	 */
	@SuppressLint("NewApi") private void reister() {
		// Checks run in order, and the first failure shows its toast and stops, so only one
		// problem is reported per tap.
		email = registerUsername.getText().toString();
	
		Pattern pattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher matcher = pattern.matcher(email);
		if (!matcher.find()) {
			Toast.makeText(context, "请输入正确的邮箱名", Toast.LENGTH_SHORT).show();
		} else if (registerUserpsw.getText().toString().length() < 6) {
			Toast.makeText(context, "密码长度不得小于六位", Toast.LENGTH_SHORT).show();
		} else if(registerUserpsw.getText().toString().contains(" ")){
			Toast.makeText(context, "密码不得含有空格", Toast.LENGTH_SHORT).show();
		}else if (registerCaptcha.getText().toString().length()==0) {
			Toast.makeText(context, "验证码不得为空", Toast.LENGTH_SHORT).show();
		}else if(registerCaptcha.getText().toString().contains(" ")){
			Toast.makeText(context, "验证码不得含有空格", Toast.LENGTH_SHORT).show();
		}else if (!registerUserpsw.getText().toString().equals(registerConfirmuserpsw.getText().toString())) {
			Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject userInfoJSON = new JSONObject();
			userInfoJSON.put("email", email);
			userInfoJSON.put("captcha", registerCaptcha.getText().toString());
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				// getBytes uses the platform default charset, and only the resulting digest is put
				// into the JSON, never the typed password.
				md.update(registerUserpsw.getText().toString().getBytes());
				byte[] passwordDigest = md.digest();
				char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
				StringBuffer buf = new StringBuffer();

				// Each byte becomes two hex characters, high nibble first; for byte -1, (-1 >>> 4)
				// & 0xf is 15 and -1 & 0xf is 15, giving "ff", while 10 gives "0a", so the 20-byte
				// SHA-1 yields 40 characters.
				for (int j = 0; j < passwordDigest.length; j++) {
					buf.append(hexDigits[(passwordDigest[j] >>> 4) & 0xf]);
					buf.append(hexDigits[passwordDigest[j] & 0xf]);
				}
				signPassword = buf.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				Toast.makeText(context, "密码输入错误", Toast.LENGTH_SHORT).show();
				// Returning here means no request is sent when SHA-1 is unavailable.
				return;
			}
			userInfoJSON.put("password", signPassword);
			Log.e("RegisterActvuty", email);
			// Flag 75 routes the reply to the registration branch of AddData.
			GetDataTask getdata = new GetDataTask(this, 75);
			if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
				getdata.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userInfoJSON.toString());
			} else {
				getdata.execute(userInfoJSON.toString());
			}
		}
	}
	 /**   
	     * 定义一个倒计时的内部类  
	     */      
	    @SuppressLint("NewApi") 
	    @SuppressWarnings("deprecation") 
	    class TimeCount extends CountDownTimer {              
	      /**
	       * The arguments are the total duration and the tick interval, both in milliseconds.
	       */
	      public TimeCount(long millisInFuture, long countDownInterval) {      
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔      
	        }      
	      public TimeCount() {
	            // The defaults are 300000 ms ticking every 1000 ms, which is five minutes in
	            // one-second steps.
	            super(300000L, 1000L);
	        }
	        @Override      
	        public void onFinish() {//计时完毕时触发         
	            // Restores the same three button states that the handler's success and failure
	            // cases restore.
	            if (VERSION.SDK_INT>=VERSION_CODES.HONEYCOMB) {
					getCaptcha.setAlpha(1f);
				}
				getCaptcha.setClickable(true);
			     getCaptcha.setPressed(false);

	        }      
	        @Override      
	        public void onTick(long millisUntilFinished){//计时过程显示         
	        	
	        	// The integer division truncates, so 299500 ms remaining shows as 299.
	        	getCaptcha.setText("重新获取(" + millisUntilFinished / 1000 +")");
	        }
	        
	        public void startcount() {
				// The countdown starts first and the button is then disabled; stopcount reverses
				// both.
				this.start();
			    if (VERSION.SDK_INT>=VERSION_CODES.HONEYCOMB) {
					getCaptcha.setAlpha(0.5f);
				}
				getCaptcha.setClickable(false);
				     getCaptcha.setPressed(true);
			}
	        public void stopcount() {
	          this.cancel();
	          if (VERSION.SDK_INT>=VERSION_CODES.HONEYCOMB) {
					getCaptcha.setAlpha(1f);
				}
				getCaptcha.setClickable(true);
			     getCaptcha.setPressed(false);
			}
	    }   

}

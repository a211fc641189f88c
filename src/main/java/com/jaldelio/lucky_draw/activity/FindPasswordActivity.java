/*
 * Runs the forgotten-password screen, where an email address, an emailed verification code and a
 * new password are collected and sent to the server. The get-code and confirm buttons each check
 * the input, then start a GetDataTask with request id 76 or 77. The task hands the response to
 * AddData along with that same id. AddData turns each outcome into a message code for the handler,
 * and all dialogs and toasts are shown from there. The email and hashed password are kept in
 * fields so that the handler can write the new hash into the local user table once the server
 * accepts the reset.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.UserInfo;
import com.jaldelio.lucky_draw.db.dao.UserDao;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as both the click listener for its own buttons and the GetDataCallback that GetDataTask
 * reports back to.
 */
public class FindPasswordActivity extends Activity implements
		GetDataCallback, View.OnClickListener {
	private Context context;
	private EditText findpassUsername;
	private EditText findpassAuthcode;
	private EditText findpassUserpsw;
	private EditText findpassConfirmuserpsw;
	private Button findpassBack;
	private Button findpassGetauthcode;
	private Button findpassSure;
	/**
	 * Written by resetPassword and getAuthcode, then read by the handler after a successful reset.
	 * The handler uses email as the username key and signPassword as the stored password.
	 */
	private String email;
	private String signPassword;

	/**
	 * Values for Message.what, interpreted by the handler. Only the two loading codes are public;
	 * AddData sends the other four.
	 */
	private static final int NETWORK_ERROR = 1;
	private static final int RESET_SUCCESS = 2;
	private static final int FAIL = 3;
	private static final int AUTHCODE_SUCCESS = 4;
	public static final int AUTHCODE_LOADING = 5;
	public static final int RESET_LOADING = 6;
	/**
	 * A single loading dialog, created lazily by the loading cases and reused afterwards. Every
	 * result case cancels it only when it exists.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_findpassword);
		findViews();
	}

	private void findViews() {
		findpassUsername = (EditText) findViewById(R.id.findpass_username);
		findpassAuthcode = (EditText) findViewById(R.id.findpass_authcode);
		findpassUserpsw = (EditText) findViewById(R.id.findpass_userpsw);
		findpassConfirmuserpsw = (EditText) findViewById(R.id.findpass_confirmuserpsw);
		findpassBack = (Button) findViewById(R.id.findpass_back);
		findpassGetauthcode = (Button) findViewById(R.id.findpass_getauthcode);
		findpassSure = (Button) findViewById(R.id.findpass_sure);
		findpassBack.setOnClickListener(this);
		findpassGetauthcode.setOnClickListener(this);
		findpassSure.setOnClickListener(this);
	}
	/**
	 * Shown only after a successful reset. The one visible button closes the dialog and finishes
	 * the activity, which returns the user to the previous screen.
	 */
	private void showDialog() {
		DialogNormal dialog = new DialogNormal(
				context);
		dialog.btnSure.setVisibility(View.VISIBLE);
		dialog.btnMiddle.setVisibility(View.GONE);
		dialog.btnCancel.setVisibility(View.VISIBLE);
		dialog.content.setVisibility(View.VISIBLE);
		dialog.dialog_content_view.setVisibility(View.GONE);

		dialog.title.setText("修改成功");
		dialog.content.setText("密码修改成功，快去登录吧！");
		dialog.btnSure.setText("确定");
		dialog.btnCancel.setVisibility(View.GONE);
		dialog.btnSure.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dialog.dismiss();
				finish();
			}
		});
		dialog.dialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpass_back:
			finish();
			break;
		case R.id.findpass_getauthcode:
			getAuthcode();
			break;
		case R.id.findpass_sure:
			resetPassword();
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void resetPassword() {
		email = findpassUsername.getText().toString();

		String regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher mat = pattern.matcher(email);
		if (!mat.find()) {
			Toast.makeText(context, "请输入正确的邮箱名", Toast.LENGTH_SHORT).show();
		} else {
			// Checks run in order and stop at the first failure with a toast: code present, then
			// password of at least 6 characters, then both password fields equal.
			if (TextUtils.isEmpty(findpassAuthcode.getText().toString())) {
				Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(findpassUserpsw.getText().toString())
					|| findpassUserpsw.getText().toString().length() < 6) {
				Toast.makeText(context, "请输入长度6位以上的密码", Toast.LENGTH_SHORT)
						.show();
			} else if (!findpassUserpsw.getText().toString()
					.equals(findpassConfirmuserpsw.getText().toString())) {
				Toast.makeText(context, "密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject json = new JSONObject();
				json.put("email", email);
				json.put("captcha", findpassAuthcode.getText().toString());
				MessageDigest digest;
				try {
					// Only the SHA-1 hex digest is sent and stored, never the plain password.
					// getBytes() with no argument uses the platform default charset.
					digest = MessageDigest.getInstance("SHA-1");
					digest.update(findpassUserpsw.getText().toString().getBytes());
					byte messageDigest[] = digest.digest();
					// Create Hex String
					char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
							'9', 'a', 'b', 'c', 'd', 'e', 'f' };
					StringBuffer hexString = new StringBuffer();
					// 把密文转换成十六进制的字符串形式
					for (int i = 0; i < messageDigest.length; i++) {
						hexString.append(hexDigits[(messageDigest[i] & 240) >>> 4]);
						hexString.append(hexDigits[messageDigest[i] & 15]);
					}
					signPassword = hexString.toString();
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
					Toast.makeText(context, "密码输入错误", Toast.LENGTH_SHORT).show();
					return;
				}

				json.put("password", signPassword);
				// The id 77 comes back unchanged in AddData and selects the reset branch there.
				GetDataTask getDataTask = new GetDataTask(this, 77);
				// From Honeycomb on, plain execute() runs tasks one after another. The thread pool
				// lets this request run without waiting behind other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							json.toString());
				} else {
					getDataTask.execute(json.toString());
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void getAuthcode() {
		email = findpassUsername.getText().toString();

		String regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher mat = pattern.matcher(email);
		if (!mat.find()) {
			Toast.makeText(context, "请输入正确的邮箱名", Toast.LENGTH_SHORT).show();
		} else {

			// The request uses a query-string fragment rather than a JSON body. The email is
			// appended as typed, because the regex above has already limited its characters.
			String json = "?email=" + email;
			GetDataTask getDataTask = new GetDataTask(FindPasswordActivity.this,
					76);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						json);
			} else {
				getDataTask.execute(json);
			}
		}
	}

	/**
	 * A result of "REQUEST_ERROR_TIMEOUT" is treated as a network error. Any other result is
	 * parsed as JSON, and returnCode "000" means success. Any other code shows the server's
	 * "message" text through FAIL. Work is handed to the handler rather than done here, so that
	 * all UI changes happen on the thread that owns the handler.
	 */
	@Override
	public void AddData(String result, int id) {
		Log.e("FindPass", result);
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			handler.sendEmptyMessage(NETWORK_ERROR);
		} else {
			try {
				JSONObject jsonObject = JSONObject.parseObject(result);
				switch (id) {
				case 76:
					if ("000".equals(jsonObject.getString("returnCode"))) {
						handler.sendEmptyMessage(AUTHCODE_SUCCESS);
					} else {
						Message msg = new Message();
						msg.what = FAIL;
						Bundle data = new Bundle();
						data.putString("message", jsonObject.getString("message"));
						msg.setData(data);
						handler.sendMessage(msg);
					}
					break;
				case 77:
					if ("000".equals(jsonObject.getString("returnCode"))) {
						handler.sendEmptyMessage(RESET_SUCCESS);
					} else {
						Message msg = new Message();
						msg.what = FAIL;
						Bundle data = new Bundle();
						data.putString("message", jsonObject.getString("message"));
						msg.setData(data);
						handler.sendMessage(msg);
					}
				default:
					break;
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(NETWORK_ERROR);
			}

		}
	}

	/**
	 * Created while the activity is being built, so it is bound to the main looper. Every case
	 * touches views or dialogs from there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_ERROR:
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case RESET_SUCCESS:
				if (dialog != null) {
					dialog.cancel();
				}
				// Mirrors the new hash into the local user row whose username equals the email
				// just submitted. The row is updated only after the server returned "000".
				ContentValues cv = new ContentValues();
				cv.put(UserInfo.USERINFO_USERPSW, signPassword);
				new UserDao(context).updateUser(cv, UserInfo.USERINFO_USERNAME
								+ "=?", new String[] { email });
				showDialog();
				break;
			case FAIL:
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(context, msg.getData().getString("message"),
						Toast.LENGTH_SHORT).show();
				break;
			case AUTHCODE_SUCCESS:
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(context, "验证码已发送到您的邮箱", Toast.LENGTH_SHORT)
						.show();
				break;
			// The two loading codes differ only in the message text shown on the shared dialog.
			case AUTHCODE_LOADING:
				if (dialog == null) {
					dialog = new LoadingDialog(context);
				}
				dialog.setMessage("正在请求发送验证码...");
				dialog.show();
				break;
			case RESET_LOADING:
				if (dialog == null) {
					dialog = new LoadingDialog(context);
				}
				dialog.setMessage("正在重置密码...");
				dialog.show();
				break;
			}
		};
	};

	/**
	 * Gives GetDataTask access to this activity's handler.
	 */
	@Override
	public Handler GetHandle() {
		return handler;
	}
}

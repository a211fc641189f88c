/*
 * Lets a logged-in user change their password through two server calls made in order. The confirm
 * button runs verify, which starts the nonce request (id 73). AddData stores that reply's
 * sessionId and nonce, then modifyPass sends the HMAC-signed old password and the hashed new
 * password (id 79). The handler turns each result into dialog, toast and navigation work. On
 * success it clears the stored login data and restarts at WelcomeActivity.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ResetPasswordActivity extends Activity implements GetDataCallback,
		View.OnClickListener {
	private EditText resetOldpsw, resetNewpsw, resetNewconfirmpsw;
	private Button resetBack, resetSure;
	private Context context;
	private TextView title;
	private ImageView back;
	private LoadingDialog dialog;
	private String sessionId;
	/**
	 * Filled from the id 73 reply and used as the HMAC key by getSignature, so it must be set
	 * before modifyPass runs.
	 */
	private String nonce;// 随机字符串

	/**
	 * Lowercase hex of the SHA-1 of the new password, 40 characters for the 20-byte digest.
	 */
	private String newSignpassword;
	private String oldSignpassword;
	private static final int NETWORK_ERROR = 1;
	private static final int SUCCESS = 2;
	private static final int FAIL = 3;

	/**
	 * Maps message codes to UI work: cancel the dialog and show a toast on error or failure, leave
	 * the session on success, or show the loading dialog for code 9.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("InlinedApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NETWORK_ERROR:
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;
			case SUCCESS:
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT)
						.show();
				// Stored credentials are cleared before WelcomeActivity starts, so the user must
				// log in again with the new password.
				deleteUserinfo();
				Intent intent = new Intent();
				intent.setClass(context,
						WelcomeActivity.class);
				// A "killHome" broadcast goes out, then the service action is stopped, so the new
				// task starts with no old screens or service left.
				Intent eIntent = new Intent("killHome");
				ResetPasswordActivity.this.sendBroadcast(eIntent);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Intent i = new Intent(
						"com.jaldelio.lucky_draw.service.IDownloadService");
				context.stopService(i);
				startActivity(intent);
				finish();
				break;
			case FAIL:

				if (dialog != null) {
					dialog.cancel();
				}
				// The text comes from the "message" entry that AddData puts in the bundle from the
				// server reply.
				Toast.makeText(context, msg.getData().getString("message"),
						Toast.LENGTH_SHORT).show();
				break;
			case 9:

				// The dialog is created once and reused on later shows.
				if (dialog == null) {
					dialog = new LoadingDialog(context, "正在修改...");
				}
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			default:
				break;
			}
		};
	};

	private void findViews() {
		resetOldpsw = (EditText) findViewById(R.id.reset_oldpsw);
		resetNewpsw = (EditText) findViewById(R.id.reset_newpsw);
		resetNewconfirmpsw = (EditText) findViewById(R.id.reset_newconfirmpsw);
		resetBack = (Button) findViewById(R.id.reset_back);
		resetSure = (Button) findViewById(R.id.reset_sure);
		title = (TextView) findViewById(R.id.action_bar_title);
		back = (ImageView) findViewById(R.id.action_bar_button_back);

		title.setText("修改密码");
		back.setVisibility(View.VISIBLE);

		back.setOnClickListener(this);
		resetBack.setOnClickListener(this);
		resetSure.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		context = this;
		findViews();
	}

	// 验证密码长度是否不少于6位
	private void verify() {
		// Checks run in order and stop at the first failure: length, then spaces, then whether the
		// two new entries match. For example, "abc" fails on length, and "abc de" (6 characters)
		// passes length but fails on the space. Only when all three pass does the nonce request
		// start.
		if (resetOldpsw.getText().toString().length() < 6
				|| resetNewpsw.getText().toString().length() < 6
				|| resetNewconfirmpsw.getText().toString().length() < 6) {
			Toast.makeText(context, "密码长度不得小于六位", Toast.LENGTH_SHORT).show();
		} else if (resetOldpsw.getText().toString().contains(" ")
				|| resetNewpsw.getText().toString().contains(" ")
				|| resetNewconfirmpsw.getText().toString().contains(" ")) {
			Toast.makeText(context, "密码不得含有空格", Toast.LENGTH_SHORT).show();
		} else {
			if(!resetNewpsw.getText().toString().equals(resetNewconfirmpsw.getText().toString())){
				Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			}else {
				getNonce();
			}
			
		}

	}

	@Override
	public void AddData(String data, int id) {
		// This sentinel string marks a timed-out request, and it is checked before any JSON
		// parsing.
		if (data.equals("REQUEST_ERROR_TIMEOUT")) {
			handler.sendEmptyMessage(NETWORK_ERROR);
		} else {
			try {
				JSONObject result = JSONObject.parseObject(data);
				switch (id) {
				// The nonce reply chains straight into the change request, so one click makes two
				// calls in a row.
				case 73:
					sessionId = result.getString("sessionId");
					nonce = result.getString("nonce");
					modifyPass();
					break;
				case 79:
					String returnCode = result.getString("returnCode");
					// Only the return code "000" counts as success; any other code shows the
					// server's own message.
					if ("000".equals(returnCode)) {
						handler.sendEmptyMessage(SUCCESS);
					} else {
						Message message = new Message();
						message.what = FAIL;
						Bundle bundle = new Bundle();
						bundle.putString("message", result.getString("message"));
						message.setData(bundle);
						handler.sendMessage(message);
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				if (dialog != null) {
					dialog.cancel();
				}
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	//删除用户信息
	protected void deleteUserinfo() {
		ConfigUtils.setIstelecom(context, false);
		ConfigUtils.setLoginToken(context, "");
		ConfigUtils.setPhoneNumber(context, "");
		ConfigUtils.setSessionId(context, "");
	}

	/**
	 * Builds the change request: sessionId from the nonce reply, the stored phone number under
	 * "email", the signed old password, and the hex SHA-1 of the new password.
	 */
	@SuppressLint("NewApi")
	private void modifyPass() {

		JSONObject data = new JSONObject();
		data.put("sessionId", sessionId);
		data.put("email", ConfigUtils.getPhoneNumber(context));
		// getSignature reads the nonce, so this call needs the id 73 reply to have been handled
		// first.
		data.put("password", getSignature());

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(resetNewpsw.getText().toString().getBytes());
			byte b[] = md.digest();
			char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				// Each byte gives two hex digits. For byte 0xA3 (-93), the sign-extended int
				// shifted right by 4 and masked with 0xf gives 0xA, written as 'a', and the low
				// nibble gives '3', so the pair is "a3".
				sb.append(hexDigits[(b[i] >>> 4) & 0xf]);
				sb.append(hexDigits[b[i] & 0xf]);
			}
			newSignpassword = sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Toast.makeText(context, "密码输入错误", Toast.LENGTH_SHORT).show();
			// If SHA-1 is not available, no request is sent.
			return;
		}
		data.put("newPassword", newSignpassword);

		// The reply comes back to AddData with id 79.
		GetDataTask task = new GetDataTask(this, 79);
		// On HONEYCOMB and later, the task runs on the thread pool executor so it runs in parallel
		// with other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					data.toString());
		} else {
			task.execute(data.toString());
		}

	}

	@Override
	public Handler GetHandle() {
		return handler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_button_back:
			ResetPasswordActivity.this.finish();
			break;
		case R.id.reset_back:
			ResetPasswordActivity.this.finish();
			break;
		case R.id.reset_sure:
			verify();
			break;
		default:
			break;
		}
	}

	// 旧密码的SHA-1摘要以nonce为密钥做HMAC-SHA1签名
	private String getSignature() {
		// Hex-encodes the 20-byte SHA-1 of the old password into 40 characters, computes HMAC-SHA1
		// over those ASCII characters with the nonce bytes as the key, and hex-encodes that
		// 20-byte result again. If an exception is caught, the method returns the field's earlier
		// value, which is null before the first success.
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(resetOldpsw.getText().toString().getBytes());
			byte b[] = md.digest();
			SecretKeySpec key = new SecretKeySpec(nonce.getBytes(), "hmacsha1");
			Mac mac = Mac.getInstance("hmacsha1");
			mac.init(key);
			StringBuffer sb = new StringBuffer();
			
			for(int i=0;i<b.length;i++){
            	sb.append(hexDigits[(b[i]>>>4)&0xf]);
            	sb.append(hexDigits[b[i]&0xf]);
            }
			byte rb[] = mac.doFinal(sb.toString().getBytes());
			StringBuffer sb1 = new StringBuffer();
			
			for(int i=0;i<rb.length;i++){
            	sb1.append(hexDigits[(rb[i]>>>4)&0xf]);
            	sb1.append(hexDigits[rb[i]&0xf]);
            }
			oldSignpassword = sb1.toString();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return oldSignpassword;
	}
	
	    //获取随机字符串
		@SuppressLint("NewApi")
		private void getNonce() {
			// Sends an empty body with id 73, and the reply comes back to AddData.
			GetDataTask getDataTask = new GetDataTask(this, 73);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				getDataTask.execute("");
			}
		}
}

/*
 * Builds the challenge screen from the typed number and from every phone row in the contacts
 * provider. A typed number or a tapped contact opens one reused dialog. Confirming it sends a
 * GetDataTask with request code 48. AddData receives the reply on the callback path. On success it
 * broadcasts the new PK and bean counts and closes the screen. Failures are reported in toasts, or
 * by opening WelcomeActivity for return code "001".
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.ContactAdapter;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起挑战: a friend's number is typed in or picked from the contacts, confirmed in the challenge
 * dialog and sent as a friends PK (flag 48).
 */
@SuppressLint("NewApi")
public class ChallengeNewFriendsActivity extends Activity implements GetDataCallback {

	private EditText etPhone;
	private Dialog mDialog;
	/**
	 * One map per phone row, with "name" and "phone". List row positions index straight into it.
	 */
	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_new_friends);
		((TextView) findViewById(R.id.action_bar_title)).setText("发起挑战");
		findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etPhone = (EditText) findViewById(R.id.challenge_phone_edit);
		findViewById(R.id.challenge_phone_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is used as is, so an empty field still opens the dialog with no
				// number.
				showChallengeDialog(etPhone.getText().toString().trim());
			}
		});

		// Queries phone data rows, not contacts, so a contact with two numbers appears twice. The
		// read runs on the main thread during onCreate.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> contact = new HashMap<String, String>();
				contact.put("name", cursor.getString(0));
				// Removes spaces and dashes. For example, "12 34-56" becomes "123456".
				contact.put("phone", cursor.getString(1).replace(" ", "").replace("-", ""));
				contacts.add(contact);
			}
			cursor.close();
		}
		ListView listView = (ListView) findViewById(R.id.challenge_contacts_list);
		listView.setAdapter(new ContactAdapter(this, contacts, "ChallengeNewFriendsActivity.class"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the picked number into the edit box as well, so cancelling the dialog
				// leaves it there for the typed-number button.
				etPhone.setText(contacts.get(position).get("phone"));
				showChallengeDialog(contacts.get(position).get("phone"));
			}
		});

		// Created once and reused. showChallengeDialog rebinds its buttons on each call, so the
		// challenge button always sends the latest number.
		mDialog = new Dialog(this, R.style.MyDialog);
		mDialog.setContentView(R.layout.dialog_ungrae_layout);
	}

	private void showChallengeDialog(final String targetPhone) {
		((TextView) mDialog.findViewById(R.id.tatile_text)).setText("发起挑战");
		((TextView) mDialog.findViewById(R.id.battlephonenumber)).setText(targetPhone);
		((TextView) mDialog.findViewById(R.id.tv_dialog_pk_award)).setText("" + RaiseChallegeActivity.pkAward);
		((TextView) mDialog.findViewById(R.id.tv_dialog_pk_cost)).setText("" + RaiseChallegeActivity.pkCost);
		mDialog.findViewById(R.id.btn_dialog_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.findViewById(R.id.btn_dialog_challenge).setOnClickListener(new View.OnClickListener() {
			// The challenge request carries the session, both phone numbers and pkType "friends".
			// versionId and pkArenaId are sent empty.
			@Override
			public void onClick(View v) {
				JSONObject request = new JSONObject();
				request.put("sessionId", ConfigUtils.getSessionId(ChallengeNewFriendsActivity.this));
				request.put("versionId", "");
				request.put("phone", ConfigUtils.getPhoneNumber(ChallengeNewFriendsActivity.this));
				request.put("targetPhone", targetPhone);
				request.put("pkType", "friends");
				request.put("pkArenaId", "");
				// THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of
				// waiting in the serial queue. Code 48 comes back as requestCode in AddData.
				new GetDataTask(ChallengeNewFriendsActivity.this, 48)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
				// The dialog closes right away, without waiting for the reply. Each confirm sends
				// its own request.
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	@Override
	public void AddData(String result, int requestCode) {
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jo = JSONObject.parseObject(result);
			String returnCode = jo.getString("returnCode");
			// "000" means success. A missing data object or an unreadable body throws and falls
			// into the catch-all toast.
			if ("000".equals(returnCode)) {
				JSONObject data = jo.getJSONObject("data");
				// RaiseChallegeActivity refreshes its counters from this broadcast.
				Intent intent = new Intent("com.jaldelio.lucky_draw.updateuserinfo");
				intent.putExtra("pkAvailable", data.getIntValue("pkAvailable"));
				intent.putExtra("userLuckyBeans", data.getIntValue("userLuckyBeans"));
				sendBroadcast(intent);
				finish();
			} else if ("001".equals(returnCode)) {
				// Return code "001" opens WelcomeActivity without finishing this screen.
				startActivity(new Intent(this, WelcomeActivity.class));
			} else {
				// Any other code shows the server's "message" text.
				Toast.makeText(this, jo.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Handler GetHandle() {
		return null;
	}
}

/*
 * Shows one redeemed prize passed in through the launching Intent, picking which fields, buttons
 * and status image to show from its status string, and lets the user delete it or switch it
 * between statuses "2" and "5". Both actions build a JSON request and post it to
 * "/user/changeStatus" on a background thread. That thread reports progress and outcome as message
 * codes to a Handler, which updates the loading dialog, toasts, buttons and status image. The
 * field flag tracks whether status changes have succeeded, and the exit paths use it to hand
 * REFERSH_AWARD back to the caller.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.MyAwardInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.TimeHelper;
import com.jaldelio.lucky_draw.util.http;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.util.Date;

public class AwardDetailActivity extends Activity {
	private ImageView back, awardImg, awardStatusImg;// 后退键/商品图片/商品状态
	private TextView title, awardName, awardDetail, awardDeadtime, awardNum,
			awardPsw, awarddetail_state, awarddetail_instruction;// 标题/商品名称/领奖信息/截止时间/
																	// 卡号/密码/状态/说明
	private Button deleteaward, changestatus;// 删除按钮和换状态按钮
	private Bitmap bitmap = null;
	private Drawable drawable;
	private Context context;
	private LoadingDialog progressDialog;// 加载进度条对话框
	/**
	 * Message.what codes sent from the worker threads to handler, which switches on them, so each
	 * value must stay distinct; DELETEAWARD and CHANGESTATUS are sent before a request starts, the
	 * rest report how it ended.
	 */
	private final int NETWORK_ERROR = 2;
	private final int SESSION_EXPIRED = 3;
	private final int DELETE_SUCCESS = 4;
	private final int DELETE_FAIL = 5;
	private final int DELETEAWARD = 6;
	private final int CHANGESTATUS = 7;
	private final int CHANGE_TO_USED = 8;
	private final int CHANGE_TO_UNUSED = 9;
	private final int CHANGE_FAIL = 10;
	/**
	 * Flipped by every successful status change, so an odd number of changes leaves it true; for
	 * example 2 to 5 to 2 flips it twice, back to false, and the caller is not asked to refresh.
	 */
	private boolean flag = false;
	/**
	 * onCreate reads this straight away, so the caller must put it in the Intent under
	 * "awardinfo".
	 */
	MyAwardInfo info;// 从上一个页面接收的商品信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awarddetail);
		context = this;
		// 初始化数据
		info = (MyAwardInfo) getIntent().getSerializableExtra("awardinfo");
		awardName = (TextView) findViewById(R.id.awarddetail_name);// 商品名称
		awardDetail = (TextView) findViewById(R.id.awarddetail_getdate);// 领奖信息
		awardDeadtime = (TextView) findViewById(R.id.awarddetail_deaddate);// 有效期
		awarddetail_state = (TextView) findViewById(R.id.awarddetail_state);
		awarddetail_state.setVisibility(View.GONE);
		awardNum = (TextView) findViewById(R.id.awarddetail_num);// 卡号
		awardPsw = (TextView) findViewById(R.id.awarddetail_password);// 密码
		awardImg = (ImageView) findViewById(R.id.awarddetail_pic);// 商品图片
		awardStatusImg = (ImageView) findViewById(R.id.awarddetail_statusimg);// 商品状态
		deleteaward = (Button) findViewById(R.id.awarddetail_delete);// 删除按钮
		changestatus = (Button) findViewById(R.id.awarddetail_switchstatus);// 转换领奖状态按钮
		awarddetail_instruction = (TextView) findViewById(R.id.awarddetail_instruction);// 说明

		back = (ImageView) findViewById(R.id.action_bar_button_back);
		title = (TextView) findViewById(R.id.action_bar_title);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.myaward));

		awardName.setText(info.getName());
		// With a redeem price of 200 this reads as the redeem time followed by "用200幸运豆兑换".
		String detail = info.getRedeemTime() + "用"
				+ info.getPrizeRedeemPrice() + "幸运豆兑换";

		awardDetail.setText(detail);

		// Without a deadline the view keeps whatever text the layout gives it.
		if (info.getAwardDeadtime() != null) {
			awardDeadtime.setText("有效期至："
					+ info.getAwardDeadtime());
		}
		awardNum.setText("卡号: " + info.getAwardnum());
		awardPsw.setText("密码: " + info.getAwardpassword());
		awarddetail_instruction
				.setText("说明: " + info.getIntroduction());

		// The branches below hide fields per status: "0" and "1" hide the deadline, card number,
		// password and both buttons; "3" and "4" hide the same fields and the change button but
		// keep delete; "2" and "5" keep the fields. For any other value drawable stays null, so
		// the status image ends up with no background.
		String statusinfo = info.getAwardStatus();
		Log.e("status", statusinfo);
		// 未处理
		if (statusinfo.equals("0")) {
			awardDeadtime.setVisibility(View.GONE);
			awardNum.setVisibility(View.GONE);
			awardPsw.setVisibility(View.GONE);
			deleteaward.setVisibility(View.GONE);
			changestatus.setVisibility(View.GONE);
			drawable = getResources().getDrawable(R.drawable.award_tobehanded);
		}
		// 处理中
		else if (statusinfo.equals("1")) {
			awardDeadtime.setVisibility(View.GONE);
			awardNum.setVisibility(View.GONE);
			awardPsw.setVisibility(View.GONE);
			deleteaward.setVisibility(View.GONE);
			changestatus.setVisibility(View.GONE);
			drawable = getResources().getDrawable(R.drawable.award_tobehanded);
		}
		// 未使用
		else if (statusinfo.equals("2")) {
			changestatus.setText(context.getResources().getString(
					R.string.changeawardtoused));
			// The parsed deadline is compared with the current time; an expired "2" award loses
			// its change button and shows the expired image, leaving only delete.
			if (TimeHelper.getDateFromnormal(info.getAwardDeadtime()).after(
					new Date())) {
				drawable = getResources().getDrawable(R.drawable.award_unused);
			} else {
				// 已过期，不可改为使用，隐藏按钮
				changestatus.setVisibility(View.GONE);
				drawable = getResources().getDrawable(R.drawable.award_outdate);
			}
		}
		// 提供失败
		else if (statusinfo.equals("3")) {
			awardDeadtime.setVisibility(View.GONE);
			awardNum.setVisibility(View.GONE);
			awardPsw.setVisibility(View.GONE);
			changestatus.setVisibility(View.GONE);
			drawable = getResources().getDrawable(R.drawable.award_fail);
		}
		else if (statusinfo.equals("4")) {
			awardDeadtime.setVisibility(View.GONE);
			awardNum.setVisibility(View.GONE);
			awardPsw.setVisibility(View.GONE);
			changestatus.setVisibility(View.GONE);
			drawable = getResources().getDrawable(R.drawable.award_fail);
		}
		// 已使用
		else if (statusinfo.equals("5")) {
			changestatus.setText(context.getResources().getString(
					R.string.changeawardtounused));
			drawable = getResources().getDrawable(R.drawable.award_used);
		}
		awardStatusImg.setBackgroundDrawable(drawable);

		// 返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flag is true only after an odd number of successful status changes.
				if (flag)
					setResult(MyShoppingActivity.REFERSH_AWARD);
				finish();
			}
		});

		// 删除按钮
		deleteaward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete request runs only from the confirm button, and that button closes
				// this dialog before delete() opens the progress dialog.
				final DialogNormal dialogNormal = new DialogNormal(context);
				dialogNormal.btnSure.setVisibility(View.VISIBLE);
				dialogNormal.btnMiddle.setVisibility(View.GONE);
				dialogNormal.btnCancel.setVisibility(View.VISIBLE);
				dialogNormal.content.setVisibility(View.VISIBLE);
				dialogNormal.dialog_content_view.setVisibility(View.GONE);
				dialogNormal.title
						.setText("商品删除");
				dialogNormal.content
						.setText("确认删除该商品？");

				dialogNormal.btnSure
						.setText("确定");
				dialogNormal.btnCancel
						.setText("取消");
				dialogNormal.btnSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogNormal.dialog.dismiss();
						delete();
					}
				});
				dialogNormal.btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogNormal.dialog.dismiss();
					}
				});
				dialogNormal.dialog.show();
			}
		});

		// 改变状态按钮
		changestatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changestatus();
			}
		});
	}

	// 删除业务按钮
	void delete() {
		// http.post blocks while the request runs, and Android does not allow network calls on the
		// main thread, so the request runs on its own thread and reports back only through
		// handler.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				JSONObject data = new JSONObject();
				request.put("type", "AWARD_DELETE");
				request.put("sessionId",
						ConfigUtils.getSessionId(context));
				request.put("versionId", "");
				request.put("phone",
						ConfigUtils.getPhoneNumber(context));
				request.put("imsi",
						ConfigUtils.getIMSI(context));
				request.put("data", data);
				// Delete sends status -1 to the same endpoint that changestatus() calls with 5 or
				// 2.
				request.put("status", -1);
				request.put("redeemId", info.getAward_id());
				// Sent before the post so the progress dialog is up and both buttons stop taking
				// clicks while the request runs, which keeps a second tap from starting another
				// thread.
				handler.sendEmptyMessage(DELETEAWARD);

				String response = http.post("/user/changeStatus",
						request.toString());
				// Returncode "000" means success and "001" means the session has expired. Any
				// other code, or JSON that parses to null, counts as a failure. Unparsable or empty
				// text is reported as a network error.
				if ("REQUEST_ERROR_TIMEOUT".equals(response)) {
					handler.sendEmptyMessage(NETWORK_ERROR);
				} else if (response != null && !response.equals("")) {
					JSONObject jsonObject = null;
					try {
						jsonObject = JSON.parseObject(response);
					} catch (Exception ex) {
						ex.printStackTrace();
						handler.sendEmptyMessage(NETWORK_ERROR);
						// Returning here keeps the code below from sending a second result message
						// for the same request.
						return;
					}

					if (jsonObject != null) {
						if ("000".equals(jsonObject.getString("returnCode"))) {
							handler.sendEmptyMessage(DELETE_SUCCESS);
						} else if ("001".equals(jsonObject
								.getString("returnCode"))) {
							handler.sendEmptyMessage(SESSION_EXPIRED);
						} else {
							handler.sendEmptyMessage(DELETE_FAIL);
						}
					} else {
						handler.sendEmptyMessage(DELETE_FAIL);
					}
				} else {
					handler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}.start();
	}

	// 改变状态按钮业务
	void changestatus() {
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				JSONObject data = new JSONObject();
				request.put("type", "AWARD_CHANGESTATUS");
				request.put("sessionId",
						ConfigUtils.getSessionId(context));
				request.put("versionId", "");
				request.put("phone",
						ConfigUtils.getPhoneNumber(context));
				request.put("imsi",
						ConfigUtils.getIMSI(context));
				request.put("data", data);
				// The status to send is the opposite of the current one: "2" sends 5 and "5" sends
				// 2. The change button is visible only for "2" and "5", since every other status
				// hides it in onCreate.
				if (info.getAwardStatus().equals("2"))
					request.put("status", 5);
				if (info.getAwardStatus().equals("5"))
					request.put("status", 2);
				request.put("redeemId", info.getAward_id());
				handler.sendEmptyMessage(CHANGESTATUS);

				String response = http.post("/user/changeStatus",
						request.toString());
				if ("REQUEST_ERROR_TIMEOUT".equals(response)) {
					handler.sendEmptyMessage(NETWORK_ERROR);
				} else if (response != null && !response.equals("")) {
					JSONObject jsonObject = null;
					try {
						jsonObject = JSON.parseObject(response);
					} catch (Exception ex) {
						ex.printStackTrace();
						handler.sendEmptyMessage(NETWORK_ERROR);
						return;
					}

					if (jsonObject != null) {
						if ("000".equals(jsonObject.getString("returnCode"))) {
							// info still holds the status from before the request, because only
							// the handler changes it, after receiving the message sent here.
							if (info.getAwardStatus().equals("2"))
								handler.sendEmptyMessage(CHANGE_TO_USED);
							if (info.getAwardStatus().equals("5"))
								handler.sendEmptyMessage(CHANGE_TO_UNUSED);
						} else if ("001".equals(jsonObject
								.getString("returnCode"))) {
							handler.sendEmptyMessage(SESSION_EXPIRED);
						} else {
							handler.sendEmptyMessage(CHANGE_FAIL);
						}
					} else {
						handler.sendEmptyMessage(CHANGE_FAIL);
					}
				} else {
					handler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Created during field setup, so it runs on the main thread, where the views can be touched.
	 * Every ending case cancels the progress dialog. Error cases re-enable both buttons;
	 * SESSION_EXPIRED and DELETE_SUCCESS leave the screen instead.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_ERROR:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(context, "网络连接错误" , Toast.LENGTH_SHORT)
						.show();
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				break;

			case SESSION_EXPIRED:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				// Opens WelcomeActivity on top without finishing this one; the buttons stay
				// unclickable.
				Intent intent = new Intent(context, WelcomeActivity.class);
				startActivity(intent);
				break;

			case DELETE_SUCCESS:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				// Sets REFERSH_AWARD whatever flag holds, since the deleted item must leave the
				// caller's list.
				setResult(MyShoppingActivity.REFERSH_AWARD);
				finish();
				break;

			case DELETE_FAIL:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				break;

			case DELETEAWARD:
				// One LoadingDialog is created on first use and reused for both delete and change;
				// only its message differs.
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(
							context);
				}
				progressDialog
						.setMessage("正在删除...");
				progressDialog.setCanceledOnTouchOutside(false);
				deleteaward.setClickable(false);
				changestatus.setClickable(false);
				progressDialog.show();
				break;

			case CHANGESTATUS:
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(
							context);
				}
				progressDialog
						.setMessage("正在更改...");
				progressDialog.setCanceledOnTouchOutside(false);
				deleteaward.setClickable(false);
				changestatus.setClickable(false);
				progressDialog.show();
				break;

			case CHANGE_TO_USED:
				// flag is toggled rather than set, so changing back later cancels this change out.
				flag = !flag;
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(context, "更改成功", Toast.LENGTH_SHORT).show();
				drawable = getResources().getDrawable(R.drawable.award_used);
				awardStatusImg.setBackgroundDrawable(drawable);
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				changestatus.setText(context.getResources().getString(
						R.string.changeawardtounused));
				// Updating info makes the next changestatus() send 2, matching the button text set
				// above.
				info.setAwardStatus("5");
				break;

			case CHANGE_TO_UNUSED:
				flag = !flag;
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(context, "更改成功", Toast.LENGTH_SHORT).show();
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				drawable = getResources().getDrawable(R.drawable.award_unused);
				awardStatusImg.setBackgroundDrawable(drawable);
				changestatus.setText(context.getResources().getString(
						R.string.changeawardtoused));
				// Reverting to "2" makes the next request send 5 again; the deadline check from
				// onCreate is not repeated here.
				info.setAwardStatus("2");
				break;

			case CHANGE_FAIL:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(context, "更改失败", Toast.LENGTH_SHORT).show();
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for any key the activity receives, not only back, and always finishes after setting
		// the result the same way the back button does.
		if (flag)
			setResult(MyShoppingActivity.REFERSH_AWARD);
		finish();
		return false;
	}

}

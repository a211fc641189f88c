/*
 * Shows the details of one purchased e-coupon, passed in as a serialized EcouponInfo, and lets the
 * user delete it or switch it between unused and used on the server. onCreate fills the views
 * once, first by sale type and then by status; the status branch may hide views that the sale-type
 * branch showed. Each button starts a worker thread that posts a JSON request and reports the
 * outcome to the handler as a message code. The handler runs on the main thread and updates the
 * dialog, the buttons, the status image and the local info. The flag field decides whether leaving
 * the screen sets the REFERSH_ECOUPON result.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.EcouponInfo;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.TimeHelper;
import com.jaldelio.lucky_draw.util.http;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

import java.util.Date;

public class MyEcouponDetailActivity extends Activity {
    
    private LinearLayout detailLayout;
	private TextView awardName;
	private TextView awardDetail;
	private TextView awardDeadtime;
	private TextView awardNum;
	private TextView awardPsw;
	private TextView awarddetail_state;
	private TextView awardInstruction;
	private ImageView awardImg;
	private ImageView awardStatusImg;
	private Button deleteaward;
	private Button changestatus;
	private ImageView back;
	private TextView title;
	/**
	 * Created lazily by the first DELETEAWARD or CHANGESTATUS message and reused for later
	 * requests; the other cases cancel it only if it already exists.
	 */
	private LoadingDialog progressDialog;
	
	private Context context;
	/**
	 * Local copy of the coupon. Its status is rewritten after each successful change, so the next
	 * request sends the opposite status.
	 */
	EcouponInfo info;
	/**
	 * Holds the last status image chosen. It stays null if the status matches none of the branches
	 * in onCreate, and then no background image is set.
	 */
	private Drawable drawable;
	//网络连接错误
	private final int NETWORK_ERROR = 2;
	//Session过期
	private final int SESSION_EXPIRED = 3;
	//删除成功
	private final int DELETE_SUCCESS = 4;
	//删除失败
	private final int DELETE_FAIL = 5;
	//正在删除
	private final int DELETEAWARD = 6;
	//正在更改状态
	private final int CHANGESTATUS = 7;
	//更改成已使用成功
	private final int CHANGE_TO_USED = 8;
	//更改成已未使用成功
	private final int CHANGE_TO_UNUSED = 9;
	//更改失败
	private final int CHANGE_FAIL = 10;
	
	//标记是否需要刷新上一页
	private boolean flag = false;
	/**
	 * Created without a looper argument while the activity is constructed, so it is bound to the
	 * main thread and its cases may touch views. Worker threads only send it message codes. Both
	 * buttons are made unclickable while a request runs and clickable again on each failure and
	 * each status change.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case NETWORK_ERROR:
				if (progressDialog != null) {
					progressDialog.cancel() ;
				}
				Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				break;
			// Opens the welcome screen without finishing this one and leaves both buttons
			// unclickable.
			case SESSION_EXPIRED:
				 if (progressDialog!= null) {
					 progressDialog.cancel() ;
				 }
				 Intent intent = new Intent(context,WelcomeActivity.class);
				 startActivity(intent);
				break;
			case DELETE_SUCCESS :
				if (progressDialog!= null) {
					 progressDialog.cancel() ;
				}
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				
				// A successful delete sets the refresh result whatever flag holds, then closes the
				// screen.
				setResult(MyShoppingActivity.REFERSH_ECOUPON);  
         		finish();
				break;
			case DELETE_FAIL:
				if (progressDialog!= null) {
					 progressDialog.cancel() ;
				}
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				break;
			case CHANGE_FAIL:
				if (progressDialog!= null) {
					 progressDialog.cancel() ;
				}
				Toast.makeText(context, "更改失败", Toast.LENGTH_SHORT).show();
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				break;
			// The worker sends this before the post, so the loading dialog shows and both buttons
			// lock before the response arrives. Touches outside the dialog do not dismiss it.
			case DELETEAWARD:
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(context);
				}
				progressDialog.setMessage("正在删除...") ;
				progressDialog.setCanceledOnTouchOutside(false) ;
				deleteaward.setClickable(false);
				changestatus.setClickable(false);
				progressDialog.show() ;
				break;
			case CHANGESTATUS:
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(context);
				}
				progressDialog.setMessage("正在更改...") ;
				progressDialog.setCanceledOnTouchOutside(false) ;
				deleteaward.setClickable(false);
				changestatus.setClickable(false);
				progressDialog.show() ;
				break;
			case CHANGE_TO_USED:
				// Toggled rather than set: changing to used and then back to unused leaves flag
				// false, so no refresh result is set when the net status is unchanged.
				flag = !flag;
				if (progressDialog!= null) {
					 progressDialog.cancel() ;
				}
				Toast.makeText(context, "更改成功", Toast.LENGTH_SHORT).show();
				drawable = getResources().getDrawable(
						R.drawable.award_used);
				awardStatusImg.setBackgroundDrawable(drawable);
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				changestatus.setText(context.getResources().getString(R.string.changeawardtounused));
				// Keeps the local status in step with the server, so the next changestatus()
				// request sends 2 and its success is reported as CHANGE_TO_UNUSED.
				info.setStatus("5");
				break;
			case CHANGE_TO_UNUSED:
				flag = !flag;
				if (progressDialog!= null) {
					 progressDialog.cancel() ;
				}
				Toast.makeText(context, "更改成功", Toast.LENGTH_SHORT).show();
				deleteaward.setClickable(true);
				changestatus.setClickable(true);
				drawable = getResources().getDrawable(
						R.drawable.award_unused);
				awardStatusImg.setBackgroundDrawable(drawable);
				changestatus.setText(context.getResources().getString(R.string.changeawardtoused));
				// Mirror of the used case: the next request sends 5.
				info.setStatus("2");
				break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awarddetail);
		context = this;
		detailLayout = (LinearLayout) findViewById(R.id.awarddetail_layout);
		// The caller must supply this extra, because every later line dereferences info without a
		// null check.
		info = (EcouponInfo) getIntent().getSerializableExtra("ecouponinfo");
		awardName = (TextView) findViewById(R.id.awarddetail_name);
		awardDetail = (TextView) findViewById(R.id.awarddetail_getdate);
		awardDeadtime = (TextView) findViewById(R.id.awarddetail_deaddate);
		awardNum = (TextView) findViewById(R.id.awarddetail_num);
		awardPsw = (TextView) findViewById(R.id.awarddetail_password);
		awardInstruction = (TextView) findViewById(R.id.awarddetail_instruction);
		awardImg = (ImageView) findViewById(R.id.awarddetail_pic);
		awardStatusImg = (ImageView) findViewById(R.id.awarddetail_statusimg);
		deleteaward = (Button) findViewById(R.id.awarddetail_delete);
		changestatus = (Button) findViewById(R.id.awarddetail_switchstatus);
		awarddetail_state = (TextView)findViewById(R.id.awarddetail_state);
		
		back = (ImageView) findViewById(R.id.action_bar_button_back);
		title = (TextView) findViewById(R.id.action_bar_title);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.myaward));
		awardName.setText(info.getName());
		// The default text uses the raw price. It is replaced below only when a cash amount is
		// present.
		String detail = info.getCreateTime()+"用"+info.getPrice()+"元购买";
		String alipay = info.getAlipayPrice();
		// The cash amount is an integer string in hundredths, so "1250" shows as 12.5. parseInt
		// throws NumberFormatException on a null or non-numeric value. The deduction is read only
		// when the cash amount is above zero.
		int alipayNumber = Integer.parseInt(alipay);
		if(alipayNumber>0){
			float floatAlipay = (float)alipayNumber/100;
			detail = info.getCreateTime()+"用"+Float.toString(floatAlipay)+"元现金购买";
			String deduction = info.getDeduction();
			int deductionNumber = Integer.parseInt(deduction);
			if(deductionNumber>0){
				// The deduction is in tenths, so "35" appends 3.5; a zero deduction appends
				// nothing.
				float floatDeducation = (float)deductionNumber/10;
				detail=detail + ",抽奖机会抵扣"+Float.toString(floatDeducation)+"元";
			}
		}
		awardDetail.setText(detail);
		if(info.getInvalidateTime()!=null){
			awardDeadtime.setText("有效期至："
					+info.getInvalidateTime());
		}
		// Sale types other than these four leave the views as the layout defines them. Flux
		// top-ups show the target phone and the main order instead of card data, and they hide the
		// change button and both images.
		if (info.getSaleType()!=null&&"flux".equals(info.getSaleType())) {
			awardNum.setText("被赠送号码: "+info.getTargetPhone());
			awardPsw.setText("订单状态(主): "+info.getMainOrder());
			awardInstruction.setText("说明: " +  info.getInstruction());
			changestatus.setVisibility(View.GONE);
			awardImg.setVisibility(View.GONE);
			awardStatusImg.setVisibility(View.GONE);
		}else if(info.getSaleType()!=null&&"e-card".equals(info.getSaleType())){
			awarddetail_state.setVisibility(View.GONE);
			awardNum.setText("卡号: "+info.getPrizePassNo());
			awardPsw.setText("密码: "+info.getPrizePassCode());
			awardInstruction.setText("说明: " +  info.getInstruction());
			changestatus.setVisibility(View.VISIBLE);
			awardImg.setVisibility(View.VISIBLE);
			awardStatusImg.setVisibility(View.VISIBLE);
		}else if (info.getSaleType()!=null&&"directCharge".equals(info.getSaleType())) {
			awarddetail_state.setVisibility(View.GONE);
			awardNum.setVisibility(View.GONE);
			awardPsw.setVisibility(View.GONE);
			changestatus.setVisibility(View.VISIBLE);
			awardImg.setVisibility(View.VISIBLE);
			awardStatusImg.setVisibility(View.VISIBLE);
			awardInstruction.setText("已支付成功，平台将在48小时内自动对指定账号完成充值，如在48小时内未被充值，请使用小豆在线功能与客服联系。");
		}else if(info.getSaleType()!=null&&"card".equals(info.getSaleType())){
			awarddetail_state.setVisibility(View.GONE);
			awardNum.setText("卡号: "+info.getPrizePassNo());
			awardPsw.setText("密码: "+info.getPrizePassCode());
			awardInstruction.setText("说明: " +  info.getInstruction());
			changestatus.setVisibility(View.VISIBLE);
			awardImg.setVisibility(View.VISIBLE);
			awardStatusImg.setVisibility(View.VISIBLE);
		}
		// 0等待开奖，1拉取中，2已拉取，3拉取失败
		String statusinfo = info.getStatus();
		// Statuses 4 and 5 are handled as well as those listed above, and getStatus() must not be
		// null. Statuses 0 and 1 share one layout that hides the deadline, the card data and both
		// buttons.
		if (statusinfo.equals("0")) {
			awardDeadtime.setVisibility(View.GONE);
			awardNum.setVisibility(View.GONE);
			awardPsw.setVisibility(View.GONE);
			deleteaward.setVisibility(View.GONE);
			changestatus.setVisibility(View.GONE);
			drawable = getResources().getDrawable(
					R.drawable.award_tobehanded);
		} else if (statusinfo.equals("1")) {
			awardDeadtime.setVisibility(View.GONE);
			awardNum.setVisibility(View.GONE);
			awardPsw.setVisibility(View.GONE);
			deleteaward.setVisibility(View.GONE);
			changestatus.setVisibility(View.GONE);
			drawable = getResources().getDrawable(
					R.drawable.award_tobehanded);
		} else if (statusinfo.equals("2")) {
			changestatus.setText(context.getResources().getString(R.string.changeawardtoused));
			// Status 2 is unused. Card coupons parse the deadline with convertToServerDateTime and
			// the rest with getDateFromnormal. A deadline at or before now shows the out-of-date
			// image and hides the change button.
			Boolean isVaild = false;
			if(info.getSaleType()!=null&&"card".equals(info.getSaleType())){
				isVaild=TimeHelper.convertToServerDateTime(info.getInvalidateTime()).after(new Date());
			}else{
				isVaild=TimeHelper.getDateFromnormal(info.getInvalidateTime()).after(new Date());
			}
			if (isVaild) {
				drawable = getResources().getDrawable(
						R.drawable.award_unused);
			} else {
				changestatus.setVisibility(View.GONE);
				drawable = getResources().getDrawable(
						R.drawable.award_outdate);
				
			}
		} else if (statusinfo.equals("3")) {
			// Statuses 3 and 4 both show the failure image and keep the delete button visible.
			awardDeadtime.setVisibility(View.GONE);
			awardNum.setVisibility(View.GONE);
			awardPsw.setVisibility(View.GONE);
			changestatus.setVisibility(View.GONE);
			drawable = getResources().getDrawable(
					R.drawable.award_fail);
		} else if (statusinfo.equals("4")) {
			awardDeadtime.setVisibility(View.GONE);
            awardNum.setVisibility(View.GONE);
            awardPsw.setVisibility(View.GONE);
            changestatus.setVisibility(View.GONE);
            drawable = getResources().getDrawable(
                    R.drawable.award_fail);
		} else if(statusinfo.equals("5")){
			// Status 5 is used, so the button offers the change back to unused.
			changestatus.setText(context.getResources().getString(R.string.changeawardtounused));
			drawable = getResources().getDrawable(
					R.drawable.award_used);
		}
		// Applies whichever image the status branches chose.
		awardStatusImg.setBackgroundDrawable(drawable);
		

		// Leaves with the refresh result only when flag shows a net status change.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					setResult(MyShoppingActivity.REFERSH_ECOUPON);  
					Log.e("return", "false");
				}
				finish();
			}
		});

		// The delete runs only after the user confirms in the dialog; cancelling just dismisses
		// it.
		deleteaward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DialogNormal dialogNormal = new DialogNormal(context);
				dialogNormal.btnSure.setVisibility(View.VISIBLE);
				dialogNormal.btnMiddle.setVisibility(View.GONE);
				dialogNormal.btnCancel.setVisibility(View.VISIBLE);
				dialogNormal.content.setVisibility(View.VISIBLE);
				dialogNormal.dialog_content_view.setVisibility(View.GONE);
				dialogNormal.title.setText("商品删除");
				dialogNormal.content.setText("确认删除该商品？");
				dialogNormal.btnSure.setText("确定");
				dialogNormal.btnCancel.setText("取消");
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
		
		changestatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changestatus();
			}
		});

	}
	
	
	/**
	 * Builds the delete request on a new thread so the network call stays off the main thread, and
	 * reports each outcome to the handler by message code. It uses the same endpoint as a status
	 * change, with status -1 and the coupon id; data is an empty object.
	 */
	void delete() {
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				JSONObject data = new JSONObject();
				request.put("type", "ECOUPON_DELETE");
				request.put("sessionId", ConfigUtils.getSessionId(context));
				request.put("versionId", "");
				request.put("phone", ConfigUtils.getPhoneNumber(context));
				request.put("imsi", ConfigUtils.getIMSI(context));
				request.put("data", data);
				request.put("status", -1);
				request.put("userGoodsId", info.getId()) ;
				// Sent before the post so the loading dialog is up while the call blocks.
				handler.sendEmptyMessage(DELETEAWARD) ;
				String response = http.post("/shoppingMall/changeStatus" ,
						request.toString()) ;
				// http.post signals a timeout with this string, which is treated like an
				// unparsable body and reported as NETWORK_ERROR.
				if ("REQUEST_ERROR_TIMEOUT".equals(response)) {
					handler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					// A null or empty response is reported as a network error.
					if (response == null||response.equals("")) {
						handler.sendEmptyMessage(NETWORK_ERROR);
					} else {
						JSONObject jsonObject = null;
						try {
							jsonObject = com.alibaba.fastjson.JSON
									.parseObject(response);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(NETWORK_ERROR);
							// Returning here keeps a parse failure from also sending DELETE_FAIL.
							return;
						}
						if (jsonObject != null) {
							// returnCode "000" means success and "001" an expired session. Any
							// other code, or a null parse result, counts as a failed delete.
							if("000".equals(jsonObject.getString("returnCode"))){
								handler.sendEmptyMessage(DELETE_SUCCESS) ;
							}else if("001".equals(jsonObject.getString("returnCode"))){
								handler.sendEmptyMessage(SESSION_EXPIRED) ;
							}else{
								handler.sendEmptyMessage(DELETE_FAIL) ;
							}
						}else{
							handler.sendEmptyMessage(DELETE_FAIL) ;
						}

					}
				}
			}
		}.start() ;
	}
	
	/**
	 * Asks the server to switch the coupon between unused (2) and used (5), reading the current
	 * status from info on the worker thread. Response handling matches delete(), with CHANGE_FAIL
	 * in place of DELETE_FAIL.
	 */
	void changestatus() {
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				JSONObject data = new JSONObject();
				request.put("type", "ECOUPON_CHANGESTATUS");
				request.put("sessionId", ConfigUtils.getSessionId(context));
				request.put("versionId", "");
				request.put("phone", ConfigUtils.getPhoneNumber(context));
				request.put("imsi", ConfigUtils.getIMSI(context));
				request.put("data", data);
				// Only 2 and 5 map to a new status; for any other status the request carries no
				// status key.
				if(info.getStatus().equals("2")){
					request.put("status", 5);
				}
				
				if(info.getStatus().equals("5")){
					request.put("status", 2);
				}
				
				request.put("userGoodsId", info.getId()) ;
				// Locks both buttons through the handler before the blocking post.
				handler.sendEmptyMessage(CHANGESTATUS) ;
				String response = http.post("/shoppingMall/changeStatus" ,
						request.toString()) ;
				Log.e("response", String.valueOf(response));
				if ("REQUEST_ERROR_TIMEOUT".equals(response)) {
					handler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					if (response == null||response.equals("")) {
						handler.sendEmptyMessage(NETWORK_ERROR);
					} else {
						JSONObject jsonObject = null;
						try {
							jsonObject = com.alibaba.fastjson.JSON
									.parseObject(response);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(NETWORK_ERROR);
							return;
						}
						if (jsonObject != null) {
							if("000".equals(jsonObject.getString("returnCode"))){
								// The success message is chosen from the status held before the
								// change, because info is updated only when the handler processes
								// that message.
								if(info.getStatus().equals("2")){
									handler.sendEmptyMessage(CHANGE_TO_USED) ;
								}
								if(info.getStatus().equals("5")){
									handler.sendEmptyMessage(CHANGE_TO_UNUSED) ;
								}									
							}else if("001".equals(jsonObject.getString("returnCode"))){
								handler.sendEmptyMessage(SESSION_EXPIRED) ;
							}else{
								handler.sendEmptyMessage(CHANGE_FAIL) ;
							}
						}else{
							handler.sendEmptyMessage(CHANGE_FAIL) ;
						}

					}
				}
			}
		}.start() ;
	}

	/**
	 * Any key, not only back, ends the screen: the refresh result is set when flag is true, and
	 * returning false reports the event as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (flag) {
			setResult(MyShoppingActivity.REFERSH_ECOUPON);
		}
		finish();
		return false;
	}
}

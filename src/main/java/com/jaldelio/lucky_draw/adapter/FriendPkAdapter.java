/*
 * Lists a user's friends as PK opponents from a JSON array, one row each with the friend's phone,
 * a watch button and a challenge button whose labels and enabled state come from the row's flags.
 * Clicking challenge either sends an accept request at once, when the row already has a PK record,
 * or opens a confirmation dialog showing the stake before sending a new-challenge request. Both
 * requests go through GetDataTask, which reports back to AddData with request code 49 or 54. On
 * return code "000", AddData broadcasts the updated pkAvailable and userLuckyBeans, and for 49 it
 * also shows the acceptance dialog. The two dialogs and their title views are fields shared by
 * every row's listener.
 */
package com.jaldelio.lucky_draw.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.GuessShopActivity;
import com.jaldelio.lucky_draw.activity.PicGuessDownloadActivity;
import com.jaldelio.lucky_draw.activity.RaiseChallegeActivity;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

/**
 * NewApi is suppressed because executeOnExecutor needs API 11; every call to it below is guarded
 * by an SDK_INT >= Build.VERSION_CODES.HONEYCOMB check.
 */
@SuppressLint("NewApi")
public class FriendPkAdapter extends BaseAdapter implements GetDataCallback {

	/**
	 * Static so the static ViewHolder can reach resources; building a new adapter replaces the
	 * context that every holder and listener uses.
	 */
	static Context mContext;
	JSONArray array;
	/**
	 * mDialog is the new-challenge confirmation and mDialog2 the acceptance result; their content
	 * views are set in the Listener constructor, not here.
	 */
	final Dialog mDialog;
	final Dialog mDialog2;
	/**
	 * Title views of the two dialogs, fetched again each time a Listener is built, so they always
	 * point at the most recently inflated content.
	 */
	TextView mTextView;
	TextView mTextView2;
	
	public FriendPkAdapter(Context mContext,JSONArray array) {
		FriendPkAdapter.mContext = mContext;
		this.array = array;
		mDialog = new Dialog(mContext,R.style.MyDialog);
		mDialog2 = new Dialog(mContext,R.style.MyDialog);
	}
	
	@Override
	public int getCount() {
		// The row count is the JSON array's size, so the array must not be null.
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the row object; row data has to be read from
		// array.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder viewHolder = null;
	        // A recycled row reuses the views cached in its tag; only a fresh inflation does the
	        // lookups.
	        if (convertView == null) {
	            convertView = LayoutInflater.from(mContext).inflate(
	                    R.layout.layout_friend_pk_item, null);
	            viewHolder = new ViewHolder();
	            viewHolder.phone = (TextView) convertView.findViewById(R.id.tv_friend_pk_phone);
	            viewHolder.watch = (Button) convertView.findViewById(R.id.btn_friend_pk_watch);
	            viewHolder.challenge = (Button) convertView.findViewById(R.id.btn_friend_pk_challenge);
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        JSONObject obj = array.getJSONObject(position);
	        viewHolder.setData(obj);
	        // Each bind builds a fresh listener holding this row's flags; both buttons share the
	        // listener class, whose onClick tells them apart by view id.
	        viewHolder.watch.setOnClickListener(new Listener(obj.getBoolean("hasPk"), obj.getString("pkRecordId"),obj.getString("friendPhone"),obj.getBoolean("isHome"),obj.getBoolean("isAccepted"),obj.getBoolean("hasEye")));
	        viewHolder.challenge.setOnClickListener(new Listener(obj.getBoolean("hasPk"), obj.getString("pkRecordId"),obj.getString("friendPhone"),obj.getBoolean("isHome"),obj.getBoolean("isAccepted"),obj.getBoolean("hasEye")));
	        return convertView;
	    }
	 
	 
	 

	 /**
	  * Disables the button and moves its label from "start challenge" to "waiting", or from
	  * "accept challenge" to "accepted"; any other label is left unchanged.
	  */
	 public void setBtnState(Button bt){
			bt.setEnabled(false);
			bt.setBackgroundResource(0);
			bt.setTextColor(mContext.getResources().getColor(R.color.pic_guess_text_brown));
			if ("发起挑战".equals(bt.getText().toString())) {
				bt.setText("等待应战...");
			}else if ("接受挑战".equals(bt.getText().toString())) {
				bt.setText("已应战");
			}
		}
		
		/**
		 * Reverses setBtnState: re-enables the button, restores the background and maps the two
		 * waiting labels back to their action labels.
		 */
		public void RecoverBtnState(Button bt){
			bt.setEnabled(true);
			bt.setBackgroundResource(R.drawable.shop_btn_sub);
			bt.setTextColor(mContext.getResources().getColor(R.color.pic_guess_text_brown));
			if ("等待应战...".equals(bt.getText().toString())) {
				bt.setText("发起挑战");
			}else if ("已应战".equals(bt.getText().toString())) {
				bt.setText("接受挑战");
			}
		}

	
    static class ViewHolder {
        TextView phone;
        Button watch;
        Button challenge;

        /**
         * hasPk, isHome, isAccepted, isDateDue and hasEye are unboxed by the tests below, so each
         * row must carry them.
         */
        public void setData(JSONObject obj) {
        	String pkRecordId = obj.getString("pkRecordId");
        	String friendPhone = obj.getString("friendPhone");
        	Boolean hasPk = obj.getBoolean("hasPk");
        	Boolean isAccepted = obj.getBoolean("isAccepted");
        	Boolean isHome = obj.getBoolean("isHome");
        	String winRecord = obj.getString("winRecord");
        	String loseRecord = obj.getString("loseRecord");
        	Boolean isDateDue = obj.getBoolean("isDateDue");
        	Boolean hasEye = obj.getBoolean("hasEye");
        	String opponentRecord = obj.getString("opponentRecord");
        	phone.setText(friendPhone);
        	
        	
        	// Expiry overrides every other flag: the button is disabled with the expired label
        	// whatever hasPk or isAccepted say.
        	if (isDateDue) {
        		challenge.setEnabled(false);
        		challenge.setBackgroundResource(0);
        		challenge.setTextColor(mContext.getResources().getColor(R.color.pic_guess_text_brown));
        		challenge.setText("过期未应战");
			} else {
				if (hasPk) {
					// With isHome the button is always disabled and the label only shows whether
					// the challenge was accepted; otherwise it stays clickable as "accept
					// challenge" until isAccepted.
					if (isHome) {
						challenge.setEnabled(false);
						challenge.setTextColor(mContext.getResources().getColor(R.color.pic_guess_text_brown));
						if (isAccepted) {
							challenge.setText("已应战");
						}else {
							challenge.setText("等待应战...");
						}
						challenge.setBackgroundResource(0);
					}else {
						if (isAccepted) {
							challenge.setEnabled(false);
							challenge.setTextColor(mContext.getResources().getColor(R.color.pic_guess_text_brown));
							challenge.setText("已应战");
							challenge.setBackgroundResource(0);
						}else {
							challenge.setEnabled(true);
							challenge.setTextColor(mContext.getResources().getColor(R.color.new_text_white_color));
							challenge.setBackgroundResource(R.drawable.shop_btn_sub);
							challenge.setText("接受挑战");
						}                               
					}
				}else {
					// No PK yet, so the row offers "start challenge"; for example hasPk false and
					// isDateDue false gives an enabled button with the sub background.
					challenge.setEnabled(true);
					challenge.setBackgroundResource(R.drawable.shop_btn_sub);
					challenge.setTextColor(mContext.getResources().getColor(R.color.new_text_white_color));
					challenge.setText("发起挑战");
				}
			}
        	
        	// Without hasEye the watch button stays enabled as "view" and leads to the shop; with
        	// hasEye and a PK it becomes a disabled label showing opponentRecord.
        	if (!hasEye) {
        		watch.setEnabled(true);		
        		watch.setTextColor(mContext.getResources().getColor(R.color.new_text_white_color));
        		watch.setText("查看");
        		watch.setBackgroundResource(R.drawable.shop_btn_unsubn);
        	}else {
        		if (hasPk) {				
        			watch.setEnabled(false);
        			watch.setTextColor(mContext.getResources().getColor(R.color.pic_guess_text_brown));
        			watch.setText(opponentRecord);
        			watch.setBackgroundResource(0);
        		}else {
        			watch.setEnabled(true);		
        			watch.setTextColor(mContext.getResources().getColor(R.color.new_text_white_color));
        			watch.setText("查看");
        			watch.setBackgroundResource(R.drawable.shop_btn_unsubn);
        		}
        	}
        	
        }

    }

	/**
	 * Captures a row's flags at bind time. The constructor re-inflates both dialogs' content,
	 * which drops any click listeners attached to their old views; that is why onClick reattaches
	 * them before each show.
	 */
	class Listener implements View.OnClickListener {
		private Boolean  hasPk;
		private String pkRecordId;
		private String  targetPhone;
		private Boolean  isHome;
		private Boolean  isAccepted;
		private Boolean  hasEye;
		public Listener(Boolean  hasPk, String pkRecordId, String  targetPhone, Boolean isHome, Boolean isAccepted, Boolean hasEye) {
			this.hasPk = hasPk;
			this.pkRecordId = pkRecordId;
			this.targetPhone = targetPhone;
			this.isHome = isHome;
			this.isAccepted = isAccepted;
			this.hasEye = hasEye;
			mDialog.setContentView(R.layout.dialog_ungrae_layout);
			mDialog2.setContentView(R.layout.dialog_okgrae_layout);
			mTextView = (TextView) mDialog.findViewById(R.id.tatile_text);
			mTextView2 = (TextView) mDialog2.findViewById(R.id.tatile_text);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_friend_pk_watch:
				// hasEye with no PK, or a PK that is neither home nor accepted, shows the "no PK
				// relation, cannot view score" alert; hasEye with home or accepted does nothing;
				// no hasEye opens GuessShopActivity.
				if (hasEye) {
					if (hasPk) {						
						if (isHome || isAccepted) {
						}else {
							new AlertDialog.Builder(mContext).setMessage("当前尚未与该对手建立PK关系，无法查看当前分数")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
						}
					}else {
						new AlertDialog.Builder(mContext).setMessage("当前尚未与该对手建立PK关系，无法查看当前分数")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
					}
				}else {
					mContext.startActivity(new Intent(mContext,GuessShopActivity.class));
				}
				break;
			case R.id.btn_friend_pk_challenge:

				// The acceptance text is filled in before the request is sent, so mDialog2 already
				// carries it when AddData shows it for code 49.
				TextView tv = (TextView) mDialog2.findViewById(R.id.tv_dialog_acceptpk_content);
				tv.setText("您已接受来自" + targetPhone + "的挑战，成功确定今日PK关系后，您将收到短信提示。");
				
				// Common fields; only the accept request goes out with this object, so only it
				// carries the type key.
				JSONObject request = new JSONObject();
				request.put("type", "GETGAMEFRIENDPK");
				request.put("sessionId", ConfigUtils.getSessionId(mContext));
				request.put("versionId","");
				request.put("phone", ConfigUtils.getPhoneNumber(mContext));

				if (hasPk) {
					//接收挑战
					request.put("pkRecordId", pkRecordId);
					// Accepting sends the stored pkRecordId with code 49; no dialog appears until
					// the response arrives.
					GetDataTask task = new GetDataTask(FriendPkAdapter.this, 49);
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
						// THREAD_POOL_EXECUTOR lets this task run in parallel with other
						// AsyncTasks instead of queuing behind them.
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
					}else {					
						task.execute(request.toString());
					}
					
				
				}else {
					//发起挑战
					mTextView.setText("发起挑战");
					TextView BattlePhonenumber = (TextView) mDialog.findViewById(R.id.battlephonenumber);
					TextView tvAward = (TextView) mDialog.findViewById(R.id.tv_dialog_pk_award);
					TextView tvCost = (TextView) mDialog.findViewById(R.id.tv_dialog_pk_cost);
					// Award and cost are read from RaiseChallegeActivity's static fields at click
					// time, so they show whatever was last stored there.
					tvAward.setText(""+RaiseChallegeActivity.pkAward);
					tvCost.setText(""+RaiseChallegeActivity.pkCost);
					BattlePhonenumber.setText(targetPhone);
					
					// Reattached on every click because the constructor's setContentView replaced
					// the buttons these handlers were on.
					mDialog.findViewById(R.id.btn_dialog_back).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					
					mDialog.findViewById(R.id.btn_dialog_challenge).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!hasPk) {									
								// A separate request without the type key, naming the target
								// phone, pkType "friends" and an empty arena, answered under code
								// 54.
								JSONObject request = new JSONObject();
								request.put("sessionId", ConfigUtils.getSessionId(mContext));
								request.put("versionId","");
								request.put("phone", ConfigUtils.getPhoneNumber(mContext));
								request.put("targetPhone", targetPhone);
								request.put("pkType", "friends");
								request.put("pkArenaId", "");
								GetDataTask task = new GetDataTask(FriendPkAdapter.this, 54);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
								}else {
									task.execute(request.toString());
								}
								// The dialog closes right after the request starts; the result
								// only reaches the user through AddData.
								mDialog.dismiss();
							}		
						}
					});
					
					mDialog.show();
				}

				break;

			}
		}
	}

	@Override
	public void AddData(String result,int requestCode) {
		System.out.println("FriendPkAdapter.AddData()"+result);
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(mContext, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		}else {   
			
			try {      			
				JSONObject jo = JSONObject.parseObject(result);
				String returnCode = jo.getString("returnCode");
				if ("000".equals(returnCode)) {
					Intent intent = new Intent();
					// One broadcast action serves both request codes; receivers read pkAvailable
					// and userLuckyBeans from the extras.
					intent.setAction("com.jaldelio.lucky_draw.updateuserinfo");
					switch (requestCode) {
					case 49:
						JSONObject obj2 = jo.getJSONObject("data");
						int dailyRecord2 = obj2.getIntValue("dailyRecord");
						int pkAvailable2 = obj2.getIntValue("pkAvailable");
						int userLuckyBeans2 = obj2.getIntValue("userLuckyBeans");
						// black_up only closes the dialog; black_home opens
						// PicGuessDownloadActivity and then closes it.
						mDialog2.findViewById(R.id.black_up).setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog2.dismiss();
							}
						});
						
						mDialog2.findViewById(R.id.black_home).setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mContext.startActivity(new Intent(mContext,PicGuessDownloadActivity.class));
								mDialog2.dismiss();
							}
						});
						mTextView2.setText("接收挑战");
						mDialog2.show();
						intent.putExtra("pkAvailable", pkAvailable2);
						intent.putExtra("userLuckyBeans", userLuckyBeans2);
						mContext.sendBroadcast(intent);
						break;
					case 54:
						JSONObject obj1 = jo.getJSONObject("data");
						int dailyRecord = obj1.getIntValue("dailyRecord");
						int pkAvailable = obj1.getIntValue("pkAvailable");
						int userLuckyBeans = obj1.getIntValue("userLuckyBeans");
						intent.putExtra("pkAvailable", pkAvailable);
						intent.putExtra("userLuckyBeans", userLuckyBeans);
						mContext.sendBroadcast(intent);
						break;
					default:
						break;
					}
				}else {
					// "001" ends silently; every other failing code, listed or not, toasts the
					// server's message field.
					if ("001".equals(returnCode)) {
						
					}else if("004".equals(returnCode) || "005".equals(returnCode) || "006".equals(returnCode) || "009".equals(returnCode)){
						Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public Handler GetHandle() {
		return null;
	}

}

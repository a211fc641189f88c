/*
 * Binds one PK challenge row from a JSON object. It shows the opponent phone, a status icon and a
 * battle-type button background. It also sets two action buttons, whose visibility depends on
 * whether the challenge is accepted and which side the user is on. Each branch sets the visibility
 * of both buttons, so a reused row does not keep the previous record's layout.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;

public class PkHolder {
	public Button mBattleButton;
	public ImageView mBattletype_icon;
	public TextView mPhoneTextView;
	public Button mTodayhighestscore_button;
	public Button btnAcceptPk;
	public PkHolder(View view)
	{
		mBattleButton = (Button) view.findViewById(R.id.btn_pk_arena_name);
		mBattletype_icon = (ImageView) view.findViewById(R.id.im_pk_type);
		mPhoneTextView = (TextView) view.findViewById(R.id.tv_pk_phone);
		mTodayhighestscore_button = (Button)view.findViewById(R.id.btn_todayhighestscore);
		btnAcceptPk=(Button) view.findViewById(R.id.btn_today_accept_pk);
	}
	
	public void setData(Context context, JSONObject obj){
		
		// Every value is read by key from the fastjson object once, before any view is changed.
		String pkRecordId = obj.getString("pkRecordId") ;
        String pkType = obj.getString("pkType") ;
        String arenaName = obj.getString("arenaName") ;
        String opponentPhone =obj.getString("opponentPhone");
        Boolean isHome = obj.getBoolean("isHome") ;
        Boolean isAccepted =  obj.getBoolean("isAccepted");
        String opponentRecord = obj.getString("opponentRecord") ;
        Boolean hasEye = obj.getBoolean("hasEye") ;
        
        mPhoneTextView.setText(opponentPhone);
        // The icon depends only on the accepted flag, with one drawable for accepted and one for
        // waiting.
        if (isAccepted) {
			mBattletype_icon.setBackgroundResource(R.drawable.pic_accept_pk);
		}else {
			mBattletype_icon.setBackgroundResource(R.drawable.pic_wait_pk);
		}
        // Only pkType "friends" gets the friends battle background. Any other type, including a
        // missing one, falls back to the generic battle background.
        if("friends".equals(pkType)){
        	mBattleButton.setBackgroundResource(R.drawable.button_friendsbattle_unselested);
		}else {
			mBattleButton.setBackgroundResource(R.drawable.battle_type);
		}
        
       // Accepted: the accept button is always hidden. With hasEye, the score button is disabled
       // and shows the opponent record on a second line. Without it, the button shows its plain
       // label.
       if (isAccepted) {
    	   btnAcceptPk.setVisibility(View.GONE);
    	   mTodayhighestscore_button.setVisibility(View.VISIBLE);
    	   if (hasEye) {
    		   // The button is disabled while it shows the opponent record. The other branch
    		   // re-enables it and restores its label, color and background, which matters when a
    		   // row is reused.
    		   mTodayhighestscore_button.setEnabled(false);
    		   mTodayhighestscore_button.setTextColor(context.getResources().getColor(R.color.new_text_red_color));
    		   mTodayhighestscore_button.setText("今日最高分\n" + opponentRecord);
    		   mTodayhighestscore_button.setBackgroundResource(R.drawable.yellow_bg);
		   }else {
			   mTodayhighestscore_button.setEnabled(true);
			   mTodayhighestscore_button.setText(R.string.lbl_btn_todayhighestscore);
			   mTodayhighestscore_button.setTextColor(context.getResources().getColor(R.color.new_text_white_color));
			   mTodayhighestscore_button.setBackgroundResource(R.drawable.todayscore_but);
		   }
	   }
       //如果q-pk待应战
       else {
    	   mTodayhighestscore_button.setVisibility(View.GONE);
    	   // The home side never sees the accept button, so only the other side can accept a
    	   // waiting challenge.
    	   if (isHome) {
    		    btnAcceptPk.setVisibility(View.GONE);
 			}else {
 				btnAcceptPk.setVisibility(View.VISIBLE);
 			}
       } 
	}
}

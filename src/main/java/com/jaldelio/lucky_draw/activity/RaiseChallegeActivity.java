/*
 * Provides a challenge screen with two tabs, world and friend, each hosting a fragment in
 * frame_challenge_content, under a header showing lucky-bean and PK counts. The counts come first
 * from the intent and later from "updateuserinfo" broadcasts. Those broadcasts arrive at a
 * receiver registered in onCreate and unregistered in onDestroy. Tab clicks go through
 * clickWorldButton or clickFriendButton, which build a new fragment, shift the old one into from,
 * swap them with switchContent and highlight the tab with setItemSelected. onCreate opens the
 * world tab, and pause and resume are reported to MobclickAgent.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.fragment.FriendChallengeFragment;
import com.jaldelio.lucky_draw.fragment.WorldChallengeFragment;
import com.umeng.analytics.MobclickAgent;

public class RaiseChallegeActivity extends FragmentActivity implements  View.OnClickListener {
	
	private Button btnBack;
	private Button btnChallenger;
	private TextView tvTitle;
	private RelativeLayout worldFg, friendFg;
	private WorldChallengeFragment wcFragment;
	private FriendChallengeFragment fcFragment;
	/**
	 * -1 means no tab shown yet, 0 the world tab and 1 the friend tab. It is used to ignore clicks
	 * on the tab already showing.
	 */
	private int position = -1;
	private TextView tvWorld,tvFriend;
	private RelativeLayout []relativeLayouts;
	private TextView []textViews;
	
	public static int pkAward ;
	public static int pkCost ;
	/**
	 * from is the fragment shown before the last switch and to is the current one. Each switch
	 * moves to into from.
	 */
	private Fragment from;
	private  Fragment to; 
	private UpdateUesrInfoRegister updateUesrInfoRegister;
	private Button btnAddLuckybean;
	private int userLuckyBeans ;
	private int pkAvailable ; 
	private Button btnAddPk;
	private TextView tvPkAvailable;
	private TextView tvLuckyBean;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raise_challenge);
		initViews();
		// Must follow initViews, because onReceive writes to the header TextViews that initViews
		// looks up.
		initReceiver();
		clickWorldButton(true);
	}


	private void initReceiver() {
		updateUesrInfoRegister = new UpdateUesrInfoRegister();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jaldelio.lucky_draw.updateuserinfo");
		registerReceiver(updateUesrInfoRegister, intentFilter);
	}

	class UpdateUesrInfoRegister extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jaldelio.lucky_draw.updateuserinfo".equals(action)) {
				// Missing extras become 0 and overwrite the current counts.
				pkAvailable = intent.getIntExtra("pkAvailable", 0);
				
				userLuckyBeans = intent.getIntExtra("userLuckyBeans", 0);
				
				tvLuckyBean.setText(""+userLuckyBeans);
				tvPkAvailable.setText(""+pkAvailable);
				
			}
			
		}
		
	}

	private void initViews() {
		
		tvPkAvailable = (TextView)findViewById(R.id.tv_pk_available);
		tvLuckyBean = (TextView)findViewById(R.id.tv_lucky_bean_available);
		
		tvTitle = (TextView) findViewById(R.id.title_bar_title);
		btnBack = (Button) findViewById(R.id.title_bar_button_back);

		btnChallenger = (Button) findViewById(R.id.title_bar_button_rule);
		btnChallenger.setText("今日对手");
		
		btnAddPk = (Button)findViewById(R.id.btn_add_pkchance);
		btnAddLuckybean = (Button)findViewById(R.id.btn_add_luckybean);
		
		
		tvTitle.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);

		btnChallenger.setVisibility(View.VISIBLE);
		
		btnBack.setOnClickListener(this);
		
		btnChallenger.setOnClickListener(this);
		
		btnAddPk.setOnClickListener(this);
		btnAddLuckybean.setOnClickListener(this);
		tvTitle.setText("发起挑战");
		worldFg = (RelativeLayout) findViewById(R.id.lyt_world_challenge);
		friendFg = (RelativeLayout) findViewById(R.id.lyt_friend_challenge);

		tvWorld = (TextView) findViewById(R.id.text_world_challenge);
		tvFriend = (TextView) findViewById(R.id.text_friend_challenge);

		// These arrays run in parallel, with index 0 for world and 1 for friend, matching the
		// values of position.
		relativeLayouts = new RelativeLayout[] { worldFg, friendFg };
		textViews = new TextView[] { tvWorld, tvFriend };

		worldFg.setOnClickListener(this);
		friendFg.setOnClickListener(this);
		
		Intent intent = getIntent();
		this.userLuckyBeans = intent.getIntExtra("userLuckyBeans", 0);
		this.pkAvailable = intent.getIntExtra("pkAvailable", 0);
		tvLuckyBean.setText(""+userLuckyBeans);
		tvPkAvailable.setText(""+pkAvailable);
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
		
		case R.id.btn_add_pkchance:{
			startActivity(new Intent(this, GuessShopActivity.class));
		}
		
		break;
		case R.id.btn_add_luckybean:{
			// With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the back stack, the
			// activities above it are finished and it comes to the front.
			startActivity(new Intent(this, HomeActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP));	
		}
			break;
		case R.id.lyt_world_challenge:{
			clickWorldButton(true);
			
		}
			break;
			
		case R.id.lyt_friend_challenge:{
			
			clickFriendButton(true);
			
		}break;

		case R.id.title_bar_button_back: {
			finish();
		}
			break;
		case R.id.title_bar_button_rule:{
			Intent intent = new Intent(this,
					TodayPkBattleActivity.class);
			intent.putExtra("activity", "RaiseChallegeActivity");
			startActivity(intent);
			
		}break;
			
			default:
				break;
		}
		
	}
	
	/**
	 * Clears the selected state of both tabs, then sets it on the given index. An index outside
	 * 0..1 leaves none selected.
	 */
	private void setItemSelected(int positionSelected) {
		for (int i = 0; i < textViews.length; i++) {
			relativeLayouts[i].setSelected(false);
			textViews[i].setSelected(false);
			if (positionSelected == i) {
				relativeLayouts[i].setSelected(true);
				textViews[i].setSelected(true);
			}
		}
	}
	
	/**
	 * Detaches the old fragment and adds the new one in one transaction. commitAllowingStateLoss
	 * avoids an exception if state is already saved, but the change may be lost on restore. Both
	 * tab handlers pass a freshly created fragment, so the add branch runs.
	 */
	public void switchContent(Fragment from, Fragment to) {
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		if (from != null) {
			transaction.detach(from);
		}
		if (!to.isAdded()) {
			transaction.add(R.id.frame_challenge_content, to).attach(to)
					.commitAllowingStateLoss();
		}

	}
	
	/**
	 * With isshow true, a click on the current tab returns early, while false forces a new
	 * fragment. On the first call from onCreate, position is -1 and from is null, so nothing is
	 * detached.
	 */
	public void clickWorldButton(boolean isshow) {
		if (isshow && position == 0)
			return;
		position = 0;
		wcFragment = new WorldChallengeFragment();
		from = to;
		to = wcFragment;
		switchContent(from, to);
		setItemSelected(0);

	}

	
	public void clickFriendButton(boolean isshow) {
		if (isshow && position == 1)
			return;
		position = 1;
		fcFragment = new FriendChallengeFragment();
		from = to;
		to = fcFragment;
		switchContent(from, to);
		setItemSelected(1);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initReceiver.
		unregisterReceiver(updateUesrInfoRegister);
	}	
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}

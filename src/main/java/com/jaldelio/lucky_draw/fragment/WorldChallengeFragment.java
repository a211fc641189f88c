/*
 * Shows four challenge levels whose cost, reward and arena id come from a server reply, and opens
 * one shared dialog to start a challenge at a tapped level. Both requests go through GetDataTask
 * with this fragment as the callback. The number given to each task comes back as flag in AddData
 * and picks how the reply is read: 47 for the arena list and 52 for the start result. The arrays
 * costs, awards and pkArenaIds, indexed by level 0 to 3, are filled by reply 47 and read by the
 * dialog. A level tapped before that reply arrives shows 0 for both amounts and sends a null arena
 * id.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.PicGuessDownloadActivity;
import com.jaldelio.lucky_draw.activity.RaiseChallegeActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.PkListviewAdapter;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

public class WorldChallengeFragment extends Fragment implements GetDataCallback{

	private Button btnBack;
	private Button btnGame;
	private TextView tvContent;
	private TextView tvDialogTitle;
    private Button btnStartPk;//OK

    /** 挑战费用        0初级挑战     1中级挑战     2高级挑战     3达人挑战*/
    private int costs[] = new int[4];

    /** 挑战奖励 :胜利后会领取的幸运豆     0初级挑战     1中级挑战     2高级挑战     3达人挑战*/
    private int awards[] = new int[4];
    
    /**
     * Index i names level i, matching costs, awards and pkArenaIds.
     */
    private String pkTypes[] = {"初级挑战","中级挑战","高级挑战","达人挑战"};
	
    LinearLayout linearLayout;
    /**
     * These three id arrays are parallel, so entry i of each is the reward text, cost button and
     * background row of level i. The loops use tvAward.length (4) for all three and for the view
     * arrays below, so every array must keep the same length.
     */
    int tvAward [] ={R.id.primary_luckybean_text,R.id.mid_luckybean_text,R.id.ax_luckybean_text,R.id.Daren_luckybean_text};
    int btnCost[]={R.id.primary_gare_button,R.id.mid_gare_button,R.id.max_gare_button,R.id.Daren_gare_button};
    int PkBgs[] = {R.id.lyt1_world_pk,R.id.lyt2_world_pk,R.id.lyt3_world_pk,R.id.lyt4_world_pk};
    
    /**
     * Filled from the arena list reply and sent as pkArenaId when a challenge is started.
     */
    String[] pkArenaIds = new String[4];
    
    Dialog mDialog;
    Button mPrimary_gare_button;//挑战按钮
    Button mMid_gare_button;//挑战按钮
    Button mMax_gare_button;//挑战按钮
    Button mDaren_gare_button;//挑战按钮
    Button mBlack_Button = null;
    TextView mTodayhighestscore_TextView = null;
    ListView mPk_ListView=null;//PKlistView
    
    PkListviewAdapter mPkListviewAdapter;
    
    Button[] btnChallenges = new Button[4];
    TextView[] tvChallengeAward = new TextView[4];
    LinearLayout[] lytPkBgs = new LinearLayout[4];
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		linearLayout = (LinearLayout) inflater.inflate(R.layout.activity_pk_layout, container,false);
		mPrimary_gare_button = (Button) linearLayout.findViewById(R.id.primary_gare_button);
		mMid_gare_button     = (Button) linearLayout.findViewById(R.id.mid_gare_button);
		mMax_gare_button     = (Button) linearLayout.findViewById(R.id.max_gare_button);
		mDaren_gare_button   = (Button) linearLayout.findViewById(R.id.Daren_gare_button);
		
		for (int i = 0; i < tvAward.length; i++) {
			tvChallengeAward[i] = (TextView) linearLayout.findViewById(tvAward[i]);
			btnChallenges[i] = (Button) linearLayout.findViewById(btnCost[i]);
			lytPkBgs[i] = (LinearLayout) linearLayout.findViewById(PkBgs[i]);
		}
		
		//对话框
		mDialog = new Dialog(getActivity(), R.style.MyDialog);
		// One dialog serves every level; its views are looked up once here and reused on each
		// opening.
		mDialog.setContentView(R.layout.dialog_world_pk_layout);
		tvDialogTitle = (TextView) mDialog.findViewById(R.id.tv_dialog_world_pk_title);
		tvContent = (TextView) mDialog.findViewById(R.id.tv_dialog_world_pk_content);
		
		btnStartPk = (Button) mDialog.findViewById(R.id.btn_dialog_world_pk_ok);
		btnBack = (Button) mDialog.findViewById(R.id.btn_dialog_world_pk_back);
		btnGame = (Button) mDialog.findViewById(R.id.btn_dialog_world_pk_game);
		mDialog.findViewById(R.id.btn_dialog_world_pk_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		// Taps on the background row, not the cost button, open the dialog; index is copied to a
		// final local so each listener keeps its own level.
		for (int i = 0; i < tvAward.length; i++) {
			final int index = i;
			lytPkBgs[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startWorldPk(index);
				}
			});
		}
		
		// The arena list is requested again each time the view is created.
		getPkArenas();
		return linearLayout;
	}
	
    /**
     * 发起世界挑战
     * @param index
     */
    protected void startWorldPk(final int index) {
	    // While the dialog is showing, a further tap is ignored, so the confirm listener and texts
	    // for the open level are not replaced.
	    if(mDialog == null || mDialog.isShowing()){
	    	return;
	    }
		tvDialogTitle.setText(pkTypes[index]);
		tvContent.setText("您是否确认发起\n"+pkTypes[index]+"?\n胜利奖励："+awards[index]+"开局消耗："+costs[index]+"\n(您将随机匹配一位挑战对手)");
		
		// Resets the dialog to its asking state, because reply 52 hides the confirm button and
		// shows the game button on this same reused dialog.
		btnGame.setVisibility(View.GONE);//游戏按钮不可见
		btnStartPk.setVisibility(View.VISIBLE);
		// The listener is replaced on every opening so that it captures the level just tapped.
		btnStartPk.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				json.put("type", "STARTWORLDPK");
				json.put("sessionId",ConfigUtils.getSessionId(getActivity()));
				json.put("versionId","");
				json.put("phone",ConfigUtils.getPhoneNumber(getActivity()));
				json.put("pkArenaId",pkArenaIds[index]);
				System.out.println(json.toString());
				// The number 52 comes back as flag in AddData and picks the
				// start-challenge branch there.
				GetDataTask task = new GetDataTask(WorldChallengeFragment.this,52);
				// From API 11 the default execute runs tasks one after another, so the thread pool
				// executor lets this request run alongside others.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,json.toString());
				}else{
					task.execute(json.toString());
				}
			}
		});
		mDialog.show();
	}
    
	@SuppressLint("NewApi")
	private void getPkArenas(){
		 JSONObject json = new JSONObject();
		 json.put("type", "GETGAMEPKARENAS");
		 json.put("sessionId",ConfigUtils.getSessionId(getActivity()));
		 json.put("versionId","");
		 json.put("phone",ConfigUtils.getPhoneNumber(getActivity()));
		 System.out.println(json.toString());
		 // 47 comes back as flag and selects the arena-list branch of AddData.
		 GetDataTask task = new GetDataTask(this,47);
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,json.toString());
		 }else{
			 task.execute(json.toString());
		 }
	}
	
	@Override
	public void AddData(final String result, final int flag) {
		// A reply can arrive after the fragment has left its activity; with no activity there is
		// no context for toasts or intents, so the reply is dropped.
		if (getActivity() == null) {
			return;
		}
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(getActivity(), R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		}else{
        	try {
        		// Any failure in reading the reply lands in the catch below as a toast. Examples
        		// are text that is not JSON, a missing luckyBeans object, a null amount being
        		// unboxed, or a data array with fewer than four items.
        		JSONObject dataJson = JSONObject.parseObject(result);
        		String returnCode = dataJson.getString("returnCode");
        		// "000" is read by flag; "001" opens WelcomeActivity; any other code puts the
        		// server's message in the dialog and shows it.
        		if ("000".equals(returnCode)) {
        			switch (flag) {
					case 47:
						JSONArray jsonArray = dataJson.getJSONArray("data");
						// Items 0 to 3 fill levels 0 to 3 in order, updating the labels and the
						// arrays the dialog reads.
						for (int i = 0; i < tvChallengeAward.length; i++) {
							JSONObject itemJson = jsonArray.getJSONObject(i);
							String pkArenaId = itemJson.getString("pkArenaId");
							itemJson.getString("arenaName");
							JSONObject luckyBeansJson = itemJson.getJSONObject("luckyBeans");
							costs[i] = luckyBeansJson.getInteger("cost");
							awards[i] = luckyBeansJson.getInteger("award");
							tvChallengeAward[i].setText(""+awards[i]);  //设置奖励
							btnChallenges[i].setText(costs[i]+"|挑战");//设置消耗
							pkArenaIds[i] = pkArenaId;
						}
						// Only when there are exactly five items is the fifth item's award and
						// cost stored in RaiseChallegeActivity's static fields; with four items
						// they keep their earlier values.
						if (jsonArray.size() == 5) {
							JSONObject itemJson = jsonArray.getJSONObject(4);
							JSONObject luckyBeansJson = itemJson.getJSONObject("luckyBeans");
							RaiseChallegeActivity.pkAward = luckyBeansJson.getInteger("award");
							RaiseChallegeActivity.pkCost = luckyBeansJson.getInteger("cost");
						}
						
						break;
					case 52:
						// The returned counts go out in a broadcast with this action and are also
						// kept for the game button below.
						JSONObject dataJSON = dataJson.getJSONObject("data");
						dataJSON.getIntValue("dailyRecord");
						final int pkAvailable = dataJSON.getIntValue("pkAvailable");
						final int userLuckyBeans = dataJSON.getIntValue("userLuckyBeans");
						Intent intent = new Intent();
						intent.setAction("com.jaldelio.lucky_draw.updateuserinfo");
						intent.putExtra("pkAvailable", pkAvailable);
						intent.putExtra("userLuckyBeans", userLuckyBeans);
						getActivity().sendBroadcast(intent);
						
						// The dialog switches from asking to waiting: confirm is hidden, and the
						// game button opens PicGuessDownloadActivity with the same counts and then
						// finishes the host activity.
						btnStartPk.setVisibility(View.GONE);
						btnGame.setVisibility(View.VISIBLE);
						btnGame.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intentPk = new Intent(getActivity(), PicGuessDownloadActivity.class);
								intentPk.putExtra("userLuckyBeans", userLuckyBeans);
								intentPk.putExtra("pkAvailable", pkAvailable);
								startActivity(intentPk);
								getActivity().finish();
							}
						});
						tvContent.setText("您的挑战信息已发出，系统将在19:00之前随机匹配PK关系，成功匹配后您将收到短信提示。每日19:00后，如尚未匹配PK关系，幸运豆将返还至您的账户");
						break;
					default:
						break;
					}
        		}else if ("001".equals(returnCode)) {
    				Intent intent = new Intent(getActivity(), WelcomeActivity.class);
    				// CLEAR_TOP removes any activities above an existing WelcomeActivity in the
    				// task instead of stacking a new one on them.
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(intent);
				}else{
					tvContent.setText(dataJson.getString("message"));
					// Shown here because an error on the arena-list request arrives while the
					// dialog is closed.
					mDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public Handler GetHandle() {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is built on the activity's context, so it is cancelled here rather than left
		// on screen after the fragment is destroyed.
		if (mDialog != null) {
			mDialog.cancel();
		}
	}


}

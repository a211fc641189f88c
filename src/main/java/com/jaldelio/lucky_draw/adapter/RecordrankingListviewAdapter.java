/*
 * Shows one row per battle record from a JSON array: opponent phone, score, rank badge,
 * battle-type icon, lucky-bean count and a rematch button. Views are recycled through a ViewHolder
 * kept in each row's tag, so every bind resets the fields it uses. Each bind also builds its own
 * dialog and a partly filled JSON request. Tapping the rematch button opens that dialog, and
 * confirming it adds the row's target phone, record id and type to the request. The request is
 * then sent through GetDataTask with flag 54, with the adapter itself passed as the callback.
 */
package com.jaldelio.lucky_draw.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class RecordrankingListviewAdapter extends BaseAdapter implements GetDataCallback{
	Context mContext;
	JSONArray mPkList;

	// Only the reference to the array is stored, so getCount and getView read whatever the array
	// holds at the time they are called.
	public RecordrankingListviewAdapter(Context context, JSONArray PkList) {
		mContext = context;
		mPkList = PkList;
	}

	public int getCount() {

		return mPkList.size();
	}

	// Returns the boxed row index rather than the JSON record; callers needing the record must
	// read mPkList themselves.
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Final copy so the anonymous click listeners below can capture the row index.
		final int position1=position;
		// Inflation and findViewById run only for fresh rows; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_yesterdayrecord_recordranking_listview_itme, null);
			viewHolder = new ViewHolder();
			viewHolder.mBattle_Phone_number = (TextView) convertView
					.findViewById(R.id.battle_phonenumber);
			viewHolder.mBattle_Score = (TextView) convertView
					.findViewById(R.id.battle_score);
			viewHolder.mBattleType_ImageView = (ImageView) convertView
					.findViewById(R.id.battle_type);
			viewHolder.mRank_ImageView = (TextView) convertView
					.findViewById(R.id.rank_imgview);
			viewHolder.mRevenge_button = (Button) convertView
					.findViewById(R.id.Revenge_button);
			viewHolder.mChalleng_luckbean = (TextView) convertView
					.findViewById(R.id.challeng_luckbean);
			viewHolder.mluck_bean_layout = (LinearLayout) convertView
					.findViewById(R.id.luckbean_layout);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		viewHolder.mBattle_Phone_number.setText(mPkList.getJSONObject(position)
				.getString("opponentPhone"));
		viewHolder.mBattle_Score.setText(mPkList.getJSONObject(position)
				.getString("opponentScore"));

		// The first two rows show image badges with empty text. Every later row shows its 1-based
		// rank on a transparent background, e.g. position 4 shows "  5". Each branch resets text,
		// background and visibility so nothing lingers from a recycled row.
		if (position == 0) {
			viewHolder.mRank_ImageView.setText("");
			viewHolder.mRank_ImageView.setBackgroundResource(R.drawable.rank_1);
			viewHolder.mRank_ImageView.setVisibility(View.VISIBLE);

		}

		else if (position == 1) {
			viewHolder.mRank_ImageView.setText("");
			viewHolder.mRank_ImageView.setBackgroundResource(R.drawable.rank_2);
			viewHolder.mRank_ImageView.setVisibility(View.VISIBLE);

		} else {

			viewHolder.mRank_ImageView.setText("  " + (position + 1));
			viewHolder.mRank_ImageView
					.setBackgroundColor(android.R.color.transparent);
			viewHolder.mRank_ImageView.setVisibility(View.VISIBLE);
		}

		// The opponent phone is compared with the user's own stored phone, trimmed. Rows against
		// someone else pick an icon by pkType: "friends" shows the full number and hides the bean
		// layout, while "world" shows a masked number.
		if (!mPkList
				.getJSONObject(position)
				.getString("opponentPhone")
				.equals(ConfigUtils.getPhoneNumber(mContext).trim())) {
			if (mPkList.getJSONObject(position).getString("pkType")
					.equals("friends")) {

				viewHolder.mBattleType_ImageView
						.setBackgroundResource(R.drawable.friendbattle_but);
				viewHolder.mBattle_Phone_number.setText(mPkList
						.getJSONObject(position)
						.getString("opponentPhone").toString());
				viewHolder.mluck_bean_layout.setVisibility(View.GONE);
			} else if (mPkList
					.getJSONObject(position)
					.getString("pkType").toString()
					.equals("world")) {
				viewHolder.mBattleType_ImageView
						.setBackgroundResource(R.drawable.wordbattle_but);
				viewHolder.mBattle_Phone_number.setText(replace(mPkList
						.getJSONObject(position)
						.getString("opponentPhone").toString()));
			}
		}

		// 发起挑战对象为自己
		else {

			// When the opponent is the user, only pkType "me" changes the icon and hides the bean
			// layout.
			if (mPkList
					.getJSONObject(position)
					.getString("pkType").toString()
					.equals("me")) {
				viewHolder.mBattleType_ImageView
						.setBackgroundResource(R.drawable.my_bj);
				viewHolder.mluck_bean_layout.setVisibility(View.GONE);
			}
		}
		// 世界赛按钮为消失
		if (mPkList
				.getJSONObject(position)
				.getString("pkType").toString()
				.equals("world")) {
			viewHolder.mRevenge_button.setVisibility(View.GONE);
		}

		else {

			viewHolder.mRevenge_button.setVisibility(View.VISIBLE);
		}

		// luckyBeansWon must parse as an int, or Integer.parseInt throws. A negative value hides
		// the bean layout, a positive one shows it with the count, and zero hides it. This
		// overrides the earlier visibility: a "friends" row with 5 beans ends up showing the
		// layout again.
		if ((Integer.parseInt(mPkList
				.getJSONObject(position)
				.getString("luckyBeansWon").toString())) < 0) {

			viewHolder.mRevenge_button
					.setBackgroundResource(R.drawable.revenge_button);
			viewHolder.mluck_bean_layout.setVisibility(View.GONE);
		} else if ((Integer.parseInt(mPkList
				.getJSONObject(position)
				.getString("luckyBeansWon").toString())) > 0) {

			viewHolder.mRevenge_button
					.setBackgroundResource(R.drawable.challengeagain_but);
			viewHolder.mluck_bean_layout.setVisibility(View.VISIBLE);
			viewHolder.mChalleng_luckbean.setText(
					mPkList
					.getJSONObject(position)
					.getString("luckyBeansWon").toString());
		} else {
			viewHolder.mluck_bean_layout.setVisibility(View.GONE);

		}
		// A new dialog is built on every bind and tied to this row through position1.
		final Dialog mDialog=new Dialog(mContext, R.style.MyDialog);
		mDialog.setContentView(R.layout.dialog_ungrae_layout);
		final TextView mTextView=(TextView)mDialog.findViewById(R.id.tatile_text);
		final TextView BattlePhonenumber=(TextView)mDialog.findViewById(R.id.battlephonenumber);
		mDialog.findViewById(R.id.btn_dialog_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// The shared fields are filled now. The challenge handler adds targetPhone, pkRecordId and
		// pkType on each click, so repeated clicks overwrite the same keys.
		final JSONObject request = new JSONObject();
		final JSONObject data = new JSONObject();
		request.put("sessionId", ConfigUtils.getSessionId(mContext));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(mContext));
		
		mDialog.findViewById(R.id.btn_dialog_challenge).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//发起挑战请求
				request.put("targetPhone", mPkList
						.getJSONObject(position1)
						.getString("opponentPhone").toString());
				request.put("pkRecordId", mPkList
						.getJSONObject(position1)
						.getString("pkRecordId").toString());
				request.put("pkType", mPkList
						.getJSONObject(position1)
						.getString("pkType").toString());
				System.out.println("Recordrank"+request.toString());
				// From API 11 on, the task runs on the thread-pool executor so it is not queued
				// behind other AsyncTasks on the default serial executor.
				GetDataTask task = new GetDataTask(RecordrankingListviewAdapter.this, 54);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,request.toString());
				} else {
					task.execute(request.toString());
				}
				mDialog.dismiss();
			}
		});
		
		// Fills the dialog title and opponent number for this row, then shows the dialog.
		viewHolder.mRevenge_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTextView.setText("发起挑战");
				BattlePhonenumber.setText(mPkList
						.getJSONObject(position1)
						.getString("opponentPhone").toString());
				mDialog.show();
			}
		});
		
		
		return convertView;
	}
	static class ViewHolder {
		TextView mBattle_Phone_number;
		TextView mBattle_Score;
		ImageView mBattleType_ImageView;
		TextView mRank_ImageView;
		Button mRevenge_button;
		TextView mChalleng_luckbean;
		LinearLayout mluck_bean_layout;
	}

	// Keeps the first three and last four characters around four asterisks, e.g. "12345678901"
	// becomes "123****8901". Input shorter than four characters throws
	// StringIndexOutOfBoundsException. A six-character input overlaps: "abcdef" becomes
	// "abc****cdef".
	public String replace(String content) {
		String temp = content.substring(0, 3);
		String tempsString = content.substring(content.length() - 4,
				content.length());
		return temp + "****" + tempsString;
	}

	@Override
	public void AddData(String data, int flag) {
		
	}

	@Override
	public Handler GetHandle() {
		return null;
	}

}

/*
 * Shows the result screen after a round of the picture-guessing game. It first reads the score,
 * game id, answer logs and the bean and PK counts from the launching intent. It then sends the
 * answer logs to the server at once and replaces the shown score with the server's reply. getMark
 * builds a GETGAMEMARKING request and runs a GetDataTask tagged 46. The task calls back AddData
 * with the response and that tag, which fills in the score, daily record, rank and a record badge.
 * The buttons pass the bean and PK counts on unchanged to the screens they open.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.AnswerLogs;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.HashMap;
import java.util.List;

public class PicGuessResultActivity extends BaseActivity implements GetDataCallback {



	private int userLuckyBeans ;
	private int pkAvailable ;
	
	

	private Handler handler;
	private int mark;
	private List<AnswerLogs> listLogs;
	private String userGameId;

	/**
	 * 返回
	 */
	private Button btnback;
	/**
	 * 获取答题金币
	 */
	private Button btnGetBeans;
	/**
	 * 观看pk战
	 */
	private Button btnWatch;
	/**
	 * 再来一局
	 */
	private Button btnContinue;

	private TextView tvMark;
	private TextView tvHighestMark;
	private TextView tvRank;
	private ImageView imRecord;

	/**
	 * 初始化win结果;
	 */

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_result);
		this.imRecord = (ImageView) this.findViewById(R.id.im_guess_result_record);
		this.tvHighestMark = (TextView) this
				.findViewById(R.id.tv_guess_result_highestmark);
		this.tvRank = (TextView) this.findViewById(R.id.tv_guess_result_rank);
		this.tvMark = (TextView) this.findViewById(R.id.tv_guess_result_mark);
		this.btnback = (Button) this.findViewById(R.id.btn_guess_result_back);
		this.btnContinue = (Button) this
				.findViewById(R.id.btn_guess_result_share);
		this.btnWatch = (Button) this.findViewById(R.id.btn_guess_result_watch);
		this.btnGetBeans = (Button) this
				.findViewById(R.id.btn_guess_result_getbeans);
		this.btnback.setOnClickListener(new Listener());
		this.btnContinue.setOnClickListener(new Listener());
		this.btnWatch.setOnClickListener(new Listener());
		this.btnGetBeans.setOnClickListener(new Listener());

		Intent intent = getIntent();
		// A missing extra gives 0. The value is shown at once as a placeholder, and the server's
		// userScore overwrites it when AddData succeeds.
		mark = intent.getIntExtra("mark", 0);
		userGameId = intent.getStringExtra("userGameId");
		tvMark.setText("" + mark);

		Bundle mBundle = intent.getBundleExtra("bundle");
		// The intent must carry a "bundle" extra holding a serializable "listLogs" list, because
		// getMark iterates it without checks.
		this.listLogs = (List<AnswerLogs>) mBundle.getSerializable("listLogs");
		userLuckyBeans = intent.getIntExtra("userLuckyBeans", 0);
		
		pkAvailable = intent.getIntExtra("pkAvailable", 0);
		getMark();

	}

	/**
	 * Turns each AnswerLogs into a JSON object with questionId, step and answers, keeping list
	 * order, and posts them in one request. An empty list sends an empty answerLogs array.
	 */
	public void getMark() {

		JSONObject jsonAll = new JSONObject();
		JSONArray jsonList = new JSONArray();
		JSONObject jsonobj = new JSONObject();
		for (int i = 0; i < listLogs.size(); i++) {
			AnswerLogs answerLogs = listLogs.get(i);

			JSONObject logJson = new JSONObject();

			logJson.put("questionId", answerLogs.getQuestionId());
			logJson.put("step", answerLogs.getStep());
			// Copies the answers list into a String array so fastjson writes it as a JSON array.
			String answers[] = new String[answerLogs.getAnswers().size()];
			for (int j = 0; j < answerLogs.getAnswers().size(); j++) {
				answers[j] = answerLogs.getAnswers().get(j);
			}
			logJson.put("answers", answers);
			jsonList.add(logJson);
		}

		jsonAll.put("type", "GETGAMEMARKING");
		jsonAll.put("sessionId", ConfigUtils.getSessionId(this));
		jsonAll.put("versionId", "");
		jsonAll.put("phone", ConfigUtils.getPhoneNumber(this));
		jsonAll.put("userGameId", userGameId);
		// The locally counted score goes up as scoreClient, and the score actually displayed
		// afterwards is the server's userScore.
		jsonAll.put("scoreClient", mark);
		jsonAll.put("answerLogs", jsonList);
		System.out.println(jsonAll.toString());
		// The tag 46 comes back as the flag argument of AddData and must match its case 46.
		GetDataTask task = new GetDataTask(this, 46);
		// From Honeycomb on, plain execute runs AsyncTasks one after another on a single thread,
		// so the thread pool lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					jsonAll.toString());
		} else {
			task.execute(jsonAll.toString());
		}

	}

	/**
	 * Each button gets its own instance, but behaviour depends only on the clicked view's id.
	 */
	class Listener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.btn_guess_result_back: {
				finish();
			}
				break;
			// This branch keeps the current screen open, so going back from
			// PicGuessDownloadActivity returns here.
			case R.id.btn_guess_result_share: {
				HashMap<String, String> params = new HashMap<String, String>();
				Intent intent = new Intent();
				intent.setClass(PicGuessResultActivity.this,
						PicGuessDownloadActivity.class);
				intent.putExtra("userLuckyBeans", userLuckyBeans);
				intent.putExtra("pkAvailable", pkAvailable);
				startActivity(intent);
			}

				break;
			// Tells TodayPkBattleActivity which screen launched it, then closes this one.
			case R.id.btn_guess_result_watch: {
				Intent intent = new Intent(PicGuessResultActivity.this,
						TodayPkBattleActivity.class);
				intent.putExtra("activity", "PicGuessResultActivity");
				startActivity(intent);
				finish();
			}
				break;
			// RaiseChallegeActivity reads these same two extras to fill its header counts.
			case R.id.btn_guess_result_getbeans: {
				Intent intent = new Intent();
				intent.setClass(PicGuessResultActivity.this,
						RaiseChallegeActivity.class);
				intent.putExtra("userLuckyBeans", userLuckyBeans);
				intent.putExtra("pkAvailable", pkAvailable);
				startActivity(intent);
				finish();
			}

				break;
			default:
				break;
			}
		}

	}

	@Override
	public void AddData(String result, int flag) {
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject
						.parseObject(result);
				String code = resultJson.getString("returnCode");
				if ("000".equals(code)) {
					com.alibaba.fastjson.JSONObject data = resultJson
							.getJSONObject("data");
					switch (flag) {
					case 46: {
						String userScore = data.getString("userScore");
						String dailyRecord = data.getString("dailyRecord");
						String rank = data.getString("rank");
						Boolean recordBroken = data.getBoolean("recordBroken");
						Boolean dailyRecordBroken = data.getBoolean("dailyRecordBroken");
						tvMark.setText(userScore);
						tvHighestMark.setText(dailyRecord);
						tvRank.setText(rank);
					
						// The month-record badge wins over the daily one. For example,
						// recordBroken false with dailyRecordBroken true shows the day badge, and
						// both false hides the image.
						if (recordBroken) {
							imRecord.setVisibility(View.VISIBLE);
							imRecord.setBackgroundResource(R.drawable.im_break_monthrecord);
						} else if (dailyRecordBroken) {
							imRecord.setBackgroundResource(R.drawable.im_break_day_record);
							imRecord.setVisibility(View.VISIBLE);
						}else {
							imRecord.setVisibility(View.GONE);
						}
					}
						break;
	
					default:
						break;
					}

				} else if ("001".equals(code)) {
				} else {
					Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public Handler GetHandle() {
		return handler;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image loader's cache when this screen is destroyed.
		CTGameImageLoader.clearCache(this);
	}
}

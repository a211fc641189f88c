/*
 * Runs a timed picture-guessing quiz. Question ids, texts, answer letters, option texts and image
 * URLs arrive as Intent extras, then a GETGAMERULES request supplies the time limit and a per-step
 * schedule of seconds, open tiles and scores. Each question shows an image under a 4x4 grid of
 * covers. A background Runnable ticks once a second into the Handler, which opens more tiles and
 * lowers the available score at each step boundary. A click or a timeout ends the question through
 * message 2, which loads the next question or opens the result screen; question_number, step, time
 * and isRun are shared between the timer thread and the UI thread.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;
import com.jaldelio.lucky_draw.viewdef.RotateAnimation;
import com.jaldelio.lucky_draw.viewdef.RoundProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PicGuessActivity extends BaseActivity implements GetDataCallback, RotateAnimation.InterpolatedTimeListener, View.OnClickListener {

	public String[] itemImageURLs;
	/**
	 * Option texts per question, read from the extras "options0", "options1" and so on; initView
	 * reads four entries from each.
	 */
	private String[] options[];
	private Bitmap[] itemBitmaps;
	private String[] questionsId;
	private String[] questions;
	private String[] answers;
	private TextView tvTitle, tvQuestion, tvMark, tvQuestionNum;
	private Button btnBack, btnOption1, btnOption2, btnOption3, btnOption4;
	private ImageView bgPic;
	/**
	 * Count of questions already shown. initView increments it after rendering, so while a
	 * question is answered its index is question_number - 1.
	 */
	private int question_number = 0;
	/**
	 * Points a correct answer earns at the current step, taken from score[step].
	 */
	private int current_mark = 5;
	private RoundProgressBar pbTime;
	/**
	 * Seconds elapsed on the current question. The timer thread and the answer click both write
	 * it.
	 */
	private int time = 0;
	/**
	 * Running total, which may go negative; it is clamped to zero before the result screen opens.
	 */
	private int mark = 0;
	private MyThread myThread;
	private long keyTime;
	private boolean isRun = true;
	/**
	 * Random permutation of the 16 tile indices. The first tileCounts[k] entries are the tiles
	 * open at step k.
	 */
	private int[] picArray = new int[16];
	private int step = 0;
	private Resources resources;
	private LoadingDialog progressDialog;
	private Dialog toastDialog;
	private TextView tvToastMessage, tvToastMark;
	private int userLuckyBeans;
	private int pkAvailable;
	private String userGameId;
	private int timeLimit;
	private int initialScore;
	private int deducted;
	/**
	 * Stay empty until setRules fills them. initView reads score[0], so it must only run after the
	 * rules response has arrived.
	 */
	private int[] seconds = new int[] {};
	private int[] tileCounts = new int[] {};
	private int[] score = new int[] {};
	/**
	 * Cover view ids in row-major 4x4 order; index i pairs with picCover[i].
	 */
	private int[] textViews = { R.id.tv_pic_guess_itemcover11,
			R.id.tv_pic_guess_itemcover12, R.id.tv_pic_guess_itemcover13,
			R.id.tv_pic_guess_itemcover14, R.id.tv_pic_guess_itemcover21,
			R.id.tv_pic_guess_itemcover22, R.id.tv_pic_guess_itemcover23,
			R.id.tv_pic_guess_itemcover24, R.id.tv_pic_guess_itemcover31,
			R.id.tv_pic_guess_itemcover32, R.id.tv_pic_guess_itemcover33,
			R.id.tv_pic_guess_itemcover34, R.id.tv_pic_guess_itemcover41,
			R.id.tv_pic_guess_itemcover42, R.id.tv_pic_guess_itemcover43,
			R.id.tv_pic_guess_itemcover44 };

	private int[] picCover = { R.drawable.guess01, R.drawable.guess02,
			R.drawable.guess03, R.drawable.guess04, R.drawable.guess05,
			R.drawable.guess06, R.drawable.guess07, R.drawable.guess08,
			R.drawable.guess09, R.drawable.guess10, R.drawable.guess11,
			R.drawable.guess12, R.drawable.guess13, R.drawable.guess14,
			R.drawable.guess15, R.drawable.guess16 };
	private int[] btnAnswer = new int[] {R.id.btn_guess_answer_1, R.id.btn_guess_answer_2, R.id.btn_guess_answer_3, R.id.btn_guess_answer_4};
	private String optionItems[] = {"A", "B", "C", "D"};
	/**
	 * One AnswerLogs entry per answered or timed-out question, passed to the result activity.
	 */
	private List<AnswerLogs> listLogs = new ArrayList<AnswerLogs>();
	private List<String> answersTemp = new ArrayList<String>();
	private List<Integer> tilesTemp = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_guess);
		resources = getResources();

		tvTitle = (TextView) findViewById(R.id.title_bar_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("全民猜图");

		btnBack = (Button) findViewById(R.id.title_bar_button_back);
		btnBack.setVisibility(View.VISIBLE);

		bgPic = (ImageView) findViewById(R.id.im_guess_pic);

		tvQuestion = (TextView) findViewById(R.id.tv_guess_question);
		tvMark = (TextView) findViewById(R.id.tv_guess_mark);
		tvQuestionNum = (TextView) findViewById(R.id.tv_guess_question_num);

		pbTime = (RoundProgressBar) findViewById(R.id.progressBar_guess_time);

		btnOption1 = (Button) findViewById(R.id.btn_guess_answer_1);
		btnOption2 = (Button) findViewById(R.id.btn_guess_answer_2);
		btnOption3 = (Button) findViewById(R.id.btn_guess_answer_3);
		btnOption4 = (Button) findViewById(R.id.btn_guess_answer_4);
		
		btnOption1.setOnClickListener(new Listener(0));
		btnOption2.setOnClickListener(new Listener(1));
		btnOption3.setOnClickListener(new Listener(2));
		btnOption4.setOnClickListener(new Listener(3));

		btnBack.setOnClickListener(this);
		question_number = 0;

		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessage("准备答题...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();

		// A single dialog, reused to show every question's outcome.
		toastDialog = new Dialog(this, R.style.dialogs);
		toastDialog.setContentView(R.layout.dialog_toast_layout);
		toastDialog.setCanceledOnTouchOutside(false);
		toastDialog.setCancelable(false);

		tvToastMessage = (TextView) toastDialog
				.findViewById(R.id.tv_toast_message);
		tvToastMark = (TextView) toastDialog.findViewById(R.id.tv_toast_mark);

		// initData must fill the question arrays before the rules response reaches setRules and
		// initView.
		initData();
		getRules();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		userGameId = bundle.getString("userGameId");
		questionsId = (String[]) bundle.getSerializable("questionsId");
		questions = (String[]) bundle.getSerializable("questions");
		answers = (String[]) bundle.getSerializable("answers");
		itemImageURLs = (String[]) bundle.getSerializable("itemImageURLs");

		// Sized by questions.length, so the options extras must exist for every question index.
		options = new String[questions.length][];
		for (int i = 0; i < questions.length; i++) {
			options[i] = (String[]) bundle.getSerializable("options" + i);
		}
		userLuckyBeans = intent.getIntExtra("userLuckyBeans", 0);
		pkAvailable = intent.getIntExtra("pkAvailable", 0);
	}

	/**
	 * 获取比赛规则
	 */
	@SuppressLint("NewApi")
	private void getRules() {
		JSONObject request = new JSONObject();
		request.put("type", "GETGAMERULES");
		request.put("sessionId", ConfigUtils.getSessionId(this));
		request.put("versionId", "");

		// Flag 55 routes the response in AddData to setRules.
		GetDataTask task = new GetDataTask(this, 55);
		// On HONEYCOMB and later, the thread-pool executor lets the request run in parallel with
		// other AsyncTasks instead of queuing serially.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { request.toString() });
		else
			task.execute(new String[] { request.toString() });
	}

	private void initView() {
		// Renders the question at question_number before the increment below turns it into a
		// one-based count.
		Log.e("zl", "pic is :"+itemImageURLs[question_number]);
		CTGameImageLoader.loadImage(this, itemImageURLs[question_number], bgPic);
		tvQuestionNum.setText("第" + (question_number + 1) + "题");
		tvQuestion.setText(questions[question_number]);

		btnOption1.setText(options[question_number][0]);
		btnOption2.setText(options[question_number][1]);
		btnOption3.setText(options[question_number][2]);
		btnOption4.setText(options[question_number][3]);
		
		btnOption1.setBackgroundResource(R.drawable.guess_answer_button);
		btnOption2.setBackgroundResource(R.drawable.guess_answer_button);
		btnOption3.setBackgroundResource(R.drawable.guess_answer_button);
		btnOption4.setBackgroundResource(R.drawable.guess_answer_button);
		
		btnOption1.setEnabled(true);
		btnOption2.setEnabled(true);
		btnOption3.setEnabled(true);
		btnOption4.setEnabled(true);

		question_number++;
		pbTime.setProgress(0);
		step = 0;
		// Each question starts at step 0 with score[0] as its available mark.
		current_mark = score[step];
		tvMark.setText("" + current_mark);
		int i;
		// Restores all 16 covers, because the previous question left every tile uncovered.
		for (i = 0; i < 16; i++) {
			TextView tv = (TextView) findViewById(textViews[i]);
			tv.setBackgroundResource(picCover[i]);
		}
		// A fresh permutation is drawn, then its first tileCounts[0] tiles are opened at once and
		// recorded in tilesTemp.
		randomOpenPic();
		for (i = 0; i < tileCounts[step]; i++) {
			TextView tv = (TextView) findViewById(textViews[picArray[i]]);
			tilesTemp.add(picArray[i]);
			removeCover(tv);
		}
		
		// Clearing the field does not stop a thread. The previous timer loop has already ended,
		// because it set isRun to false before posting message 2.
		if (myThread != null) {
			myThread = null;
		}
		isRun = true;
		myThread = new MyThread();
		new Thread(myThread).start();
	}

	/**
	 * Callers must ensure step + 1 exists in score; the Handler only calls this when the second
	 * matches seconds[step + 1].
	 */
	private void setCurrentMark() {
		step++;
		current_mark = score[step];
		tvMark.setText("" + current_mark);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		isRun = false;
		handler.removeCallbacksAndMessages(null);
		if (myThread != null) {
			myThread = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
		// Finishing in onStop means that leaving the screen abandons the game.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isRun = false;
		handler.removeCallbacksAndMessages(null);
		if (myThread != null) {
			myThread = null;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
	}

	/**
	 * Fisher–Yates shuffle. Step i picks j among the 16 - i unused slots, takes seed[j] and
	 * overwrites it with the last unused value. For example, i = 0 and j = 5 gives picArray[0] = 5
	 * and seed[5] = 15.
	 */
	private void randomOpenPic() {

		int[] seed = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

		Random ran = new Random();

		for (int i = 0; i < seed.length; i++) {

			int j = ran.nextInt(seed.length - i);

			picArray[i] = seed[j];

			seed[j] = seed[seed.length - 1 - i];
		}

	}

	/**
	 * 提交问题答案
	 */
	@SuppressLint("NewApi")
	public void submitAnswer(int index) {
		JSONObject request = new JSONObject();
		request.put("type", "GETGAMEANSWER");
		request.put("sessionId", ConfigUtils.getSessionId(this));
		request.put("versionId", "");

		request.put("phone", ConfigUtils.getPhoneNumber(this));
		request.put("userGameId", userGameId);
		// question_number - 1 is the current question, since initView has already advanced the
		// counter.
		request.put("questionId", questionsId[question_number - 1]);
		request.put("step", step);
		request.put("answer", optionItems[index]);
		// Flag 45 falls to the default branch of AddData on success.
		GetDataTask task = new GetDataTask(this, 45);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { request.toString() });
		else
			task.execute(new String[] { request.toString() });
	}

	/**
	 * The step is passed in: a click logs the current step, while a timeout logs step + 1.
	 */
	public void updateAnswerLogs(int step) {
		AnswerLogs answerLogs = new AnswerLogs();
		answerLogs.setAnswers(answersTemp);
		answerLogs.setQuestionId(questionsId[question_number - 1]);
		answerLogs.setStep(step);
		answerLogs.setTilesLog(tilesTemp);
		Log.e("zl", "step "+step);
		listLogs.add(answerLogs);
		answersTemp.clear();
		tilesTemp.clear();
	}

	@Override
	public void AddData(String data, int flag) {
		// This marker string is what the task delivers when the request times out, instead of a
		// response body.
		if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
			Toast.makeText(this, R.string.ctgame_connection_timeout,
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		} else {

			try {

				com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
						.parseObject(data);
				String returnCode = jsonObject.getString("returnCode");
				// Only "000" counts as success, and only flag 55 acts on it; "001" just closes the
				// loading dialog without a message.
				if ("000".equals(returnCode)) {
					switch (flag) {
					case 55:
						com.alibaba.fastjson.JSONObject object = jsonObject
								.getJSONObject("data");
						setRules(object);
						break;

					default:
						break;
					}
				} else if ("001".equals(returnCode)) {
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void setRules(com.alibaba.fastjson.JSONObject object) {
		timeLimit = object.getIntValue("timeLimit");
		// Adding one lengthens each question. With a limit of 10, timeLimit becomes 11, the timer
		// posts ticks 1 through 12 before message 2, and the progress bar maximum is 11.
		timeLimit++;
		pbTime.setMax(timeLimit);
		initialScore = object.getIntValue("initialScore");
		deducted = object.getIntValue("deducted");
		JSONArray steps = object.getJSONArray("steps");
		seconds = new int[steps.size()];
		tileCounts = new int[steps.size()];
		score = new int[steps.size()];
		for (int i = 0; i < steps.size(); i++) {
			seconds[i] = steps.getJSONObject(i).getIntValue("second");
			tileCounts[i] = steps.getJSONObject(i).getIntValue("tiles");
			score[i] = steps.getJSONObject(i).getIntValue("score");
		}

		// No question is scheduled when the activity is already finishing.
		if (isFinishing()) {
			return;
		}
		// The first question appears after two seconds. The loading dialog is then relabelled so
		// later uses show the "next question" text.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				progressDialog.dismiss();
				progressDialog.setMessage("下一题");
				initView();
			}
		}, 2000);
	}

	@Override
	public Handler GetHandle() {
		return handler;
	}
	
	/**
	 * One instance per option button; index 0 to 3 selects both the letter A to D and the matching
	 * btnAnswer id.
	 */
	class Listener implements View.OnClickListener
	{
		private int index = 0;
		
		Listener(int i)
		{
			index = i;
		}
		@Override
		public void onClick(View v) {
			// All options are disabled first, so a question accepts only one answer.
			for ( int i=0; i<btnAnswer.length; ++i )
			{
				findViewById(btnAnswer[i]).setEnabled(false);
			}

			answersTemp.add(optionItems[index]);
			updateAnswerLogs(step);
			// The chosen letter is compared with the stored answer letter for the current
			// question.
			if ( optionItems[index].equals(answers[question_number-1]) )
			{
				// The isShowing guard keeps an already visible message, such as a timeout notice,
				// from being overwritten.
				if (!toastDialog.isShowing()) {
					tvToastMessage.setText("回答正确");
					tvToastMark.setText("+ " + current_mark);
					toastDialog.show();
				}
				mark += current_mark;
			}
			else
			{
				if (!toastDialog.isShowing()) {
					tvToastMessage.setText("回答错误");
					tvToastMark.setText("- " + deducted);
					toastDialog.show();
				}
				findViewById(btnAnswer[index]).setBackgroundResource(R.drawable.gray_button);
				mark -= deducted;
			}
			// Finds the button whose letter is correct and flashes it, so the right answer is
			// shown whether or not the click was correct.
			for ( int i=0; i<optionItems.length; ++i )
			{
				if ( optionItems[i].equals(answers[question_number-1]) )
				{
					Button btnRight = (Button)findViewById(btnAnswer[i]);
					startFlick(btnRight);
				}
			}

			// Walks the whole permutation, uncovering every tile, including ones already open.
			for (int i = 0; i < textViews.length; i++) {
				TextView tv = (TextView) findViewById(textViews[picArray[i]]);
				removeCover(tv);
			}
			// Pushes time past timeLimit, so the timer's next time <= timeLimit check fails and it
			// posts message 2. A tick already sleeping may still post one more message 1 first.
			time = timeLimit + 1;
		}
	}

	/**
	 * The fade runs from 1 to 0 over 300 ms and repeats 3 times in reverse, which gives four
	 * passes in 1.2 s and ends fully visible.
	 */
	private void startFlick(View view) {
		if (null == view) {
			return ;
		}
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300); // duration - 300 ms
		alphaAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation
		// rate
		alphaAnimation.setRepeatCount(3); // Repeat animation three times
		alphaAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end
		// so the button will
		// fade back in
		view.startAnimation(alphaAnimation);
	}
	
	private void removeCover(View v) {

		// The pivot is the view's centre, which is zero if the view has not yet been laid out.
		float cX = v.getWidth() / 2.0f;
		float cY = v.getHeight() / 2.0f;

		RotateAnimation rotateAnim = new RotateAnimation(cX, cY, false);
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// When the flip ends, the cover drawable is replaced by pic_guess_show_color.
					v.setBackgroundColor(resources
							.getColor(R.color.pic_guess_show_color));
				}
			});
			v.startAnimation(rotateAnim);
		}

	}

	@Override
	public void interpolatedTime(float interpolatedTime) {

	}

	public class MyThread implements Runnable {

		public void run() {
			// Runs until it stops itself or until the counter exceeds the question count.
			while (isRun && question_number <= questions.length) {
				try {
					if (time <= timeLimit) {
						// Sleeping before incrementing means the first tick arrives after one
						// second and carries the value 1.
						Thread.sleep(1000); // 线程暂停一秒

						time++; // 计时加一秒并传给Handler

						Message message = new Message();
						message.what = 1;
						message.arg1 = time;

						handler.sendMessage(message);
					} else {
						// Posts message 2 exactly once, then leaves the loop, because isRun is now
						// false; time is reset for the next question.
						isRun = false;
						time = 0;
						Message message = new Message();
						message.what = 2;

						handler.sendMessage(message);
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Built on the main thread, so handleMessage runs on the UI thread; the timer thread only
	 * posts to it.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) { // 定义一个Handler，用于处理计时线程与UI间通讯

			switch (msg.what) {
			case 1:
				int second = msg.arg1;
				/* 用于设定进度条进程 */
				pbTime.setProgress(second);
				// A tick within the schedule may reach a step boundary; a later one means the
				// question timed out.
				if (second <= seconds[seconds.length - 1]) {
					// At a boundary, tiles from tileCounts[step] up to tileCounts[step + 1] are
					// opened. For example, with tiles {2, 5, 9} and seconds {0, 5, 10}, second 5
					// opens picArray[2] to picArray[4] and the mark drops to score[1].
					if (second == seconds[step + 1]) {
						for (int i = tileCounts[step]; i < tileCounts[step + 1]; i++) {
							TextView tv = (TextView) findViewById(textViews[picArray[i]]);
							tilesTemp.add(picArray[i]);
							removeCover(tv);
						}
						setCurrentMark();
					}
				} else {
					// Only an unanswered question reaches here with the dialog hidden. It logs a
					// timeout with zero points once, because later ticks find the dialog already
					// showing.
					if (!toastDialog.isShowing()) {
						updateAnswerLogs(step+1);
						tvToastMessage.setText("回答超时：");
						tvToastMark.setText("+ " + 0);
						toastDialog.show();
					}
				}
				break;
			case 2:
				// If more questions remain, the next one loads after one second and the dialogs
				// close once it is drawn.
				if (question_number < questions.length) {
					postDelayed(new Runnable() {
						public void run() {
							initView();
							if (toastDialog.isShowing()) {
								toastDialog.dismiss();
							}
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}, 1000);

				} else {

					if (toastDialog.isShowing()) {
						toastDialog.dismiss();
					}
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Intent intent = new Intent(PicGuessActivity.this, PicGuessResultActivity.class);
					intent.putExtra("userLuckyBeans", userLuckyBeans);
					intent.putExtra("pkAvailable", pkAvailable);
					intent.putExtra("userGameId", userGameId);
					// Negative totals are reported as zero.
					mark = mark > 0 ? mark : 0;
					intent.putExtra("mark", mark);

					Bundle bundle = new Bundle();
					bundle.putSerializable("listLogs",
							(Serializable) listLogs);

					intent.putExtra("bundle", bundle);
					startActivity(intent);
					finish();
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean flag = true;
		// The first Back press shows a hint. A second press within 2000 ms clears the image cache
		// and finishes; returning true consumes the key either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - keyTime > 2000) {
				keyTime = System.currentTimeMillis();
				Toast.makeText(this, "再次点击可退出游戏", Toast.LENGTH_LONG).show();
			} else {
				CTGameImageLoader.clearCache(this);
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	};

	@Override
	public void onClick(View v) {

		// The title bar back button uses the same two-press rule and shares keyTime with the Back
		// key.
		switch (v.getId()) {
		case R.id.title_bar_button_back:
			if (System.currentTimeMillis() - keyTime > 2000) {
				keyTime = System.currentTimeMillis();
				Toast.makeText(this, "再次点击可退出游戏", Toast.LENGTH_LONG).show();
			} else {
				CTGameImageLoader.clearCache(this);
				finish();
			}
			break;

		default:
			break;
		}

	}
}

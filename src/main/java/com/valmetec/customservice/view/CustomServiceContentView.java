/*
 * Builds a vertical chat transcript of customer and staff bubbles, either text or voice, plus a
 * three-choice rating bar. Voice bubbles share one MediaPlayer. Each play button keeps its playing
 * state as a Boolean tag and its file path under R.id.audio_file, and mPlayingView marks the
 * button currently active. Adding a customer bubble removes any rating bar, while adding a staff
 * bubble keeps it. Picking a rating freezes the bar and reports a code to the listener.
 */
package com.valmetec.customservice.view;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.valmetec.utils.StringUtils;

import java.io.File;

public final class CustomServiceContentView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener {

	private MediaPlayer mMediaPlayer;
	private View mPlayingView;
	private View mServiceEvaluationLayout;
	private OnAfterServiceEvaluationListener mListener;
	
	public CustomServiceContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The tag holds the state from before the click. For example, the tag is false: play is false,
	 * so the stop drawable is shown, the tag becomes true and playback starts. A second click sees
	 * true, restores the play drawable, sets false and stops. Clicking a different button first
	 * resets the old one's tag and drawable.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mPlayingView != v) {
				resetPlayingViewState();
				mPlayingView = v;
			}
			boolean play = (Boolean) v.getTag();
			System.out.println("v : " + v);
			System.out.println("play : " + play);
			v.setBackgroundResource(play ? R.drawable.custom_service_voice_play : R.drawable.custom_service_voice_stop);
			v.setTag(!play);
			System.out.println("v : " + v);
			System.out.println("v.getTag() : " + v.getTag());
			if (!play) {
				playAudio((String) v.getTag(R.id.audio_file));
			} else {
				stopAudio();
			}
		}
	};
	
	/**
	 * The player is created once and reset on each play, so starting a new file ends whatever was
	 * playing. Errors are only printed, and the button keeps its playing look until another click
	 * or a reset.
	 */
	private void playAudio(String audioFile) {
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnCompletionListener(this);
			}		
			mMediaPlayer.reset();
			Uri uri = Uri.fromFile(new File(audioFile));
			mMediaPlayer.setDataSource(getContext(), uri);
			mMediaPlayer.prepare();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setVolume(1.0F, 1.0F);
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void stopAudio() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}
	
	/**
	 * Stops and releases the shared player if one was created.
	 */
	public void destory() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
	}
	
	/**
	 * Customer bubbles keep the default start gravity, with a margin on the top and sides and none
	 * at the bottom.
	 */
	private LayoutParams createCustomerTextLayoutParams() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = getResources().getDimensionPixelSize(R.dimen.custom_service_content_margin);
		params.setMargins(margin, margin, margin, 0);
		return params;
	}
	
	/**
	 * A new customer message removes any pending rating bar before the bubble is added.
	 */
	public void addCustomerTextLayout(String content, String publishTime) {
		removeServiceEvaluationLayout();
		View layout = View.inflate(getContext(), R.layout.custom_service_customer_text_layout, null);
		TextView contentView = (TextView) layout.findViewById(R.id.content);
		// 对文本里的网址进行处理
		String text = StringUtils.formatURL(content);
		// The formatted text is parsed as HTML, and LinkMovementMethod makes its links tappable.
		contentView.setText(Html.fromHtml(text));
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView publishTimeView = (TextView) layout.findViewById(R.id.publish_time);
		publishTimeView.setText(publishTime);
		addView(layout, createCustomerTextLayoutParams());
	}
	
	/**
	 * Staff bubbles are aligned to the right, unlike customer bubbles.
	 */
	private LayoutParams createStuffTextParams() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = getResources().getDimensionPixelSize(R.dimen.custom_service_content_margin);
		params.setMargins(margin, margin, margin, 0);
		params.gravity = Gravity.RIGHT;
		return params;
	}
	
	public void addStuffTextLayout(String content, String publishTime) {
		View layout = View.inflate(getContext(), R.layout.custom_service_stuff_text_layout, null);
		TextView contentView = (TextView) layout.findViewById(R.id.content);
		// 对文本里的网址进行处理
		String text = StringUtils.formatURL(content);
		contentView.setText(Html.fromHtml(text));
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView publishTimeView = (TextView) layout.findViewById(R.id.publish_time);
		publishTimeView.setText(publishTime);
		addView(layout, createStuffTextParams());
	}
	
	/**
	 * The rating bar has a fixed width from resources, is centered horizontally and has only a top
	 * margin.
	 */
	private LayoutParams createServiceEvaluationLayoutParams() {
		Resources resources = getResources();
		LayoutParams params = new LayoutParams(resources.getDimensionPixelSize(R.dimen.custom_service_evaluation_layout_width),
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = resources.getDimensionPixelSize(R.dimen.custom_service_content_margin);
		return params;
	}
	
	/**
	 * The added bar is kept in mServiceEvaluationLayout so that a later customer message can
	 * remove it.
	 */
	public void addServiceEvaluationLayout() {
		View layout = View.inflate(getContext(), R.layout.custom_service_evaluation_layout, null);
		View view = layout.findViewById(R.id.custom_service_evaluation_satisfied);
		view.setOnClickListener(this);
		view = layout.findViewById(R.id.custom_service_evaluation_ordinary);
		view.setOnClickListener(this);
		view = layout.findViewById(R.id.custom_service_evaluation_unsatisfied);
		view.setOnClickListener(this);
		addView(layout, createServiceEvaluationLayoutParams());
		mServiceEvaluationLayout = layout;
	}
	
	public void removeServiceEvaluationLayout() {
		if (mServiceEvaluationLayout != null) {
			removeView(mServiceEvaluationLayout);
			mServiceEvaluationLayout = null;
		}
	}
	
	
	private LayoutParams createCustomerVoiceLayoutParams() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = getResources().getDimensionPixelSize(R.dimen.custom_service_content_margin);
		params.setMargins(margin, margin, margin, 0);
		return params;
	}
	
	public void addCustomerVoiceLayout(String audioFile, String duration, String publishTime) {
		removeServiceEvaluationLayout();
		View layout = View.inflate(getContext(), R.layout.custom_service_customer_voice_layout, null);
		// The tag starts as false, meaning not playing, because mClickListener casts it to Boolean
		// on every click.
		View view = layout.findViewById(R.id.voice_play);
		view.setOnClickListener(mClickListener);
		view.setTag(false);
		view.setTag(R.id.audio_file, audioFile);
		
		TextView durationView = (TextView) layout.findViewById(R.id.duration);
		durationView.setText(duration);
		
		TextView publishTimeView = (TextView) layout.findViewById(R.id.publish_time);
		publishTimeView.setText(publishTime);
		addView(layout, createCustomerVoiceLayoutParams());
	}
	
	private LayoutParams createStuffVoiceLayoutParams() {
		Resources resources = getResources();
		LayoutParams params = new LayoutParams(resources.getDimensionPixelSize(R.dimen.custom_service_voice_layout_width),
				resources.getDimensionPixelSize(R.dimen.custom_service_voice_layout_height));
		int margin = getResources().getDimensionPixelSize(R.dimen.custom_service_content_margin);
		params.gravity = Gravity.RIGHT;
		// 为了不让内容紧挨着，在上边距留出空白
		params.setMargins(margin, margin, margin, 0);
		return params;
	}
	
	/**
	 * Unlike addCustomerVoiceLayout, this does not remove a pending rating bar.
	 */
	public void addStuffVoiceLayout(String audioFile, String duration, String publishTime) {
		View layout = View.inflate(getContext(), R.layout.custom_service_stuff_voice_layout, null);
		View view = layout.findViewById(R.id.voice_play);
		view.setOnClickListener(mClickListener);
		view.setTag(false);
		view.setTag(R.id.audio_file, audioFile);
		
		TextView durationView = (TextView) layout.findViewById(R.id.duration);
		durationView.setText(duration);
		
		TextView publishTimeView = (TextView) layout.findViewById(R.id.publish_time);
		publishTimeView.setText(publishTime);
		addView(layout, createStuffVoiceLayoutParams());
	}

	
	/**
	 * Maps satisfied to "2", ordinary to "1" and unsatisfied to "0". Clicks on any other view
	 * return without changes. The bar then shows the chosen wording in the ordinary TextView,
	 * hides the other two choices and removes all three listeners, so each bar accepts one rating.
	 * The choices must share one parent, and ordinary must be a TextView.
	 */
	public void onClick(View v) {
		int textId = 0;
		String evaluation = "0";
		switch (v.getId()) {
		case R.id.custom_service_evaluation_satisfied:
			textId = R.string.custom_service_evaluation_satisfied;
			evaluation = "2";
			break;
		case R.id.custom_service_evaluation_ordinary:
			textId = R.string.custom_service_evaluation_ordinary;
			evaluation = "1";
			break;
		case R.id.custom_service_evaluation_unsatisfied:
			textId = R.string.custom_service_evaluation_unsatisfied;
			evaluation = "0";
			break;
		default:
			return;
		}
		View layout = (View) v.getParent();
		TextView textView = (TextView) layout.findViewById(R.id.custom_service_evaluation_ordinary);
		textView.setOnClickListener(null);
		textView.setText(textId);
		v = layout.findViewById(R.id.custom_service_evaluation_satisfied);
		v.setVisibility(GONE);
		v.setOnClickListener(null);
		v = layout.findViewById(R.id.custom_service_evaluation_unsatisfied);
		v.setVisibility(GONE);
		v.setOnClickListener(null);
		if (mListener != null) {
			mListener.onAfterServiceEvaluation(evaluation);
		}
	}
	
	public void setOnAfterServiceEvaluationListener(OnAfterServiceEvaluationListener listener) {
		mListener = listener;
	}
	

	/**
	 * When a clip finishes, the button goes back to its play state, so the next click starts
	 * playback again.
	 */
	public void onCompletion(MediaPlayer mp) {
		resetPlayingViewState();
	}
	
	/**
	 * Clears the active button's state but does not touch the player. Callers that switch buttons
	 * rely on playAudio resetting it.
	 */
	private void resetPlayingViewState() {
		if (mPlayingView != null) {
			mPlayingView.setTag(false);
			System.out.println("mPlayingView : " + mPlayingView);
			System.out.println("mPlayingView.getTag() : " + mPlayingView.getTag());
			mPlayingView.setBackgroundResource(R.drawable.custom_service_voice_play);
			mPlayingView = null;
		}
	}
	
	public interface OnAfterServiceEvaluationListener {
		void onAfterServiceEvaluation(String evaluation);
	}
}

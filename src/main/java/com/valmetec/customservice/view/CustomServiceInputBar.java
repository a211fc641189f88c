/*
 * Switches a bottom bar between text input and voice input, keeping exactly one of the two child
 * layouts visible. The soft keyboard is shown in text mode and hidden in voice mode. The bar
 * starts in text mode.
 */
package com.valmetec.customservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jaldelio.lucky_draw.R;
import com.valmetec.utils.DeviceUtils;

public final class CustomServiceInputBar extends FrameLayout implements View.OnClickListener {

	public EditText mTextEdit;
	public CustomServiceVoiceButton mVoiceButton;
	
	private static final int INPUT_MODE_TEXT = 0;
	private static final int INPUT_MODE_VOICE = 1;
	private View mTextInputLayout;
	private View mVoiceInputLayout;
	
	public CustomServiceInputBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		// The child views must already be inflated here, because every lookup below dereferences
		// its result.
		mTextInputLayout = findViewById(R.id.custom_service_text_input);
		mVoiceInputLayout = findViewById(R.id.custom_service_voice_input);
		mTextEdit = (EditText) mTextInputLayout.findViewById(R.id.text_edit);
		mTextInputLayout.findViewById(R.id.switch_voice_input_button).setOnClickListener(this);
		mVoiceInputLayout.findViewById(R.id.switch_text_input_button).setOnClickListener(this);
		mVoiceButton = (CustomServiceVoiceButton) mVoiceInputLayout.findViewById(R.id.voice_button);
		mVoiceButton.setClickable(true);
		switchInputMode(INPUT_MODE_TEXT);
	}
	
	/**
	 * Mode values other than INPUT_MODE_TEXT and INPUT_MODE_VOICE are ignored and leave visibility
	 * unchanged.
	 */
	public void switchInputMode(int mode) {
		switch (mode) {
		case INPUT_MODE_TEXT:
			mTextInputLayout.setVisibility(VISIBLE);
			mVoiceInputLayout.setVisibility(GONE);
			DeviceUtils.showInputMethod(getContext(), mTextEdit);
			break;
		case INPUT_MODE_VOICE:
			mVoiceInputLayout.setVisibility(VISIBLE);
			mTextInputLayout.setVisibility(GONE);
			DeviceUtils.hideInputMethod(getContext(), mTextEdit);
			break;
		}
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_voice_input_button:
			switchInputMode(INPUT_MODE_VOICE);
			break;
		case R.id.switch_text_input_button:
			switchInputMode(INPUT_MODE_TEXT);
			break;
		}
	}
}

/*
 * Hold-to-talk button that turns touch gestures into recording states and reports each change to a
 * VoiceStateEvent listener. Pressing enters recording, dragging up past a small threshold switches
 * to cancel, dragging back down returns to recording, and lifting or cancelling the touch returns
 * to default.
 */
package com.valmetec.customservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.jaldelio.lucky_draw.R;

/**
 * 客服语音按钮
 */
public final class CustomServiceVoiceButton extends Button {
    /** 正常状态 */
    public static final int STATE_DEFAULT = 0;
    /** 录音状态（手指按住屏幕） */
    public static final int STATE_RECORDING = 1;
    /** 取消状态 */
    public static final int STATE_CANCEL = 2;
    /** 错误状态 */
    public static final int STATE_ERROR = 3;
    
    /** 速度跟踪器 */
    private VelocityTracker mVelocityTracker;
    /** 滑动阈值（单位：像素） */
    private int mSlop;
    /** 触摸状态 */
    private int mState;
    /**
     * Raw Y of the previous event, used to measure the vertical step between consecutive moves.
     */
    private float mLastRawY;
    
    /**
     * Listener notified before mState is updated, so it receives both the new and previous states.
     */
    private VoiceStateEvent mStateEvent;
    
    public CustomServiceVoiceButton(Context context , AttributeSet attrs) {
        super(context, attrs);
        // A quarter of the system touch slop, so small drags are enough to toggle cancel; with a
        // slop of 16 px the threshold is 4 px.
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 4;
        System.out.println("mSlop : "  + mSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentRawY = event.getRawY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setState(STATE_RECORDING);
                
                if(mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                
                mVelocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(STATE_DEFAULT);
                
                if(mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    // Zeroing it makes the next mLastRawY 0; the following ACTION_DOWN then sets a
                    // real value before any move is compared.
                    currentRawY = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(mVelocityTracker != null) {
                    // Only steps between consecutive events count: a downward step of at least
                    // mSlop selects recording, and an upward one selects cancel; smaller steps
                    // keep the current state.
                    float dis = currentRawY - mLastRawY;
                    
                    if(Math.abs(dis) >= mSlop && dis > 0) {
                        setState(STATE_RECORDING);
                    } else if(Math.abs(dis) >= mSlop && dis < 0) {
                        setState(STATE_CANCEL);
                    }
                    
                    mVelocityTracker.addMovement(event);
                }
                break;
            default:
                break;
        }
        
        mLastRawY = currentRawY;
        return super.onTouchEvent(event);
    }
    
    /**
     * Ignores repeats, so the listener fires only on real transitions. Only default and recording
     * change the look; cancel and error just notify the listener. mState starts at STATE_DEFAULT,
     * so an initial release is a no-op.
     */
    private void setState(int newState) {
        if (mState != newState) {
            switch (newState) {
                case STATE_DEFAULT:
                    setBackgroundResource(R.drawable.custom_service_voice_button_bg_normal);
                    setText(R.string.custom_service_voice_normal);
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.custom_service_voice_button_bg_pressed);
                    setText(R.string.custom_service_voice_pressed);
                    break;
                default:
                    break;
            }
            
            if(mStateEvent != null) {
                mStateEvent.onVoiceStateChange(newState , mState);
            }
            
            mState = newState;
        }
    }
    
    public void setVoiceStateEvent(VoiceStateEvent stateEvent) {
        mStateEvent = stateEvent;
    }
    
    public static interface VoiceStateEvent {
        void onVoiceStateChange(int newState , int oldState);
    }
}

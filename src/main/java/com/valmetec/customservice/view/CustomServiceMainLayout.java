/*
 * Hosts the customer-service chat screen: it renders the conversation, sends typed text, records
 * and uploads voice clips, and posts a service evaluation, all through a
 * CustomServiceConnectionManager whose results come back through onReceiveDataSuccess or
 * onReceiveDataFail. Replies are relayed to a main-thread Handler, and handleMessage updates the
 * content view. Voice clips follow CustomServiceVoiceButton state changes: pressing starts the
 * recorder and a timer dialog, releasing stops them and hands the file to a separate worker thread
 * for Base64 upload. The first successful feedback commit supplies mTopicId, and a full detail
 * list is then fetched and redrawn. A closed topic replaces the input bar with the evaluation
 * layout.
 */
package com.valmetec.customservice.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.http;
import com.valmetec.customservice.manager.CustomServiceConnectionManager;
import com.valmetec.utils.DeviceUtils;
import com.valmetec.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服主布局(内容显示布局，输入框)
 */
public final class CustomServiceMainLayout extends RelativeLayout
implements View.OnClickListener , CustomServiceVoiceButton.VoiceStateEvent , CustomServiceContentView.OnAfterServiceEvaluationListener , Runnable , CustomServiceConnectionManager.HttpDataReceiver , Handler.Callback {
    /**
     * Message codes for mHandler; request types are reused as Message.what values in
     * onReceiveDataSuccess, so they must stay distinct from MSG_SHOW_TOAST (0) and
     * MSG_CLEAR_CONTENT_VIEW (4). MSG_PROCESS_VOICE is only sent to the worker handler, so it may
     * equal REQUEST_TYPE_FEEDBACK.
     */
    private static final int MSG_SHOW_TOAST = 0;
    private static final int MSG_PROCESS_VOICE = 1;
    
    private static final int REQUEST_TYPE_FEEDBACK = 1;
    private static final int REQUEST_TYPE_EVALUATION = 2;
    private static final int REQUEST_TYPE_DETAIL_LIST = 3;
    private static final int MSG_CLEAR_CONTENT_VIEW = 4;
    /** 消息发生器（发送消息以更新ui） */
    private Handler mHandler;
    /** scrollview控件 */
    private ScrollView mScrollView;
    /** 内容显示布局 */
    private CustomServiceContentView mContentView;
    /** 输入框 */
    private CustomServiceInputBar mInputBar;
    /** 语音状态提示框 */
    private View mVoiceStateDialog;
    /** 语音状态提示框参数 */
    private RelativeLayout.LayoutParams mVoiceStateDialogParams;
    /** 语音状态提示框（顶部图标表示） */
    private ImageView mVoiceStateImageTips;
    /** 语音状态提示框（底部文本内容表示） */
    private TextView mVoiceStateTextTips1;
    private TextView mVoiceStateTextTips2;
    /** 日期格式化 */
    private SimpleDateFormat mDateFormat;
    /**
     * Created in onFinishInflate with this view as its data receiver, and destroyed in
     * onDetachedFromWindow.
     */
    private CustomServiceConnectionManager mConnectionManager;
    /**
     * Field initializers run after the RelativeLayout constructor, so getContext() already returns
     * the constructor's context here.
     */
    private Context context = getContext();
    
    /** 主要用于发送语音的子线程 */
    private Handler mWorkHandler;
    /** 语音文件保存路径 */
    private String mAudioPath;
    /** 录音机 */
    private MediaRecorder mMediaRecorder;
    /** 录音状态 */
    private boolean mRecording;
    /**
     * Phone number sent with every request; it must be set by the owner before any request goes
     * out.
     */
    public String mPhone;
    /** 服务器返回的topicId */
    public String mTopicId = "";
    
    /**
     * Whole seconds shown in the recording dialog; reset to 0 when the dialog is attached, and
     * formatted as mm:ss for the upload.
     */
    private int mDuration;
    
    /**
     * Ticks once per second while the voice dialog is shown and reposts itself until
     * onVoiceStateChange removes it on STATE_DEFAULT; after three ticks the dialog reads 3.
     */
    private Runnable mUpdateTipsRunnable = new Runnable() {
        @Override
        public void run() {
            mDuration++;
            mVoiceStateTextTips1.setText(getResources().getString(R.string.custom_service_voice_recording_duration, String.valueOf(mDuration)));
            
            postDelayed(this, 1000);
        }
    };
    
    public CustomServiceMainLayout(Context context , AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lazily starts one background looper thread and reuses it for later calls; the looper is quit
     * in onDetachedFromWindow.
     */
    public Handler getWorkHandler() {
        if(mWorkHandler == null) {
            HandlerThread handlerThread = new HandlerThread("workThread");
            handlerThread.start();
            mWorkHandler = new Handler(handlerThread.getLooper() , mWorkCallback);
        }
        
        return mWorkHandler;
    }
    
    /**
     * Runs on the worker thread, so reading the recorded file and Base64-encoding it stay off the
     * UI thread.
     */
    private Handler.Callback mWorkCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROCESS_VOICE:
                    // mDuration was already incremented on release, so 74 becomes "01:14" here,
                    // matching the label shown in the chat row.
                    String duringTime = String.format("%02d:%02d" , mDuration / 60 , mDuration % 60);
                    
                    try {
                        FileInputStream fileInputStream = new FileInputStream(mAudioPath);
                        byte[] audioData = FileUtils.copyInputStreamToByteArray(fileInputStream);
                        
                        // Any read or JSON failure is only logged; the clip stays in the chat view
                        // but is not sent.
                        JSONObject addFeedbackJSONObject = CustomServiceConnectionManager.createAddFeedbackJSONObject(context, mPhone, mTopicId, "voice", Base64.encodeToString(audioData, Base64.DEFAULT), duringTime);
                        
                        mConnectionManager.sendRequest(http.base() + "/feedback/commit", addFeedbackJSONObject, REQUEST_TYPE_FEEDBACK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    
    /**
     * Teardown order: stop network callbacks, free the recorder, end the worker looper (dropping
     * any queued upload), then release the content view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mConnectionManager.destroy();
        releaseRecord();
        if(mWorkHandler != null) {
            mWorkHandler.getLooper().quit();
        }
        
        mContentView.destory();
    }

    /**
     * Runnable target for scrollToBottom: scrolls the ScrollView down by the full content height,
     * which lands on the last row.
     */
    @Override
    public void run() {
        mScrollView.scrollTo(0, mContentView.getHeight());
    }

    /**
     * Child lookups happen here because the children exist only after inflation; the Handler binds
     * to the inflating thread's looper, and handleMessage relies on that thread for UI updates.
     */
    @Override
    protected void onFinishInflate() {
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mContentView = (CustomServiceContentView) mScrollView.findViewById(R.id.custom_service_content_view);
        mContentView.setOnAfterServiceEvaluationListener(this);
        mInputBar = (CustomServiceInputBar) findViewById(R.id.custom_service_input);
        mInputBar.findViewById(R.id.send_button).setOnClickListener(this);
        mInputBar.mVoiceButton.setVoiceStateEvent(this);
        
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        mConnectionManager = new CustomServiceConnectionManager(this);
        mHandler = new Handler(this);
    }
    
    /**
     * Requests the whole conversation for mTopicId; the reply goes through onReceiveDataSuccess
     * with REQUEST_TYPE_DETAIL_LIST, and the view is then cleared and rebuilt.
     */
    public void updateFeedbackAllDetails() {
        try {
            JSONObject detailListJSONObject = CustomServiceConnectionManager.createDetailListJSONObject(context, mPhone, mTopicId);
            mConnectionManager.sendRequest(http.base() + "/feedback/detailList", detailListJSONObject, REQUEST_TYPE_DETAIL_LIST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_button:
                String content = mInputBar.mTextEdit.getEditableText().toString().trim();
                
                // Whitespace-only input is trimmed to empty and ignored.
                if(!TextUtils.isEmpty(content)) {
                    JSONObject addFeedbackJSONObject = null;
                    
                    try {
                        // Text messages carry "0" where voice messages carry an mm:ss duration.
                        addFeedbackJSONObject = CustomServiceConnectionManager.createAddFeedbackJSONObject(context, mPhone, mTopicId, "text", content , "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mConnectionManager.sendRequest(http.base() + "/feedback/commit", addFeedbackJSONObject, REQUEST_TYPE_FEEDBACK);
                    // The message is shown locally at once, without waiting for the server reply.
                    mContentView.addCustomerTextLayout(content, mDateFormat.format(new Date()));
                    DeviceUtils.hideInputMethod(getContext() , mInputBar);
                    mInputBar.mTextEdit.setText("");
                    scrollToBottom();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deferred with post so it runs on a later loop pass, after the rows just added have had a
     * chance to be laid out and the content height includes them.
     */
    private void scrollToBottom() {
        post(this);
    }
    
    /**
     * Inflates the dialog once and reuses it; the duration and the ticker restart only when it is
     * attached, so returning from cancel to recording keeps the running count.
     */
    private View showVoiceStateDialog() {
        if (mVoiceStateDialog == null) {
            mVoiceStateDialog = View.inflate(getContext() , R.layout.custom_service_voice_state_dialog , null);
            
            mVoiceStateImageTips = (ImageView) mVoiceStateDialog.findViewById(R.id.image_tips);
            mVoiceStateTextTips1 = (TextView) mVoiceStateDialog.findViewById(R.id.text_tips1);
            mVoiceStateTextTips2 = (TextView) mVoiceStateDialog.findViewById(R.id.text_tips2);
            addView(mVoiceStateDialog , getVoiceStateDialogLayoutParams());
            mDuration = 0;
            postDelayed(mUpdateTipsRunnable, 1000);
        } else if(mVoiceStateDialog.getParent() == null) {
            addView(mVoiceStateDialog , getVoiceStateDialogLayoutParams());
            mDuration = 0;
            postDelayed(mUpdateTipsRunnable, 1000);
        }
        
        return mVoiceStateDialog;
    }
    
    /**
     * Cached so every re-attach centres the dialog with the same parameters.
     */
    private RelativeLayout.LayoutParams getVoiceStateDialogLayoutParams() {
        if(mVoiceStateDialogParams == null) {
            mVoiceStateDialogParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
            mVoiceStateDialogParams.addRule(CENTER_IN_PARENT , TRUE);
        }
        
        return mVoiceStateDialogParams;
    }
    
    /**
     * Driven by CustomServiceVoiceButton.setState, which passes the previous state as oldState.
     */
    @Override
    public void onVoiceStateChange(int newState , int oldState) {
        switch (newState) {
            case CustomServiceVoiceButton.STATE_DEFAULT:
                stopRecord();
                
                removeView(mVoiceStateDialog);
                removeCallbacks(mUpdateTipsRunnable);
                // Only a release straight from recording produces a message; releasing from
                // STATE_CANCEL stops and discards the take.
                if(oldState == CustomServiceVoiceButton.STATE_RECORDING) {
                    // Adds one second for the partial second since the last tick, so a 2.4-second
                    // hold that ticked twice is labelled 00:03.
                    mDuration++;
                    String duringTime = String.format("%02d:%02d" , mDuration / 60 , mDuration % 60);
                    
                    mContentView.addCustomerVoiceLayout(mAudioPath, duringTime , mDateFormat.format(new Date()));
                    scrollToBottom();
                    // Upload is queued on the worker thread, which reads mAudioPath and mDuration.
                    getWorkHandler().obtainMessage(MSG_PROCESS_VOICE).sendToTarget();
                }
                break;
            case CustomServiceVoiceButton.STATE_RECORDING:
                // startRecord does nothing if already recording, so moving back from cancel does
                // not restart the file.
                startRecord();
                
                showVoiceStateDialog();
                mVoiceStateImageTips.setImageResource(R.drawable.custom_service_voice_state_recording);
                mVoiceStateTextTips1.setVisibility(View.VISIBLE);
                mVoiceStateTextTips1.setText(getResources().getString(R.string.custom_service_voice_recording_duration, String.valueOf(mDuration)));
                mVoiceStateTextTips2.setText(R.string.custom_service_voice_state_recording);
                mVoiceStateTextTips2.setBackgroundDrawable(null);
                break;
            // The recorder keeps running while cancel is shown; only the dialog changes until the
            // finger lifts.
            case CustomServiceVoiceButton.STATE_CANCEL:
                mVoiceStateImageTips.setImageResource(R.drawable.custom_service_voice_state_cancel);
                mVoiceStateTextTips1.setVisibility(View.GONE);
                mVoiceStateTextTips2.setText(R.string.custom_service_voice_state_cancel);
                mVoiceStateTextTips2.setBackgroundResource(R.drawable.custom_service_voice_state_tips_error_bg);
                break;
            case CustomServiceVoiceButton.STATE_ERROR:
                mVoiceStateImageTips.setImageResource(R.drawable.custom_service_voice_state_error);
                mVoiceStateTextTips1.setVisibility(View.GONE);
                mVoiceStateTextTips2.setText(R.string.custom_service_voice_state_error);
                mVoiceStateTextTips2.setBackgroundResource(R.drawable.custom_service_voice_state_tips_error_bg);
                break;
            default:
                break;
        }
    }
    
    /**
     * Reuses one MediaRecorder, which returns to its initial state after stop, so it can be
     * reconfigured for each clip. Nothing is recorded when FileUtils.getSdcardPath() returns null.
     */
    public void startRecord() {
        if(!mRecording) {
            if(mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
                
            }
            
            String sdcardPath = FileUtils.getSdcardPath();
            if(sdcardPath != null) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                // A millisecond timestamp gives each clip its own file name.
                mAudioPath = sdcardPath + "/" + System.currentTimeMillis() + ".amr";
                mMediaRecorder.setOutputFile(mAudioPath);
                try {
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();
                    // Set only after start succeeds, so stopRecord never calls stop on a recorder
                    // that failed to start.
                    mRecording = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * MediaRecorder.stop can throw a RuntimeException when stopped almost immediately after
     * starting; the flag is cleared either way.
     */
    private void stopRecord() {
        if(mMediaRecorder != null && mRecording) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecording = false;
        }
    }
    
    /**
     * Called on detach; the null assignment lets a later startRecord create a new recorder.
     */
    private void releaseRecord() {
        if(mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
    
    /**
     * Called by the content view's evaluation layout; the evaluation is tied to the current
     * mTopicId.
     */
    @Override
    public void onAfterServiceEvaluation(String evaluation) {
        JSONObject evaluationJSONObject = null;
        
        try {
            evaluationJSONObject = CustomServiceConnectionManager.createEvaluationJSONObject(context, mPhone, mTopicId, evaluation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        mConnectionManager.sendRequest(http.base() + "/feedback/comment", evaluationJSONObject, REQUEST_TYPE_EVALUATION);
    }

    /**
     * For detail lists, voice payloads are written to files first and each entry gets a "path" key
     * for handleMessage; every reply is then forwarded to the UI handler with the request type as
     * Message.what.
     */
    @Override
    public void onReceiveDataSuccess(int type , JSONObject jsonObject) {
        switch (type) {
            case REQUEST_TYPE_DETAIL_LIST:
                // Queued before the list message on the same handler, so the view is emptied just
                // before being rebuilt; the string id in arg1 is not read by the clear branch.
                mHandler.obtainMessage(MSG_CLEAR_CONTENT_VIEW, R.string.custom_service_network_error, 0).sendToTarget();
                try {
                    JSONArray responseArray = jsonObject.getJSONObject("data").getJSONArray("responses");
                    
                    int responseArrayLength = responseArray.length();
                    for(int index = 0 ; index < responseArrayLength ; index++) {
                        JSONObject responseObject = responseArray.getJSONObject(index);
                        
                        String responseType = responseObject.getString("responseType");
                        if("voice".equals(responseType)) {
                            String _id = responseObject.getString("_id");
                            
                            String sdcardPath = FileUtils.getSdcardPath();
                            if(sdcardPath != null) {
                                String contentString = responseObject.getString("content");
                                byte[] audioData = Base64.decode(contentString, Base64.DEFAULT);
                                // Each voice entry is saved as <sdcard>/<_id>.amr.
                                String audioPath = sdcardPath + "/" + _id + ".amr";
                                // Entries whose _id would resolve outside the sdcard folder, for
                                // example through ".." segments, are neither written nor given a
                                // path.
                                if(!isInsideFolder(new File(sdcardPath), new File(audioPath))) {
                                    continue;
                                }
                                
                                FileUtils.copyByteArrayToFile(audioData, audioPath);
                                responseObject.put("path", audioPath);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                break;
            default:
                break;
        }
        mHandler.obtainMessage(type, jsonObject).sendToTarget();
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the check.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling like "/sdcard2/a.amr" from matching base
        // "/sdcard": only "/sdcard/" counts as a prefix.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Every failed request type shows the same network-error toast on the UI thread.
     */
    @Override
    public void onReceiveDataFail(int type) {
        mHandler.obtainMessage(MSG_SHOW_TOAST, R.string.custom_service_network_error, 0).sendToTarget();
    }

    /**
     * msg.obj is null for toast and clear messages, so the cast succeeds and the object is only
     * used by the request branches.
     */
    @Override
    public boolean handleMessage(Message msg) {
        JSONObject jsonObject = (JSONObject) msg.obj;
        switch (msg.what) {
            case MSG_SHOW_TOAST:
                Toast.makeText(getContext(), msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            case REQUEST_TYPE_FEEDBACK:
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Log.e(getClass().getSimpleName(), data.toString());
                    // Only the first commit adopts the server's topicId and loads the history;
                    // later commits in the same topic just log the data.
                    if(mTopicId == null || mTopicId.equals("")) {
                        mTopicId = data.getString("topicId");
                        updateFeedbackAllDetails();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_TYPE_DETAIL_LIST:
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray responseArray = data.getJSONArray("responses");
                    
                    int responseArrayLength = responseArray.length();
                    for(int index = 0 ; index < responseArrayLength ; index++) {
                        JSONObject responseObject = responseArray.getJSONObject(index);
                        
                        String responseType = responseObject.getString("responseType");
                        String responseSource = responseObject.getString("responseSource");
                        String content = responseObject.getString("content");
                        String createTime = responseObject.getString("createTime");
                        // Entries are routed by type and by source ("user" versus
                        // "customerService"); other combinations are skipped.
                        if("text".equals(responseType)) {
                            if("user".equals(responseSource)) {
                                mContentView.addCustomerTextLayout(content, createTime);
                            } else if("customerService".equals(responseSource)) {
                                mContentView.addStuffTextLayout(content, createTime);
                            }
                        } else if("voice".equals(responseType)) {
                            String recordingTime = responseObject.getString("recordingTime");
                            // This key exists only if onReceiveDataSuccess saved the audio file.
                            String audioPath = responseObject.getString("path");
                            if("user".equals(responseSource)) {
                                mContentView.addCustomerVoiceLayout(audioPath, recordingTime, createTime);
                            } else if("customerService".equals(responseSource)) {
                                mContentView.addStuffVoiceLayout(audioPath, recordingTime, createTime);
                            }
                        }
                    }
                    
                    // A closed topic gets the evaluation layout and loses its input bar.
                    if(data.getBoolean("isClosed")) {
                        mContentView.addServiceEvaluationLayout();
                        removeInputBar();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                scrollToBottom();
                break;
            case MSG_CLEAR_CONTENT_VIEW:
                mContentView.removeAllViews();
                break;
            default:
                break;
        }
        return true;
    }
    
    /**
     * Re-anchors the scroll view to the parent bottom so it fills the space left by the removed
     * input bar. mInputBar is nulled afterwards, so nothing may use it once the topic is closed.
     */
    private void removeInputBar() {
        RelativeLayout.LayoutParams scrollViewParams = (LayoutParams) mScrollView.getLayoutParams();
        scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM , RelativeLayout.TRUE);
        scrollViewParams.addRule(RelativeLayout.ABOVE , -1);
        mScrollView.setLayoutParams(scrollViewParams);
        
        removeView(mInputBar);
        mInputBar = null;
    }
}

/*
 * Shows the customer service screen. It sets the action bar title, shows a back button that closes
 * the activity, and passes the stored phone number and an optional topicId extra to the main
 * layout.
 */
package com.valmetec;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.valmetec.customservice.view.CustomServiceMainLayout;

/**
 * 客服主页面
 */
public final class CustomServiceActivity extends Activity implements View.OnClickListener {

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_service_layout);

        // The cast requires main_layout in custom_service_layout to be a CustomServiceMainLayout.
        CustomServiceMainLayout layout = (CustomServiceMainLayout) findViewById(R.id.main_layout);

        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.custom_service_title);
        ImageView back = (ImageView) findViewById(R.id.action_bar_button_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        String phone = ConfigUtils.getPhoneNumber(context);
        // A null phone leaves the layout's mPhone as it was.
        if (phone != null) {
            layout.mPhone = phone;
        }

        // 接收传递过来的topicId 如果存在，则打开该topicId 的反馈
        String topicId = getIntent().getStringExtra("topicId");
        if (topicId != null) {
            // mTopicId is set before updateFeedbackAllDetails runs, so that call sees the topic
            // passed in the intent.
            layout.mTopicId = topicId;
            layout.updateFeedbackAllDetails();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_button_back:
                finish();
                break;
        }
    }

}

/*
 * Shows the online customer-service screen: the title is set, the back button only finishes the
 * activity without setting a result, and the content container gets a CustomerServiceHomeFragment
 * through the support fragment manager. The two public static strings are not final, so assigning
 * either one anywhere changes the value every comparison against it sees.
 */
package com.jaldelio.lucky_draw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.fragment.CustomerServiceHomeFragment;

/**
 * 在线客服: hosts CustomerServiceHomeFragment. The two type values tell its "my questions" and
 * "hot topics" pages apart.
 */
public class CustomerServiceActivity extends FragmentActivity {

	public static String typeMyQuestion = "myQuestion";
	public static String typeHotTopic = "hotTopic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		((TextView) findViewById(R.id.action_bar_title)).setText("在线客服");
		// Back only calls finish; the caller receives no result.
		findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The fragment is retained, so it is added only on the first creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.customer_service_content, new CustomerServiceHomeFragment()).commit();
		}
	}
}

/*
 * Shows the user's prize records as tabs that a radio group switches between, under a title bar
 * with a back button. The award fragment is always added, while the e-coupon fragment and the
 * visibility of the radio group depend on the telecom flag from ConfigUtils. The fragment list,
 * the container id, the radio group and the starting tab from the "position" extra are handed to
 * AppStoreAdapter. Result codes returned to this activity refresh the matching fragment.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.AppStoreAdapter;
import com.jaldelio.lucky_draw.fragment.MyAwardFragment;
import com.jaldelio.lucky_draw.fragment.MyEcouponFragment;
import com.jaldelio.lucky_draw.util.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class MyShoppingActivity extends FragmentActivity {

    private static final String TAG = MyShoppingActivity.class.getSimpleName();
    private RadioGroup rgs;
    private RadioButton rb0;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private TextView title;
    private ImageView back;
    Context context;

   private MyAwardFragment awardFrag;
    private MyEcouponFragment ecouponFrag;

    /**
     * Result codes, not request codes, that onActivityResult matches to pick which fragment to
     * refresh.
     */
    public static final int REFERSH_AWARD = 1;
    public static final int REFERSH_ECOUPON = 2;

    private AppStoreAdapter tabAdapter;

    /**
     * Order matters: index 0 is the award fragment, and index 1 is the e-coupon fragment, which
     * exists only for telecom users. onActivityResult casts by these indexes.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_app);
        context = this;
        title = (TextView) findViewById(R.id.action_bar_title);
        title.setText("我的奖品");

        back = (ImageView) findViewById(R.id.action_bar_button_back);
        back.setVisibility(View.VISIBLE);

        rgs = (RadioGroup) this.findViewById(R.id.main_radio);

        rb0 = (RadioButton) this.findViewById(R.id.radio_button0);
        rb1 = (RadioButton) this.findViewById(R.id.radio_button1);
        rb2 = (RadioButton) this.findViewById(R.id.radio_button2);
        rb3 = (RadioButton) this.findViewById(R.id.radio_button3);
        rb4 = (RadioButton) this.findViewById(R.id.radio_button4);

        fragments.add(new MyAwardFragment());
        // The e-coupon tab is only offered to telecom users
        if(ConfigUtils.getIstelecom(context)){
            fragments.add(new MyEcouponFragment());
        }else {
            // With a single fragment there is nothing to switch between, so the whole tab bar is
            // hidden.
            rgs.setVisibility(View.GONE);
        }

        rb0.setText("兑换记录");
        rb1.setText("购买记录");
        // Only the first two buttons are used, so the layout's other three are hidden.
        rb2.setVisibility(View.GONE);
        rb3.setVisibility(View.GONE);
        rb4.setVisibility(View.GONE);
        Intent it = getIntent();

        int position =  it.getIntExtra("position",0);
        Log.e("position",position+"");
        // Any non-zero position checks the second button, so position 3 checks rb1, but the raw
        // value is still passed to the adapter below.
        if (position==0){
            rb0.setChecked(true);
        }else{
            rb1.setChecked(true);
        }

        tabAdapter = new AppStoreAdapter(this, fragments, R.id.container, rgs,position);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new AppStoreAdapter.OnRgsExtraCheckedChangedListener() {

            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                System.out.println("Extra---- " + index + " checked!!! ");
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode rather than requestCode, so any child activity that returns 1 or
        // 2 triggers a refresh.
        switch (resultCode) {
            case REFERSH_AWARD:
                Log.e("refresh", "REFERSH_AWARD");
                 ( (MyAwardFragment)fragments.get(0)).refresh();

                break;
            // Relies on index 1 holding the e-coupon fragment, which onCreate adds only when the
            // telecom flag was set.
            case REFERSH_ECOUPON:
                Log.e("refresh", "REFERSH_ECOUPON");
                ( (MyEcouponFragment)fragments.get(1)).refresh();

                break;
        }
    }
}

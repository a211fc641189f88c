/*
 * Main screen with six radio-button tabs, each of which swaps a new fragment into the content
 * container. TABS maps a tab index to its button id. selectTab is the one path for every tab
 * change: from onCreate with the "position" extra, from a tab click and from clickAwardButton.
 * position remembers the tab on screen so that repeated taps can be ignored. A broadcast with the
 * action "killHome" finishes the activity, and the task badge shows AppDao.hasUncompletedTask as
 * it stood at creation.
 */
package com.jaldelio.lucky_draw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.fragment.AppFragment;
import com.jaldelio.lucky_draw.fragment.AwardFragment;
import com.jaldelio.lucky_draw.fragment.IndexFragment;
import com.jaldelio.lucky_draw.fragment.MoreFragment;
import com.jaldelio.lucky_draw.fragment.NavigationFragment;
import com.jaldelio.lucky_draw.fragment.ValmeTecMarketFragment;

/**
 * The main screen: a tab bar over the home page, redeem, navigation, shop, more and apps tabs. The int
 * extra "position" picks the first tab; "second position" picks the shop's own tab.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Order matters: the index of an id in this array is the index that selectTab switches on, so
     * index 0 shows IndexFragment and index 5 shows AppFragment.
     */
    private static final int[] TABS = {R.id.home_tab_index, R.id.home_tab_award, R.id.home_tab_navigation,
            R.id.home_tab_market, R.id.home_tab_more, R.id.home_tab_app};

    /**
     * -1 means that no tab has been shown yet, so the first selectTab call never takes the early
     * return.
     */
    private int position = -1;
    

    /**
     * Registered in onCreate and unregistered in onDestroy, so any sender of the "killHome" action
     * can close this screen for as long as it exists.
     */
    private BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        registerReceiver(killReceiver, new IntentFilter("killHome"));
        findViewById(R.id.action_bar_button_task).setOnClickListener(this);
        // The badge is set only here, so it keeps the state it had at creation while the screen
        // stays alive.
        findViewById(R.id.action_bar_task_notice).setVisibility(
                new AppDao(this).hasUncompletedTask() ? View.VISIBLE : View.GONE);
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        int start = getIntent().getIntExtra("position", 0);
        // An out-of-range extra such as 7 or -2 falls back to tab 0. isshow is false here, so the
        // fragment is always placed on the first creation.
        selectTab(start < 0 || start >= TABS.length ? 0 : start, false);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(killReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_button_task) {
            startActivity(new Intent(this, TaskHomeActivity.class));
            return;
        }
        // The loop does not stop at a match, but the ids in TABS are distinct, so at most one tab
        // is selected per click.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                selectTab(i, true);
            }
        }
    }

    /** Shows the redeem tab; a repeat tap on it does nothing unless isshow is false. */
    public void clickAwardButton(boolean isshow) {
        selectTab(1, isshow);
    }

    private void selectTab(int index, boolean isshow) {
        // A tab click passes true, so tapping the tab already shown does nothing. Passing false
        // rebuilds the fragment even for the same tab: clickAwardButton(false) while tab 1 is
        // shown creates a fresh AwardFragment.
        if (isshow && position == index) {
            return;
        }
        position = index;
        Fragment fragment;
        switch (index) {
            case 1:
                fragment = new AwardFragment();
                break;
            case 2:
                fragment = new NavigationFragment();
                break;
            case 3:
                fragment = new ValmeTecMarketFragment();
                Bundle args = new Bundle();
                // The shop's inner tab is read from the launching intent every time, so selecting
                // tab 3 again later reuses the same "second position".
                args.putInt("second position", getIntent().getIntExtra("second position", 0));
                fragment.setArguments(args);
                break;
            case 4:
                fragment = new MoreFragment();
                break;
            case 5:
                fragment = new AppFragment();
                break;
            default:
                fragment = new IndexFragment();
                break;
        }
        // commitAllowingStateLoss lets the switch run even after the state has been saved; the
        // cost is that the change can be lost if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment)
                .commitAllowingStateLoss();
        ((RadioButton) findViewById(TABS[index])).setChecked(true);
    }
}

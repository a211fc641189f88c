/*
 * Pages through a fixed list of prebuilt RelativeLayouts, adding and removing the same instances
 * rather than creating new ones. On request it writes the guide-seen flag to private shared
 * preferences.
 */
package com.jaldelio.lucky_draw.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * The pages of the first-run guide.
 */
public class ViewPagerAdapter extends PagerAdapter {
    /**
     * Preferences file name; any reader of the guide flag must use this same name and the key
     * "flag".
     */
    private static final String SHAREDPREFERENCES_NAME = "pref";

    private List<RelativeLayout> views;
    private Activity activity;

    public ViewPagerAdapter(List<RelativeLayout> views, Activity activity) {
        this.views = views;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove a layout before the pager
        // can add it again. Index 0 places the page beneath any children the container already
        // has.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    /** Marks the guide as seen, so the next login goes straight home. */
    public void setNoGuided() {
        // Stores false under "flag". commit writes synchronously, so the value is saved before the
        // method returns.
        activity.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("flag", false).commit();
    }
}

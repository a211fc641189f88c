/*
 * Runs a six-page introduction in a ViewPager. onCreate inflates each layout in guideLayouts,
 * keeps its root RelativeLayout in views, and hands the list to ViewPagerAdapter. Tapping the
 * image on the last page calls setNoGuided on the adapter, opens HomeActivity and finishes this
 * activity. Page changes update currentIndex through setCurDot and index through setPageIndex. Dot
 * clicks read the page number from the view's tag and move the pager to it. guideLayouts and
 * guideImageIds are paired by position, and their length of six bounds every index check.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：程序引导界面
 */
public class GuideActivity extends Activity implements OnClickListener, OnPageChangeListener 
{
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<RelativeLayout> views;
	private final static String SHAREDPREFERENCES_NAME = "pref"; 
	/**
	 * The array length is the page count used by setCurView, setCurDot and initDots.
	 */
	private static int[] guideLayouts = { R.layout.g1, 
			R.layout.g2, R.layout.g3, R.layout.g4, R.layout.g5, 
			R.layout.g6 };//引导页用布局文件
	/**
	 * Each id is looked up only inside the layout with the same index.
	 */
	private static int[] guideImageIds = { R.id.a,  
			R.id.b, R.id.c, R.id.d, R.id.e, 
			R.id.f };//引导文件用背景
    private ImageView[] dots ;
    private int currentIndex;
    private int index=0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);
		Log.e("guideActivity","create");
		views = new ArrayList<RelativeLayout>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        
        LayoutInflater inflater = LayoutInflater.from(this);
        ImageView iv = new ImageView(this);
        
        // Inflated with no parent, so the root's own layout_ attributes are not applied until the
        // pager attaches it.
        RelativeLayout rl = (RelativeLayout) inflater.inflate(guideLayouts[0], null);
        ImageView view1 = (ImageView) rl.findViewById(guideImageIds[0]);
        
        views.add(rl);
        iv = new ImageView(this);
        rl = (RelativeLayout) inflater.inflate(guideLayouts[1], null);
        ImageView view2 = (ImageView) rl.findViewById(guideImageIds[1]);
        views.add(rl);
        iv = new ImageView(this);
        rl = (RelativeLayout) inflater.inflate(guideLayouts[2], null);
        ImageView view3 = (ImageView) rl.findViewById(guideImageIds[2]);
        views.add(rl);
        iv = new ImageView(this);
        rl = (RelativeLayout) inflater.inflate(guideLayouts[3], null);
        ImageView view4 = (ImageView) rl.findViewById(guideImageIds[3]);
        views.add(rl);
        iv = new ImageView(this);
        rl = (RelativeLayout) inflater.inflate(guideLayouts[4], null);
        ImageView view5 = (ImageView) rl.findViewById(guideImageIds[4]);
        views.add(rl);
        iv = new ImageView(this);
        rl = (RelativeLayout) inflater.inflate(guideLayouts[5], null);
        ImageView view6 = (ImageView) rl.findViewById(guideImageIds[5]);
        views.add(rl);
        // rl now holds the sixth page, so this is the same view found with guideImageIds[5].
        ImageView lastPageImage = (ImageView)rl.findViewById(R.id.f);  
        lastPageImage.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                SharedPreferences preferences = getSharedPreferences(  
                        SHAREDPREFERENCES_NAME, MODE_PRIVATE);  
                // vpAdapter is assigned further down in onCreate, but the click can only arrive
                // after onCreate returns, so it is set by then.
                vpAdapter.setNoGuided();
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, HomeActivity.class);
                startActivity(intent);
                
                // Finishing removes the guide from the back stack, so pressing back in
                // HomeActivity does not return here.
                finish();
            }  
        }); 
        
        vp = (ViewPager) findViewById(R.id.viewpager);  
        vpAdapter = new ViewPagerAdapter(views, this);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
	}

	public void onClick(View v) {
		// The tag is the Integer index that initDots stored on each dot.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	public void onPageScrollStateChanged(int state){
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
	}

	public void onPageSelected(int position) {
		setCurDot(position);
		setPageIndex(position);
	}
	private void setPageIndex(int pageIndex){
		index=pageIndex;
	}
	private int getPageIndex(){
		return index;
	}
	private void setCurView(int position) {
		// Out-of-range positions are ignored; with six layouts, valid values are 0 to 5.
		if (position < 0 || position >= guideLayouts.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Rejects out-of-range values and repeats of the current dot, so selecting page 2 twice
		// updates currentIndex only once.
		if (positon < 0 || positon > guideLayouts.length - 1 || currentIndex == positon) {
			return;
		}
		currentIndex = positon;
	}

	/**
	 * The LinearLayout R.id.ll must have at least six ImageView children, one per page, in page
	 * order.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
	
	   dots = new ImageView[guideLayouts.length];
        for (int i = 0; i < guideLayouts.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);
        }

        currentIndex = 0;
        // The disabled dot marks the current page, and all the others stay enabled.
        dots[currentIndex].setEnabled(false);
	}
	
	
}

/*
 * Builds the offer wall screen: a title bar with currency name and balance, a one-tab bar, and a
 * ViewPager holding one OffersListFragment. onCreate starts BalanceLoadThread, whose
 * OfferwallInfoTask result arrives as task 1 in onTaskResult. That step stores balance, rate and
 * currency name in statics shared with other offer fragments, then sends task 4 so
 * OffersListFragment's adapter takes the rate. Tab clicks move the pager through onTabSelected,
 * and the title indicator closes the browser.
 */
package com.alnovio.gaitsdk.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnovio.gaitsdk.adapter.TaskPagerAdapter;
import com.alnovio.gaitsdk.core.DisplayUtil;
import com.alnovio.gaitsdk.core.OfferwallInfoTask;
import com.alnovio.gaitsdk.core.ResponseStore;
import com.alnovio.gaitsdk.core.UrlBuilder;
import com.alnovio.gaitsdk.net.Result;
import com.alnovio.gaitsdk.model.Product;
import com.alnovio.gaitsdk.myInterface.ActionListener;
import com.alnovio.gaitsdk.myInterface.OnTabSelectListener;
import com.alnovio.gaitsdk.ui.TabBarLayout;
import com.alnovio.gaitsdk.ui.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

public class OfferWallFragment extends BaseOfferFragment implements ActionListener, OnTabSelectListener
{
	private TitleBarLayout header;
	private ViewPager pager;
	private TaskPagerAdapter pagerAdapter;
	private List fragments;
	/**
	 * Only incremented, so one fragment instance makes at most three info retries in its lifetime.
	 */
	private int retryCount = 0;

	@Override
	public final void onTabSelected(int index)
	{
		if (pager.getCurrentItem() != index) pager.setCurrentItem(index, true);
	}

	@Override
	public final void onTaskResult(int taskId, Bundle result)
	{
		switch (taskId)
		{
		// Task 2 only redraws the balance already held in the static field.
		case 2:
			header.getActionView().setText(moneyFormat.format(balance));
			break;
		case 3:
			// A null result bundle throws here and is swallowed, keeping the previous appKey; a
			// bundle without the key stores null.
			try
			{
				appKey = result.getString("key");
			}
			catch (Exception e)
			{
			}
			break;
		case 1:
			Result r = (Result) result.get(ResponseStore.RESPONSE_KEY);
			try
			{
				// A success whose product has no currency falls through both branches: nothing is
				// updated and no retry is made.
				if ((r != null) && (r.error == 0) && (((Product) r.data).getCurrency() != null))
				{
					// The shown balance is raw balance times rate, e.g. 250 × 0.1 = 25.0,
					// formatted by 0.00 as 25.00.
					balance = (float) (((Product) r.data).getBalance() * ((Product) r.data).getCurrency().getRate());
					header.getRightView().setText(((Product) r.data).getCurrency().getName() + ":");
					currencyName = ((Product) r.data).getCurrency().getName();
					rate = ((Product) r.data).getCurrency().getRate();
					header.getActionView().setText(moneyFormat.format((float) (((Product) r
							.data).getBalance() * ((Product) r.data).getCurrency().getRate())));
					// Sent after rate is stored, so the list fragment reads the new value when it
					// handles task 4.
					sendToFragment(OffersListFragment.class, 4);
				}
				if ((r == null) || (r.error != 0))
				{
					// At most 3 retries, 4 requests in all, each with a fresh UrlBuilder.getTimestamp().
					if (retryCount < 3)
					{
						retryCount += 1;
					    execute(new OfferwallInfoTask(sid, UrlBuilder.getTimestamp()));
					}
				}
			}
			catch (Exception e)
			{
			}
		break ;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Started after super.onCreate, so the receiver is already registered when the result is
		// broadcast.
		new BalanceLoadThread(this).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		header = new TitleBarLayout(getActivity());
		RelativeLayout.LayoutParams headerPara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 50.0F));
		header.setLayoutParams(headerPara);
		header.setTitle("免费赚取金币");
		header.getIndicator().setOnClickListener(new HeaderClickListener(this));
		layout.addView(header);
		TabBarLayout tabBar = new TabBarLayout(context);
		RelativeLayout.LayoutParams tabsPara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 50.0F));
		tabBar.setLayoutParams(tabsPara);
		tabBar.addItem("奖励任务");
		tabBar.setListener(this);
		layout.addView(tabBar);
		pager = new ViewPager(context);
		LinearLayout.LayoutParams viewPagerPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 gives the pager all the height left below the two 50 dp bars.
		viewPagerPara.weight = 1.0F;
		pager.setLayoutParams(viewPagerPara);
		pager.setId(10002);
		layout.addView(pager);
		// Built once per fragment instance; a recreated view reuses the same adapter and list
		// fragment.
		if (fragments == null)
		{
			fragments = new ArrayList();
			fragments.add(new OffersListFragment());
			pagerAdapter = new TaskPagerAdapter(getActivity().getSupportFragmentManager(), fragments, context);
		}
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new TabPageChangeListener(this));
		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws from the static balance, which may have changed while the fragment was paused.
		header.getActionView().setText(moneyFormat.format(balance));
	}
}

/*
 * Feeds a fixed list of fragments to a ViewPager, with two tab titles.
 */
package com.alnovio.gaitsdk.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public final class TaskPagerAdapter extends FragmentPagerAdapter {
	private List fragments;
	private Context context;
	/**
	 * Titles by position, used for tabs 0 and 1.
	 */
	private String[] titles = { "奖励任务", "追加任务" };

	public TaskPagerAdapter(FragmentManager fm, List fragments, Context context) {
		super(fm);
		this.fragments = fragments;
		this.context = context;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public final int getCount() {
		return this.fragments.size();
	}

	@Override
	public final Fragment getItem(int position) {
		return (Fragment) this.fragments.get(position);
	}

	@Override
	public final int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
		// re-instantiates the pages.
		return FragmentPagerAdapter.POSITION_NONE;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// Gives an empty title when no context was supplied.
		return context != null ? titles[position] : "";
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

}

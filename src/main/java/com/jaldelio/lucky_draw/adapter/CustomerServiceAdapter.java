/*
 * Supplies the two pages of the customer service pager: a question-detail fragment at position 0
 * and a hot-topic fragment at position 1, with tab titles taken from the array passed in.
 */
package com.jaldelio.lucky_draw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaldelio.lucky_draw.activity.CustomerServiceActivity;
import com.jaldelio.lucky_draw.fragment.CustomerServiceDetailFragment;
import com.jaldelio.lucky_draw.fragment.HotTopicFragment;

public class CustomerServiceAdapter extends FragmentPagerAdapter
{

	// 定义每个fragment对应的标题
	private String[] titles = null;

	// 构造器
	public CustomerServiceAdapter(FragmentManager fm, String[] titles)
	{
		super(fm);
		this.titles = titles;

	}

	// 获得当前fragment对象
	@Override 
	public Fragment getItem(int position)
	{
		Fragment fragment;
		// Only positions 0 and 1 produce a fragment, so titles must hold no more than two
		// titles.
		if (0 == position) {
			fragment = new CustomerServiceDetailFragment(CustomerServiceActivity.typeMyQuestion);
		} else if (1 == position) {
			fragment = new HotTopicFragment(CustomerServiceActivity.typeHotTopic);
		} else {
			System.out.println("创建子TaskFragment_" + position + "失败");
			fragment = null;
		}
		return fragment;
	}

	// fragment总数
	@Override
	public int getCount()
	{
		// The page count comes from the titles array, not from the fragments getItem can build.
		return titles.length;
	}

	// 每个fragment对应的标题
	@Override
	public CharSequence getPageTitle(int position)
	{
		// The modulo wraps the index into the titles array; with two titles, position 3 gives
		// titles[1].
		return titles[position % getCount()];
	}
}

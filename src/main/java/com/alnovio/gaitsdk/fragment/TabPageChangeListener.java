/*
 * Page-change listener on the offer wall's pager: scroll callbacks do nothing and page selection
 * goes only to the superclass, so tabs drive the pager through onTabSelected but not the reverse.
 */
package com.alnovio.gaitsdk.fragment;

import android.support.v4.view.ViewPager;

final class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
	final OfferWallFragment	owner;

	TabPageChangeListener(OfferWallFragment fragment)
	{
		super();
		owner = fragment;
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public final void onPageSelected(int position)
	{
		super.onPageSelected(position);
	}
}

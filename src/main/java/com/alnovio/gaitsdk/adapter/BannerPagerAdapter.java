/*
 * Adapts a set of banner image urls to a ViewPager.
 */
package com.alnovio.gaitsdk.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;
import com.alnovio.gaitsdk.core.ImageLoader2;

import java.util.ArrayList;

/**
 * Pages built once, one per url in imageUrls. Each url is loaded as the image of its page.
 */
public final class BannerPagerAdapter extends PagerAdapter {

	/**
	 * One padded container per url, at the same index as that url.
	 */
	private ArrayList<LinearLayout> pages = new ArrayList<LinearLayout>();
	private Context context;
	private ImageLoader2 imageLoader;
	private String[] imageUrls;

	public BannerPagerAdapter(Context context, String[] imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
		// Each page has 20dp of horizontal padding around a 267x382dp image view. The image view
		// is tagged with ID_SCREENSHOT so instantiateItem can find it again.
		if (imageUrls.length > 0) {
			for (int i = 0; i < imageUrls.length; i++) {
				// banner views
				LinearLayout page = new LinearLayout(this.context);
				page.setPadding(DisplayUtil.dpToPx(this.context, 20), 0,
						DisplayUtil.dpToPx(this.context, 20), 0);
				android.widget.LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				page.setLayoutParams(linearParams);
				ImageView pagerItem = new ImageView(this.context);
				pagerItem.setId(Constants.ID_SCREENSHOT);
				pagerItem.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil
						.dpToPx(this.context, 267), DisplayUtil.dpToPx(
						this.context, 382)));
				page.addView(pagerItem);
				this.pages.add(page);
			}
		}
		// One shared loader instance from ImageLoader2 fetches every page's image.
		imageLoader = ImageLoader2.getInstance(context);
	}

	@Override
	public final void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pages.get(position));
	}

	@Override
	public final void finishUpdate(View container) {

	}

	@Override
	public final int getCount() {
		// The page count equals the number of urls, and is zero for an empty array.
		return (this.pages != null ? this.pages.size() : 0);
	}

	@Override
	public final int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public final Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pages.get(position));
		ImageView pagerItem = (ImageView) pages.get(position)
				.findViewById(Constants.ID_SCREENSHOT);
		imageLoader.displayImage(pagerItem, imageUrls[position]);
		return this.pages.get(position);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Identity is enough here, because the key returned by instantiateItem is the page view
		// itself.
		return view == object;
	}

	@Override
	public final void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public final Parcelable saveState() {
		// Nothing is saved, so pager state is not restored after recreation.
		return null;
	}

	@Override
	public final void startUpdate(View container) {

	}

}

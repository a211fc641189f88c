/*
 * Feeds an AdapterView one ImageView per URL string. The views are created in code rather than
 * inflated from a layout, and each image load is handed to CTGameImageLoader against the view
 * being returned.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldelio.lucky_draw.util.CTGameImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Screenshots of an app for the detail page's gallery: one image per URL, in list order.
 */
public class ImageListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount is 0 until setImageList is called; the list passed there replaces
	 * this one by reference.
	 */
	private List<String> imageList = new ArrayList<String>();

	public ImageListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only swaps the list; the adapter's observers are not notified here, so the caller has to
	 * refresh the view afterwards.
	 */
	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Adjusting bounds together with FIT_CENTER lets the view take the picture's aspect
			// ratio while showing all of it.
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		CTGameImageLoader.loadImage(context, imageList.get(position), imageView);
		return imageView;
	}
}

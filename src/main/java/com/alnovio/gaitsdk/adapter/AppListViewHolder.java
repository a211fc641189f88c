/*
 * Caches the child views of one offer row so that getView does not look them up again on reuse.
 */
package com.alnovio.gaitsdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.alnovio.gaitsdk.ui.PriceTagView;

final class AppListViewHolder {
	ImageView icon;
	TextView name;
	TextView subtitle;
	TextView description;
	PriceTagView price;
	TextView badge;
}

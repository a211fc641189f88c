/*
 * Caches the icon, title and arrow views of one horizontal offer item so they are looked up only
 * once per row.
 */
package com.alnovio.gaitsdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.alnovio.gaitsdk.ui.TriangleView;

final class HorizontalItemHolder {
	ImageView icon;
	TextView title;
	TriangleView arrow;
}

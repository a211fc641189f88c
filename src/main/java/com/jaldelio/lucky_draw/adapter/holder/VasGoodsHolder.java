/*
 * Binds one goods item: the constructor keeps the Context and finds the picture, name and
 * availability views, and setDate loads the goods logo, sets the name and hides the availability
 * text.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.VasGoods;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;

public class VasGoodsHolder{
	public ImageView img;
	public TextView name;
	public TextView available;
	public Button button;
	/**
	 * Kept from construction because setDate takes no Context but needs one for image loading.
	 */
	Context context;
	public TextView prize;
	public RelativeLayout layout;
	public TextView price;
	public VasGoodsHolder(View v,Context context) {
		img = (ImageView) v.findViewById(R.id.mobiegood_pic);
		name = (TextView)v.findViewById(R.id.mobiegood_name);
		available = (TextView) v.findViewById(R.id.mobiegood_available);
		this.context = context;
	}
	
	public void setDate(VasGoods good){
		// A null item is logged and skipped, leaving the views showing what they showed before.
		if(good==null) {
			Log.e("null", "good");
			return;
		}
		CTGameImageLoader.loadImage(context, good.getGoodLogoUrl(), img);
		name.setText(good.getGoodName());
		available.setVisibility(View.GONE);
	}
}

/*
 * Binds one category row: a title plus a nested grid of its child categories, where tapping a
 * child opens AppCategoryItemActivity for it. The constructor looks up the row's views once.
 * setData is then called on each bind: it builds a fresh AppCategoryAdapter over the child list
 * and replaces the grid's click listener, so a reused row points at the current category's
 * children.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.AppCategoryItemActivity;
import com.jaldelio.lucky_draw.adapter.AppCategoryAdapter;
import com.jaldelio.lucky_draw.db.bean.CategoryInfo1;
import com.jaldelio.lucky_draw.db.bean.CategoryallInfo;
import com.jaldelio.lucky_draw.viewdef.MyGridView;

public class CategoryHolder
{
	public TextView txName;
	public ImageView ivBackground;

	public MyGridView gvList;

	public CategoryallInfo info;
	public int  size;
	public AppCategoryAdapter  adapter;
	private Context context;

	public CategoryHolder(View convertView)
	{
		txName = (TextView) convertView.findViewById(R.id.tv_category_name1);
		gvList = (MyGridView) convertView.findViewById(R.id.gv_app_categories);
		ivBackground = (ImageView) convertView.findViewById(R.id.iv_game_png);
		// Color 0 is fully transparent, so grid cells show no highlight when pressed.
		gvList.setSelector(new ColorDrawable(0));
	}

	public void setData(final Context context, CategoryallInfo categoryallInfo)
	{

		txName.setText(categoryallInfo.getName());
		// An empty child list gives 0 here and an empty grid below.
		size  =categoryallInfo.getChildClasses().size();
		Log.e("WP", "size  name "+categoryallInfo.getName()+"  "+  size);
		 adapter = new AppCategoryAdapter(context, categoryallInfo.getChildClasses());
		gvList.setAdapter(adapter);
		gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("WP", "position  "+position);
				// Reads through the adapter field, which setData set just before installing this
				// listener, so the item comes from the list bound in that same call.
				CategoryInfo1 info = (CategoryInfo1) adapter.getItem(position);
				// Only children with a non-empty id open the item screen, which gets the id, name
				// and picture URL as extras.
				if (!"".equals(info.getId())) {
					Intent intent = new Intent(context,
							AppCategoryItemActivity.class);
					Log.e("WP", "CategoryInfo1 "+info.getName());
					intent.putExtra("classId", info.getId());
					intent.putExtra("title", info.getName());
					intent.putExtra("picUrl", info.getPicUrl());
					context.startActivity(intent);
				}
			}
		});;
	}

}

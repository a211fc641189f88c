/*
 * Binds AppInfo items to tiles of the my-app layout, with the delete icon hidden. Every tile gets
 * a click listener that reads the bound item back from the holder in the view's tag. An item whose
 * logo URL is the literal "more" is a placeholder that starts AppActivity with position 1. Any
 * other item is passed whole, as a Serializable extra under "appInfo", to AppDetailActivity.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.AppActivity;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.adapter.holder.MyAppHolder;
import com.jaldelio.lucky_draw.db.bean.AppInfo;

import java.util.List;

/**
 * Home-page grid of trial apps. An app tile opens its detail; the "more" tile opens the app
 * store on its second tab.
 */
public class IndexAppInfoAdapter extends BaseAdapter {
	private Context context;
	private List<AppInfo> list;

	public IndexAppInfoAdapter(Context context, List<AppInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyAppHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_my_app_item, null);
			holder = new MyAppHolder(convertView);
			// Hidden only at inflation; recycled views come from this same adapter and already
			// have the icon hidden.
			holder.appImageDelete.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (MyAppHolder) convertView.getTag();
		}
		holder.info = list.get(position);
		holder.setData(context, holder.info);
		// A fresh listener is attached on every bind. It reads the item from the tag at click time
		// instead of capturing it, so a tap always acts on what the view currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppInfo info = ((MyAppHolder) v.getTag()).info;
				Intent intent;
				// The logo URL field doubles as a sentinel, so a real app whose logo URL equals
				// "more" would be treated as the placeholder tile.
				if ("more".equals(info.getAppLogoUrl())) {
					intent = new Intent(context, AppActivity.class);
					intent.putExtra("position", 1);
				} else {
					intent = new Intent(context, AppDetailActivity.class);
					Bundle data = new Bundle();
					data.putSerializable("appInfo", info);
					intent.putExtras(data);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}

/*
 * Adapts a list of hot topics to a list view, one text row per topic showing its title. getView
 * uses the view-holder pattern. A row is inflated only when no recycled view is offered, and its
 * holder is stored as the view's tag. Each call then rebinds that holder to the topic at the given
 * position.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.HotTopic;
import com.jaldelio.lucky_draw.util.GetDataCallback;

import java.util.List;

public class HotTopicAdapter extends BaseAdapter {
	private String TAG="HotTopicAdapter";
    /**
     * Held by reference, so getCount and getView follow the caller's list.
     */
    private List<HotTopic> hotTopicList;
	private Context context;
	private GetDataCallback callback;
	private String status;

	public HotTopicAdapter(Context context,
			List<HotTopic> hotTopicList, String status,
			GetDataCallback callback) {
		super();
		this.context = context;
		this.hotTopicList = hotTopicList;
		this.status = status;
		this.callback = callback;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return hotTopicList.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerListHolder holder;
		if (convertView == null) {
		convertView =LayoutInflater.from(context).inflate(R.layout.layout_hot_topic_item, null);
			holder = new CustomerListHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries its holder, so the view lookups are skipped.
			holder = (CustomerListHolder) convertView.getTag();
		}
		holder.setDate(hotTopicList.get(position));
		return convertView;
	}

	class CustomerListHolder {

		public HotTopic hotTopic;
		public TextView content;
		public CustomerListHolder(View convertView) {
			content = (TextView) convertView.findViewById(R.id.hot_topic_content);
		}

		/**
		 * Keeps the bound topic on the holder and shows its title.
		 */
		public void setDate(HotTopic hotTopic) {
			this.hotTopic = hotTopic;
			String content=hotTopic.getTitle();
			this.content.setText(content);

		}
	}
}

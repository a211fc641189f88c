/*
 * Shows goods as rows with name, description, price and cover image, each with a donate button
 * that opens FlowDonateActivity for that item. Child views are found once per row and cached by
 * getAdapterView in a SparseArray kept as the row's tag. The list can be swapped with setData.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.FlowDonateActivity;
import com.jaldelio.lucky_draw.db.bean.MobieGoods;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;

import java.util.List;

public class FlowRedAdapter extends BaseAdapter {

	private Context context;
	private List<MobieGoods> list;
	public static final int ORDERGOOD = 0;

	public FlowRedAdapter(Context context, List<MobieGoods> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			// Inflating against the parent without attaching keeps the row's layout params from
			// the XML.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.red_envelope_item, parent, false);
		}

		TextView red_envelope_name = getAdapterView(convertView,
				R.id.tv_red_envelope_name);
		TextView red_envelope_dec = getAdapterView(convertView,
				R.id.tv_red_envelope_dec);
		TextView red_envelope_price = getAdapterView(convertView,
				R.id.tv_red_envelope_price);

		ImageView red_envelope_pic = getAdapterView(convertView,
				R.id.iv_red_envelope_pic);
		Button red_envelope_donate = getAdapterView(convertView,
				R.id.bt_red_envelope_donate);

		// 赋值
		red_envelope_name.setText(list.get(position).getGoods_name());

		Log.e("WP", " " + list.get(position).getGoods_description().toString());
		String dec = list.get(position).getGoods_description().toString();
		red_envelope_dec.setText(dec);

		String price = list.get(position).getGoods_price() + "元/次";
		SpannableStringBuilder builder = new SpannableStringBuilder(price);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Only the amount and the currency sign turn red: for a price of "5" the text is "5元/次",
		// indexOf("/次") is 2, so characters 0 and 1 are colored.
		builder.setSpan(redSpan, 0, price.indexOf("/次"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		red_envelope_price.setText(builder);

		// 加载图片封面
		CTGameImageLoader.loadImage(context, list.get(position)
				.getGoods_picurl(), red_envelope_pic);

		// 赠送按钮监听
		red_envelope_donate.setOnClickListener(new Listener(list.get(position)
				.getGoods_name(),
				list.get(position).getGoods_description(),
				list.get(position).getGoods_price(), position)
				);

		return convertView;
	}

	/**
	 * Looks a view up by id at most once per row view. The first call on a row creates the
	 * SparseArray and stores it as the tag, and later calls return the cached child, so the row's
	 * tag must not be used for anything else.
	 */
	public static <T extends View> T getAdapterView(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}

	/**
	 * Only the position is read on click. The item is fetched from the current list at that
	 * moment, so after setData the position points into the new list.
	 */
	class Listener implements View.OnClickListener {

		private int position;
		private String name, des, price;

		public Listener(String name, String des, String price, int position) {

			this.des = des;
			this.name = name;
			this.price = price;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(context,
					FlowDonateActivity.class);
			// The whole MobieGoods object travels as the "goodinfo" extra.
			intent.putExtra("goodinfo",
					FlowRedAdapter.this.list.get(position));
			context.startActivity(intent);

		}

	}

	/**
	 * Replaces the list without refreshing the rows; callers must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<MobieGoods> list) {
		this.list = list;
	}

}

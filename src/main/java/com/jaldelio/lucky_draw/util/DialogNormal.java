/*
 * Builds a general-purpose Dialog from dialog_normal_layout with a title, a content text, three
 * buttons and a container of five traffic-statistics labels. All of these are public fields, so
 * callers set texts, listeners and visibility and then show dialog; DialogDownloadError uses the
 * plain title-and-content form this way. setTrafficContent switches the same dialog into traffic
 * mode: it hides content, shows dialog_content_view, fills the five labels with formatted sizes
 * and relabels the buttons. It attaches no listeners and does not show the dialog, so both remain
 * the caller's steps afterwards.
 */
package com.jaldelio.lucky_draw.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;

public class DialogNormal {
	public TextView title, content;
	public Button btnCancel, btnSure, btnMiddle;
	private Context context;
	public Dialog dialog;
	public LinearLayout dialog_content_view;
	/**
	 * These labels sit inside dialog_content_view and are filled only by setTrafficContent.
	 */
	public TextView task_management_tv_month_traffic_left, task_management_tv_month_traffic_used_country,
			task_management_tv_month_traffic_used_province, task_management_tv_month_traffic_total_country,
			task_management_tv_month_traffic_total_province;
	
	public DialogNormal(Context mContext){
		this.context = mContext;
	
		dialog = new Dialog(context,R.style.dialogs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_normal_layout, null);
		title = (TextView)view.findViewById(R.id.dialog_title);
		content = (TextView)view.findViewById(R.id.dialog_content);
		btnSure = (Button)view.findViewById(R.id.dialog_btn_sure);
		btnMiddle = (Button)view.findViewById(R.id.dialog_btn_middle);
		btnCancel = (Button)view.findViewById(R.id.dialog_btn_cancel);
		dialog_content_view = (LinearLayout) view.findViewById(R.id.dialog_content_view);
		
		task_management_tv_month_traffic_left = (TextView)view.findViewById(R.id.task_management_tv_month_traffic_left);
		task_management_tv_month_traffic_used_country = (TextView)view.findViewById(R.id.task_management_tv_month_traffic_used_country);
		task_management_tv_month_traffic_used_province = (TextView)view.findViewById(R.id.task_management_tv_month_traffic_used_province);
		task_management_tv_month_traffic_total_country = (TextView)view.findViewById(R.id.task_management_tv_month_traffic_total_country);
		task_management_tv_month_traffic_total_province = (TextView)view.findViewById(R.id.task_management_tv_month_traffic_total_province);
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
	}
	
	// 设置流量统计部分
	public void setTrafficContent(long monthTrafficLeft, long monthTrafficUsedCountry, long monthTrafficUsedProvince, long monthTrafficTotalCountry, long monthTrafficTotalProvince){
		// Each argument is turned into text by StorageUtils.getSizeFormatted. Four of them get a
		// three-character prefix (two characters and a space) in front of the size.
		String sMonthTrafficLeft = StorageUtils.getSizeFormatted(monthTrafficLeft);
		String sMonthTrafficUsedCountry = "全国 " + StorageUtils.getSizeFormatted(monthTrafficUsedCountry);
		String sMonthTrafficUsedProvince = "本地 " + StorageUtils.getSizeFormatted(monthTrafficUsedProvince);
		String sMonthTrafficTotalCountry = "全国 " + StorageUtils.getSizeFormatted(monthTrafficTotalCountry);
		String sMonthTrafficTotalProvince = "本地 " + StorageUtils.getSizeFormatted(monthTrafficTotalProvince);
		
		// The span ranges below assume every formatted size ends with these two characters, so
		// that the coloured, enlarged run is the number alone. If the formatted text were 12.5MB
		// (6 characters), the span would cover indexes 0 to 4, that is 12.5.
		String units = "MB";
		// Used as the start offset for both prefixes; it also fits the local prefix only because
		// that prefix is three characters long too.
		String front = "全国 ";
		float relativeSize = 1.3f;
		// 显示流量统计成文字
		content.setVisibility(View.GONE);
		// Content and container are swapped so that only the traffic labels show below the title.
		dialog_content_view.setVisibility(View.VISIBLE);
		
		title.setText("流量统计");
		// 更改流量大小
		Spannable span = new SpannableString(sMonthTrafficLeft);
		// The end index is the length minus the units, so it must not fall before the start;
		// setSpan rejects a range whose end is before its start.
		span.setSpan(new RelativeSizeSpan(2.6f), 0, sMonthTrafficLeft.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.new_traffic_text_red_color)), 
				0, sMonthTrafficLeft.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		task_management_tv_month_traffic_left.setText(span);
		
		Spannable span1 = new SpannableString(sMonthTrafficUsedCountry);
		// Here the range skips the prefix: with 全国 12.5MB (9 characters) the span runs from 3 to
		// 7, again covering 12.5.
		span1.setSpan(new RelativeSizeSpan(relativeSize), front.length(), sMonthTrafficUsedCountry.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		span1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.new_traffic_text_red_color)), 
				front.length(), sMonthTrafficUsedCountry.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		task_management_tv_month_traffic_used_country.setText(span1);
		
		// 本地已用流量
		Spannable span2 = new SpannableString(sMonthTrafficUsedProvince);
		span2.setSpan(new RelativeSizeSpan(relativeSize), front.length(), sMonthTrafficUsedProvince.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		span2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.new_traffic_text_red_color)), 
				front.length(), sMonthTrafficUsedProvince.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		task_management_tv_month_traffic_used_province.setText(span2);
		// 全国流量总量
		Spannable span3 = new SpannableString(sMonthTrafficTotalCountry);
		span3.setSpan(new RelativeSizeSpan(relativeSize), front.length(), sMonthTrafficTotalCountry.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		span3.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.new_traffic_text_red_color)), 
				front.length(), sMonthTrafficTotalCountry.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		task_management_tv_month_traffic_total_country.setText(span3);
		// 本地流量总量
		Spannable span4 = new SpannableString(sMonthTrafficTotalProvince);
		span4.setSpan(new RelativeSizeSpan(relativeSize), front.length(), sMonthTrafficTotalProvince.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		span4.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.new_traffic_text_red_color)), 
				front.length(), sMonthTrafficTotalProvince.length() - units.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		task_management_tv_month_traffic_total_province.setText(span4);
		
		// 修改按钮文字
		btnSure.setText("充流量");
		btnCancel.setText("返回");
		// 更换相应的背景
		btnCancel.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.button_orange));		
		// The middle button is hidden, leaving two buttons.
		btnMiddle.setVisibility(View.GONE);
	}
}

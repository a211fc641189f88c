/*
 * Wraps one Dialog styled with R.style.dialogs whose content is inflated from
 * dialog_big_wheel_layout. Its buttons, hint text, title image and content container are handed to
 * the caller as public fields. The constructor only builds and wires the views. The caller sets
 * texts, listeners and visibility on those fields and then calls dialog.show() itself, because
 * nothing here shows the dialog.
 */
package com.jaldelio.lucky_draw.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;

public class DialogBigWheel {
	private Context context;
	public Dialog dialog;
	public Button big_wheel_button_prize_info;
	public Button dialog_btn_gain_chance, dialog_btn_share_pressure, dialog_btn_one_more_chance, dialog_btn_go_back, dialog_btn_update;
	public TextView dialog_tv_hit_prize_hint;
	public ImageView dialog_image_prize_happy_title;
	public LinearLayout dialog_content_view;
	
	public DialogBigWheel(Context mContext){
		this.context = mContext;
	
		dialog = new Dialog(context,R.style.dialogs);
		// A null parent means the inflater drops the root's layout_ attributes.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_big_wheel_layout, null);
		big_wheel_button_prize_info = (Button)view.findViewById(R.id.big_wheel_button_prize_info);
		dialog_btn_gain_chance = (Button)view.findViewById(R.id.dialog_btn_gain_chance);
		dialog_btn_share_pressure = (Button)view.findViewById(R.id.dialog_btn_share_pressure);
		dialog_btn_one_more_chance = (Button)view.findViewById(R.id.dialog_btn_one_more_chance);
		dialog_btn_go_back = (Button)view.findViewById(R.id.dialog_btn_go_back);
		dialog_btn_update = (Button)view.findViewById(R.id.dialog_btn_update);
		dialog_tv_hit_prize_hint = (TextView)view.findViewById(R.id.dialog_tv_hit_prize_hint);
		dialog_image_prize_happy_title= (ImageView)view.findViewById(R.id.dialog_image_prize_happy_title);
		dialog_content_view = (LinearLayout) view.findViewById(R.id.dialog_content_view);
	
		dialog.setContentView(view);
		// Touching outside the dialog cancels it, so callers cannot rely on a button always being
		// pressed to close it.
		dialog.setCanceledOnTouchOutside(true);
	}
	
}

/*
 * Builds a Dialog from dialog_share_layout and exposes as public fields its close image, title and
 * content texts, a number input, eight buttons and a result ListView. Callers decide which of the
 * share views to show, attach listeners and an adapter, and call dialog.show() themselves. The
 * constructor only inflates the layout and sets the content view.
 */
package com.jaldelio.lucky_draw.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;

public class DialogShare {
	public ImageView dismiss;
	public TextView title, content;
	public EditText number;
	public Button btnDismiss, btnShareOne, btnShareGroup, btnSureOne, btnSureGroup, btnContact, btnInquery, btnDetail;
	private Context context;
	public Dialog dialog;
	/**
	 * No adapter is set here; the caller must set one before the list shows any rows.
	 */
	public ListView listview;
	public LinearLayout dialog_content_view;
	
	public DialogShare(Context mContext){
		this.context = mContext;
	
		dialog = new Dialog(context,R.style.dialogs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_share_layout, null);
		dismiss = (ImageView)view.findViewById(R.id.im_dialog_share_dismiss);
		title = (TextView)view.findViewById(R.id.dialog_share_title);
		content = (TextView)view.findViewById(R.id.dialog_share_content);
		number = (EditText)view.findViewById(R.id.dialog_share_number);
		btnShareOne = (Button)view.findViewById(R.id.dialog_share_btn_way1);
		btnShareGroup = (Button)view.findViewById(R.id.dialog_share_btn_way2);
		btnSureOne = (Button)view.findViewById(R.id.dialog_share_btn_share);
		btnSureGroup = (Button)view.findViewById(R.id.dialog_share_btn_share_group);
		btnContact = (Button)view.findViewById(R.id.dialog_share_btn_contact);
		btnInquery = (Button)view.findViewById(R.id.dialog_share_btn_inquery);
		btnDismiss = (Button)view.findViewById(R.id.dialog_share_btn_dismiss);
		btnDetail = (Button)view.findViewById(R.id.dialog_share_btn_detail);
		listview = (ListView)view.findViewById(R.id.lv_share_result);
		
		// No setCanceledOnTouchOutside call is made here, so the Dialog default applies.
		dialog.setContentView(view);
	}
	
}

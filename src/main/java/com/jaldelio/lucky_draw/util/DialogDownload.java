/*
 * Builds a Dialog from dialog_guess_download that holds a progress label and a ProgressBar,
 * exposed as public fields so the caller can update them during a download and show or dismiss the
 * dialog itself.
 */
package com.jaldelio.lucky_draw.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;

public class DialogDownload {
	public TextView title;
	public ProgressBar progressbar;
	private Context context;
	public Dialog dialog;
	public LinearLayout dialog_content_view;
	
	public DialogDownload(Context mContext){
		this.context = mContext;
	
		dialog = new Dialog(context,R.style.dialogs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_guess_download, null);
		title = (TextView)view.findViewById(R.id.tv_guess_download_progress);
		progressbar = (ProgressBar)view.findViewById(R.id.progress_guess_download);
		
		// No setCanceledOnTouchOutside call is made here, so the Dialog default applies.
		dialog.setContentView(view);
	}
	
}

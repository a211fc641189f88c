/*
 * Modal dialog that shows a spinning image, with an optional message beneath it, built from an
 * inflated layout in the constructor. An empty or null message hides the text view rather than
 * leaving a blank line. setMessage applies the same rule later and makes the text visible again
 * when a non-empty message arrives.
 */
package com.jaldelio.lucky_draw.viewdef;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;

public class LoadingDialog extends Dialog {
    private Context context;
    private LinearLayout layout;
    private TextView textView;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.dialogs);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ImageView img = (ImageView) v.findViewById(R.id.dialog_img);
        this.layout = (LinearLayout) v.findViewById(R.id.root_layout);
        textView = (TextView) v.findViewById(R.id.dialog_text);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_dialog);
        img.startAnimation(anim);
        if (TextUtils.isEmpty(message)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(message);
        }
        super.setContentView(v);
    }

    public LoadingDialog(Context context) {
        // Falls back to a fixed default message, so the text line starts out visible.
        this(context, "正在加载");
    }

    public void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(message);
            // Visibility must be reset here, because an earlier empty message, passed to the
            // constructor or to this method, set the view to GONE.
            textView.setVisibility(View.VISIBLE);
        }
    }
}

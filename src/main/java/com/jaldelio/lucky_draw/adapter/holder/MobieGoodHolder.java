/*
 * Binds one goods row: a picture, the name, a stock line and an out-of-stock overlay. The stock
 * line and overlay both depend on the available count, which is stored as a string and parsed to
 * an integer at each check.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.MobieGoods;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;

public class MobieGoodHolder {

    private TextView name;
    private TextView available;
    private ImageView img;
    private ImageView emptyImg;
    private TextView emptyText;
    Context context;

    public MobieGoodHolder(View v, Context context) {
        img = ((ImageView) v.findViewById(R.id.mobiegood_pic));
        name = ((TextView) v.findViewById(R.id.mobiegood_name));
        available = ((TextView) v.findViewById(R.id.mobiegood_available));
        emptyImg = ((ImageView) v.findViewById(R.id.mobiegood_emptylayout));
        emptyText = ((TextView) v.findViewById(R.id.mobiegood_emptytext));
        this.context = context;
    }

    public void setDate(MobieGoods good) {
        Log.e("info", "" + good.getGoods_picurl());
        Log.e("info", "" + good.getGoods_name());
        CTGameImageLoader.loadImage(context, good.getGoods_picurl(), img);
        name.setText(good.getGoods_name());
        // Above 30 the row shows a plain plenty-in-stock label, and at 30 or below it shows the
        // exact count. A count that is not an integer throws NumberFormatException out of setDate.
        if (Integer.parseInt(good.getGoods_available()) > 30) {
            available.setText("库存充足");
        } else if (Integer.parseInt(good.getGoods_available()) <= 30) {
            String s = "库存" + good.getGoods_available() + "件";
            String al = "" + good.getGoods_available();
            Spannable WordtoSpan = new SpannableStringBuilder(s);
            // The span starts after the two-character prefix and covers only the count. For "12",
            // s is "库存12件" and the orange span runs from index 2 to 4.
            WordtoSpan.setSpan(
                    new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.new_text_orange_color)), "库存".length(), "库存".length() + al.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            available.setText(WordtoSpan);
        }
        // Zero or negative stock shows the overlay and brings it in front of the row's other
        // views. Otherwise the overlay is hidden, which also clears it on a reused row.
        if (Integer.parseInt(good.getGoods_available()) <= 0) {
            emptyImg.bringToFront();
            emptyText.bringToFront();
            emptyImg.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyImg.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

}

/*
 * Holds a category row's name label and logo view and fills them from a CategoryInfo1.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.CategoryInfo1;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;

public class AppCategoryHolder {
    public CategoryInfo1 info;
    public TextView tvName;
    public ImageView imageLogo;

    public AppCategoryHolder(View convertView) {
        imageLogo = (ImageView) convertView.findViewById(R.id.im_app_category_pic);
        tvName = (TextView) convertView.findViewById(R.id.tv_app_category_name);
    }

    public void setData(Context context, CategoryInfo1 categoryInfo) {
        // The name is always set; the logo from getLogoUrl is loaded only when getPicUrl is not
        // the empty string.
        if (!"".equals(categoryInfo.getPicUrl()))
            CTGameImageLoader.loadImage(context, categoryInfo.getLogoUrl(), imageLogo);
        tvName.setText(categoryInfo.getName());
    }


}

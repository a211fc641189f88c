/*
 * Fills one "top apps by category" row. The row shows the category name and a colour tag picked by
 * list position, then inflates up to ten app icons into a horizontal container. Each icon keeps
 * its AppInfo as its view tag, and a click sends that AppInfo as a Serializable extra to
 * AppDetailActivity. The progress bar is hidden once the icons are added.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.AppDetailActivity;
import com.jaldelio.lucky_draw.db.bean.AppClassTop;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;

public class AppClassTopHolder {

    public AppClassTop info;

    public TextView tvClassName; //分类名称

    public LinearLayout llAppContent;
    public RelativeLayout rlClassItem;
    public ProgressBar loading;
    public View ivBackground; //左边标记为的背景色
    public AppClassTopHolder(View convertView) {
        rlClassItem=(RelativeLayout)convertView.findViewById(R.id.app_class_top_item);
        tvClassName = (TextView) convertView.findViewById(R.id.class_top_name);
        llAppContent = (LinearLayout) convertView.findViewById(R.id.top_app_content);
        loading = (ProgressBar) convertView.findViewById(R.id.trail_loading);
        ivBackground = convertView.findViewById(R.id.tag);
    }

    public void setData(final Context context, AppClassTop info, int position) {
        //5种颜色，按位置轮流使用
        String[] COLORS = {"#A020F0", "#71C671", "#FFB6C1", "#1E90FF", "#EEC900"};
        // The colour cycles with the row position, e.g. position 7 gives 7 % 5 = 2, so "#FFB6C1";
        // a row and the row five below it share a colour.
        final String colorCode= COLORS[position % 5];

        tvClassName.setText(info.getName());
        ivBackground.setBackgroundColor(Color.parseColor(colorCode));
        //先清空旧的子项，再重新添加
        llAppContent.removeAllViews();
        AppInfo app;
        // At most the first ten apps are shown even if the list is longer; an empty list leaves
        // the container empty.
        for (int i = 0; i < info.getAppList().size()&&i<10; i++) {
            app = info.getAppList().get(i);
            //新建一个app子项
            View v = LayoutInflater.from(context).inflate(R.layout.app_top_item, null);
            ImageView pic= (ImageView) v.findViewById(R.id.trial_item_pic);
            TextView name= (TextView) v.findViewById(R.id.trial_item_name);
            CTGameImageLoader.loadImage(context, app.getAppLogoUrl(), pic);
            name.setText(app.getAppName());
            //给每个子项的图标控件设置跳转
            pic.setTag(app);
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AppDetailActivity.class);
                    Bundle bundle = new Bundle();
                    //传送app所需要的资料
                    AppInfo appInfo = (AppInfo) v.getTag();
                    bundle.putSerializable("appInfo", appInfo);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            llAppContent.addView(v);
        }

        // The spinner is hidden only after all icons are added; a recycled holder keeps it hidden.
        loading.setVisibility(View.GONE);
    }

}

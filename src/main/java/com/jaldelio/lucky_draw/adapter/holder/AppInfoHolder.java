/*
 * Fills an app list row. It sets the icon, name and size/version line. It builds a reward line,
 * with the bean count in red, from the app's activation status. It also sets the download button
 * from the download record that AppDao holds under the app's URL. The text of both buttons is set
 * at the end, after the enabled state is decided.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.AppInfo;
import com.jaldelio.lucky_draw.db.dao.AppDao;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.StorageUtils;

public class AppInfoHolder {
    public AppInfo info;
    public ImageView appImageHeader;//应用图标
    public TextView appName;//总应用名字
    public TextView appDetails1;//版本信息和应用显示
    public TextView appDetails2;//按钮上面的2行信息
    public TextView appVersion;
    public TextView appPackageSize;
    public Button btnDownload;//下载按钮
    public Button btnInstall;//安装按钮
    public LinearLayout lytBg;

    public AppInfoHolder(View convertView) {
        appImageHeader = (ImageView) convertView.findViewById(R.id.app_img_head);
        appName = (TextView) convertView.findViewById(R.id.app_name);
        appDetails1 = (TextView) convertView.findViewById(R.id.app_detail1);
        appDetails2 = (TextView) convertView.findViewById(R.id.app_detail2);
        btnDownload = (Button) convertView.findViewById(R.id.simple_info_btn_download);
        btnInstall = (Button) convertView.findViewById(R.id.simple_info_btn_install);

        lytBg = (LinearLayout) convertView.findViewById(R.id.lyt_app_info);
    }

    public void setData(Context context, AppInfo appInfo) {
        CTGameImageLoader.loadImage(context, appInfo.getAppLogoUrl(), appImageHeader);
        appName.setText(appInfo.getAppName());
        appDetails1.setText(StorageUtils.getSizeFormatted(appInfo.getAppSize()) + " | " + appInfo.getVersion());

        // Status is matched without regard to case against NONE, TODAY, TOMORROW and INVALID; any
        // other value leaves appDetails2 as it was from an earlier bind.
        if (appInfo.getActivationStatus().equalsIgnoreCase("NONE")) {
            // The reward text is shown only when both beans and minimum play time are positive,
            // otherwise a "no trial reward" text.
            if (appInfo.getLuckyBeans() > 0 && appInfo.getMinimumActivationTime() > 0) {
                String beansStr = "试玩" + appInfo.getMinimumActivationTime() + "秒加送" + appInfo.getLuckyBeans() + "幸运豆";
                SpannableStringBuilder style = new SpannableStringBuilder(beansStr);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                // For "试玩30秒加送5幸运豆", "加送" starts at 5, so the span runs from 7 to the index of
                // "幸运豆", 8, which colours just the "5".
                int indexStart = beansStr.indexOf("加送") + 2;
                int indexEnd = beansStr.indexOf("幸运豆");
                style.setSpan(foregroundColorSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                appDetails2.setText(style);
            } else {
                appDetails2.setText("该应用无试玩奖励");
            }
        } else if (appInfo.getActivationStatus().equalsIgnoreCase("TODAY")) {
            // In this branch the text and span are built with no check on the bean or time values.
            String beansStr = "今天试玩" + appInfo.getMinimumActivationTime() + "秒可以获取" + appInfo.getLuckyBeans() + "幸运豆";
            SpannableStringBuilder style = new SpannableStringBuilder(beansStr);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            int indexStart = beansStr.indexOf("获取") + 2;
            int indexEnd = beansStr.indexOf("幸运豆");
            style.setSpan(foregroundColorSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            appDetails2.setText(style);

        } else if (appInfo.getActivationStatus().equalsIgnoreCase("TOMORROW")) {
            String beansStr = null;
            if (appInfo.getHasAwardCount() == 1) {
                beansStr = "已获取" + appInfo.getLuckyBeans() + "豆试玩奖励,明天试玩还有更多奖励";
            } else if (appInfo.getAwardCount() > 1) {
                beansStr = "已累计获取" + appInfo.getLuckyBeans() + "豆试玩奖励,明天试玩还有更多奖励";
            } else {
                beansStr = "已获取" + appInfo.getLuckyBeans() + "豆试玩奖励,明天试玩还有更多奖励";
            }
            SpannableStringBuilder style = new SpannableStringBuilder(beansStr);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            int indexStart = beansStr.indexOf("获取") + 2;
            // The span ends at the first "豆": in "已获取5豆…" it runs from 1 + 2 = 3 to 4, covering
            // "5"; the "获取" in "已累计获取" gives the same kind of result.
            int indexEnd = beansStr.indexOf("豆");
            style.setSpan(foregroundColorSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            appDetails2.setText(style);
        } else if (appInfo.getActivationStatus().equalsIgnoreCase("INVALID")) {
            String beansStr = null;
            Log.e("appInfo.getAwardCount()", "" + appInfo.getAwardCount());
            if (appInfo.getAwardCount() == 1) {
                beansStr = "已获取" + appInfo.getLuckyBeans() + "豆试玩奖励,暂无更多试玩奖励";
            } else if (appInfo.getAwardCount() > 1) {
                beansStr = "已累计获取" + appInfo.getLuckyBeans() + "豆试玩奖励,暂无更多试玩奖励";
            } else {
                beansStr = "该应用今天没有试玩奖励";
            }
            SpannableStringBuilder style = new SpannableStringBuilder(beansStr);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            // With no awards (0, or the -1 default) the text holds neither "获取" nor "豆", so both
            // indexOf calls would return -1; the span is skipped.
            if (appInfo.getAwardCount() > 0) {
                int indexStart = beansStr.indexOf("获取") + 2;
                int indexEnd = beansStr.indexOf("豆");
                style.setSpan(foregroundColorSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            appDetails2.setText(style);
        }


        String downloadStr;
        String installStr = "打开试玩";
        String getPrizeNumStr = getPrizeCount(appInfo.getLotteryNum());
        String luckyBeanStr = getLuckyBeanCount(appInfo.getLuckyBeans());
        // A new DAO is made on each bind, and the lookup by app URL decides the button state; no
        // row means a fresh, enabled "下载" button.
        AppDao appDao = new AppDao(context);
        AppInfo appInfoFromDB = appDao.queryAppByUrl(appInfo.getAppUrl());
        if (appInfoFromDB != null) {
            // States 2 and 3 disable the button, and 4, 6 and 13 enable it. Any other stored state
            // leaves the enabled flag as an earlier bind set it.
            if (appInfoFromDB.getState() == 2 || appInfoFromDB.getState() == 3) {
                setDownloadButtonEnabledOrNot(false);
            }
            if (appInfoFromDB.getState() == 4) {
                setDownloadButtonEnabledOrNot(true);
            }
            if (appInfoFromDB.getState() == 6) {
                setDownloadButtonEnabledOrNot(true);
            }
            if (appInfoFromDB.getState() == 13) {
                setDownloadButtonEnabledOrNot(true);
            }
            // A recorded earlier download changes the label to "再次下载".
            downloadStr = getDownloadAgainOrNot(appInfoFromDB.isHasDownloaded());
        } else {
            setDownloadButtonEnabledOrNot(true);
            downloadStr = getDownloadAgainOrNot(false);
        }


        // State 2 overrides the chosen label with "下载中", whatever the download history.
        if (appInfoFromDB != null) {
            if (appInfoFromDB.getState() == 2) {
                downloadStr = "下载中";
            }
        }

        //最后设置下载按钮字样
        btnDownload.setText(downloadStr);
        btnInstall.setText(installStr);
    }


    /**
     * true gives "再次下载", false gives "下载".
     */
    public String getDownloadAgainOrNot(boolean isDownloadFail) {
        String downloadStr = "下载";
        if (isDownloadFail) {
            downloadStr = "再次下载";
        } else {
            downloadStr = "下载";
        }
        return downloadStr;
    }

    /**
     * Zero gives an empty string; otherwise float formatting keeps the decimal, e.g. 3 gives
     * "(获3.0次机会)".
     */
    public String getPrizeCount(float getLotteryCount) {
        String getPrizeNumStr = "";
        if (getLotteryCount == 0) {
            getPrizeNumStr = "";
        } else {
            getPrizeNumStr = "(获" + getLotteryCount + "次机会)";
        }
        return getPrizeNumStr;
    }


    /**
     * Zero gives an empty string; e.g. 5 gives "(获5幸运豆)".
     */
    public String getLuckyBeanCount(int luckyBeanCount) {
        String luckyBeanStr = "";
        if (luckyBeanCount == 0) {
            luckyBeanStr = "";
        } else {
            luckyBeanStr = "(获" + luckyBeanCount + "幸运豆)";
        }
        return luckyBeanStr;
    }

    public void setDownloadButtonEnabledOrNot(boolean enableOrNot) {
        btnDownload.setEnabled(enableOrNot);
    }


    public void setInstallButtonEnabledOrNot(boolean enableOrNot) {
        btnInstall.setEnabled(enableOrNot);
    }

}

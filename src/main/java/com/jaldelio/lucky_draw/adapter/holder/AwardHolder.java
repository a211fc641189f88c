/*
 * Fills one redeemed-award row with the prize name, a line giving the redeem time and bean price,
 * and a status label whose text and colour come from the award status code. The constructor's
 * Context is kept only to look up those status colours.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.MyAwardInfo;

public class AwardHolder {
    private TextView name;
    private TextView detail;
    private TextView status;
    private Context context;
    public AwardHolder(View v,Context context) {
        this.name = ((TextView) v.findViewById(R.id.awardname));
        this.detail = ((TextView) v.findViewById(R.id.awarddetail));
        this.status = ((TextView) v.findViewById(R.id.awardstate));
        this.context = context;
    }

    public void addDate(MyAwardInfo info) {
        name.setText(info.getName());
        String statusinfo = info.getAwardStatus();
        String date = info.getRedeemTime();
        // The detail line reads "<redeem time> 用<price>幸运豆兑换", with the time shown as the string
        // it is stored as.
        detail.setText(date + " 用" + info.getPrizeRedeemPrice() + "幸运豆兑换");
        // Codes "0", "3" and "4" all show the failure text and colour; "1" waiting, "2" issued and
        // "5" used each get their own. Any other code leaves the status label as an earlier bind
        // left it.
        if (statusinfo.equals("0")) {
            status.setTextColor(context.getResources().getColor(R.color.award_status_fail));
            status.setText("兑换失败");
        } else if (statusinfo.equals("1")) {
            status.setTextColor(context.getResources().getColor(R.color.award_status_waithand));
            status.setText("待下发");
        } else if (statusinfo.equals("2")) {
            status.setTextColor(context.getResources().getColor(R.color.award_status_success));
            status.setText("已下发");
        } else if (statusinfo.equals("3")) {
            status.setTextColor(context.getResources().getColor(R.color.award_status_fail));
            status.setText("兑换失败");
        } else if (statusinfo.equals("4")) {
            status.setTextColor(context.getResources().getColor(R.color.award_status_fail));
            status.setText("兑换失败");
        } else if (statusinfo.equals("5")) {
            status.setTextColor(context.getResources().getColor(R.color.award_status_used));
            status.setText("已使用");
        }
    }
}

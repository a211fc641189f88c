/*
 * Fills one e-coupon row: the name, a purchase line built from the creation time and price, and a
 * colored status label chosen from the coupon's status code.
 */
package com.jaldelio.lucky_draw.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.EcouponInfo;

public class EcouponHolder {
	private TextView name;
	private TextView detail;
	private TextView status;
    private Context context;
	
	/**
	 * The context is kept so addData can look up the status colors.
	 */
	public EcouponHolder(View v ,Context context) {
		name = ((TextView) v.findViewById(R.id.awardname));
		detail = ((TextView) v.findViewById(R.id.awarddetail));
		status = ((TextView) v.findViewById(R.id.awardstate));
		this.context=context;

	}

    public void addData(EcouponInfo info){
        name.setText(info.getName());
        String statusinfo=info.getStatus();
        String date=info.getCreateTime();
        // For example, time "T" and price "5" give "T 用5元购买".
        detail.setText(date + " 用"+info.getPrice()+"元购买");
        // Codes 0, 3 and 4 all show the same failure text and color, while 1, 2 and 5 each get
        // their own. Any other code leaves the status view as it was, which on a reused row is the
        // previous coupon's status.
        if (statusinfo.equals("0")){
            status.setTextColor(context.getResources().getColor(R.color.award_status_fail));
            status.setText("兑换失败");
        }
        else if(statusinfo.equals("1")){
            status.setTextColor(context.getResources().getColor(R.color.award_status_waithand));
            status.setText("待下发");
        }
        else if(statusinfo.equals("2")){
            status.setTextColor(context.getResources().getColor(R.color.award_status_success));
            status.setText("已下发");
        }
        else if(statusinfo.equals("3")){
            status.setTextColor(context.getResources().getColor(R.color.award_status_fail));
            status.setText("兑换失败");
        }
        else if(statusinfo.equals("4")){
            status.setTextColor(context.getResources().getColor(R.color.award_status_fail));
            status.setText("兑换失败");
        }
        else if(statusinfo.equals("5")){
            status.setTextColor(context.getResources().getColor(R.color.award_status_used));
            status.setText("已使用");
        }



    }

}

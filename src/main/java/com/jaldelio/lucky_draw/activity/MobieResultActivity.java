/*
 * Shows the outcome of a purchase. onCreate reads the source screen, server return code, product
 * flag and the MobieGoods object from the launching intent. init fills the result views from them,
 * and initListener wires the back, buy-again and check buttons. Only the "mobiemarket" source
 * fills in product details and the success or failure state. The "flux" flag relabels the check
 * button and sends buy-again to the flow donation screen.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.MobieGoods;
import com.jaldelio.lucky_draw.util.ConfigUtils;

public class MobieResultActivity extends Activity {
	private ImageView back;
	private TextView name;
	private TextView price;
	private TextView phone;
	private TextView award;
	private TextView status;
	private Button checkpsw;
	private Button buyagain;
	private TextView title;
	private Context context;
	private MobieGoods goodinfo;
	private LinearLayout result_goodinfo_layout;
	private LinearLayout result_bottomlayout;
	private LinearLayout result_faillayout;
	private TextView result_failmsg;
	private ImageView result_img;
	String from;
	String returncode;
	String flag;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_result);
		context = this;
		// The "activity" extra has to be supplied, since init calls equals on it directly;
		// "returnCode" and "goods_info" are needed when the source is "mobiemarket".
		intent = this.getIntent();
		from = intent.getStringExtra("activity");
		returncode = intent.getStringExtra("returnCode");
		flag = intent.getStringExtra("flag");
		goodinfo = (MobieGoods) intent.getSerializableExtra("goods_info");
		init();
		initListener();

	}

	private void init() {
		title = (TextView) findViewById(R.id.action_bar_title);
		back = (ImageView) findViewById(R.id.action_bar_button_back);
		back.setVisibility(View.VISIBLE);
		result_img = (ImageView) findViewById(R.id.result_img);
		status = (TextView) findViewById(R.id.result_status);
		checkpsw = (Button) findViewById(R.id.result_checkpsw);
		buyagain = (Button) findViewById(R.id.result_buyagain);
		// Only this source shows the product panel and bottom bar; the failure panel stays hidden
		// unless the branch below finds a failure code.
		if (from.equals("mobiemarket")) {// 来源于话费市场的支付结果
			title.setText("订购确认");
			// 结果显示界面，成功：显示商品详情，失败：显示失败信息
			result_goodinfo_layout = (LinearLayout) findViewById(R.id.result_goodinfo_layout);
			result_goodinfo_layout.setVisibility(View.VISIBLE);
			result_bottomlayout = (LinearLayout) findViewById(R.id.result_bottomlayout);
			result_bottomlayout.setVisibility(View.VISIBLE);
			result_faillayout = (LinearLayout) findViewById(R.id.result_faillayout);
			result_failmsg = (TextView) findViewById(R.id.result_failmsg);
			name = (TextView) findViewById(R.id.result_name);
			price = (TextView) findViewById(R.id.result_price);
			phone = (TextView) findViewById(R.id.result_phone);
			award = (TextView) findViewById(R.id.result_award);
			// The check button starts hidden and is shown again only for return code "000".
			checkpsw.setVisibility(View.GONE);

			name.setText(goodinfo.getGoods_name());
			price.setText("购买价格：" + goodinfo.getGoods_price() + "元");
			award.setText("赠送豆子：" + goodinfo.getGoods_luckBeans());
			// The bean award text is filled in but kept hidden.
			award.setVisibility(View.GONE);
			phone.setText("手机号码：" + ConfigUtils.getPhoneNumber(context));
			if (returncode.equals("000")) {
				result_img.setImageResource(R.drawable.mobie_success);// 购买成功图片
				status.setText("购买成功");
				checkpsw.setVisibility(View.VISIBLE);
			} else if (returncode.equals("003")) {
				result_img.setImageResource(R.drawable.mobie_success);// 购买成功图片
				status.setText(intent.getStringExtra("msg"));

			} else {
				result_img.setImageResource(R.drawable.mobie_fail);// 购买失败图片
				status.setText("购买失败");
				result_faillayout.setVisibility(View.VISIBLE);
				result_failmsg.setText(intent.getStringExtra("msg"));
			}

		} else if (from.equals("mobieverify")) {
		}
		// Applies whatever the source, so a "flux" result relabels the check button even when it
		// stays hidden.
		if ("flux".equals(flag)) {// 流量页面
			checkpsw.setText("查看赠送状态");
		}
	}
	private void initListener(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobieResultActivity.this.finish();
			}
		});
		buyagain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "mobie" returns to HomeActivity with position 3 and "second position" 0, and
				// "flux" reopens FlowDonateActivity with the same goods; any other flag only
				// closes this screen.
				if("mobie".equals(flag)){
					Intent intent = new Intent(context, HomeActivity.class);
					intent.putExtra("position", 3);
					intent.putExtra("second position", 0);
					startActivity(intent);						
				}else if("flux".equals(flag)){
					Intent intent = new Intent(context, FlowDonateActivity.class);
					intent.putExtra("goodinfo", goodinfo);
					startActivity(intent);	
				}
				// Runs for every flag, so this result screen never stays on the back stack after
				// buy-again.
				MobieResultActivity.this.finish();
			}
		});
		
		checkpsw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens MyShoppingActivity at position 1 and closes the result screen.
				Intent intent = new Intent(context, MyShoppingActivity.class);
				intent.putExtra("position",1);
				startActivity(intent);	
				MobieResultActivity.this.finish();
			}
		});
	}

}

/*
 * Shows one bean-shop item passed in as a VasGoods extra and lets the user order it. The buy
 * button opens an order dialog. Confirming it either orders at once through orderProduct (flag 29)
 * or, for items whose name contains "省内流量包", first runs checkOrderRecord (flag 89), whose reply
 * may raise a second confirm dialog before ordering. Both requests run on GetDataTask and return
 * through AddData, which reports outcomes to a Handler by message code. That handler owns the
 * shared LoadingDialog, creating it once and showing or dismissing it as requests start and
 * finish.
 */
package com.jaldelio.lucky_draw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.VasGoods;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.LoadingDialog;

public class VasDetailActivity extends Activity implements GetDataCallback {
	private ImageView back;

	private TextView title;
	private TextView name;
	private TextView price;
	private TextView description;
	private Button sure;
	/**
	 * Read from the "goodinfo" extra in onCreate before init runs. init and both dialogs
	 * dereference it, so the activity needs that extra to start.
	 */
	private VasGoods good;
	Context context;
	/**
	 * Created lazily by the handler on the first start message and reused for later requests. It
	 * stays null until then, hence the null checks before each dismiss.
	 */
	LoadingDialog progressDialog;
	private TextView confirmContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xd_good_layout);
		good = (VasGoods) getIntent().getSerializableExtra("goodinfo");
		context = this;
		init();

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrderDialog();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Renders the price as "价格￥<value>元". With a current value of "9.9" the text has length 7: the
	 * orange span covers 2 to 6 ("￥9.9"), the 1.2x span 2 to 3 (the currency sign) and the 2.0x
	 * span 3 to 6 (the digits). The label and the trailing 元 keep normal style.
	 */
	private void init() {
		name = (TextView) findViewById(R.id.xd_good_name);
		price = (TextView) findViewById(R.id.xd_good_price);
		description = (TextView) findViewById(R.id.xd_good_description);
		sure = (Button) findViewById(R.id.xd_good_buy);
		back = (ImageView) findViewById(R.id.action_bar_button_back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.action_bar_title);
		name.setText(good.getGoodName());
		title.setText("小豆商店");

		String pricevalue = "价格" + "￥" + good.getGoodCurrentValue() + "元";
		Spannable spane = new SpannableStringBuilder(pricevalue);
		spane.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.new_text_orange_color)), "价格".length(),
				"价格".length() + "￥".length() + good.getGoodCurrentValue().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spane.setSpan(new RelativeSizeSpan(1.2f), "价格".length(), "价格".length() + "￥".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spane.setSpan(new RelativeSizeSpan(2.0f), "价格￥".length(),
				"价格￥".length() + good.getGoodCurrentValue().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		price.setText(spane);
		// 将描述中的字面量"\n"替换为换行
		description.setText(good.getGoodDescription().replace("\\n", "\n"));
	}

	/**
	 * Second-step dialog, shown when the order-record check reports status "1". It reuses the
	 * goods dialog layout with price and award hidden and shows the server's msg text. Its confirm
	 * button calls orderProduct directly, so the check is not repeated.
	 */
	protected void showConfirmDialog(String msg) {
		final Dialog dialog = new Dialog(context, R.style.dialogs);
		View view = LayoutInflater.from(context).inflate(R.layout.mobiemall_dialog, null);

		TextView name = (TextView) view.findViewById(R.id.goods_dialog_name);
		TextView price = (TextView) view.findViewById(R.id.goods_dialog_price);
		TextView award = (TextView) view.findViewById(R.id.goods_dialog_award);

		Button sure = (Button) view.findViewById(R.id.goods_dialog_buy);
		Button cancel = (Button) view.findViewById(R.id.goods_dialog_cancel);
		TextView confirmContent = (TextView) view.findViewById(R.id.goods_dialog_content);
		name.setText(good.getGoodName());
		confirmContent.setText(msg);
		award.setVisibility(View.GONE);
		price.setVisibility(View.GONE);

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orderProduct();
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Uses the same span layout as init, shifted by the five-character label "购买价格:". For "9.9",
	 * orange covers 5 to 9, the 1.2x span 5 to 6 and the 2.0x span 6 to 9.
	 */
	protected void showOrderDialog() {
		final Dialog dialog = new Dialog(context, R.style.dialogs);
		View view = LayoutInflater.from(context).inflate(R.layout.mobiemall_dialog, null);

		TextView name = (TextView) view.findViewById(R.id.goods_dialog_name);
		TextView price = (TextView) view.findViewById(R.id.goods_dialog_price);
		TextView award = (TextView) view.findViewById(R.id.goods_dialog_award);

		Button sure = (Button) view.findViewById(R.id.goods_dialog_buy);
		Button cancel = (Button) view.findViewById(R.id.goods_dialog_cancel);
		name.setText(good.getGoodName());
		String pricevalue = "购买价格:" + "￥" + good.getGoodCurrentValue() + "元";
		Spannable spane = new SpannableStringBuilder(pricevalue);
		spane.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.new_text_orange_color)),
				"购买价格:".length(), "购买价格:".length() + "￥".length() + good.getGoodCurrentValue().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spane.setSpan(new RelativeSizeSpan(1.2f), "购买价格:".length(), "购买价格:".length() + "￥".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spane.setSpan(new RelativeSizeSpan(2.0f), "购买价格:￥".length(),
				"购买价格:￥".length() + good.getGoodCurrentValue().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		price.setText(spane);
		award.setText("赠送豆子:" + good.getGoodLuckybeans());
		// The award line is hidden only when the bean bonus is exactly the string "0".
		if (good.getGoodLuckybeans().equals("0"))
			award.setVisibility(View.GONE);

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Names containing the marker go through the order-record check first, and all
				// others order at once. Either way the dialog closes right after the request
				// starts.
				if (good.getGoodName().indexOf("省内流量包") > -1) {
					checkOrderRecord();
				} else {
					orderProduct();
				}
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	@SuppressLint("NewApi")
	protected void orderProduct() {
		JSONObject request = new JSONObject();
		JSONObject data = new JSONObject();
		request.put("type", "ORDERPRODUCT");// 产品订购
		request.put("sessionId", ConfigUtils.getSessionId(context));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(context));
		request.put("imsi", ConfigUtils.getIMSI(context));
		request.put("imei", ConfigUtils.getIMEI(context));
		request.put("data", data);

		data.put("id", good.getGoodId());

		GetDataTask task1 = new GetDataTask(this, 29);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		} else {
			task1.execute(request.toString());
		}

		handler.sendEmptyMessage(ORDERPRODUCT_START);
	}

	protected void checkOrderRecord() {
		JSONObject request = new JSONObject();
		request.put("type", "CHECKORDERRECORD");// 检查订购记录
		request.put("sessionId", ConfigUtils.getSessionId(context));
		request.put("versionId", "");
		request.put("phone", ConfigUtils.getPhoneNumber(context));

		GetDataTask task1 = new GetDataTask(this, 89);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
		} else {
			task1.execute(request.toString());
		}
		// If the check then leads straight to orderProduct, its ORDERPRODUCT_START only changes
		// the text of this same loading dialog.
		handler.sendEmptyMessage(CHECK_START);
	}

	@Override
	public void AddData(String result, int flag) {
		if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject response = JSONObject.parseObject(result);
				String returnCode = response.getString("returnCode");
				if ("000".equals(returnCode)) {
					switch (flag) {
					case 29:// 产品订购
						Message message = new Message();
						// The server text is stored in a field rather than in the Message; the
						// handler reads it when it shows the success toast.
						order_success_msg = response.getString("message");
						message.what = ORDERPRODUCT_SUCCESS;
						handler.sendMessage(message);
						break;

					case 89:// 检测是否可用订购
						// Prefixing with "" turns a missing status into "null", so only an
						// explicit "1" stops for confirmation. Any other value, or none, orders at
						// once.
						if ("1".equals("" + response.getString("status"))) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// The loading dialog closes first because the confirm dialog takes
							// over; it appears again only if the user confirms and orderProduct
							// runs.
							showConfirmDialog(response.getString("msg"));
						} else {
							orderProduct();
						}
						break;
					default:
						break;
					}
				} else if ("001".equals(returnCode)) {
					Intent intent = new Intent(context, WelcomeActivity.class);
					context.startActivity(intent);
				} else {
					// Any code other than 000 or 001, for either flag, sends ORDERPRODUCT_FAIL
					// carrying the server's message, and a generic toast is also shown here.
					Message message = new Message();
					Bundle bundle = new Bundle();
					message.what = ORDERPRODUCT_FAIL;
					bundle.putString("msg", response.getString("message"));
					message.setData(bundle);
					handler.sendMessage(message);
					Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public Handler GetHandle() {
		return null;
	}

	/**
	 * handleMessage switches on these values, so each must stay distinct.
	 */
	private final int ORDERPRODUCT_SUCCESS = 1;
	private final int ORDERPRODUCT_START = 2;
	private final int ORDERPRODUCT_FAIL = 3;
	private final int CHECK_START = 4;

	/**
	 * Overwritten by the server message in AddData before each success message is sent.
	 */
	private String order_success_msg = "订单已提交，请耐心等候短信确认通知";
	/**
	 * Created with the activity, so handleMessage runs on the thread that built it, the same
	 * thread that shows the dialogs and toasts.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ORDERPRODUCT_SUCCESS:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Toast.makeText(context, order_success_msg, Toast.LENGTH_LONG).show();
				break;
			case ORDERPRODUCT_START:
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(context);
				}
				progressDialog.setMessage("正在订购..");
				progressDialog.show();
				break;
			case ORDERPRODUCT_FAIL:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				break;
			case CHECK_START:
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(context);
				}
				progressDialog.setMessage("加载中..");
				progressDialog.show();
				break;
	
			default:
				break;
			}

		}
	};

}

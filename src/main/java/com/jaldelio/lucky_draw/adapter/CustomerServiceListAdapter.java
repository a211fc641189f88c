/*
 * Lists customer service topics by their latest response and lets the user delete one on the
 * server. getView reuses a CustomerListHolder kept in each row's tag, and the holder's setDate
 * fills the row and wires its delete icon to showDeleteDialog. On confirmation a JSON request goes
 * out through a GetDataTask. A success reply removes the topic from the shared list and refreshes
 * the rows, and once the list is empty it posts message 59 to the handler of the callback given to
 * the constructor.
 */
package com.jaldelio.lucky_draw.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.CustomerTopic;
import com.jaldelio.lucky_draw.util.CTGameConstans;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.List;

public class CustomerServiceListAdapter extends BaseAdapter {
	private Context context;
	private List<CustomerTopic> customerTopicList;
	private String status;
	private String TAG = "CustomerServiceListAdapter";
	/**
	 * Only used to reach a handler after the last topic is deleted.
	 */
	private GetDataCallback callback;

	public CustomerServiceListAdapter(Context context,
			List<CustomerTopic> customerTopicList, String status,
			GetDataCallback callback) {
		this.context = context;
		this.customerTopicList = customerTopicList;
		this.status = status;
		this.callback = callback;
	}

	/**
	 * Returns null; rows read customerTopicList directly by position instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return customerTopicList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerListHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_customer_detail_item, null);
			holder = new CustomerListHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CustomerListHolder) convertView.getTag();
		}
		holder.setDate(customerTopicList.get(position));
		return convertView;
	}

	class CustomerListHolder {
		public TextView content, time, responseStatus;
		public ImageView imageDelete;
		public CustomerTopic customerTopic;

		public CustomerListHolder(View convertView) {
			content = (TextView) convertView.findViewById(R.id.customer_content);
			time = (TextView) convertView.findViewById(R.id.customer_time);
			imageDelete = (ImageView) convertView
					.findViewById(R.id.customer_delete_view);
			responseStatus = (TextView) convertView
					.findViewById(R.id.customer_response_status);

		}

		/**
		 * Called on every getView, so each text field and the click listener are reset for the
		 * row's current topic.
		 */
		public void setDate(final CustomerTopic customerTopic) {
			this.customerTopic = customerTopic;
			Log.e(TAG, customerTopic.toString());
			if ("text".equals(customerTopic.getLatestResponse()
					.getResponseType())) {
				String content = customerTopic.getLatestResponse().getContent()
						.trim();
				// The -1 limit keeps trailing empty pieces, and only the first two lines survive:
				// "a\nb\nc" becomes "a\nb". The result is then cut to 25 characters.
				String[] temp = content.split("\n", -1);
				if (temp.length > 2) {
					content = temp[0] + "\n" + temp[1];
				}
				if (content.length() > 25) {
					content = content.substring(0, 25);
				}
				this.content.setText(content);
			} else if ("voice".equals(customerTopic.getLatestResponse()
					.getResponseType())) {
				this.content.setText("[语音]");
			} else {
				this.content.setText("未能识别的消息");
			}
			this.time.setText(customerTopic.getLatestResponse().getCreateTime());
			// Compared without case, so "TRUE" also marks the topic as answered; any other value
			// clears the label left by a recycled row.
			if ("true".equalsIgnoreCase(customerTopic.getLatestResponse()
					.getIsResponded())) {
				responseStatus.setText("已回复");
				responseStatus.setTextColor(Color.parseColor("#24AF52"));
			} else {
				responseStatus.setText("");
			}
			// A fresh listener is set on each bind and captures this row's topic, so a recycled
			// row deletes the topic it now shows.
			this.imageDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog(customerTopic);
				}
			});
		}
	}

	public void showDeleteDialog(final CustomerTopic customerTopic) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.customer_dialog_title);
		// The positive button carries the cancel label and only dismisses; the confirm label sits
		// on the negative button, which sends the delete request.
		builder.setPositiveButton(R.string.customer_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.customer_dialog_sure,
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request identifies the user by phone, session, app version and IMSI,
						// and names the topic to delete.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("phone",
								ConfigUtils.getPhoneNumber(context));
						jsonObject.put("sessionId",
								ConfigUtils.getSessionId(context));
						jsonObject.put("versionId",
								CTGameConstans.getVersionCode(context));
						jsonObject.put("imsi", ConfigUtils.getIMSI(context));
						jsonObject.put("topicId", customerTopic.getTopicId());
						GetDataTask task = new GetDataTask(
								new GetDataCallback() {
									@Override
									public void AddData(String str, int id) {
										Log.e(TAG,
												"删除TopicId:"
														+ customerTopic
																.getTopicId());
										// A timeout arrives as this literal string instead of a
										// server reply, so it is checked before any JSON parsing.
										if ("REQUEST_ERROR_TIMEOUT"
												.equals(str)) {
											Toast.makeText(
													context,
													R.string.ctgame_connection_timeout,
													Toast.LENGTH_SHORT).show();
										} else {
											try {
												JSONObject jsonObject = JSONObject
														.parseObject(str);
												String returnCode = jsonObject
														.getString("returnCode");
												String message = jsonObject
														.getString("message");
												// Only return code "000" counts as success; any
												// other code shows the server's message and leaves
												// the list unchanged.
												if ("000".equals(returnCode)) {
													Toast.makeText(context,
															message,
															Toast.LENGTH_SHORT)
															.show();
													// Removes the topic from the same list the adapter
													// displays, so the notifyDataSetChanged call right
													// after updates the rows.
													customerTopicList
															.remove(customerTopic);
													notifyDataSetChanged();
													if (customerTopicList
															.size() == 0) {
														callback.GetHandle()
																.sendEmptyMessage(
																		59);
													}
												} else {
													Toast.makeText(context,
															message,
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (Exception e) {
												// Any parse failure, including a reply that is not
												// JSON, ends here with a generic format-error toast.
												Log.e(TAG, String.valueOf(e.getMessage()));
												Toast.makeText(context,
														"数据格式错误，请重试",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}

									@Override
									public Handler GetHandle() {
										return null;
									}
								}, 60);
						// From Honeycomb on, execute() runs tasks one after another on a single
						// background thread, so the thread pool is named to let this request run
						// alongside other tasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									jsonObject.toString());
						} else {
							task.execute(jsonObject.toString());
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}

/*
 * Lists shop items, each a map of strings, and fills the rows through ShopHolder. Each row's
 * button gets a Listener that holds that item's id, name and price. A click opens a confirm dialog
 * with the name and a price text. Confirming dismisses it and sends a "GETGAMEORDER" request for
 * the item id through GetDataTask with flag 57. An inline callback turns the reply into a toast.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.ShopHolder;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.DialogNormal;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.List;
import java.util.Map;

public class ShopAdapter extends BaseAdapter {

    /**
     * The list is held by reference; getCount and getItem read it directly on each call.
     */
    private List<Map<String, String>> data;
    private Context context;

    public ShopAdapter(Context context, List<Map<String, String>> data) {
        super();
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This field is overwritten on every bind. The click handler does not read it: the values are
     * copied into a Listener at bind time, so later binds cannot change what an earlier button
     * sends.
     */
    private Map<String, String> shopItem;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopHolder holder;
        // Only fresh rows are inflated; recycled rows reuse the ShopHolder kept in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_shop_item, null);
            holder = new ShopHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShopHolder) convertView.getTag();
        }

        shopItem = data.get(position);
        holder.setData(context, shopItem);
        // A new Listener replaces the one on a recycled button, so a click always uses the row's
        // current id, name and price.
        holder.button.setOnClickListener(new Listener(shopItem.get("id"), shopItem.get("name"), shopItem.get("price")));

        return convertView;
    }

    /**
     * Inner (non-static) class so it can reach the adapter's context.
     */
    class Listener implements View.OnClickListener {

        private String id;
        private String name;
        private String price;

        public Listener(String id, String name, String price) {
            super();
            this.id = id;
            this.name = name;
            this.price = price;
        }

        @Override
        public void onClick(View v) {
            // Shows the confirm and cancel buttons and the text content. Hides the middle button
            // and the custom content view.
            final DialogNormal dialogNormal = new DialogNormal(context);
            dialogNormal.btnSure.setVisibility(View.VISIBLE);
            dialogNormal.btnMiddle.setVisibility(View.GONE);
            dialogNormal.btnCancel.setVisibility(View.VISIBLE);
            dialogNormal.content.setVisibility(View.VISIBLE);
            dialogNormal.dialog_content_view.setVisibility(View.GONE);
            dialogNormal.title.setText(name);
            dialogNormal.content.setText("费用：" + price + "元/月\n扣费方式：短信即时扣费，次月自动续订\n退订：详询10000号\n该功能将在用户成功订购后的24小时内开通。");
            dialogNormal.btnSure.setText("订购");
            dialogNormal.btnCancel.setText("返回");
            dialogNormal.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNormal.dialog.dismiss();
                }
            });
            dialogNormal.btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the request is sent, so it closes whatever the
                    // outcome.
                    dialogNormal.dialog.dismiss();
                    JSONObject request = new JSONObject();
                    JSONObject data = new JSONObject();
                    // Only the item id goes under the nested "data" object. Session, IMSI, phone
                    // and request type sit at the top level.
                    data.put("id", id);
                    request.put("type", "GETGAMEORDER");
                    request.put("sessionId", ConfigUtils.getSessionId(context));
                    request.put("versionId", "");
                    request.put("imsi", ConfigUtils.getIMSI(context));
                    request.put("phone", ConfigUtils.getPhoneNumber(context));
                    request.put("data", data);
                    GetDataTask task = new GetDataTask(new GetDataCallback() {
                        @Override
                        public void AddData(String data, int flag) {
                            // The timeout marker string is checked before parsing, so it never
                            // reaches the JSON parser.
                            if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
                                Toast.makeText(context, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                JSONObject jsonObject = JSONObject.parseObject(data);
                                String returnCode = jsonObject.getString("returnCode");
                                // "000" means success, and only flag 57 shows the success toast.
                                // "001" shows nothing. Any other code shows the server's message.
                                // Any exception while parsing or reading the reply shows a generic
                                // retry toast.
                                if ("000".equals(returnCode)) {
                                    switch (flag) {
                                        case 57:
                                            Toast.makeText(context, "订购成功！", Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                } else if (!"001".equals(returnCode)) {
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public Handler GetHandle() {
                            return null;
                        }
                    }, 57);
                    // From API 11 on, the task uses the thread-pool executor instead of the
                    // default serial one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
                    } else {
                        task.execute(request.toString());
                    }
                }
            });
            dialogNormal.dialog.show();
        }
    }
}

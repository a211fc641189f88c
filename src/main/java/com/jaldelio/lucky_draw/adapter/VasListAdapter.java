/*
 * Shows a list of VasGoods rows through VasGoodsHolder. Its ItemClickListener opens a DialogNormal
 * with the good's name and description. From that dialog, an order request is handed to the owning
 * screen's Handler as an ORDERGOOD message carrying the row position; the adapter places no order
 * itself.
 */
package com.jaldelio.lucky_draw.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.holder.VasGoodsHolder;
import com.jaldelio.lucky_draw.db.bean.VasGoods;
import com.jaldelio.lucky_draw.util.DialogNormal;

import java.util.List;

public class VasListAdapter extends BaseAdapter {

    /**
     * Value of Message.what for an order request; the receiving Handler reads the row index from
     * the data bundle under "position".
     */
    public static final int ORDERGOOD = 0;

    private List<VasGoods> list;

    private Context context;

    protected Handler handler;


    public VasListAdapter(Context context, List<VasGoods> list, Handler handler) {
        super();
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView index the list directly, so they
        // must only be called while it is non-null.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VasGoodsHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mobiegood_item, null);
            holder = new VasGoodsHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (VasGoodsHolder) convertView.getTag();
            // A recycled row's image is cleared before the new good is bound, so the previous
            // good's bitmap does not stay on screen.
            holder.img.setImageBitmap(null);
        }
        holder.setDate(list.get(position));
        return convertView;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the view to
     * redraw.
     */
    public void setData(List<VasGoods> list) {
        this.list = list;
    }

    /**
     * The position passed in is what is sent to the handler, so it must index the same list the
     * handler reads.
     */
    public class ItemClickListener implements View.OnClickListener {
        VasGoods good;
        int position;

        public ItemClickListener(VasGoods good, int position) {
            this.good = good;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final DialogNormal trafficAlert = new DialogNormal(context);
            trafficAlert.btnSure.setVisibility(View.VISIBLE);
            trafficAlert.btnMiddle.setVisibility(View.GONE);

            trafficAlert.btnCancel.setVisibility(View.VISIBLE);

            trafficAlert.content.setVisibility(View.VISIBLE);
            trafficAlert.dialog_content_view.setVisibility(View.GONE);
            trafficAlert.title.setText(good.getGoodName());
            String content = good.getGoodDescription();
            trafficAlert.content.setText(content);
            trafficAlert.btnSure.setText("订购");
            trafficAlert.btnCancel.setText("确定");
            // The order button sends the message first and then dismisses the dialog;
            // Handler.sendMessage only queues it, so the order is handled after this click
            // returns.
            trafficAlert.btnSure.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    message.what = ORDERGOOD;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    trafficAlert.dialog.dismiss();
                }
            });
            trafficAlert.btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    trafficAlert.dialog.dismiss();
                }
            });
            // A click on the item layout hides the order button, leaving an information dialog. A
            // click on the order button shows it. For any other view id the dialog is built but
            // never shown.
            switch (v.getId()) {
                case R.id.vasgood_item_layout:
                    trafficAlert.btnSure.setVisibility(View.GONE);
                    trafficAlert.dialog.show();
                    break;
                case R.id.goods_order:
                    trafficAlert.btnSure.setVisibility(View.VISIBLE);
                    trafficAlert.dialog.show();
                    break;
            }

        }
    }

}

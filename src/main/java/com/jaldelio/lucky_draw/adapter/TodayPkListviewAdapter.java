/*
 * Binds each JSON object of a PK list to a recycled row through PkHolder, and gives the row's
 * score button and accept button a Listener that holds that row's "hasEye" flag and "pkRecordId".
 * A score click shows a dialog or opens GuessShopActivity, depending on the flag. An accept click
 * posts an ACCEPTFRIENDPK request through GetDataTask, tagged with flag 49. The callback matches
 * that flag. On success it shows a toast and broadcasts the new PK count and bean balance as
 * "com.jaldelio.lucky_draw.updateuserinfo", so other screens can refresh.
 */
package com.jaldelio.lucky_draw.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.GuessShopActivity;
import com.jaldelio.lucky_draw.adapter.holder.PkHolder;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

public class TodayPkListviewAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Each element is a JSON object that must carry "hasEye" and "pkRecordId", plus whatever
     * PkHolder.setData reads; getCount is its size.
     */
    JSONArray array;
    public TodayPkListviewAdapter(Context context,JSONArray array) {
        this.mContext = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the JSON object, so callers that need the
        // row data must index array themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PkHolder viewHolder;
        // A null convertView means a fresh row: the layout is inflated once and its holder is
        // stored as the tag, and later reuses just read the tag back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_todaypbattle_listview_itme, null);
            viewHolder = new PkHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PkHolder) convertView.getTag();
        }
        JSONObject obj = array.getJSONObject(position);
        viewHolder.setData(mContext,obj);
        // Both buttons get a new Listener with this row's values on every bind, replacing the one
        // set by an earlier bind, so a recycled row never keeps another row's pkRecordId.
        viewHolder.mTodayhighestscore_button.setOnClickListener(new Listener(obj.getBoolean("hasEye"),obj.getString("pkRecordId")));
        viewHolder.btnAcceptPk.setOnClickListener(new Listener(obj.getBoolean("hasEye"),obj.getString("pkRecordId")));
        return convertView;
    }
    /**
     * One listener class serves both buttons and picks its behaviour from the clicked view's id;
     * attached to any other view, it falls to the default case and does nothing.
     */
    class Listener implements View.OnClickListener
    {
        private Boolean hasEye;
        private String pkRecordId;

        public  Listener(Boolean hasEye,String pkRecordId )
        {
            this.hasEye = hasEye;
            this.pkRecordId = pkRecordId;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_todayhighestscore:
                    // When hasEye is true, only a dialog is shown, saying no PK relationship
                    // exists with this opponent so the score can't be viewed. When it is false,
                    // the user is sent to GuessShopActivity.
                    if(hasEye)
                    {
                        new AlertDialog.Builder(mContext)
                                .setMessage("当前尚未与该对手建立PK关系，无法查看当前分数")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }})
                                .show();
                    }else {
                        Intent intent = new Intent(mContext, GuessShopActivity.class);
                        mContext.startActivity(intent);
                    }
                    break;

                case R.id.btn_today_accept_pk:

                    // The request carries the session id and phone number from ConfigUtils
                    // together with this row's pkRecordId, and is sent as its JSON string.
                    JSONObject request = new JSONObject();
                    request.put("type", "ACCEPTFRIENDPK");
                    request.put("sessionId", ConfigUtils.getSessionId(mContext));
                    request.put("versionId", "");
                    request.put("phone", ConfigUtils.getPhoneNumber(mContext));
                    request.put("pkRecordId", pkRecordId);


                    // The 49 given to the constructor comes back as the flag in AddData, where
                    // only case 49 is handled; changing one without the other makes success do
                    // nothing.
                    GetDataTask  task= new GetDataTask(new GetDataCallback() {
                        @Override
                        public Handler GetHandle() {
                            return null;
                        }

                        @Override
                        public void AddData(String response, int flag) {
                            // The timeout marker string gets its own toast; any other response is
                            // parsed as JSON.
                            if ("REQUEST_ERROR_TIMEOUT".equals(response)) {
                                Toast.makeText(mContext, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
                            } else {
                                try{
                                    JSONObject jsonObject = JSONObject.parseObject(response);
                                    String returnCode = jsonObject.getString("returnCode");
                                    // "000" is success, "001" is ignored silently, and any other
                                    // code shows the server's "message" text.
                                    if ("000".equals(returnCode)) {
                                        Intent intent = new Intent();
                                        intent.setAction("com.jaldelio.lucky_draw.updateuserinfo");
                                        switch (flag) {
                                            case 49:
                                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                                dataObj.getIntValue("dailyRecord");
                                                // Missing integer fields in "data" read as 0 through
                                                // getIntValue, so the broadcast may carry 0 values.
                                                int pkAvailable = dataObj.getIntValue("pkAvailable");
                                                int userLuckyBeans=dataObj.getIntValue("userLuckyBeans");
                                                Toast.makeText(mContext,"已接受挑战",Toast.LENGTH_SHORT).show();

                                                intent.putExtra("pkAvailable", pkAvailable);
                                                intent.putExtra("userLuckyBeans", userLuckyBeans);
                                                mContext.sendBroadcast(intent);

                                                break;

                                            default:
                                                break;
                                        }
                                    } else if (!"001".equals(returnCode)) {
                                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, 49);
                    // From Honeycomb on, a plain execute runs tasks one at a time, so the thread
                    // pool executor lets this request run alongside other AsyncTasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
                    } else {
                        task.execute(request.toString());
                    }
                    break;

                default:
                    break;
            }
        }
    }
}

/*
 * Lists items from one server request in a ListView below a banner image whose URL arrives in the
 * "logourl" extra. The title bar has a back button, which finishes the activity, and a cart icon,
 * which opens MyShoppingActivity. onCreate starts a GetDataTask with request id 84, and AddData
 * receives the response and updates the adapter and progress bar directly. Because GetHandle
 * returns null, no handler is involved, unlike screens that route results through one.
 */
package com.jaldelio.lucky_draw.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.FlowRedAdapter;
import com.jaldelio.lucky_draw.db.bean.MobieGoods;
import com.jaldelio.lucky_draw.util.CTGameImageLoader;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.ArrayList;
import java.util.List;

public class FlowRedEnvelopeActivity extends Activity implements
        GetDataCallback {private TextView title;
    private List<MobieGoods> list = new ArrayList<>();
    private FlowRedAdapter adapter;
    private ImageView back,shopcart,iv_info;
    private String info_zone_url;
    ProgressBar pb;
    private ListView listview;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_red_envelope);
        title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.flow_red_envelope);
        shopcart= (ImageView) findViewById(R.id.action_bar_shopcart);
        shopcart.setVisibility(View.VISIBLE);
        iv_info= (ImageView) findViewById(R.id.iv_flow_zone);
        listview= (ListView) findViewById(R.id.lv_red_envelope);
        shopcart= (ImageView) findViewById(R.id.action_bar_shopcart);
        pb= (ProgressBar) findViewById(R.id.loading);
        back = (ImageView) findViewById(R.id.action_bar_button_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowRedEnvelopeActivity.this.finish();
            }
        });
        shopcart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(FlowRedEnvelopeActivity.this, MyShoppingActivity.class);
                FlowRedEnvelopeActivity.this.startActivity(intent);
            }
        });
        // The starting intent must include extras containing "logourl", otherwise getExtras()
        // returns null and this line throws.
        info_zone_url=getIntent().getExtras().getString("logourl");
        Log.e("WP","pic "+info_zone_url);
        CTGameImageLoader.loadImage(this,info_zone_url,iv_info);
        list=null;
        // The adapter starts with a null list. Rows appear only after AddData passes parsed data
        // through setData.
        adapter=new FlowRedAdapter(this,list);
        listview.setAdapter(adapter);
        // Request id 84 is sent with an empty argument and echoed back to AddData, where it
        // selects the list-filling branch.
        GetDataTask getDataTask = new GetDataTask(this,
                84);
        // On Honeycomb and later, the thread pool keeps this task from queueing behind other
        // AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getDataTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            getDataTask.execute("");
        }
    }

    @Override
    public void AddData(final String result, final int id) {
        // On the timeout sentinel, the spinner is hidden and a toast is shown. The list is left as
        // it was.
        if ("REQUEST_ERROR_TIMEOUT".equals(result)) {
            Toast.makeText(this, R.string.ctgame_connection_timeout,
                    Toast.LENGTH_SHORT).show();
            pb.setVisibility(View.GONE);
        } else {
            try {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
                        .parseObject(result);
                String returnCode = jsonObject.getString("returnCode");
                // Only returnCode "000" reaches the id switch. For other ids the response is
                // ignored, and the spinner stays visible.
                if ("000".equals(returnCode)) {
                    switch (id) {
                        case 84:
                            // The "data" array is parsed into MobieGoods objects and replaces the
                            // list field. The adapter is then told to redraw.
                            list = MobieGoods.parseJSONArray(jsonObject.getJSONArray("data"));
                            pb.setVisibility(View.GONE);
                            adapter.setData(list);
                            adapter.notifyDataSetChanged();

                            break;
                        default:
                            break;
                    }
                } else if("001".equals(returnCode)){
                    Intent intent=new Intent(FlowRedEnvelopeActivity.this,
                            WelcomeActivity.class);
                    FlowRedEnvelopeActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "获取数据错误，请重试", Toast.LENGTH_SHORT)
							.show();
                pb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns no handler, because AddData updates views itself.
     */
    @Override
    public Handler GetHandle() {
        return null;
    }
}

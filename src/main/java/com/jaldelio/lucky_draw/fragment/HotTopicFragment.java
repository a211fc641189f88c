/*
 * Shows the hot-topic list and opens HotTopicDetailActivity for a tapped item. Each time the
 * fragment resumes, it sends an empty JSON request under flag 88 and sets the item click listener.
 * AddData parses the "data" array into hotTopicList and posts flag 88 to the handler, whose
 * handleMessage either fills the list through HotTopicAdapter or shows the two empty-state
 * notices. A "001" return code opens WelcomeActivity and still posts the message, so the screen
 * falls back to whatever hotTopicList already holds.
 */
package com.jaldelio.lucky_draw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.activity.HotTopicDetailActivity;
import com.jaldelio.lucky_draw.activity.WelcomeActivity;
import com.jaldelio.lucky_draw.adapter.holder.HotTopicAdapter;
import com.jaldelio.lucky_draw.db.bean.HotTopic;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;

import java.util.List;

@SuppressLint("ValidFragment")
public class HotTopicFragment extends Fragment implements GetDataCallback {
    private String TAG = getClass().getSimpleName(); 

    private TextView customerTitle;
    private LinearLayout askButtonLayout;
    
    private String status;

    private ListView listView;
    private TextView listViewEmptyNotice_1;
    private TextView listViewEmptyNotice_2;
    
    
    private HotTopicAdapter adapter;
    private List<HotTopic> hotTopicList;
    private Context context;
    

    @SuppressLint("ValidFragment")
	public HotTopicFragment(String status) {
        // status is kept only in this field and is later handed to HotTopicAdapter.
        this.status = status;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Captured once at creation and used for toasts, intents and the adapter.
        context = getActivity();
    }

    @Override
    @SuppressLint("NewApi") public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_hot_topic_detail, container, false);
        listView = (ListView) v.findViewById(R.id.list_view);
        listViewEmptyNotice_1 = (TextView) v.findViewById(R.id.list_view_notice_1);
        listViewEmptyNotice_2 = (TextView) v.findViewById(R.id.list_view_notice_2);

      
        return v;
    }

    @SuppressLint("NewApi") 
    @Override
    public void onResume() {
        super.onResume();
        // 发送请求。
        JSONObject request = new JSONObject();
        // Runs on every resume, so coming back from the detail screen reloads the list.
        GetDataTask task = new GetDataTask(this, 88);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
        } else {
            task.execute(request.toString());
        }
        
        // The listener is replaced on each resume; only the latest one is active.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("hot topic item click", hotTopicList.get(position).toString());
                // position indexes hotTopicList directly, which matches the rows because the
                // adapter is built from that same list.
                String topicId = hotTopicList.get(position).getTopicId();
                Intent intent = new Intent();
                Log.e("topicId+++++++",topicId);
                intent.putExtra("topicId", topicId);
                intent.putExtra("title", "热门问答");
                intent.setClass(context, HotTopicDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void AddData(String data, int flag) {
        
        if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
            Toast.makeText(context, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
        
        } else {

            try {        

                JSONObject jsonObject = JSONObject.parseObject(data);
                String returnCode = jsonObject.getString("returnCode");
                Object obj = jsonObject.get("data");

                if ("000".equals(returnCode)) {
                    switch(flag){
                    case 88:
                        // Parses the text of "data" into HotTopic objects; an empty array gives an
                        // empty list, which the handler treats as no data.
                        hotTopicList = JSON.parseArray(obj.toString(), HotTopic.class);
                        // The list view is updated in handleMessage rather than here.
                        handler.sendEmptyMessage(flag);
                        
                        break;
                    case 61:
                        String content = ((JSONObject)obj).getString("content");
                        Log.e(TAG, String.valueOf(content));
                        if (content != null && !"".equals(content))
                            customerTitle.setText(content);
                        
                        break;
                        
                    }
                  
                } else if ("001".equals(returnCode)) {
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    startActivity(intent);
                    // Posting flag 88 makes the handler redraw from the current hotTopicList; if
                    // nothing has loaded yet it is null, and the empty notices appear.
                    handler.sendEmptyMessage(flag);
                } else {
                    Toast.makeText(context, "获取数据格式错误，请重试", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
            }
        
        }
        
    }

    @Override
    public Handler GetHandle() {
        // Exposes the handler below to callers of GetHandle.
        return handler;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 88:
                    // Both null (no successful load yet) and an empty list count as no data.
                    if(hotTopicList == null || hotTopicList.size() ==0){
                        //暂无数据，加载空页面
                        listViewEmptyNotice_1.setVisibility(View.VISIBLE);
                        listViewEmptyNotice_2.setVisibility(View.VISIBLE);
                        
                            // getString needs the fragment attached to an activity. This check
                            // avoids the exception thrown when it is not, leaving the notices
                            // visible with their layout text.
                            if(HotTopicFragment.this.isAdded()){
                                listViewEmptyNotice_1.setText(getString(R.string.customer_empty_notice_responded_1));
                                listViewEmptyNotice_2.setText(getString(R.string.customer_empty_notice_responded_2));
                            }
                        
                    } else {
                            // A fresh adapter is built for each successful load instead of
                            // updating the old one.
                            adapter = new HotTopicAdapter(context, hotTopicList, status, HotTopicFragment.this);
                            listView.setAdapter(adapter);
                    }
                    break;
            }
        };
    };
}

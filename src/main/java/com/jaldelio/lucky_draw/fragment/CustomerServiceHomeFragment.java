/*
 * Shows the customer-service home screen: a header text, an ask button that opens
 * CustomServiceActivity, and a two-tab pager of "my questions" and "hot topics". When the view is
 * built, it posts the session id through GetDataTask under request flag 61. AddData later puts the
 * returned "content" into the header when the return code is "000". The selected tab index is kept
 * in a static field, so a rebuilt view reopens on the last tab; it starts at 1, the hot-topic tab.
 */
package com.jaldelio.lucky_draw.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.CustomerServiceAdapter;
import com.jaldelio.lucky_draw.adapter.CustomerServiceListAdapter;
import com.jaldelio.lucky_draw.db.bean.CustomerTopic;
import com.jaldelio.lucky_draw.util.ConfigUtils;
import com.jaldelio.lucky_draw.util.GetDataCallback;
import com.jaldelio.lucky_draw.util.GetDataTask;
import com.jaldelio.lucky_draw.viewdef.CTGameViewPager;
import com.viewpagerindicator.TabPageIndicator;
import com.valmetec.CustomServiceActivity;

import java.util.List;

public class CustomerServiceHomeFragment extends Fragment implements GetDataCallback{
    private String TAG = getClass().getSimpleName(); 

    private TextView customerTitle;
    private LinearLayout askButtonLayout;
    
    private CTGameViewPager mPager;
    private CustomerServiceAdapter mAdapter;
    private TabPageIndicator mIndicator;
    /**
     * Static, so it is shared by every instance and outlives view rebuilds. onPageSelected writes
     * it and onCreateView reads it back when it attaches the indicator.
     */
    private static int mCurrentSubFragmentSeq = 1;
    
    private String status;

    private ListView listView;
    private TextView listViewEmptyNotice_1;
    private TextView listViewEmptyNotice_2;
    
    private CustomerServiceListAdapter adapter;
    private List<CustomerTopic> customerTopicList;
    private Context context;
    

    public CustomerServiceHomeFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = getActivity();
        // The instance survives configuration changes, so onCreate does not run again for the new
        // activity; that is why onCreateView assigns context a second time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // With a retained instance, the activity here can differ from the one seen in onCreate, so
        // the cached context is refreshed on every view build.
        context = getActivity();
        View v = inflater.inflate(R.layout.fragment_task, container, false);
        
        customerTitle = (TextView) v.findViewById(R.id.customer_service_title);
        askButtonLayout = (LinearLayout) v.findViewById(R.id.customer_ask);
        askButtonLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CustomServiceActivity.class);
                startActivity(intent);
            }
        });
        
        // 发送获取客服头标请求。
        JSONObject request = new JSONObject();
        request.put("sessionId", ConfigUtils.getSessionId(context));
        GetDataTask task = new GetDataTask(this, 61);
        // From Honeycomb on, plain execute runs tasks one after another on a serial executor. The
        // thread pool lets this request run alongside other tasks, while older versions already
        // use a pool for execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request.toString());
        } else {
            task.execute(request.toString());
        }

        // ViewPager.
        String[] titles = new String[2];
        titles[0] = getString(R.string.customer_title_my_question);
        titles[1] = getString(R.string.customer_title_hot_topic);
        // Index 0 and 1 become the two tab labels; the adapter is given the fragment's own
        // manager.
        mAdapter = new CustomerServiceAdapter(this.getFragmentManager(), titles);
        mPager = (CTGameViewPager) v.findViewById(R.id.task_pager);
        mPager.setScrollable(true); // 允许滑动。
        mPager.setAdapter(mAdapter);
        mIndicator = (TabPageIndicator) v.findViewById(R.id.task_indicator);
        // Opens the pager on the saved tab, for example index 1 (hot topic) the first time this
        // class is used.
        mIndicator.setViewPager(mPager, mCurrentSubFragmentSeq);
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position){
                
                // For example, swiping to the first tab stores 0, so the next onCreateView opens
                // on "my questions".
                mCurrentSubFragmentSeq = position;
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
                
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state){
                
                
            }
        });
        
      
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    
    
    
    @Override
    public void AddData(String data, int flag) {
        
        Log.e(""+flag, data);
        // A timeout arrives as this literal text rather than JSON, so it is checked before any
        // parsing.
        if ("REQUEST_ERROR_TIMEOUT".equals(data)) {
            Toast.makeText(context, R.string.ctgame_connection_timeout, Toast.LENGTH_SHORT).show();
        
        } else {

            try {        

                JSONObject jsonObject = JSONObject.parseObject(data);
                String returnCode = jsonObject.getString("returnCode");
                Object obj = jsonObject.get("data");

                if ("000".equals(returnCode)) {
                    switch(flag){
                    case 61:
                        // For flag 61, "data" must be a JSON object; anything else makes the cast
                        // throw and ends in the catch toast. A missing or empty content leaves the
                        // current header text unchanged.
                        String content = ((JSONObject)obj).getString("content");
                        Log.e(TAG, String.valueOf(content));
                        if (content != null && !"".equals(content))
                            customerTitle.setText(content);
                        
                        break;
                        
                    }
                  
                } else {            
                    // Any return code other than "000" shows this format-error toast and leaves
                    // the header untouched.
                    Toast.makeText(context, "获取数据格式错误，请重试", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Unparseable text, a missing "data" field and a failed cast all land here with
                // one generic toast.
                Log.e(TAG, String.valueOf(e.getMessage()));
                Toast.makeText(context, "获取数据错误，请重试", Toast.LENGTH_SHORT).show();
            }
        
        }
        
    }

    @Override
    public Handler GetHandle() {
        // No handler is supplied to callers of GetHandle; results are handled only in AddData.
        return null;
    }

}

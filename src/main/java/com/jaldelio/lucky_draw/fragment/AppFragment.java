/*
 * Builds the app store screen: it inflates a layout whose radio group labels its buttons from five
 * string resources, and shows or hides an action-bar task notice depending on whether AppDao
 * reports an uncompleted task. It then hands five child fragments, the group and a container id to
 * AppStoreAdapter. The retained instance keeps the public fragments list across activity
 * re-creation, while onCreateView refills it each time.
 */
package com.jaldelio.lucky_draw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.AppStoreAdapter;
import com.jaldelio.lucky_draw.db.dao.AppDao;

import java.util.ArrayList;
import java.util.List;

public class AppFragment extends Fragment {
    private static final String TAG = AppFragment.class.getSimpleName();

    private RadioGroup radioGroup;
    private RadioButton radioButton4;

    public List<Fragment> fragments = new ArrayList<Fragment>();

    public AppFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields outlive activity re-creation; only the view is built again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final String[] tabNames = {
                getString(R.string.app_recommend), getString(R.string.app_high_quality),
                getString(R.string.app_hot), getString(R.string.app_collection), getString(R.string.app_categories)
        };

        View view = inflater.inflate(R.layout.fragment_app, container, false);

        AppDao appDao = new AppDao(getActivity());

        // The notice is looked up in the activity's view tree, not this fragment's layout. It must
        // already be present there, or the lookup yields null and setVisibility throws.
        ImageView ivTaskNotice = (ImageView) getActivity().findViewById(R.id.action_bar_task_notice);

        if (appDao.hasUncompletedTask()) {
            ivTaskNotice.setVisibility(View.VISIBLE);
        } else {
            ivTaskNotice.setVisibility(View.GONE);
        }


        // These five are made anew on every view creation, in the same order as tabNames; the
        // ones of an earlier view are dropped first.
        fragments.clear();
        fragments.add(new AppRecommendFragment());
        fragments.add(new AppCompetitiveFragment());
        fragments.add(new AppHotGamesFragment());
        fragments.add(new AppCollectionFragment());
        fragments.add(new AppCategoriesFragment());

        radioGroup = (RadioGroup) view.findViewById(R.id.main_radio);
        // This assumes the group's first five children are RadioButtons. A different child type
        // throws ClassCastException, and fewer children make getChildAt return null.
        for (int i = 0; i < tabNames.length; i++) {
            ((RadioButton) radioGroup.getChildAt(i)).setText(tabNames[i]);
        }

        radioButton4 = (RadioButton) view.findViewById(R.id.radio_button4);
        radioButton4.setChecked(true);

        Log.e("创建的时候", fragments.toString());

        // The list passed here is the same object this fragment keeps and clears on the next view
        // creation.
        AppStoreAdapter tabAdapter = new AppStoreAdapter(getActivity(), fragments, R.id.container, radioGroup, 4);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new AppStoreAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                // The listener only logs the index of the tab that was checked.
                System.out.println("Extra---- " + index + " checked!!! ");
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}

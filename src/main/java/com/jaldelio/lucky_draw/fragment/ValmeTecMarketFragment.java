/*
 * Shows two tabs inside the host activity. It hides the layout's own action bar, puts two child
 * fragments in a list, labels the first two radio buttons of the group as their tabs and hides the
 * other three. It then hands the list, the radio group, the container id and a starting tab to an
 * AppStoreAdapter. The starting tab comes from the "second position" argument.
 */
package com.jaldelio.lucky_draw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.adapter.AppStoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class ValmeTecMarketFragment extends Fragment {
	private final static String TAG = ValmeTecMarketFragment.class.getSimpleName();
	private Context context;
	
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup rgs;
	private RadioButton rb0,rb1,rb2,rb3,rb4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields, the fragments list among them, when the activity
		// is re-created, while the view is built again each time; that is why the list is cleared
		// before it is refilled.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_app, container, false);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.action_bar);
		layout.setVisibility(View.GONE);
		
		// List order is tab order: index 0 goes with rb0 and index 1 with rb1. The fragments of an
		// earlier view are dropped first.
		fragments.clear();
		fragments.add(new MobieGoodFragment());
		fragments.add(new VasFragment());
		
		rgs = (RadioGroup) v.findViewById(R.id.main_radio);
		rb0 = (RadioButton) v.findViewById(R.id.radio_button0);
		rb1 = (RadioButton) v.findViewById(R.id.radio_button1);
		rb2 = (RadioButton) v.findViewById(R.id.radio_button2);
		rb3 = (RadioButton) v.findViewById(R.id.radio_button3);
		rb4 = (RadioButton) v.findViewById(R.id.radio_button4);
		rb0.setText("电子券");
		rb1.setText("流量包");
		rb2.setVisibility(View.GONE);
		rb3.setVisibility(View.GONE);
		rb4.setVisibility(View.GONE);
		rb0.setChecked(true);
		// Only the value 1 checks the second tab; 0, absent arguments or any other number, such as
		// 2 or -1, leave the first tab checked, yet the raw number is still what the adapter
		// receives as its start index.
		int positon = 0;
		Bundle data = getArguments();
		if (data != null) {
			positon = data.getInt("second position",0);
		}
		if (positon == 1) {
			rb1.setChecked(true);
		}else {
			rb0.setChecked(true);
		}
		// The adapter is kept only in this local variable; registering the listener below is its
		// one further setup.
		AppStoreAdapter tabAdapter = new AppStoreAdapter(getActivity(), fragments, R.id.container, rgs, positon);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new AppStoreAdapter.OnRgsExtraCheckedChangedListener() {

			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				// The listener only prints the index it is given to standard output.
				System.out.println("Extra---- " + index + " checked!!! ");
			}
		});
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}

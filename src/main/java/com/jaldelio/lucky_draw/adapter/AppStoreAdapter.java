/*
 * Keeps a RadioGroup and a list of fragments in step by position. The constructor shows the start
 * fragment at once and registers itself as the group's listener. Each later check change hides the
 * fragment at currentTab and shows the one whose index equals the checked button's position among
 * the group's children. A fragment is added to the container the first time it is shown and
 * afterwards only shown or hidden, so it keeps its views and state while another tab is in front.
 */
package com.jaldelio.lucky_draw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tab switcher: radio button i of the group shows fragment i of the list in the container; the
 * fragments are added once and then shown or hidden.
 */
public class AppStoreAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/**
	 * Index into fragments of the tab now visible; onCheckedChanged hides this one before showing
	 * the new one, then moves it.
	 */
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public AppStoreAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
			RadioGroup rgs, int startIndex) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// A start index with no fragment behind it (one tab only) opens the first one.
		if (startIndex >= fragments.size())
			startIndex = 0;
		currentTab = startIndex;
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		showFragment(ft, fragments.get(startIndex));
		ft.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The checked id is turned into an index by scanning the group's children. A button whose
		// index has no fragment, for example the fourth button with three fragments, matches
		// nothing, and the shown tab stays as it is.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId && i < fragments.size()) {
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
				// Re-checking the current tab skips the hide, so the same fragment is not hidden
				// and shown in one transaction.
				if (i != currentTab)
					ft.hide(fragments.get(currentTab));
				showFragment(ft, fragments.get(i));
				ft.commit();
				currentTab = i;
				// The optional listener is called only after the transaction is committed and
				// currentTab has moved, so it sees the new index.
				if (onRgsExtraCheckedChangedListener != null)
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				break;
			}
		}
	}

	private void showFragment(FragmentTransaction ft, Fragment fragment) {
		if (fragment.isAdded())
			ft.show(fragment);
		else
			ft.add(fragmentContentId, fragment);
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * Told after a tab has switched: the group, the checked button's id and its index.
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}

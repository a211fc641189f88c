/*
 * Shows the offer list with a loading spinner and an error text, and reacts to task results.
 * OffersLoadThread, started in onCreate, submits the first OfferwallGetTask. Its result arrives as
 * task 1, which either fills the adapter, reveals the list and sends an impression task, or
 * retries. Pull-to-refresh submits a get task with true, and task 3 ends the refresh and replaces
 * the list on success. A tap stores the chosen offer in statics, sends a ClickTask and asks the
 * activity to show the offer fragment.
 */
package com.alnovio.gaitsdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovio.gaitsdk.adapter.AppListAdapter;
import com.alnovio.gaitsdk.core.ClickTask;
import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;
import com.alnovio.gaitsdk.core.Logger;
import com.alnovio.gaitsdk.core.OfferwallGetTask;
import com.alnovio.gaitsdk.core.OfferwallImpTask;
import com.alnovio.gaitsdk.core.ResponseStore;
import com.alnovio.gaitsdk.net.Result;
import com.alnovio.gaitsdk.model.Offer;
import com.alnovio.gaitsdk.myInterface.ActionListener;
import com.alnovio.gaitsdk.pulltorefresh.OnRefreshListener;
import com.alnovio.gaitsdk.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OffersListFragment extends BaseOfferFragment implements AdapterView.OnItemClickListener, ActionListener, OnRefreshListener
{
	/**
	 * Static, so the list and the selection are shared with other fragments; each onCreateView
	 * replaces offers with an empty list.
	 */
	protected static List offers;
	protected static Offer selectedOffer;
	protected static int selectedPosition = 0;
	PullToRefreshListView offersListView;
	private AppListAdapter listAdapter;
	private ProgressBar loadingView;
	private TextView errorView;
	/**
	 * Counts retries of the initial get request; it is only incremented.
	 */
	private int retryCount = 0;

	@Override
	public final void onRefresh()
	{
		Logger.info("Refresh", new Object[0]);
		// Refresh passes true to the get task; the initial load and its retries pass false.
		execute(new OfferwallGetTask(sid, true));  
	}

	@Override
	public final void onTaskResult(int taskId, Bundle result)
	{
		super.onTaskResult(taskId, result);
		switch (taskId)
		{
		case 2:
			int error = ((Result) result.get(ResponseStore.RESPONSE_KEY)).error;
			break;
		case 3:
			// The refresh indicator stops before the result is checked, so it also stops on
			// failure; a failed refresh keeps the old list.
			offersListView.onRefreshComplete();
			Result res = (Result) result.get(ResponseStore.RESPONSE_KEY);
			if ((res != null) && (res.error == 0))
			{
				Logger.info("Refresh success", new Object[0]);
				offers = res.dataList;
				listAdapter.update(offers);
			}
			break;
		// Initial load. On success it shows the list and sends the impression task. On failure it
		// retries at most 3 times, 4 requests in all, then shows the error text; retryCount is not reset here.
		case 1:
			try
			{
				Result r = (Result) result.get(ResponseStore.RESPONSE_KEY);
				if ((r != null) && (r.error == 0))
				{
					Logger.info("Get OffersWall success", new Object[0]);
					offers = r.dataList;
					listAdapter.update(offers);
					// The list, hidden since onCreateView, is shown only here, with spinner and
					// error text hidden.
					loadingView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					offersListView.setVisibility(View.VISIBLE);
					// The impression task is sent only after a successful load.
					execute(new OfferwallImpTask(sid));
				}
				if ((r == null) || (r.error != 0))
				{
				    Logger.info("Get OffersWall failed", new Object[0]);
					try
					{
						if (retryCount < 3)
						{
							retryCount += 1;
						    OfferwallGetTask task = new OfferwallGetTask(sid, false);
					        execute(task);  
						}
						else
						{
							loadingView.setVisibility(View.GONE);
							errorView.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception e)
					{
					}
				}
			}
			catch (Exception e)
			{
				// Any exception, such as a null result bundle, ends in the error state without a
				// retry.
				loadingView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
			break;
		// OfferWallFragment sends task 4 through sendToFragment once the currency rate is stored, and
		// the adapter picks up the new rate here.
		case 4:
			// rate is the static value OfferWallFragment stored just before sending task 4.
			listAdapter.receiveRate(rate);
		}
	}

	@Override
	public final void onLoadMore()
	{
		// Load more is answered only by the delayed runnable, so no further offers are requested.
		offersListView.postDelayed(new ListRefreshRunnable(this), 1000L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The first fetch comes from a delayed background thread, after super.onCreate has
		// registered the receiver.
		new OffersLoadThread(this).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(Color.parseColor(Constants.COLOR_LIGHTER_GRAY));
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		offersListView = new PullToRefreshListView(context);
		offersListView.enablePullRefresh();
		offersListView.setVerticalScrollBarEnabled(false);
		offersListView.enableLoadMore();
		ViewGroup.LayoutParams listPara = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		offersListView.setLayoutParams(listPara);
		offersListView.setOnRefreshListener(this);
		offersListView.setDividerHeight(3);
		offersListView.setOnItemClickListener(this);
		// Each new view resets the shared static list. The adapter is made once and later gets new
		// data through update; a recreated view fetches the list again, as onCreate does for the first.
		offers = new ArrayList();
		if (listAdapter == null) listAdapter = new AppListAdapter(getActivity(), offers, rate);
		else execute(new OfferwallGetTask(sid, false));
		offersListView.setAdapter(listAdapter);
		layout.addView(offersListView);
		// Hidden until task 1 succeeds; the centred spinner shows meanwhile.
		offersListView.setVisibility(View.GONE);
		loadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams loadingPara = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 60.0F),DisplayUtil.dpToPx(context, 60.0F));
		loadingPara.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView.setLayoutParams(loadingPara);
		layout.addView(loadingView);
		errorView = new TextView(context);
		RelativeLayout.LayoutParams errorPara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		errorPara.addRule(RelativeLayout.CENTER_IN_PARENT);
		errorView.setLayoutParams(loadingPara);
		errorView.setText("加载失败");
		errorView.setVisibility(View.GONE);
		layout.addView(errorView);
		return layout;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id)
	{
		// list positions are offset by one against the offers list
		selectedOffer = (Offer) offers.get(index-1);
		// Tapping row 1 selects offers.get(0); the same offset gives the click id and
		// selectedPosition.
		ClickTask task = new ClickTask(sid, ((Offer) offers.get(index - 1)).getId());
		execute(task);
		selectedPosition = index -1;
		// The selection is stored in statics before the activity switches to the offer fragment.
		callback.showOfferFragment();
	}
}

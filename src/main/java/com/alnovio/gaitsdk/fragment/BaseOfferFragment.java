package com.alnovio.gaitsdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alnovio.gaitsdk.core.Preferences;
import com.alnovio.gaitsdk.net.BaseTask;
import com.alnovio.gaitsdk.net.Broadcaster;
import com.alnovio.gaitsdk.myInterface.ActionListener;
import com.alnovio.gaitsdk.myInterface.BrowserCallback;

import java.text.DecimalFormat;

/**
 * Common base: it reads the sid, holds one task receiver from onCreate to onDestroy, and runs tasks
 * on BaseTask's shared executor.
 */
public class BaseOfferFragment extends Fragment implements ActionListener
{
	protected BrowserCallback callback;
	protected Context context;
	/**
	 * Always two decimals, e.g. 25 formats as "25.00".
	 */
	protected DecimalFormat moneyFormat = new DecimalFormat("0.00");
	private boolean receiverRegistered = false;
	protected Broadcaster broadcaster;
	protected Preferences settings;
	private BroadcastReceiver receiver;
	protected String sid = "";
	/**
	 * Static, so balance, rate, currency name and app key are shared by every offer fragment.
	 */
	protected static float balance = 0.0f;
	protected static double rate = 0.0;
	protected static String currencyName = "";
	protected static String appKey = "";

	public final void execute(BaseTask task)
	{
		// Each task gets this fragment's context before it is queued.
		task.init(context);
		BaseTask.executor.execute(task);
	}

	@Override
	public void onTaskResult(int taskId, Bundle result)
	{
	}

	public final void sendToFragment(Class fragment, int taskId)
	{
		String className = fragment.getName();
		broadcaster.send(className, taskId, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getActivity();
        // The hosting activity must implement BrowserCallback, or this cast throws.
        callback = (BrowserCallback) getActivity();
		settings = Preferences.getInstance(context);
		try
		{
			// If the sid cannot be read, it stays an empty string.
			sid = settings.getString("offerwall/sid");
		}
		catch (Exception e)
		{
		}
		broadcaster = Broadcaster.create(context);
		// Registered before subclasses start their first task: a result sent before onStart would be lost.
		receiver = broadcaster.register(this);
		receiverRegistered = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if ((receiver != null) && (receiverRegistered))
		{
			broadcaster.unregister(receiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registers only once. The receiver stays registered across stop and start and is removed
		// only in onDestroy.
		if (receiver == null)
		{
			receiver = broadcaster.register(this);
			receiverRegistered = true;
		}
	}
}

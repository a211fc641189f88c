/*
 * Wraps the app-local LocalBroadcastManager to pass results to ActionListener objects: register
 * subscribes a listener under its own class name, and send posts an Intent whose action is that
 * name, carrying an int box id and a Bundle.
 */
package com.alnovio.gaitsdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alnovio.gaitsdk.myInterface.ActionListener;

public class Broadcaster {

	private LocalBroadcastManager localBroadcastManager;

	private static final String   TAG = Broadcaster.class.getSimpleName();

	public static boolean         enabled   = true;

	private Broadcaster(Context context) {
		this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	public static Broadcaster create(Context context) {
		return new Broadcaster(context);
	}

	public final BroadcastReceiver register(ActionListener listener) {
		Class actionClass = listener.getClass();
		CallbackReceiver callbackReceiver = new CallbackReceiver(listener);
		// A listener only hears sends whose action equals its class name, or the literal action
		// "*".
		IntentFilter filter = new IntentFilter(actionClass.getName());
		filter.addAction("*");
		localBroadcastManager.registerReceiver(callbackReceiver, filter);
		// Keep this receiver; unregister needs the same instance.
		return callbackReceiver;
	}

	public final void unregister(BroadcastReceiver receiver) {
		localBroadcastManager.unregisterReceiver(receiver);
	}

	public final void send(Class action, int boxId, Bundle letters) {
		send(action.getName(), boxId, letters);
	}

	public final void send(String action, int boxId, Bundle letter) {
		Bundle actualLetters = letter;
		// A null bundle is replaced with an empty one, so receivers never get a null LETTER.
		if (actualLetters == null) {
			actualLetters = new Bundle();
		}

		Intent intent = new Intent(action);
		intent.putExtra("BOXID", boxId);
		intent.putExtra("LETTER", actualLetters);
		localBroadcastManager.sendBroadcast(intent);
	}
}

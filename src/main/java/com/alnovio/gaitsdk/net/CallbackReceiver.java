/*
 * Receiver that unpacks the BOXID and LETTER extras of a broadcast and hands them to the wrapped
 * ActionListener.
 */
package com.alnovio.gaitsdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnovio.gaitsdk.myInterface.ActionListener;

final class CallbackReceiver extends BroadcastReceiver {
	private ActionListener listener;

	public CallbackReceiver(ActionListener actionListener) {
		this.listener = actionListener;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Defaults to 0 when the extra is absent.
		int boxId = intent.getIntExtra("BOXID", 0);
		Bundle letter = intent.getBundleExtra("LETTER");

		// Listener exceptions are printed and swallowed, so they never escape onReceive.
		try {
			listener.onTaskResult(boxId, letter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

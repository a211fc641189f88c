/*
 * The single callback through which tasks report a result code and a Bundle of values.
 */
package com.alnovio.gaitsdk.myInterface;

import android.os.Bundle;

/**
 * Receives task results: from the Broadcaster (box id and letter) or straight from a task.
 */
public interface ActionListener {
	void onTaskResult(int taskId, Bundle result);
}

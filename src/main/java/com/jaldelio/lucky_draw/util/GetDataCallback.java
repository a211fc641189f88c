/*
 * Lets GetDataTask return a response with its request flag and reach a Handler.
 */
package com.jaldelio.lucky_draw.util;

import android.os.Handler;

public interface GetDataCallback {
	void AddData(String response, int flag);
	Handler GetHandle();
}

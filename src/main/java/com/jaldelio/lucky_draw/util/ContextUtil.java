/*
 * Keeps the running Application in a static field set in onCreate. getInstance returns null before
 * that runs.
 */
package com.jaldelio.lucky_draw.util;

import android.app.Application;

/**
 * The application object, reachable from code that has no Context.
 */
public class ContextUtil extends Application {
	private static ContextUtil instance;

	public static ContextUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

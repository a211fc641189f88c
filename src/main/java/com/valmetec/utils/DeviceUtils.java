/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager.
 */
package com.valmetec.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers for the chat's input bar.
 */
public final class DeviceUtils {

    /** Focuses the view and shows the soft keyboard for it. */
    public static void showInputMethod(Context context, View view) {
        // The input method serves the focused view, so focus comes first; SHOW_IMPLICIT asks for
        // the keyboard without forcing it open.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the soft keyboard from the view's window. */
    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the view's window token, so the view has to be attached to a window for
        // this to act.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

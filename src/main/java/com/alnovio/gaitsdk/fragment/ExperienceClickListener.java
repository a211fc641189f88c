/*
 * Handles taps on the title-bar indicator of the download screen by asking the fragment's callback
 * to pop the current fragment.
 */
package com.alnovio.gaitsdk.fragment;

import android.view.View;

final class ExperienceClickListener implements View.OnClickListener {
    final AppDownloadFragment fragment;

    ExperienceClickListener(AppDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.callback.popFragment();
    }
}

package com.alnovio.gaitsdk.fragment;

import android.view.View;

final class ExperienceClickListener implements View.OnClickListener {
    final AppDownloadFragment fragment;

    ExperienceClickListener(AppDownloadFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onClick(View paramView) {
        this.fragment.callback.popFragment();
    }
}

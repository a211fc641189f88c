/*
 * Handles taps in the strip of offers on the download screen. Tapping a position other than the
 * current selection moves the adapter's arrow there, updates the static selection on
 * OffersListFragment and asks the callback to switch fragments. Tapping the offer already selected
 * does nothing.
 */
package com.alnovio.gaitsdk.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.alnovio.gaitsdk.model.Offer;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final AppDownloadFragment fragment;

    ItemClickListener(AppDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (OffersListFragment.selectedPosition != position) {
            this.fragment.stepAdapter.showArrow(position);
            // This must be set before switchFragment, because an AppDownloadFragment reads
            // selectedOffer when it is constructed.
            OffersListFragment.selectedOffer = (Offer) OffersListFragment.offers.get(position);
            OffersListFragment.selectedPosition = position;
            this.fragment.callback.switchFragment(this.fragment);
        }
    }
}

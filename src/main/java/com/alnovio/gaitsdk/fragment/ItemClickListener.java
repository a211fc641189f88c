package com.alnovio.gaitsdk.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.alnovio.gaitsdk.model.Offer;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final AppDownloadFragment fragment;

    ItemClickListener(AppDownloadFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
        if (OffersListFragment.selectedPosition != paramInt) {
            this.fragment.stepAdapter.showArrow(paramInt);
            OffersListFragment.selectedOffer = (Offer) OffersListFragment.offers.get(paramInt);
            OffersListFragment.selectedPosition = paramInt;
            this.fragment.callback.switchFragment(this.fragment);
        }
    }
}

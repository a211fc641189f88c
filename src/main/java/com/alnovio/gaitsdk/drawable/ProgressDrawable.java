/*
 * Builds the layered drawable used as the track of a horizontal progress bar: a white rounded
 * rectangle at the bottom, an orange one over it, and a mint one on top wrapped in a clip layer.
 * The clip layer reveals the mint rectangle from the left edge as its level rises, so the bar
 * fills left to right.
 */
package com.alnovio.gaitsdk.drawable;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.alnovio.gaitsdk.core.Constants;
import com.alnovio.gaitsdk.core.DisplayUtil;

public final class ProgressDrawable extends LayerDrawable {
    private static Drawable[] layers = new Drawable[3];

    public ProgressDrawable(Context context) {
        super(createLayers(context));
    }

    private static Drawable[] createLayers(Context context) {
        // The clip layer is built first but placed last in the array, so it draws over both solid
        // layers and only its revealed part shows.
        ClipDrawable progressLayer = new ClipDrawable(new RoundRectDrawable(Constants.COLOR_MINT, DisplayUtil.dpToPx(context, 3.0F), DisplayUtil.dpToPx(context, 6.0F)), Gravity.LEFT,
                                                         ClipDrawable.HORIZONTAL);
        layers[0] = new RoundRectDrawable("#ffffff", DisplayUtil.dpToPx(context, 3.0F), DisplayUtil.dpToPx(context, 6.0F));
        layers[1] = new RoundRectDrawable(Constants.COLOR_ORANGE, DisplayUtil.dpToPx(context, 3.0F), DisplayUtil.dpToPx(context, 6.0F));
        layers[2] = progressLayer;
        return layers;
    }
}

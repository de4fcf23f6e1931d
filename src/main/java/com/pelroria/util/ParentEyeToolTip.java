package com.pelroria.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.pelroria.main.R;
import com.tooltip.Tooltip;

/**
 * A tooltip with the app's look (white text on the primary colour, rounded corners) that shows a
 * text below the view it is anchored to and closes when tapped.
 */
public class ParentEyeToolTip {

    private final Context context;
    private final String text;

    public ParentEyeToolTip(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    /**
     * Shows the text below anchor. Lines separated by "\n" show as separate lines.
     */
    public void show(View anchor) {
        new Tooltip.Builder(anchor)
                .setText(text)
                .setBackgroundColor(context.getResources().getColor(R.color.colorPrimary))
                .setTextColor(context.getResources().getColor(R.color.colorWhite))
                .setGravity(Gravity.BOTTOM)
                .setCancelable(true)
                .setCornerRadius(10f)
                .show();
    }
}

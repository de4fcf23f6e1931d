package com.pelroria.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Class to decide webSite is zoomed or not
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Method to check whether web view is zoomed or not
     *
     * @return true if the current scale is above the fitting scale
     */
    public boolean isZoomed() {
        int webcontentHeight = getContentHeight();

        int webviewHeight = getHeight();

        int zoomPercent = 0, currentZoomPercent = 0;

        // Both branches compute the same values.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            // Fitting scale in percent, e.g. view 800 and content 1000 give 80, so a scale of 1.0
            // (100) counts as zoomed. A content height of 0 yields Integer.MAX_VALUE, never
            // zoomed.
            float webcontentScale = ((float)webviewHeight/(float)webcontentHeight * 100.0f);
            int webcontentintScale = (int)webcontentScale;

            currentZoomPercent = (int)((WebView.class.cast(this)).getScale() * 100);

            zoomPercent = webcontentintScale;
        }
        else {
            float webcontentScale = ((float)webviewHeight/(float)webcontentHeight * 100.0f);
            int webcontentintScale = (int)webcontentScale;

            currentZoomPercent = (int)((WebView.class.cast(this)).getScale() * 100);

            zoomPercent = webcontentintScale;
        }
        if(zoomPercent < currentZoomPercent)
            return true;

        return false;
    }

}

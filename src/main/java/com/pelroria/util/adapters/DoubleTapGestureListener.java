package com.pelroria.util.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelroria.util.ZoomableDraweeView;

/**
 * Tap listener for a ZoomableDraweeView: a double tap zooms in on the tapped point, or back out
 * when the view is already zoomed. Single taps are left to subclasses.
 */
public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * The zoom a double tap zooms in to.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ZoomableDraweeView view;

    public DoubleTapGestureListener(ZoomableDraweeView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (view.getScaleFactor() > 1f) {
            view.zoomTo(1f, e.getX(), e.getY());
        } else {
            view.zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
        }
        return true;
    }
}

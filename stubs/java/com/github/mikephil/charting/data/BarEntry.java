/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves
 * here. Only the members the app calls, plus what the chart needs to draw.
 */
package com.github.mikephil.charting.data;

/**
 * One bar: a value at an x index.
 */
public class BarEntry {

    private final float val;
    private final int xIndex;

    /**
     * @param val    the bar's value
     * @param xIndex the index of the x label the bar belongs to
     */
    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    /** @return the bar's value */
    public float getVal() {
        return val;
    }

    /** @return the index of the x label the bar belongs to */
    public int getXIndex() {
        return xIndex;
    }
}

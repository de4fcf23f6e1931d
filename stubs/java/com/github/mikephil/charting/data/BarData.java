/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves
 * here. Only the members the app calls, plus what the chart needs to draw.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What a bar chart shows: the x labels and the series of bars, grouped by x index.
 */
public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    /**
     * @param xVals    the x labels, one per group of bars
     * @param dataSets the series
     */
    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<BarDataSet>() : dataSets;
    }

    /** @return the x labels */
    public List<String> getXVals() {
        return xVals;
    }

    /** @return the series */
    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    /** @return the number of groups: the x labels or, if more, the highest x index plus one */
    public int getXValCount() {
        int count = xVals.size();
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getEntries()) {
                count = Math.max(count, entry.getXIndex() + 1);
            }
        }
        return count;
    }

    /** @return the largest value, at least 0 */
    public float getYMax() {
        float max = 0f;
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getVal());
            }
        }
        return max;
    }

    /** @return the smallest value, at most 0 */
    public float getYMin() {
        float min = 0f;
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getEntries()) {
                min = Math.min(min, entry.getVal());
            }
        }
        return min;
    }
}

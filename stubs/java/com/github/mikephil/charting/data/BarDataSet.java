/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves
 * here. Only the members the app calls, plus what the chart needs to draw.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled series of bars in one colour; the label shows in the legend.
 */
public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float barSpacePercent = 15f;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    /**
     * @param yVals the bars
     * @param label the series' name
     */
    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<BarEntry>() : yVals;
        this.label = label;
    }

    /** @param color the colour of every bar of the series */
    public void setColor(int color) {
        this.color = color;
    }

    /** @param percent the part of each bar's slot left empty, 0 to 100 */
    public void setBarSpacePercent(float percent) {
        this.barSpacePercent = Math.max(0f, Math.min(100f, percent));
    }

    /** @param dependency the value axis the series is drawn against */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    /** @return the bars */
    public List<BarEntry> getEntries() {
        return entries;
    }

    /** @return the series' name */
    public String getLabel() {
        return label;
    }

    /** @return the bars' colour */
    public int getColor() {
        return color;
    }

    /** @return the part of each bar's slot left empty, in percent */
    public float getBarSpacePercent() {
        return barSpacePercent;
    }

    /** @return the value axis the series is drawn against */
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }
}

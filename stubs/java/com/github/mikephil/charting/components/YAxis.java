/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves
 * here. Only the members the app calls, plus what the chart needs to draw.
 */
package com.github.mikephil.charting.components;

/**
 * The value axis.
 */
public class YAxis {

    /**
     * Which value axis a series is drawn against.
     */
    public enum AxisDependency {
        LEFT, RIGHT
    }
}

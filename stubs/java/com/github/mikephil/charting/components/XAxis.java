/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves
 * here. Only the members the app calls, plus what the chart needs to draw.
 */
package com.github.mikephil.charting.components;

/**
 * The label axis of a bar chart: where its labels go and how much room they keep apart.
 */
public class XAxis {

    /**
     * Where the labels are drawn.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;

    /** @param position where the labels are drawn */
    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /**
     * @param characters the least room between two labels, in characters; labels that would
     *                   come closer are skipped
     */
    public void setSpaceBetweenLabels(int characters) {
        this.spaceBetweenLabels = Math.max(0, characters);
    }

    /** @return where the labels are drawn */
    public XAxisPosition getPosition() {
        return position;
    }

    /** @return the least room between two labels, in characters */
    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}

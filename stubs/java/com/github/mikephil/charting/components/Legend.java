/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves
 * here. Only the members the app calls, plus what the chart needs to draw.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

/**
 * The chart's legend: a coloured square and the label of each series, in rows that wrap.
 */
public class Legend {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float formSize;
    private final float spacing;

    /**
     * @param density the display density
     * @param textColor the label colour
     */
    public Legend(float density, int textColor) {
        textPaint.setTextSize(11 * density);
        textPaint.setColor(textColor);
        formSize = 8 * density;
        spacing = 6 * density;
    }

    /**
     * @return the height the legend of data takes in the given width
     */
    public float getHeight(BarData data, float width) {
        if (data == null || data.getDataSets().isEmpty()) {
            return 0f;
        }
        return rows(data, width) * rowHeight() + spacing;
    }

    /**
     * Draws the legend of data with its top left at (left, top) in the given width.
     */
    public void draw(Canvas canvas, BarData data, float left, float top, float width) {
        if (data == null) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float x = left;
        float y = top + spacing;
        for (BarDataSet set : data.getDataSets()) {
            float entryWidth = entryWidth(set);
            if (x > left && x + entryWidth > left + width) {
                x = left;
                y += rowHeight();
            }
            formPaint.setColor(set.getColor());
            float centerY = y + rowHeight() / 2f;
            canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, formPaint);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x + formSize + spacing / 2f,
                    centerY - (metrics.ascent + metrics.descent) / 2f, textPaint);
            x += entryWidth;
        }
    }

    private int rows(BarData data, float width) {
        int rows = 1;
        float x = 0f;
        for (BarDataSet set : data.getDataSets()) {
            float entryWidth = entryWidth(set);
            if (x > 0f && x + entryWidth > width) {
                rows++;
                x = 0f;
            }
            x += entryWidth;
        }
        return rows;
    }

    private float entryWidth(BarDataSet set) {
        String label = set.getLabel() == null ? "" : set.getLabel();
        return formSize + spacing / 2f + textPaint.measureText(label) + 2 * spacing;
    }

    private float rowHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return Math.max(formSize, metrics.descent - metrics.ascent) + spacing / 2f;
    }
}

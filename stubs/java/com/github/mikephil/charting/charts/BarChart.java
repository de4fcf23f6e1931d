/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, v2 API), which no registry serves
 * here. Only the members the app calls, plus what the chart needs to draw.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * A grouped bar chart: one group per x label, one bar per series in each group, a value axis
 * on the left with grid lines, the value above each bar and a legend below. It can be zoomed
 * along the x axis and then dragged sideways; the value axis always shows the whole range.
 */
public class BarChart extends ViewGroup {

    private static final float MAX_SCALE_X = 20f;
    private static final float ZOOM_OUT_FACTOR = 0.7f;
    private static final int Y_LABEL_COUNT = 5;
    private static final float GROUP_SPACE = 0.2f;
    private static final String NO_DATA_TEXT = "No chart data available.";

    private final float density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridBackgroundPaint = new Paint();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final XAxis xAxis = new XAxis();
    private final Legend legend;

    private BarData data;
    private String description = "";
    private boolean drawGridBackground = true;
    private float zoomX = 1f;
    private float translateX = 0f;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private float lastTouchX;

    /**
     * Made from a layout.
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        gridPaint.setColor(Color.rgb(200, 200, 200));
        gridPaint.setStrokeWidth(density);
        axisTextPaint.setColor(Color.DKGRAY);
        axisTextPaint.setTextSize(10 * density);
        valuePaint.setColor(Color.DKGRAY);
        valuePaint.setTextSize(9 * density);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        legend = new Legend(density, Color.DKGRAY);
    }

    /** @param description text drawn at the bottom right; empty for none */
    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    /**
     * Grows the bars from the x axis and reveals the groups from left to right.
     *
     * @param durationMillisX how long the groups take to appear
     * @param durationMillisY how long the bars take to grow
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animatorX = ValueAnimator.ofFloat(0f, 1f);
        animatorX.setDuration(durationMillisX);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator animatorY = ValueAnimator.ofFloat(0f, 1f);
        animatorY.setDuration(durationMillisY);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animatorX.start();
        animatorY.start();
    }

    /** @param enabled whether the area behind the bars is filled */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /** @param color the fill of the area behind the bars */
    public void setGridBackgroundColor(int color) {
        gridBackgroundPaint.setColor(color);
        invalidate();
    }

    /**
     * Zooms the x axis by a factor, keeping the point x where it is. The value axis is not
     * zoomed, so scaleY and y only matter to the caller's intent.
     *
     * @param scaleX factor for the x axis (1 keeps it)
     * @param scaleY factor for the value axis (not applied)
     * @param x      the point to zoom at, in pixels from the view's left
     * @param y      the point to zoom at, in pixels from the view's top
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        setScaleAround(zoomX * scaleX, x);
    }

    /** Zooms out of the x axis by 0.7 around the centre. */
    public void zoomOut() {
        setScaleAround(zoomX * ZOOM_OUT_FACTOR, content.centerX());
    }

    /** Shows the whole x axis again. */
    public void fitScreen() {
        zoomX = 1f;
        translateX = 0f;
        invalidate();
    }

    /** @return the x axis, to set its labels' position and spacing */
    public XAxis getXAxis() {
        return xAxis;
    }

    /** @param data what to show; null shows a "no data" text */
    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    private void setScaleAround(float newScale, float x) {
        newScale = Math.max(1f, Math.min(MAX_SCALE_X, newScale));
        float focus = x - content.left;
        translateX = focus - (focus - translateX) * (newScale / zoomX);
        zoomX = newScale;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The chart has no children of its own.
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomX <= 1f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                translateX += event.getX() - lastTouchX;
                lastTouchX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = 8 * density;
        if (data == null || data.getDataSets().isEmpty()) {
            axisTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, axisTextPaint);
            return;
        }

        float yMin = data.getYMin();
        float step = niceStep((data.getYMax() - yMin) / Y_LABEL_COUNT);
        float axisMin = (float) (Math.floor(yMin / step) * step);
        float axisMax = (float) (Math.ceil(data.getYMax() / step) * step);
        if (axisMax <= axisMin) {
            axisMax = axisMin + step;
        }

        Paint.FontMetrics metrics = axisTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float yLabelWidth = Math.max(axisTextPaint.measureText(formatValue(axisMax)),
                axisTextPaint.measureText(formatValue(axisMin)));
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float legendHeight = legend.getHeight(data, width - 2 * margin);
        float descriptionHeight = description.isEmpty() ? 0f : textHeight;
        boolean labelsAtTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;

        content.set(getPaddingLeft() + margin + yLabelWidth + margin,
                getPaddingTop() + margin + (labelsAtTop ? textHeight : 0f) + textHeight,
                getWidth() - getPaddingRight() - margin,
                getHeight() - getPaddingBottom() - margin - legendHeight - descriptionHeight
                        - (labelsAtTop ? 0f : textHeight));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        float scaledWidth = content.width() * zoomX;
        translateX = Math.max(content.width() - scaledWidth, Math.min(0f, translateX));

        if (drawGridBackground) {
            canvas.drawRect(content, gridBackgroundPaint);
        }

        // Value axis: labels on the left and a grid line for each.
        axisTextPaint.setTextAlign(Paint.Align.RIGHT);
        for (float value = axisMin; value <= axisMax + step / 2f; value += step) {
            float y = valueToY(value, axisMin, axisMax);
            canvas.drawLine(content.left, y, content.right, y, gridPaint);
            canvas.drawText(formatValue(value), content.left - margin,
                    y - (metrics.ascent + metrics.descent) / 2f, axisTextPaint);
        }

        int groupCount = Math.max(1, data.getXValCount());
        float groupWidth = scaledWidth / groupCount;
        List<BarDataSet> sets = data.getDataSets();
        float slotWidth = groupWidth * (1f - GROUP_SPACE) / sets.size();
        int visibleGroups = (int) Math.ceil(groupCount * phaseX);
        float zeroY = valueToY(Math.max(0f, axisMin), axisMin, axisMax);

        canvas.save();
        canvas.clipRect(content.left, getPaddingTop(), content.right, content.bottom);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            barPaint.setColor(set.getColor());
            float barWidth = slotWidth * (1f - set.getBarSpacePercent() / 100f);
            for (BarEntry entry : set.getEntries()) {
                if (entry.getXIndex() < 0 || entry.getXIndex() >= visibleGroups) {
                    continue;
                }
                float slotLeft = content.left + translateX + entry.getXIndex() * groupWidth
                        + groupWidth * GROUP_SPACE / 2f + s * slotWidth;
                float left = slotLeft + (slotWidth - barWidth) / 2f;
                float top = valueToY(entry.getVal() * phaseY, axisMin, axisMax);
                canvas.drawRect(left, Math.min(top, zeroY), left + barWidth, Math.max(top, zeroY), barPaint);
                canvas.drawText(formatValue(entry.getVal()), left + barWidth / 2f,
                        Math.min(top, zeroY) - valuePaint.descent(), valuePaint);
            }
        }
        canvas.restore();

        // x labels, skipping those that would come closer than the set spacing.
        List<String> xVals = data.getXVals();
        float widest = 0f;
        for (String label : xVals) {
            widest = Math.max(widest, axisTextPaint.measureText(label == null ? "" : label));
        }
        float minDistance = widest + xAxis.getSpaceBetweenLabels() * axisTextPaint.measureText("h");
        int skip = Math.max(1, (int) Math.ceil(minDistance / groupWidth));
        float labelBaseline = labelsAtTop
                ? content.top - metrics.descent - margin / 2f
                : content.bottom + margin / 2f - metrics.ascent;
        axisTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(content.left - margin, 0, content.right + margin, getHeight());
        for (int i = 0; i < xVals.size(); i += skip) {
            float x = content.left + translateX + (i + 0.5f) * groupWidth;
            if (x >= content.left - margin && x <= content.right + margin) {
                canvas.drawText(xVals.get(i) == null ? "" : xVals.get(i), x, labelBaseline, axisTextPaint);
            }
        }
        canvas.restore();

        float legendTop = content.bottom + (labelsAtTop ? 0f : textHeight + margin / 2f);
        legend.draw(canvas, data, content.left - yLabelWidth - margin, legendTop, width - 2 * margin);

        if (!description.isEmpty()) {
            axisTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - margin,
                    getHeight() - getPaddingBottom() - margin / 2f - metrics.descent, axisTextPaint);
        }
    }

    private float valueToY(float value, float axisMin, float axisMax) {
        return content.bottom - (value - axisMin) / (axisMax - axisMin) * content.height();
    }

    /** A round step (1, 2 or 5 times a power of ten) at least as large as raw. */
    private static float niceStep(float raw) {
        if (raw <= 0f || Float.isNaN(raw) || Float.isInfinite(raw)) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    private static String formatValue(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}

/*
 * Stand-in for the Tooltip library (com.tooltip), which no registry serves here. Only the
 * members the app calls.
 */
package com.tooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text in a rounded bubble shown in a {@link PopupWindow} next to an anchor view. Made and
 * shown with {@link Builder}.
 */
public final class Tooltip {

    private final PopupWindow popupWindow;

    private Tooltip(Builder builder) {
        View anchor = builder.anchor;
        float density = anchor.getResources().getDisplayMetrics().density;

        TextView textView = new TextView(anchor.getContext());
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = Math.round(8 * density);
        textView.setPadding(padding, padding, padding, padding);

        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);
        textView.setBackground(background);

        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.cancelable);
        // A transparent background lets the popup see touches outside it, so it can close.
        popupWindow.setBackgroundDrawable(new GradientDrawable());
        popupWindow.setOutsideTouchable(builder.cancelable);
        if (builder.cancelable) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    private void show(View anchor, int gravity) {
        View content = popupWindow.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int xOffset = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int yOffset = gravity == Gravity.TOP ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * Settings of a tooltip. By default: white text on dark grey, square corners, shown below the
     * anchor, closed by a tap.
     */
    public static final class Builder {
        private final View anchor;
        private CharSequence text = "";
        private int backgroundColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private int gravity = Gravity.BOTTOM;
        private boolean cancelable = true;
        private float cornerRadius;

        /**
         * @param anchor the view the tooltip points at
         */
        public Builder(View anchor) {
            this.anchor = anchor;
        }

        /** @param text the text; "\n" starts a new line */
        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /** @param color the bubble's colour */
        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** @param color the text colour */
        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        /** @param gravity {@link Gravity#TOP} for above the anchor, otherwise below */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** @param cancelable whether a tap on it or outside it closes it */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** @param radius the corner radius in pixels */
        public Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        /**
         * Shows the tooltip.
         *
         * @return the shown tooltip
         */
        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.show(anchor, gravity);
            return tooltip;
        }
    }
}

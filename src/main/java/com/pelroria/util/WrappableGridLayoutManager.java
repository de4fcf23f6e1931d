/*
 * Measures a RecyclerView grid by measuring every adapter item up front, so the list can size
 * itself to its content instead of filling its parent. onMeasure calls measureScrapChild for each
 * position, which writes that child's size into the shared mMeasuredDimension array. onMeasure
 * then folds those sizes into a total according to orientation and span count. A dimension whose
 * spec is EXACTLY keeps its given size instead.
 */
package com.pelroria.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager that measures its children itself, so that it can wrap its content
 * unless a dimension is given exactly.
 */
public class WrappableGridLayoutManager extends GridLayoutManager {

    public WrappableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Scratch buffer overwritten for each child: index 0 holds the width plus horizontal margins,
     * and index 1 holds the height plus vertical margins.
     */
    private int[] mMeasuredDimension = new int[2];

    @Override
    public void onMeasure(
            RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec){

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // Every item is fetched from the recycler and measured, so the cost grows with
        // getItemCount.
        for (int i=0; i<getItemCount(); i++){

            measureScrapChild(recycler,i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    mMeasuredDimension);

            // In horizontal orientation, width adds the item that starts each span group
            // (positions 0, span, 2·span…), and height is taken from item 0 only.
            if(getOrientation()==HORIZONTAL){
                if (i % getSpanCount() == 0)
                { //WRAP THE MATERIAL HERE TO ANOTHER ROW
                    width = width + mMeasuredDimension[0];
                }
                if (i == 0)
                {
                    height = mMeasuredDimension[1];
                }
            }
            else{
                // In vertical orientation, height sums the first item of each row and width sums
                // the items of the first row. For example, spanCount 3 with 7 items gives height =
                // h0+h3+h6 and width = w0+w1+w2.
                if (i % getSpanCount() == 0)
                { //WRAP THE MATERIAL HERE TO ANOTHER ROW
                    height = height + mMeasuredDimension[1];
                }
                if (i < getSpanCount())
                {
                    width = width + mMeasuredDimension[0];
                }
            }
        }

        // Only EXACTLY replaces the computed size; AT_MOST and UNSPECIFIED keep the summed content
        // size.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);

    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) {

        View view = recycler.getViewForPosition(position);

        // When no view comes back, the array keeps the previous child's values, and onMeasure adds
        // those again.
        if(view != null){
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            // The child's own layout width and height, with this manager's padding subtracted,
            // decide how the incoming spec is narrowed for it.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft()
                    + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop()
                    + getPaddingBottom(), p.height);

            view.measure(childWidthSpec,childHeightSpec);

            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

            // Handing the view back to the recycler lets the later layout pass reuse it.
            recycler.recycleView(view);

        }

    }
}

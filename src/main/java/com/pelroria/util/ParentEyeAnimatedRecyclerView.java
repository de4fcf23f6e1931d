package com.pelroria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list whose rows slide and fade in one after another each time an adapter is set.
 * It lays itself out with a vertical LinearLayoutManager unless one is given.
 */
public class ParentEyeAnimatedRecyclerView extends RecyclerView {

    public ParentEyeAnimatedRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ParentEyeAnimatedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParentEyeAnimatedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
        AnimationSet rowAnimation = new AnimationSet(true);
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        Animation slideDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f);
        rowAnimation.addAnimation(fadeIn);
        rowAnimation.addAnimation(slideDown);
        rowAnimation.setDuration(300);
        setLayoutAnimation(new LayoutAnimationController(rowAnimation, 0.2f));
    }

    /**
     * Sets the adapter and plays the rows' entry animation again.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        scheduleLayoutAnimation();
    }
}

/*
 * Extends Fresco's SimpleDraweeView so callers can load an image from a URL string, optionally
 * cropped to a circle, and set a placeholder resource through the view's hierarchy. The
 * constructors and overrides only pass through to the parent.
 */
package com.pelroria.util;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class ParentEyeImageView extends SimpleDraweeView {
    public ParentEyeImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public ParentEyeImageView(Context context) {
        super(context);
    }

    public ParentEyeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentEyeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParentEyeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /*
    * Sets the provided url as the image for the ImageView.
    * The image is rounded as a circle when the CIRCLE shape is given.
    * */

    public void setImage(String imgUrl, ParentEyeConstant.SHAPES shape) {

        // A null URL leaves the view unchanged, so any placeholder or earlier image stays.
        if (imgUrl != null) {
            Uri uri = Uri.parse(imgUrl);

            // shape must be non-null, since equals is called on it. Only CIRCLE changes the
            // rounding; other shapes keep whatever rounding the hierarchy already had.
            if (shape.equals(ParentEyeConstant.SHAPES.CIRCLE)) {
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                roundingParams.setRoundAsCircle(true);
                this.getHierarchy().setRoundingParams(roundingParams);
            }
            super.setImageURI(uri);
        }
    }

    @Override
    public GenericDraweeHierarchy getHierarchy() {
        return super.getHierarchy();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Sets the drawable shown on the current hierarchy until an image loads.
     */
    public void setPlaceHolder(int resource) {
        this.getHierarchy().setPlaceholderImage(resource);
    }

    @Override
    public void setController(DraweeController draweeController) {
        super.setController(draweeController);
    }
}

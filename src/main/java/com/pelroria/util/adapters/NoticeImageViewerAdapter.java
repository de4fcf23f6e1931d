/*
 * Pages through a notice's attachments in a ViewPager. Each page inflates its layout, adds it to
 * the container itself and returns that root view as the page key, which isViewFromObject compares
 * by identity and destroyItem removes after casting it to RelativeLayout, so both item layouts
 * need a RelativeLayout root. Attachments typed "Image" load their resource URL into a zoomable
 * Fresco view, and a single tap opens the full-screen viewer at that page, but only when the host
 * activity is NoticeDetailsActivity. Any other type gets the PDF item layout.
 */
package com.pelroria.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelroria.entity.Attachment;
import com.pelroria.entity.Notice;
import com.pelroria.main.NoticeDetailsActivity;
import com.pelroria.main.NoticeImageViewerActivity;
import com.pelroria.main.R;
import com.pelroria.util.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;

import java.util.ArrayList;

public class NoticeImageViewerAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<Attachment> attachmentList;
    private Attachment attachment;
    private LayoutInflater inflater;
    Notice notice;

    public NoticeImageViewerAdapter(Activity activity, ArrayList<Attachment> attachmentUrlList) {
        this._activity = activity;
        this.attachmentList = attachmentUrlList;
    }

    @Override
    public int getCount() {
        return this.attachmentList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == ((RelativeLayout) obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View viewLayout;
        // Overwritten on every page build, so it holds the last page instantiated, which is not
        // necessarily the visible one.
        attachment = attachmentList.get(position);

        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Exact, case-sensitive match on "Image"; a null type throws here, and every other value
        // takes the PDF branch.
        if (this.attachmentList.get(position).getType().equals("Image")) {
            viewLayout = inflater.inflate(R.layout.notice_image_viewer_item, container, false);

            final View finalViewLayout = viewLayout;
            ZoomableDraweeView imageView = (ZoomableDraweeView) viewLayout.findViewById(R.id.image_viewer_single_item);

            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(attachmentList.get(position).getResourceUrl()))
                    .build();

            // The hierarchy fits the image inside the view without cropping and shows a progress
            // bar drawable while the image loads.
            GenericDraweeHierarchyBuilder genericDraweeHierarchyBuilder = new GenericDraweeHierarchyBuilder(container.getResources());

            GenericDraweeHierarchy hierarchy = genericDraweeHierarchyBuilder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setProgressBarImage(new ProgressBarDrawable())
                    .build();
            imageView.setController(draweeController);
            imageView.setHierarchy(hierarchy);

            imageView.setTapListener(new DoubleTapGestureListener(imageView) {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent ev) {
                    // Exact class comparison, so a subclass of NoticeDetailsActivity does not open
                    // the viewer; the notice is read from that activity's selectedNotice at tap
                    // time and kept in the notice field.
                    if (_activity.getClass().equals(NoticeDetailsActivity.class)) {
                        notice = ((NoticeDetailsActivity) _activity).selectedNotice;

                        Log.i("TAG", "This page was clicked: " + position);
                        Intent intent = new Intent(finalViewLayout.getContext(), NoticeImageViewerActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("notice", notice);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finalViewLayout.getContext().startActivity(intent);
                    }

                    // Whether or not the viewer was opened, the result comes from the parent
                    // listener.
                    return super.onSingleTapConfirmed(ev);
                }
            });

            ((ViewPager) container).addView(viewLayout);

        } else {
            viewLayout = inflater.inflate(R.layout.notice_pdf_viewer_item, container, false);

            TextView downloadButton = (TextView) viewLayout.findViewById(R.id.notification_pdf_download_button);
            ProgressBar progressBar = (ProgressBar) viewLayout.findViewById(R.id.pdf_download_attachment_progressbar);

            ((ViewPager) container).addView(viewLayout);
        }

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

}

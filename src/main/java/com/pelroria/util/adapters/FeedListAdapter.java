/*
 * Displays feed entries in a RecyclerView and picks an icon, a thumbnail or a large image for each
 * row by its feed type. Binding first resets the row's views to a default state, because holders
 * are reused, and the first type branch that matches then changes what differs. Tapping a row logs
 * an analytics event with the feed and the user's id and name from the "user_preference_1"
 * preferences. It then opens the feed details screen with the feed and afterwards applies the
 * analytics collection and session settings.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.ParentEyeFeed;
import com.pelroria.main.ParentEyeFeedDetailsActivity;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class FeedListAdapter extends RecyclerView.Adapter<FeedListAdapter.ViewHolder> {

    Context context;
    ArrayList<ParentEyeFeed> parentEyeFeeds;

    /**
     * Created once in the constructor and shared by every row's click handler.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public FeedListAdapter(Context context, ArrayList<ParentEyeFeed> parentEyeFeeds) {
        this.context = context;
        this.parentEyeFeeds = parentEyeFeeds;
        // Firebase Analytics getInstance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @NonNull
    @Override
    public FeedListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.parenteye_feed_list_item, parent, false);

        FeedListAdapter.ViewHolder viewHolder = new FeedListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ParentEyeFeed parentEyeFeed = parentEyeFeeds.get(position);
        // hiding thumbnail icon by default and showing it to article.
        holder.feedThumbnail.setVisibility(View.GONE);
        // These defaults hold for every type. The branches below change only what differs, and a
        // type that matches no branch keeps them: icon shown, image block and details text hidden.
        holder.feedIcon.setVisibility(View.VISIBLE);
        holder.linearLayout.setVisibility(View.VISIBLE);
        holder.feedImageLayout.setVisibility(View.GONE);
        holder.feedDetails.setVisibility(View.GONE);

        // feed Type
        if (parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_QUIZ)) {
            // A quiz shows a trophy icon.
            holder.feedIcon.setBackgroundResource(R.drawable.trophy_icon);
        } else if (parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_ARTICLE)) {
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.feedImageLayout.setVisibility(View.GONE);
            // An article with no attachment gets the article icon. Otherwise the attachment's
            // resource URL is loaded as a square thumbnail in place of the icon.
            if (parentEyeFeed.getAttachement() == null) {
                holder.feedIcon.setVisibility(View.VISIBLE);
                holder.feedThumbnail.setVisibility(View.GONE);
                holder.feedIcon.setBackgroundResource(R.drawable.article);
            } else {
                holder.feedIcon.setVisibility(View.GONE);
                holder.feedThumbnail.setVisibility(View.VISIBLE);
                holder.feedThumbnail.setImage(parentEyeFeed.getAttachement().getResourceUrl(),
                        ParentEyeConstant.SHAPES.SQUARE);
            }
            // Only articles show the "Read Now" text; every other type leaves it hidden from the
            // reset above.
            holder.feedDetails.setText("Read Now");
            holder.feedDetails.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            // setTextAlignment exists only from API 17, so older devices keep the default
            // alignment and text size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                holder.feedDetails.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                holder.feedDetails.setTextSize(10);
            }
            holder.feedDetails.setVisibility(View.VISIBLE);
        } else if (parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_SURVEY)) {
            holder.feedIcon.setBackgroundResource(R.drawable.survey);
        } else if (parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_GREETINGS) && parentEyeFeed.getAttachement() == null) {
            // A greeting without an attachment is shown in the normal text row with a quotes icon.
            holder.feedIcon.setBackgroundResource(R.drawable.quotes);
            holder.feedIcon.setVisibility(View.VISIBLE);
            holder.feedImageLayout.setVisibility(View.GONE);
        } else if (parentEyeFeed.getType().equals(ParentEyeConstant.FEED_TYPE_GREETINGS) && parentEyeFeed.getAttachement() != null) {
            // A greeting with an attachment swaps the text row for the large image block,
            // captioned with the feed label.
            holder.linearLayout.setVisibility(View.GONE);
            holder.feedImageLayout.setVisibility(View.VISIBLE);
            // A resource URL takes priority; otherwise a PDF attachment shows the PDF icon, and
            // any other attachment type sets no image here.
            if (parentEyeFeed.getAttachement().getResourceUrl() != null) {
                holder.feedImage.setImage(parentEyeFeed.getAttachement().getResourceUrl(), ParentEyeConstant.SHAPES.SQUARE);
            } else if (parentEyeFeed.getAttachement().getType().equals("PDF")) {
                holder.feedImage.setImageResource(R.drawable.pdf_icon);
            }
            holder.feedImageText.setText(parentEyeFeed.getLabel());
        }

        // feed Title
        holder.feedTitle.setText(parentEyeFeed.getLabel());

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);

                // Firebase Analytics collect data for feed Details.
                Bundle bundle = new Bundle();
                // Concatenating with "" turns the numeric ids into strings, so every value in the
                // bundle is a string.
                bundle.putString("feed_id", "" + parentEyeFeed.getId());
                bundle.putString("feed_title", parentEyeFeed.getLabel());
                bundle.putString("feed_type", parentEyeFeed.getType());
                // Falls back to 0 and "" when no user is stored.
                bundle.putString("User_Id", "" + preferences.getInt("id", 0));
                bundle.putString("User_Name", preferences.getString("name", ""));
                firebaseAnalytics.logEvent("Feed_Details", bundle);

                // to next activity(feed details).
                Intent intent = new Intent(context, ParentEyeFeedDetailsActivity.class);
                intent.putExtra("parenteyefeed", parentEyeFeed);
                intent.putExtra("intentFrom","FeedList");
                context.startActivity(intent);

                // Firebase Analytics Default configuration.
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                // Both values are in milliseconds: a 2-second minimum session and a 300000 ms
                // (five-minute) timeout. They are applied again on every tap, after the activity
                // start is requested.
                firebaseAnalytics.setMinimumSessionDuration(2000);
                firebaseAnalytics.setSessionTimeoutDuration(300000);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per feed entry, with no extra rows.
        return parentEyeFeeds.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView feedTitle;
        public TextView feedDetails;
        public ImageView feedIcon;
        public LinearLayout linearLayout;
        public ParentEyeImageView feedImage;
        public LinearLayout feedImageLayout;
        public TextView feedImageText;
        public LinearLayout mainLayout;
        public ParentEyeImageView feedThumbnail;

        /**
         * Looks up every view once per holder; the binding code assumes each of these ids exists
         * in the feed row layout.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            feedIcon = itemView.findViewById(R.id.feed_icon);
            feedTitle = itemView.findViewById(R.id.feed_item_name);
            feedDetails = itemView.findViewById(R.id.feed_item_details);
            feedImage = itemView.findViewById(R.id.feed_image);
            feedThumbnail = itemView.findViewById(R.id.feed_thumbnail);
            linearLayout = itemView.findViewById(R.id.feed_list_linear_layout);
            feedImageLayout = itemView.findViewById(R.id.feed_image_layout);
            mainLayout = itemView.findViewById(R.id.main_linearlayout);
            feedImageText = itemView.findViewById(R.id.feed_image_text);
        }
    }
}

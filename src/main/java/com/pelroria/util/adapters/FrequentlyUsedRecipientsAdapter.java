/*
 * Binds a list of users to RecyclerView rows. Each row shows a circular image, the name and the
 * designation, and for users whose role is not the employee role, the employee in charge in
 * parentheses. The adapter keeps the caller's list by reference, so getItemCount and binding read
 * it as it stands, and changes to it need a notify call before they show.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.User;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class FrequentlyUsedRecipientsAdapter extends RecyclerView.Adapter<FrequentlyUsedRecipientsAdapter.ItemViewHolder> {

    Context context;
    ArrayList<User> users;

    public FrequentlyUsedRecipientsAdapter(Context context,ArrayList<User> users){
        this.context = context;
        this.users = users;
    }

    /**
     * Looks up the row's views once, when the row is inflated, so each later bind only sets their
     * content.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        LinearLayout mainLayout;
        ParentEyeImageView imageView;
        TextView recipientName;
        TextView recipientDesignation;
        TextView recipientClass;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            imageView = (ParentEyeImageView) itemView.findViewById(R.id.image_view);
            recipientName = (TextView) itemView.findViewById(R.id.recipient_name);
            recipientDesignation = (TextView) itemView.findViewById(R.id.recipient_designation);
            recipientClass = (TextView) itemView.findViewById(R.id.recipient_class);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row take that parent's layout params.
        View view = layoutInflater.inflate(R.layout.frequently_used_recycler_view_item,parent,false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        User user = users.get(position);
        holder.imageView.setImage(user.getImageUrl(), ParentEyeConstant.SHAPES.CIRCLE);
        holder.recipientName.setText(user.getName());
        holder.recipientDesignation.setText(user.getDesignation());
        // The role must be non-null because equals is called on it. Employees get an explicit
        // empty string rather than no call, because a recycled holder would otherwise keep the
        // class text of an earlier row. An in-charge value of 7B shows as (7B).
        if(user.getUserRole().equals(ParentEyeConstant.EMPLOYEE)) {
            holder.recipientClass.setText("");
        }
        else {
            holder.recipientClass.setText("(" + user.getEmployeeInCharge() + ")");
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}

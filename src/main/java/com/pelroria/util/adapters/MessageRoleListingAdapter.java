/*
 * Shows a list of Group entries as tiles in the message search screen. Two marker entries, with
 * values "AddNewGroup" and "SelectAll", get their own layout and behaviour. onBindViewHolder sets
 * each tile's visibility, colours and icon from the group's enabled, clicked, selected and
 * started-selection flags. It then wires click listeners that change those flags in the shared
 * groups list and call back into the hosting activity. The context must be a
 * MessageExtendedSearchActivity, because click handlers cast it to that type, and
 * notifyDataSetChanged redraws every tile from the list after each change.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Group;
import com.pelroria.main.AddNewGroupActivity;
import com.pelroria.main.MessageExtendedSearchActivity;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

//This is the adapter class to inflate Role listing in MessageExtendedSearchActivity
public class MessageRoleListingAdapter extends RecyclerView.Adapter<MessageRoleListingAdapter.ItemRowHolder> {
    /**
     * Used for inflating rows and looking up colours and for starting activities. Click handlers
     * also cast it to the hosting activity.
     */
    Context context;
    /**
     * Mutable list shared with the caller. Click handlers change its entries in place, and the
     * bound position indexes straight into it.
     */
    ArrayList<Group> groups;
    /**
     * When false, select-all and view-members clicks also ask the activity to hide the member list
     * for that position.
     */
    Boolean isMaximized;
    public MessageRoleListingAdapter(Context context, ArrayList<Group> groups, Boolean isMaximized) {
        this.context = context;
        this.groups = groups;
        this.isMaximized = isMaximized;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        // Inflates without attaching (false), since RecyclerView attaches the row to the parent
        // itself.
        View v = LayoutInflater.from(context).inflate(R.layout.message_role_tile_item, vg, false);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        // The first block picks the tile body. The AddNewGroup marker shows only the add icon, a
        // disabled group gets the inactive background, and an active group gets white.
        final Group currentGroup = groups.get(position);
        if(currentGroup.getValue().equals("AddNewGroup")){
            holder.addNewGroupIcon.setVisibility(View.VISIBLE);
            holder.secondLayout.setVisibility(View.GONE);
            holder.secondLayout.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        }else{
            if(!currentGroup.isGroupEnabled()){
                holder.addNewGroupIcon.setVisibility(View.GONE);
                holder.secondLayout.setVisibility(View.VISIBLE);
                holder.secondLayout.setBackgroundColor(context.getResources().getColor(R.color.calendar_inactive_month_bg));
                holder.groupName.setText(currentGroup.getGroupName());
            }else {
                // group is in active mode
                holder.addNewGroupIcon.setVisibility(View.GONE);
                holder.secondLayout.setVisibility(View.VISIBLE);
                holder.groupName.setText(currentGroup.getGroupName());
                holder.secondLayout.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            }
        }


        // Only the SelectAll tile hides the view-members button. Every other tile, AddNewGroup
        // included, shows it labelled "Select All".
        if (currentGroup.getValue().equals("SelectAll")) {

            holder.viewMembers.setVisibility(View.GONE);

        } else {

            holder.viewMembers.setVisibility(View.VISIBLE);
            holder.viewMembers.setText("Select All");
        }

        // The member count badge replaces the group image only while selection has started and at
        // least one member is picked. For example, a count of 3 shows a badge reading "3", and a
        // count of 0 falls back to the image.
        if (currentGroup.isStartedSelection()) {
            if (currentGroup.getSelectedMemberCount() > 0) {
                holder.groupImageView.setVisibility(View.GONE);
                holder.selectedMemberCountLayout.setVisibility(View.VISIBLE);
                holder.selectedMemberCountTextView.setText("" + currentGroup.getSelectedMemberCount());
            } else {
                holder.groupImageView.setVisibility(View.VISIBLE);
                holder.selectedMemberCountLayout.setVisibility(View.GONE);
            }
        } else {
            holder.selectedMemberCountLayout.setVisibility(View.GONE);
            holder.groupImageView.setVisibility(View.VISIBLE);
        }

        // This is to make the group layout if user clicks on the group
        // If the group is clicked and enabled
        if (currentGroup.isClicked() && currentGroup.isGroupEnabled()) {
            holder.secondLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.viewMembers.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            holder.groupName.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.viewMembers.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.selectedMemberCountLayout.setBackgroundResource(R.drawable.white_circle);
            holder.selectedMemberCountTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary));

            if (groups.get(position).isSelected()) {
                holder.groupImageView.setVisibility(View.VISIBLE);
                holder.groupImageView.setPlaceHolder(R.drawable.red_tick_in_white);
                holder.selectedMemberCountLayout.setVisibility(View.GONE);
            } else {
                holder.groupImageView.setPlaceHolder(R.drawable.group);
            }

        }
        // If the group is enabled but not clicked
        else if ((!currentGroup.isClicked() || !currentGroup.isGroupEnabled()) && currentGroup.isGroupEnabled()){

            holder.secondLayout.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            holder.viewMembers.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.groupName.setTextColor(context.getResources().getColor(R.color.fadeBlack));
            holder.viewMembers.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.selectedMemberCountLayout.setBackgroundResource(R.drawable.date_circle_mask);
            holder.selectedMemberCountTextView.setTextColor(context.getResources().getColor(R.color.colorWhite));

            // Here a selected group also relabels its button "None".
            if (groups.get(position).isSelected()) {
                holder.groupImageView.setVisibility(View.VISIBLE);
                holder.groupImageView.setPlaceHolder(R.drawable.white_tick_in_red);
                holder.selectedMemberCountLayout.setVisibility(View.GONE);
                holder.viewMembers.setText("None");

            }

        }

        // A group that is neither selected nor mid-selection gets the plain group icon. This
        // overrides any placeholder set by the branches above.
        if (!(groups.get(position).isSelected() || groups.get(position).isStartedSelection())) {
            holder.groupImageView.setPlaceHolder(R.drawable.group);
        }

        // A tile click takes one of four paths. SelectAll toggles every group, a disabled group
        // raises an alert, AddNewGroup opens group creation, and any other group opens its member
        // list.
        holder.selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(currentGroup.getValue().equals("SelectAll")) {
                // Only real, enabled groups are changed. Both markers and disabled groups are
                // skipped.
                for (int i = 0; i < groups.size(); i++) {
                  if (!groups.get(i).getValue().equals("SelectAll") && !groups.get(i).getValue().equals("AddNewGroup") && groups.get(i).isGroupEnabled()) {
                    // The direction is read from the tile's displayed name before that name is
                    // flipped below.
                    if (holder.groupName.getText().equals("Select All")) {
                      groups.get(i).setSelected(true);
                    } else {
                      groups.get(i).setSelected(false);
                    }
                  }
                }
                // Flips the SelectAll entry's own name, which its tile shows on the next bind.
                // "Select All" becomes "None", and "None" becomes "Select All".
                if (groups.get(position).getGroupName().equals("Select All")) {
                  groups.get(position).setGroupName("None");
                } else {
                  groups.get(position).setGroupName("Select All");
                }
                // After the flip, "None" means every group was just selected, so true is passed to
                // the activity; otherwise false.
                if(groups.get(position).getGroupName().equals("None")){
                    ((MessageExtendedSearchActivity) context).addOrRemoveFromRecipientList(groups.get(position),true);
                }else{
                    ((MessageExtendedSearchActivity) context).addOrRemoveFromRecipientList(groups.get(position),false);
                }
                // Redraws every tile, since any group's selected flag may have changed.
                notifyDataSetChanged();

                if (!isMaximized) {
                  ((MessageExtendedSearchActivity) context).hideMemberList(position, true);
                }
              }else{
                // A disabled group never opens its members; the activity shows an alert instead.
                if(!currentGroup.isGroupEnabled()){
                    ((MessageExtendedSearchActivity) context).alertForDisabledGroup();
                }else {
                  if (!currentGroup.getValue().equals("AddNewGroup")) {
                    // The activity's member class layout is shown only for the group named
                    // "Parent" and hidden for all others.
                    if(groups.get(position).getGroupName().equals("Parent")){
                      ((MessageExtendedSearchActivity) context).memberListClassLayout.setVisibility(View.VISIBLE);
                    }else{
                      ((MessageExtendedSearchActivity) context).memberListClassLayout.setVisibility(View.GONE);
                    }
                    // Remember the group whose members are shown
                    ((MessageExtendedSearchActivity) context).selectedGroupId = groups.get(position).getId();

                    ((MessageExtendedSearchActivity) context).showMemberList(position, groups.get(position).getGroupName(), groups.get(position), groups.get(position).isCanEdit());

                    notifyDataSetChanged();

                  } else {

                    // If an AddNewGroupActivity is already in the task, CLEAR_TOP closes the
                    // activities above it rather than stacking a second copy.
                    Intent intent = new Intent(context, AddNewGroupActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                  }

                }
              }
            }
        });

        // This will redirect the user to group add activity
        holder.addNewGroupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same launch as the AddNewGroup path of the tile click.
                Intent intent = new Intent(context, AddNewGroupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        // This will show or hide member list if a group or class view member button is clicked
        if (!(currentGroup.getValue().equals("SelectAll") || currentGroup.getValue().equals("AddNewGroup"))) {
            holder.viewMembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MessageExtendedSearchActivity) context).getRecipientListAndCheck(groups.get(position).getGroupName());

                    if (!currentGroup.getValue().equals("AddNewGroup")) {

                        if (holder.viewMembers.getText() == "View Members") {
                            holder.viewMembers.setText("Hide Members");
                        } else {
                            holder.viewMembers.setText("View Members");
                        }
                        // This will add or remove the group from group selected list
                        groups.get(position).setSelected(!groups.get(position).isSelected());

                        ((MessageExtendedSearchActivity) context).getRecipientListAndCheck(groups.get(position).getGroupName());
                        ((MessageExtendedSearchActivity) context).addOrRemoveFromRecipientList(groups.get(position),true);

                        if (!isMaximized) {
                            ((MessageExtendedSearchActivity) context).hideMemberList(position, true);
                        }

                        notifyDataSetChanged();

                    } else {

                        Intent intent = new Intent(context, AddNewGroupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    }

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One tile for each list entry, with the marker entries counted.
        return groups.size();
    }

    /**
     * Holds view references looked up once for each inflated row, so binding doesn't repeat
     * findViewById.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        ParentEyeImageView groupImageView;
        LinearLayout selectedMemberCountLayout;
        TextView selectedMemberCountTextView;
        LinearLayout mainLayout;
        LinearLayout topLayout;
        LinearLayout secondLayout;
        LinearLayout selectAllLayout;
        ImageView addNewGroupIcon;
        TextView addNewGroupText;
        TextView groupName;
        Button viewMembers;
        TextView groupSelected;
        public ItemRowHolder(View v) {
            super(v);
            groupImageView = (ParentEyeImageView) v.findViewById(R.id.group_image_view);
            selectedMemberCountLayout = (LinearLayout) v.findViewById(R.id.member_count_layout);
            mainLayout = (LinearLayout) v.findViewById(R.id.main_layout);
            topLayout = (LinearLayout) v.findViewById(R.id.top_layout);
            secondLayout = (LinearLayout) v.findViewById(R.id.second_layout);
            selectAllLayout = (LinearLayout) v.findViewById(R.id.select_all_layout);
            selectedMemberCountTextView = (TextView) v.findViewById(R.id.member_count_textview);
            groupName = (TextView) v.findViewById(R.id.group_name);
            viewMembers = (Button) v.findViewById(R.id.view_members_btn);
            addNewGroupIcon = (ImageView) v.findViewById(R.id.add_new_group);
        }
    }

}

/*
 * Shows Group rows for the compose-message screen in a RecyclerView and lets the user change which
 * groups are selected. Each row shows a name and a placeholder icon that reflects whether the
 * group is selected. Two special rows, recognised by the values "SelectAll" and "AddNewGroup", are
 * drawn bold and without the picture or the select control. Tapping a name toggles one group, sets
 * every ordinary group at once, or opens AddNewGroupActivity. Tapping the select control reads the
 * users in the compose view's autocomplete field and passes their ids to the hosting
 * ComposeMessageActivity, which the context must be.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Group;
import com.pelroria.entity.User;
import com.pelroria.main.AddNewGroupActivity;
import com.pelroria.main.ComposeMessageActivity;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.UserCompletionView;

import java.util.ArrayList;
import java.util.List;

public class PermissionListAdapter extends RecyclerView.Adapter<PermissionListAdapter.SimpleViewHolder> {

    private final Context context;
    RelativeLayout relative;
    UserCompletionView completionView;
    Button permissionRole;
    /**
     * Held by reference, so the selection flags and the select-all label changed here are changed
     * in the caller's Group objects. A null list gives zero rows.
     */
    private ArrayList<Group> permissionList;
    /**
     * Must contain R.id.message_compose_autocomplete, because every bind looks up the autocomplete
     * view from this layout.
     */
    View composeMessageView;
    ComposeMessageActivity messageActivity;


    public PermissionListAdapter(Context context,ArrayList<Group> permissionList,View composemessageView){
        this.context = context;
        this.permissionList = permissionList;
        this.composeMessageView = composemessageView;
    }

    /**
     * Behaves like ArrayList.get, so a position outside the list throws IndexOutOfBoundsException.
     */
    public Group getItem(int position) {
        return this.permissionList.get(position);
    }



    /**
     * Finds each child view once per inflated row, so a recycled row can be bound again without
     * searching the view tree.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public TextView groupName;
        public LinearLayout composeGroupName;
        public ParentEyeImageView profilePic;
        LinearLayout selectFromGroup;
        View divider;
        LinearLayout profilePicLayout;

        public SimpleViewHolder(View view) {
            super(view);
            groupName = (TextView) view.findViewById(R.id.group_name);
            composeGroupName = (LinearLayout) view.findViewById(R.id.compose_group_name);
            profilePic = (ParentEyeImageView)view.findViewById(R.id.group_profile_pic);
            selectFromGroup = (LinearLayout)view.findViewById(R.id.select_from_group);
            divider = view.findViewById(R.id.divider_for_group_list);
            profilePicLayout = (LinearLayout)view.findViewById(R.id.profile_pic_layout_groups);
        }



    }

    @Override
    public PermissionListAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing the parent lets the XML root's layout params apply, and attachToRoot is false
        // because RecyclerView adds the row itself.
        View itemLayoutView = mInflater.inflate(R.layout.compose_permission_list, parent, false);
        return new PermissionListAdapter.SimpleViewHolder(itemLayoutView);
    }

    @Override
    public int getItemCount() {
        if(permissionList != null) {
            return permissionList.size();
        }else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final PermissionListAdapter.SimpleViewHolder holder, final int position) {
        final Group group = permissionList.get(position);

        holder.groupName.setText(group.getGroupName());
        // The icon is set on every bind because holders are recycled and may still show the
        // previous group's icon.
        if(group.isSelected()){
            holder.profilePic.setPlaceHolder(R.drawable.tontime_icon);
        }else{
            holder.profilePic.setPlaceHolder(R.drawable.group);
        }

        // Special rows are recognised by their value, not by their displayed name, because the
        // select-all row's name changes between "Select All" and "None".
        if(group.getValue().equals("SelectAll") || group.getValue().equals("AddNewGroup")){
            holder.selectFromGroup.setVisibility(View.INVISIBLE);
            holder.profilePicLayout.setVisibility(View.INVISIBLE);
            holder.groupName.setTypeface(null, Typeface.BOLD);
            if (group.getValue().equals("AddNewGroup")){
                holder.divider.setVisibility(View.INVISIBLE);
                holder.groupName.setTextColor(context.getResources().getColor(R.color.greenBtnBgMain));

            }else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.cardview_light_background));
                // The select-all label names what the next tap will do. "None" gets the primary
                // colour and "Select All" gets green.
                if (group.getGroupName().equals("None"))
                    holder.groupName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                else
                    holder.groupName.setTextColor(context.getResources().getColor(R.color.greenBtnBgMain));
            }

        }else {
            // Resets every attribute that the special-row branch changes, since this holder may
            // last have shown a special row.
            holder.groupName.setTypeface(null, Typeface.NORMAL);
            holder.groupName.setTextColor(context.getResources().getColor(R.color.basicFontColor));
            holder.selectFromGroup.setVisibility(View.VISIBLE);
            holder.profilePicLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider.setBackgroundColor(context.getResources().getColor(R.color.cardview_light_background));

        }

        // The lookup is stored in a field that all rows share, so the select-control listener
        // reads the view found by the latest bind.
        completionView = (UserCompletionView) composeMessageView.findViewById(R.id.message_compose_autocomplete);

        holder.composeGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  handle group name click
                if(group.getValue().equals("SelectAll")){
                    // The new state comes from the label shown before the tap. "Select All" sets
                    // every ordinary group to selected and any other label clears them all, while
                    // the special rows keep their state.
                    for (int i=0;i<permissionList.size();i++){
                        if(!permissionList.get(i).getValue().equals("SelectAll") && !permissionList.get(i).getValue().equals("AddNewGroup")) {
                            permissionList.get(i).setSelected((holder.groupName.getText().equals("Select All")));
                        }
                    }
                    // The label is swapped after the loop, because the loop reads the old label.
                    // For example, "Select All" selects all groups and becomes "None".
                    if(permissionList.get(position).getGroupName().equals("Select All")){
                        permissionList.get(position).setGroupName("None");

                    }else{
                        permissionList.get(position).setGroupName("Select All");
                    }
                    // The whole list is refreshed because many rows changed at once.
                    notifyDataSetChanged();
                }else if(!group.getValue().equals("AddNewGroup")){
                    // Only this group is toggled, and its icon is updated directly on the holder
                    // without notifying the adapter.
                    permissionList.get(position).setSelected(!permissionList.get(position).isSelected());
                    if(permissionList.get(position).isSelected()){
                        holder.profilePic.setPlaceHolder(R.drawable.tontime_icon);
                    }else {
                        holder.profilePic.setPlaceHolder(R.drawable.group);
                    }
                }else {
                    Intent addGroupIntent = new Intent(v.getContext(), AddNewGroupActivity.class);
                    // If an AddNewGroupActivity is already in the task, CLEAR_TOP removes the
                    // activities above it instead of stacking a new copy.
                    addGroupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    v.getContext().startActivity(addGroupIntent);
                }
            }
        });

        holder.selectFromGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the ids of the users now in the autocomplete field, in the order they
                // appear there.
                List<User> allUsers = completionView.getObjects();
                ArrayList<Integer> users = new ArrayList<>();

                for(int i=0;i<allUsers.size();i++){
                    users.add(allUsers.get(i).getId());
                }
                ((ComposeMessageActivity)context).selectedGroupId = group.getId();

                ((ComposeMessageActivity)context).loadPopup(
                    users,
                    group.getGroupName(),
                    group.isCanEdit(), position);
            }
        });
    }

}

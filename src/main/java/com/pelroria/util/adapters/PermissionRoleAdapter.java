/*
 * Shows a list of role strings as buttons in a RecyclerView. Tapping a button passes that role to
 * loadPopupToAddNewGroup on the hosting AddNewGroupActivity, so the context must be that activity,
 * or the cast in the listener throws ClassCastException. A null role list gives zero rows.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.main.AddNewGroupActivity;
import com.pelroria.main.R;

import java.util.ArrayList;

public class PermissionRoleAdapter extends RecyclerView.Adapter<PermissionRoleAdapter.SimpleViewHolder> {

    private final Context context;
    RelativeLayout relative;
    Button permissionRole;
    /**
     * Held by reference, so changes the caller makes to the list appear after the next notify.
     */
    private ArrayList<String> permissionList;
    View composeMessageView;

    public PermissionRoleAdapter(Context context,ArrayList<String> permissionList,View composemessageView){
        this.context = context;
        this.permissionList = permissionList;
        this.composeMessageView = composemessageView;
    }

    public String getItem(int position) {
        return this.permissionList.get(position);
    }



    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final Button permissionRole;
        public SimpleViewHolder(View view) {
            super(view);
            permissionRole = (Button) view.findViewById(R.id.message_compose_permission_button);
        }


    }

    @Override
    public PermissionRoleAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater mInflater = LayoutInflater.from(context);
        View itemLayoutView = mInflater.inflate(R.layout.permission_role_list_item, parent, false);
        // Overwritten each time a row is inflated, so this field only ever refers to the most
        // recently created row.
        relative = (RelativeLayout)itemLayoutView.findViewById(R.id.compose_permission_relative);
        return new PermissionRoleAdapter.SimpleViewHolder(itemLayoutView);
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
    public void onBindViewHolder(PermissionRoleAdapter.SimpleViewHolder holder, final int position) {
        // The role is captured at bind time, so the listener sends the string this row showed when
        // it was bound.
        final String role = permissionList.get(position);
        holder.permissionRole.setText(permissionList.get(position));

        holder.permissionRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle role click
                ((AddNewGroupActivity)context).loadPopupToAddNewGroup(role);

            }
        });

    }
}

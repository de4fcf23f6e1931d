/*
 * Lists User rows for a popup window or an extended-search screen, and filters them by search
 * text. Each constructor sets isFromExtendedSearch, which decides where the "N Added" label is
 * written. It is written into the popup view, or into the MessageExtendedSearchActivity that is
 * the context. getView numbers the rows from 1 and moves the picture right as the number gains
 * digits. In parent-role mode it also swaps the name and designation fields. popupList and
 * mOriginalValues start as the same list. The filter only replaces popupList, which getCount and
 * getItem read, so the full list stays in mOriginalValues.
 */
package com.pelroria.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelroria.entity.Group;
import com.pelroria.entity.User;
import com.pelroria.main.AddNewGroupActivity;
import com.pelroria.main.MessageExtendedSearchActivity;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;
import java.util.List;


public class PopupAdapter extends ArrayAdapter<User> {

    /**
     * Shown as "count Added" whenever a row is rendered. It is set only by the constructor.
     */
    public int count = 0;
    int index = 0;
    boolean isParentRole =false;
    private boolean isFromExtendedSearch;
    private final Context context;

    public List<User> senddata = new ArrayList<User>();
    public List<User> removedata = new ArrayList<User>();
    PopupWindow popupwin;
    public List<User> popupList;
    private LayoutInflater inflater;
    private Activity activity;

    Group selectedGroup;

    View popup;
    public PopupAdapter(Context context, View popup, PopupWindow popupwin, ArrayList<User> popupList, int count)
    {
        super(context, 0, popupList);
        this.popupList = popupList;
        // Both fields point at the caller's list until a non-empty search gives popupList a new
        // result list.
        this.mOriginalValues = popupList;
        this.context=context;
        this.popup=popup;
        this.popupwin=popupwin;
        this.count = count;
        this.isFromExtendedSearch = false;
    }

    /**
     * Leaves popup and popupwin null, so the extended-search branch of getView must not read them.
     * selectedGroup must not be null while isParentRole is false, because its group name is read
     * then.
     */
    public PopupAdapter(Context context, ArrayList<User> popupList, int selection, Group selectedGroup)
    {
        super(context, 0, popupList);
        this.popupList = popupList;
        this.mOriginalValues = popupList;
        this.context=context;
        this.count = selection;
        this.isFromExtendedSearch = true;
        this.selectedGroup = selectedGroup;
    }

    public void setInflater(LayoutInflater inflater, Activity activity)
    {
        this.inflater=inflater;
        this.activity = activity;
    }

    /**
     * Reads popupList rather than ArrayAdapter's own storage, so the count follows the latest
     * filter result.
     */
    @Override
    public int getCount() {
        return popupList.size();
    }

    @Override
    public User getItem(int position) {
        return popupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        User domainObj= getItem(position);

        // inflate the layout to make a view out of it
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call instead of using convertView, so no state carries over
        // from earlier rows.
        View view = inflater.inflate(R.layout.message_compose_popup_list_item, null);

        TextView serialNoText = (TextView) view.findViewById(R.id.serial_no_text);
        View viewForFirstListItem = view.findViewById(R.id.view);

        TextView tvName = (TextView)view.findViewById(R.id.message_compose_popup_name);
        TextView tvFrom= (TextView)view.findViewById(R.id.message_compose_popup_from);
        TextView tvAbbr = (TextView)view.findViewById(R.id.message_compose_popup_sdvImage);
        TextView phoneNo = (TextView)view.findViewById(R.id.message_compose_popup_mobile);
        ParentEyeImageView profilePic = (ParentEyeImageView)view.findViewById(R.id.message_compose_popup_fresco);

        int serialNoDisplay = position + 1;
        serialNoText.setVisibility(View.VISIBLE);
        viewForFirstListItem.setVisibility(View.VISIBLE);

        final float scale = getContext().getResources().getDisplayMetrics().density;
        int stringLength = String.valueOf(serialNoDisplay).length();

        serialNoText.setText(serialNoDisplay + " ");
        // Turns 40dp into pixels, and the 0.5 rounds to nearest. For example, density 2.0 gives
        // 80.5, which becomes 80px.
        int width = (int) (40 * scale + 0.5f);
        int height = (int) (40 * scale + 0.5f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // The left margin is in raw pixels and grows with the number of digits in the serial.
        // Position 9 shows "10", which has two digits, so the margin is 60.
        if(stringLength == 1 ){
            lp.setMargins(40, 0, 0, 0);
            profilePic.setLayoutParams(lp);
        }
        if(stringLength == 2){
            lp.setMargins(60, 0, 0, 0);
            profilePic.setLayoutParams(lp);
        }
        if(stringLength == 3){
            lp.setMargins(80, 0, 0, 0);
            profilePic.setLayoutParams(lp);
        }
        if(stringLength == 4){
            lp.setMargins(120, 0, 0, 0);
            profilePic.setLayoutParams(lp);
        }
        if (stringLength > 4){
            lp.setMargins(170, 0, 0, 0);
            profilePic.setLayoutParams(lp);
        }

        // isParentRole is refreshed from the static flag only under AddNewGroupActivity. Otherwise
        // it keeps its previous value, which starts as false.
        if(context instanceof AddNewGroupActivity){
            isParentRole = AddNewGroupActivity.isParentRole;
        }

        // A name counts as missing when it is null, empty or the literal text "null".
        if (domainObj.getName()!=null && !domainObj.getName().equals("") && !domainObj.getName().equals(null) && !domainObj.getName().equals("null")) {
            // In the normal layout the name goes to tvName and the designation to tvFrom. Parent
            // role, or an extended search within a group named "Parent", swaps them.
            if (!isParentRole  && (!isFromExtendedSearch || !selectedGroup.getGroupName().equals("Parent"))) {
                tvName.setText(domainObj.getName());
            }
            else {
                tvFrom.setText(domainObj.getName());
            }
        }
        else { // if the name is null for the user
            if (!isParentRole  && (!isFromExtendedSearch || !selectedGroup.getGroupName().equals("Parent")))  {
                tvName.setText("");
            }
            else
                tvFrom.setText("");
        }
        if (!isParentRole && (!isFromExtendedSearch || !selectedGroup.getGroupName().equals("Parent"))) {
            tvFrom.setText(domainObj.getDesignation());
        }else {
            tvName.setText(domainObj.getDesignation());
        }

        tvAbbr.setBackgroundResource(R.drawable.message_circle);
        // The avatar shows the first letter of the name. A null or empty name throws here, the
        // exception is discarded, and the letter stays blank.
        try {
            String name = domainObj.getName().substring(0, 1);
            tvAbbr.setText(name);

        } catch (Exception ex)
        {
        }

        ImageView addIcon = (ImageView)view.findViewById(R.id.message_compose_popup_add_icon);

        // The compressed image URL is used first, then the full one. If both are empty, no image
        // is set.
        if (domainObj.getCompressedImageUrl() != null && !domainObj.getCompressedImageUrl().equals("")) {

            profilePic.setImage(domainObj.getCompressedImageUrl(), ParentEyeConstant.SHAPES.CIRCLE);

        } else if (domainObj.getImageUrl() != null && !domainObj.getImageUrl().equals("")) {

            profilePic.setImage(domainObj.getImageUrl(), ParentEyeConstant.SHAPES.CIRCLE);

        }


        // The number is shown only when the last search matched this user's mobile number as a
        // prefix.
        if (domainObj.isShowMobileNumberAsSub()) {
            phoneNo.setVisibility(View.VISIBLE);
            phoneNo.setText(domainObj.getMobileNo());
        } else {
            phoneNo.setVisibility(View.GONE);
        }

        // The count label sits outside the row and is rewritten on every getView call.
        if(!isFromExtendedSearch) {
            TextView tvadd = (TextView) popup.findViewById(R.id.message_compose_popup_added);
            tvadd.setText(String.valueOf(count) + " " + "Added");
        } else {
            if(context instanceof MessageExtendedSearchActivity) {
                TextView tvadd = (TextView)((MessageExtendedSearchActivity) context).findViewById(R.id.message_member_list_added);
                tvadd.setText(String.valueOf(count) + " " + "Added");
            }
        }

        // Only the selected case needs handling, because the row was freshly inflated with its
        // default icon.
        if (domainObj.isSelected()) {
            addIcon.setImageResource(R.drawable.tontime_icon);
        }

        return view;
    }

    /**
     * The unfiltered list that every search scans.
     */
    List<User> mOriginalValues;

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replaces the list that getCount and getItem read. ArrayAdapter's internal list
                // is left unchanged.
                popupList = (ArrayList<User>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {


                FilterResults oReturn = new FilterResults();
                ArrayList<User> results = new ArrayList<User>();
                if (mOriginalValues == null)
                    mOriginalValues = new ArrayList<User>(popupList);
                // An empty or null search returns the original list object itself and clears every
                // mobile-number flag.
                if (constraint == null || constraint.length() == 0) {
                    oReturn.count = mOriginalValues.size();
                    oReturn.values = mOriginalValues;

                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        mOriginalValues.get(i).setShowMobileNumberAsSub(false);
                    }

                } else {
                    // Matching ignores case. Name and designation match anywhere, and the mobile
                    // number only as a prefix. A null field is treated as empty before it is
                    // lower-cased.
                    constraint = constraint.toString().toLowerCase();
                    // For example, "Ma" is lowercased to "ma" and matches the designation "Math
                    // teacher" anywhere in it. A mobile number matches only if it starts with
                    // "ma".
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String name = mOriginalValues.get(i).name == null ? "" : mOriginalValues.get(i).name;
                        String designation = mOriginalValues.get(i).getDesignation() == null ? "" : mOriginalValues.get(i).getDesignation();
                        String mobileNo = mOriginalValues.get(i).getMobileNo() == null ? "" : mOriginalValues.get(i).getMobileNo();


                        if (name.toLowerCase().contains(constraint.toString()) || designation.toLowerCase().contains(constraint.toString()) ||  mobileNo.toLowerCase().startsWith(constraint.toString())) {
                            // A mobile match flags the shared user object so its row shows the
                            // number. A later search sets the flag from its own match.
                            mOriginalValues.get(i).setShowMobileNumberAsSub(mobileNo.toLowerCase().startsWith(constraint.toString()));

                            // The results hold the same User objects as the original list, not
                            // copies.
                            results.add(mOriginalValues.get(i));
                        }
                    }
                    oReturn.count = results.size();
                    oReturn.values = results;
                }
                return oReturn;

            }

        };
    }

}

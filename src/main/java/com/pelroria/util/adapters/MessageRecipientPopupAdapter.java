/*
 * Renders the recipients of a message in a popup list, one row per User. Each row shows the user's
 * name, designation, optional picture and delivery status, with the status mapped to an icon,
 * label and colour. A call button on each row opens the dialer with the user's mobile number. For
 * a guardian, the button's visibility is decided from stored preferences and the school of the
 * selected student.
 */
package com.pelroria.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelroria.entity.User;
import com.pelroria.main.R;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageRecipientPopupAdapter extends ArrayAdapter<User>
{
    private final Context context;
    public List<User> popupList;
    public int count = 0 ;
    int i = 0;
    View popup;
    PopupWindow popupwin;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Reread from preferences on every getView call rather than cached across rows.
     */
    String userType,switchAs;


    public MessageRecipientPopupAdapter(Context context,View popup1,PopupWindow popupwin, ArrayList<User> list)
    {
        super(context, 0, list);
        this.popupList = list;
        this.context = context;
        this.popup = popup1;
        this.popupwin= popupwin;
    }

    public void setInflater(LayoutInflater inflater,Activity activity)
    {
        this.inflater = inflater;
        this.activity = activity;

    }
    /**
     * A fresh row is inflated for each position and convertView is ignored, so every view property
     * is set again here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final User items = getItem(position);
        View view;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences userPreferences;

        view = inflater.inflate(R.layout.message_recipient_popup_list_item,null);

        TextView name = (TextView)view.findViewById(R.id.message_recipient_popup_name);
        TextView designation = (TextView)view.findViewById(R.id.message_recipient_popup_from);
        TextView status = (TextView)view.findViewById(R.id.message_recipient_delivery_status);
        ImageView statusIcon = (ImageView)view.findViewById(R.id.message_recipient_delivery_status_icon);
        Button btnCall = (Button) view.findViewById(R.id.call_btn);
        LinearLayout callLayout = (LinearLayout) view.findViewById(R.id.call_layout);
        ParentEyeImageView imageView = (ParentEyeImageView) view.findViewById(R.id.message_recipient_popup_fresco);
        // Without an image URL, the image view keeps whatever the layout gives it by default.
        if(items.getImageUrl()!=null && !items.getImageUrl().equals("")) {
            imageView.setImage(items.getImageUrl(), ParentEyeConstant.SHAPES.CIRCLE);
        }

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("mobileNo",items.getMobileNo());

                // ACTION_DIAL only fills the number into the dialer and needs no call permission;
                // NEW_TASK is set because the start comes from the adapter's context rather than
                // from an activity it owns.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+items.getMobileNo()));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callIntent);
            }
        });
        // A null name, an empty name and the literal text "null" all show as blank.
        if(items.getName()!=null && !items.getName().equals("null") && !items.getName().equals("") && !items.getName().equals(null))
            name.setText(items.getName());
        else
            name.setText("");
        designation.setText(items.getDesignation());

       // The raw status is shown first, then relabelled for the known values: Read stays as is in
       // blue, Unread becomes "Delivered", ReadViaSMS and SMS become "SMS Delivered", and
       // Delivered becomes "SMS Send". Any other value keeps its raw text and the layout's default
       // icon, and the status must be non-null for these equals calls.
       status.setText(items.getDeliveryStatus());
        if(items.getDeliveryStatus().equals("Read"))
        {
            statusIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.double_tick_blue_icon));
            status.setTextColor(context.getResources().getColor(R.color.blueText));
        }
        else if(items.getDeliveryStatus().equals("Unread"))
        {
            statusIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.double_tick_icon));
            status.setText("Delivered");
            status.setTextColor(context.getResources().getColor(R.color.fadeColor));
        }
        else if(items.getDeliveryStatus().equals("ReadViaSMS") || items.getDeliveryStatus().equals("SMS"))
        {
            statusIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.envelope_blue));
            status.setText("SMS Delivered");
            status.setTextColor(context.getResources().getColor(R.color.fadeColor));
        }
        else if(items.getDeliveryStatus().equals("Delivered"))
        {
            statusIcon.setImageDrawable(view.getResources().getDrawable(R.drawable.envelop_black));
            status.setText("SMS Send");
            status.setTextColor(context.getResources().getColor(R.color.blueText));
        }

        // The defaults are an empty user type, an empty switchAs and 0 for both the student id and
        // the school id.
        userPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        SharedPreferences gurdFusion = context.getSharedPreferences("guardian_emp_school_id",Context.MODE_PRIVATE);
            userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        int currentUserId = userPreferences.getInt("selected_student_id_1", 0);
        switchAs =  userPreferences.getString("switchAs","");
        int selectedSchId = gurdFusion.getInt("guardianSchoolId",0);
        // A guardian acting as employee may call only within the selected student's school
        if(userType.equals("Guardian")){
            // For example, if selected student 7 belongs to school 3 and the stored
            // guardianSchoolId is 3, the call layout is shown; a stored id of 5 hides it. For a
            // user type other than Guardian, the layout keeps its inflated visibility.
            if(switchAs.equalsIgnoreCase("Employee")){
                if(new JSONUtil().getSelectedStudentFromJSON(context,currentUserId).getSchoolId()== selectedSchId) {
                    callLayout.setVisibility(View.VISIBLE);
                }else {
                    callLayout.setVisibility(View.GONE);
                }
            }else {
                callLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }
}

/*
 * Binds a list of employees into rows with name, designation, profile picture and a dial button.
 * In timetable mode each row also shows free hours and a button that asks the server to assign or
 * cancel that employee as substitute for one timetable slot. getView builds each row and wires its
 * handlers. The two popup methods confirm with the user, post through ParentEyeDataProvider and,
 * on a JSON reply, update the shifted flags and redraw. employeeArrayList is the list shown, which
 * the filter swaps for a name-matched subset, while mOriginalValues keeps every employee for
 * filtering and flag updates.
 */
package com.pelroria.util.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.pelroria.entity.Employee;
import com.pelroria.main.R;
import com.pelroria.main.TimeTableFragment;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmployeeListAdapter extends ArrayAdapter<Employee>
{
    public Context context;
    public ArrayList<Employee> employeeArrayList;
    /**
     * Sent as substitutedById in both the assign and the cancel request, and fixed for the
     * adapter's lifetime.
     */
    public int substitutedByemployeeId;
    /**
     * Timetable slot id sent with both requests.
     */
    public int selectedTimetableId;
    /**
     * Overwritten on every getView call, so it refers to the most recently built row's button; the
     * per-row click handlers act on their captured employee instead.
     */
    Button informToShift;
    /**
     * Set only by the second constructor; a tap on a row's details in timetable mode calls it.
     */
    private SendDataToFragment sendDataToFragment;
    public interface SendDataToFragment {
        void setUpSubTeacherTimetable(Integer employeeId,String teacherName);
    }
    /**
     * Starts as the same list object as employeeArrayList; after filtering it still holds every
     * employee while employeeArrayList holds the visible subset.
     */
    public ArrayList<Employee> mOriginalValues;
    /**
     * Like informToShift and employeeProfilepic, reassigned to the newest row's view on every
     * getView call.
     */
    private TextView employeeFreeHour;
    Boolean isFromTimeTable;
    ParentEyeImageView employeeProfilepic;

    /**
     * isFromTimeTable switches rows between plain directory rows and rows with substitution
     * controls.
     */
    public EmployeeListAdapter(Context context, ArrayList<Employee> employeeArrayList, int subsid, int selectedTimetableid, Boolean isFromTimeTable)
    {
        super(context, 0);
        this.context = context;
        this.employeeArrayList = employeeArrayList;
        this.substitutedByemployeeId = subsid;
        this.selectedTimetableId = selectedTimetableid;
        this.isFromTimeTable=isFromTimeTable;
        this.mOriginalValues = employeeArrayList;
    }

    /**
     * The fragment passed here receives row taps through SendDataToFragment.
     */
    public EmployeeListAdapter(TimeTableFragment sendDataToFragment,Context context, ArrayList<Employee> employeeArrayList, int subsid, int selectedTimetableid, Boolean isFromTimeTable) {
        super(context, 0);
        this.context = context;
        this.employeeArrayList = employeeArrayList;
        this.substitutedByemployeeId = subsid;
        this.selectedTimetableId = selectedTimetableid;
        this.isFromTimeTable=isFromTimeTable;
        this.mOriginalValues = employeeArrayList;
        this.sendDataToFragment=sendDataToFragment;
    }

    /**
     * Counts the visible, possibly filtered list, not mOriginalValues.
     */
    public int getCount()
    {
        return employeeArrayList.size();
    }

    public Employee getItem(int position)
    {
        return employeeArrayList.get(position);
    }

    /**
     * Ids are row positions, so the same employee gets a different id after refiltering.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {

        // A new row is inflated on every call and convertView is not reused, so each row's views
        // and listeners are built fresh for its employee.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(R.layout.employee_list_item, parent, false);
        LinearLayout teacherDetailsLayout=(LinearLayout)rowView.findViewById(R.id.teacher_details_layout);
        TextView employeeName = (TextView) rowView.findViewById(R.id.employee_list_teachername);
        final TextView employeeDesignation = (TextView)rowView.findViewById(R.id.employee_designation);
        employeeFreeHour=(TextView)rowView.findViewById(R.id.employee_free_hour);
        Button callBtn=(Button) rowView.findViewById(R.id.teacher_call_btn);
        informToShift=(Button)rowView.findViewById(R.id.informToshift_button);
        // Hidden by default and shown again only in timetable mode below.
        informToShift.setVisibility(View.GONE);

        employeeProfilepic=(ParentEyeImageView)rowView.findViewById(R.id.emloyee_list_teacher_fresco);

        // Held in a final local so every click handler in this row acts on this row's employee,
        // even after the list is refiltered.
        final Employee Employee = employeeArrayList.get(position);
        // A name that is null, empty, or the four-letter text null is shown as blank.
        if(Employee.getName()==null || Employee.getName().equals("")|| Employee.getName().equals("null")) {
            employeeName.setText("");
        } else {
            employeeName.setText(Employee.getName());
        }
        employeeDesignation.setText(Employee.getDesignation());
        employeeProfilepic.setImage(Employee.getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);

        // Shows the enlarged, zoomable profile picture in a dialog
        employeeProfilepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Reuses the upload chooser layout: the picker options are hidden below so only
                // the enlarged picture and the cancel row remain.
                View chooseView = inflator.inflate(R.layout.upload_alert_dialog, null);
                builder.setView(chooseView);
                // Not cancelable, so the dialog closes only through the cancel row.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                dialog.show();

                LinearLayout pickVoice = (LinearLayout) chooseView.findViewById(R.id.voice_send_id);
                LinearLayout takePhoto = (LinearLayout) chooseView.findViewById(R.id.take_photo);
                LinearLayout choosePhoto = (LinearLayout) chooseView.findViewById(R.id.photo_library);
                LinearLayout shareDocument = (LinearLayout) chooseView.findViewById(R.id.share_documnet);
                final LinearLayout cancelButton = (LinearLayout) chooseView.findViewById(R.id.cancel_button);
                final TextView cancelButtonText = (TextView) chooseView.findViewById(R.id.cancel_button_tv);
                LinearLayout profilePicLayout = (LinearLayout) chooseView.findViewById(R.id.profile_pic_enlarged_layout);
                ZoomableDraweeView profilePic = (ZoomableDraweeView) chooseView.findViewById(R.id.profile_pic_enlarged);

                profilePicLayout.setVisibility(View.VISIBLE);
                shareDocument.setVisibility(View.GONE);
                pickVoice.setVisibility(View.GONE);
                takePhoto.setVisibility(View.GONE);
                choosePhoto.setVisibility(View.GONE);

                // With an empty URL no controller is set, and the placeholder from the hierarchy
                // below is shown.
                if (!Employee.getProfilePic().equals("")) {
                    profilePic.setController(Fresco.newDraweeControllerBuilder().setUri(Employee.getProfilePic()).build());
                }

                // FIT_CENTER keeps the whole picture visible inside the view; taps go to
                // DoubleTapGestureListener.
                profilePic.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .setPlaceholderImage(context.getResources().getDrawable(R.drawable.no_profile_pic))
                        .setProgressBarImage(new ProgressBarDrawable())
                        .build());
                profilePic.setTapListener(new DoubleTapGestureListener(profilePic));

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                        cancelButtonText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        dialog.dismiss();
                    }
                });
            }
        });


        // Timetable mode: show free hours and the assign/cancel button, and let a tap on the
        // details hand this teacher to the fragment.
        if(isFromTimeTable)
        {
            employeeFreeHour.setVisibility(View.VISIBLE);
            employeeFreeHour.setText(Employee.getNoOfFreeHours());

            informToShift.setVisibility(View.VISIBLE);

            // An employee already marked shifted gets the informed label in white on green; others
            // keep the button's layout styling.
            if(Employee.getShiftedSuccess())
            {
                informToShift.setText(R.string.teacher_informed_timeTable);
                informToShift.setTextColor(context.getResources().getColor(R.color.colorWhite));
                informToShift.setBackground(context.getResources().getDrawable(R.drawable.oval_green_selected));
            }

            informToShift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The one button toggles: an informed employee gets the cancel prompt, any
                    // other employee gets the assign prompt.
                    if(Employee.getShiftedSuccess())
                    {
                        popUpMessageForCancel(Employee);
                    }else {
                        popUpMessageForShift(Employee);
                    }
                    TImeTableRecylerviewAdapter timeTableobjAdaptr=new TImeTableRecylerviewAdapter(null,null);
                    timeTableobjAdaptr.setTimetableSelected(-1);
                    timeTableobjAdaptr.notifyDataSetChanged();
                }
            });

            teacherDetailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and name go to the fragment through setUpSubTeacherTimetable.
                    Integer employeeId=Employee.getId();
                    String teacherName=Employee.getName();
                    sendDataToFragment.setUpSubTeacherTimetable(employeeId,teacherName);
                }
            });
        }else {
            // INVISIBLE rather than GONE keeps the button's space so rows line up; the free-hours
            // text is blanked.
            informToShift.setVisibility(View.INVISIBLE);
            employeeFreeHour.setText("");
            employeeDesignation.setText(Employee.getDesignation());
        }

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; NEW_TASK lets the
                // intent start from a context that is not an activity.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + Employee.getMobileNo()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return rowView;
    }

    private void viewImage() {
    }


    /**
     * Confirms assigning this employee as substitute for the selected slot, posts the request, and
     * on a JSON reply marks only this employee as informed.
     */
    public void popUpMessageForShift(final Employee Employee) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        TextView dialoginfo = (TextView) dialog.findViewById(R.id.dialog_info);
        dialoginfo.setText(R.string.timeTableShift_confirm_message);
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.show();
        Button dialogbutton = (Button) dialog.findViewById(R.id.dialog_ok);
        dialogbutton.setText("Confirm");
        Button cancelbutton = (Button) dialog.findViewById(R.id.dialog_cancel);
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when Confirm is pressed, so the request uses the id the employee has at
                // that moment.
                int employeeId = Employee.getId();

                ParentEyeDataInterface listener = new ParentEyeDataInterface() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The parse acts as a check: a reply that is not a JSON object throws,
                            // is caught and logged, and no flag changes.
                            JSONObject jsonObject = new JSONObject(response);
                            // Marks the chosen employee and clears every other one, so at most one
                            // row shows as informed. The full list is walked, so employees
                            // hidden by the filter are cleared as well.
                            for (int i = 0; i < mOriginalValues.size(); i++) {
                                if (mOriginalValues.get(i).equals(Employee)) {
                                    Employee.setShiftedSuccess(true);
                                } else {
                                    mOriginalValues.get(i).setShiftedSuccess(false);
                                }

                            }

                            // Redraws so the informed label moves to the chosen row and leaves any
                            // row that had it before.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure toast appears only when the device reports a network;
                        // offline failures pass silently.
                        CommonService api = new CommonService();
                        boolean isNetAvailable = api.isNetworkAvailable(context);
                        if (isNetAvailable) {
                            Toast.makeText(context, R.string.couldnot_complete_process, Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                Map<String, String> params = new HashMap<>();

                // forceSubstitution is always sent as 1; ids go as decimal strings, for example
                // employee 42 becomes "42".
                params.put("EmployeeSubstitution[forceSubstitution]", "1");
                params.put("EmployeeSubstitution[substitutedById]", substitutedByemployeeId + "");
                params.put("EmployeeSubstitution[employeeId]", employeeId + "");
                params.put("EmployeeSubstitution[timeTableId]", selectedTimetableId + "");

                ParentEyeDataProvider messagesProvider = new ParentEyeDataProvider(listener);
                messagesProvider.doPostRequest(context, "https://app.school-portal.example/index.php/portalApi/employeeSubstitution", params);

                // The dialog closes as soon as the request is sent; the list changes later, when
                // the reply arrives.
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirms cancelling the substitution for the selected slot, then on a JSON reply clears this
     * employee's flag.
     */
    public void popUpMessageForCancel(final Employee Employee) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        TextView dialoginfo = (TextView) dialog.findViewById(R.id.dialog_info);
        dialoginfo.setText(R.string.timeTableShift_cancel_confirm_message);
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.show();
        Button dialogbutton = (Button) dialog.findViewById(R.id.dialog_ok);
        dialogbutton.setText("Confirm");
        Button cancelbutton = (Button) dialog.findViewById(R.id.dialog_cancel);
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int employeeId = Employee.getId();

                ParentEyeDataInterface listener = new ParentEyeDataInterface() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Unlike the assign reply, other employees' flags are left as they
                            // are.
                            Employee.setShiftedSuccess(false);
                            notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonService api = new CommonService();
                        boolean isNetAvailable = api.isNetworkAvailable(context);
                        if (isNetAvailable) {
                            Toast.makeText(context, R.string.couldnot_complete_process, Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                Map<String, String> params = new HashMap<>();
                // The cancel request identifies the substitution by substitutedById and
                // timeTableId alone.
                params.put("EmployeeSubstitution[substitutedById]", substitutedByemployeeId + "");
                params.put("EmployeeSubstitution[timeTableId]", selectedTimetableId + "");

                ParentEyeDataProvider messagesProvider = new ParentEyeDataProvider(listener);
                messagesProvider.doPostRequest(context, "https://app.school-portal.example/index.php/portalApi/cancelSubstitution", params);

                // Closed right after sending; the flag is cleared only once the reply parses.
                dialog.dismiss();
            }
        });
    }


    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread.
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Points to the filtered copy or, for an empty query, back to mOriginalValues
                // itself, so getCount, getItem and getView follow the visible list.
                employeeArrayList = (ArrayList<Employee>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Employee> mFilteredList = new ArrayList<Employee>();        // Holds the results of a filtering operation in values
                // Both constructors already set mOriginalValues, so this copy is made only when it
                // is null at this point.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Employee>(employeeArrayList); // saves the original data in mOriginalValues
                }
        /********
         *
         *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
         *  else does the Filtering and returns mFilteredList(Filtered)
         *
         ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Case-insensitive substring match on the name using the default locale: "AN"
                    // becomes "an" and matches both "Anita" and "Susan", while an employee with a
                    // null name never matches.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getName();
                        if (data != null && data.toLowerCase().contains(constraint.toString())) {
                            mFilteredList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = mFilteredList.size();
                    results.values = mFilteredList;
                }
                return results;
            }
        };
    }

}

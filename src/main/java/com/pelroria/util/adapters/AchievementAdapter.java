/*
 * Lists a student's or an employee's achievements as rows and lets non-guardian users edit or
 * delete them from a popup menu. The constructor used decides the owner. The student constructor
 * also strips private entries when the role is Guardian, while the employee constructor keeps a
 * source tag used when editing. getView builds each row from its Achievements item and from user
 * preferences. Edit starts AddAchievementActivity with the item, and Delete calls the server and,
 * on success, removes the entry from the shared list and refreshes. errorText is made visible when
 * the list becomes empty.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.VolleyError;
import com.pelroria.entity.Achievements;
import com.pelroria.entity.Employee;
import com.pelroria.entity.Student;
import com.pelroria.main.AddAchievementActivity;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class AchievementAdapter extends ArrayAdapter<Achievements> {
    private final Context context;
    /**
     * Same list object that is given to the ArrayAdapter superclass, so removals here change what
     * the adapter shows once notifyDataSetChanged runs.
     */
    public ArrayList<Achievements> achievementsList;
    /**
     * One progress dialog per adapter, created in each constructor; it is shown while a delete
     * request runs and hidden on every response path.
     */
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Only one of studentDetails and employeeDetails is set, depending on which constructor ran;
     * the Edit action checks them in that order.
     */
    public Student studentDetails;
    public Employee employeeDetails;
    /**
     * Source tag set only by the employee constructor; only the value "from home" changes the Edit
     * intent.
     */
    String From;
    private SharedPreferences userPreferences;
    /**
     * Read once at construction from the "user_preference_1" preferences; "Guardian" hides private
     * entries and the row menu.
     */
    String userRole;
    boolean isShowName;
    TextView errorText;

    /**
     * The employee constructor does no filtering and no empty check, so it leaves errorText
     * untouched even for an initially empty list.
     */
    public AchievementAdapter(Context context, ArrayList<Achievements> achievementsList, Employee employeeDetails, TextView errorText, String From) {
        super(context, 0, achievementsList);
        this.context = context;
        this.achievementsList = achievementsList;
        this.parentEyeProgressDialog = new ParentEyeProgressDialog();
        this.parentEyeProgressDialog.CreateDialog(context);
        this.employeeDetails = employeeDetails;
        this.userPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        this.userRole = this.userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        this.errorText = errorText;
        this.From = From;
    }

    public AchievementAdapter(Context context, ArrayList<Achievements> achievementsList, Student studentDetails, TextView errorText) {
        super(context, 0, achievementsList);
        this.context = context;
        this.achievementsList = achievementsList;
        this.parentEyeProgressDialog = new ParentEyeProgressDialog();
        this.parentEyeProgressDialog.CreateDialog(context);
        this.studentDetails = studentDetails;
        this.userPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        this.userRole = this.userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        this.errorText = errorText;
        // For guardians, private entries are removed from the caller's list in place. Decrementing
        // i after a removal re-checks the index that the next element shifted into, e.g. [private,
        // private, public] removes index 0 twice and keeps the public entry.
        if(userRole.equalsIgnoreCase("Guardian")){
            for(int i=0;i<achievementsList.size();i++){
                if(achievementsList.get(i).isPrivate()==true){
                    achievementsList.remove(i);
                    i--;
                }
            }

            // This check runs only inside the Guardian branch, so an empty list for other roles
            // leaves errorText as it was.
            if(achievementsList.size()==0){
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getCount() {
        return this.achievementsList.size();
    }

    @Override
    public Achievements getItem(int position) {
        return this.achievementsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the
        // achievement after deletions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Achievements achievements = getItem(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so the convertView passed in is replaced and
        // every view and listener is set up anew.
        convertView = mInflater.inflate(R.layout.achievement_list_item, null);
        final TextView name = (TextView) convertView.findViewById(R.id.achievement_type);
        TextView achHeader = (TextView) convertView.findViewById(R.id.achievement_desc);
        TextView dateText = (TextView) convertView.findViewById(R.id.date);
        TextView ratingText = (TextView) convertView.findViewById(R.id.rating);
        TextView desText = (TextView) convertView.findViewById(R.id.des);
        TextView date = (TextView) convertView.findViewById(R.id.added_name);
        TextView des = (TextView) convertView.findViewById(R.id.added_date);
        TextView addedEdited = (TextView) convertView.findViewById(R.id.added_edited);
        LinearLayout dess = (LinearLayout) convertView.findViewById(R.id.descrip);
        LinearLayout layMid = (LinearLayout) convertView.findViewById(R.id.added_name_layout);
        ImageView icon2  = (ImageView) convertView.findViewById(R.id.icon2);
        final ImageView threeDotIcon = (ImageView) convertView.findViewById(R.id.icon3);


        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        VectorDrawableCompat threeDot = VectorDrawableCompat.create(res, R.drawable.ic_new_options_24dp, theme);
        VectorDrawableCompat alarm = VectorDrawableCompat.create(res, R.drawable.ic_rating_star, theme);

        threeDotIcon.setImageDrawable(threeDot);
        icon2.setImageDrawable(alarm);

        // Read on every row bind, so a change to the preference shows on the next redraw without
        // rebuilding the adapter.
        isShowName = userPreferences.getBoolean(ParentEyeConstant.SHOW_ACHIEVEMENT_ADDED_NAME, false);

        CommonService commonService = new CommonService();

        // CommonService converts the achievement date from the input pattern to the display
        // pattern; the result is reused below as the shown date when no update date exists.
        dateText.setText(commonService.getFormatedDateTime(achievements.getDate(), "yyyy-mm-dd", "dd-mm-yyyy"));

        // With names enabled and a non-empty addedBy, the separate date line is hidden and the
        // name line shows instead. The view named date holds the person and the view named des
        // holds a date. That date is the update date, under the "Updated by " label, when an
        // update date exists.
        if(isShowName &&
                achievements.getAddedBy()!=null && !achievements.getAddedBy().equalsIgnoreCase("")){
            if(achievements.getUpdatedDate()!= null && !achievements.getUpdatedDate().equalsIgnoreCase("")){
                addedEdited.setText("Updated by ");
                des.setText(commonService.getFormatedDateTime(achievements.getUpdatedDate(), "yyyy-mm-dd", "dd-mm-yyyy"));
            } else{
                des.setText(dateText.getText());
            }
            date.setText(achievements.getAddedBy());
            layMid.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.GONE);
        }

        // The options icon shows only for entries whose isAdded flag is true; the Guardian check
        // below overrides this.
        if(achievementsList.get(position).isAdded()== false){
            threeDotIcon.setVisibility(View.GONE);
        }
        if(achievementsList.get(position).isAdded()== true){
            threeDotIcon.setVisibility(View.VISIBLE);
        }

        name.setText(achievements.getAchievementType());
        // Single-letter codes pick the type's text colour: "r" red, "g" green, "b" blue; any other
        // code keeps the layout's colour.
        String color = achievements.getColour();
        if(color.equalsIgnoreCase("r")){
            name.setTextColor(context.getResources().getColor(R.color.red));
        }
        if(color.equalsIgnoreCase("g")){
            name.setTextColor(context.getResources().getColor(R.color.greenText));
        }
        if(color.equalsIgnoreCase("b")){
            name.setTextColor(context.getResources().getColor(R.color.blueText));
        }
        // "Other" hides the definition header; any other value is shown as the header text.
        if(achievements.getAchievementDef().equalsIgnoreCase("Other")){
            achHeader.setVisibility(View.GONE);
        } else {
            achHeader.setText(achievements.getAchievementDef());
        }
        // The description block is set visible only for a non-empty description; otherwise it
        // keeps the layout's own visibility.
        if(!achievements.getAchievementDescr().equalsIgnoreCase("")){
            dess.setVisibility(View.VISIBLE);
            desText.setVisibility(View.VISIBLE);
            desText.setText(achievements.getAchievementDescr());
        }
        ratingText.setText(achievements.getRating());
        if( userRole.equalsIgnoreCase("Guardian")){
            threeDotIcon.setVisibility(View.GONE);
        }
            // The listener is attached to every row, but a GONE icon cannot be tapped, so the menu
            // only opens where the icon is visible.
            threeDotIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(context, threeDotIcon);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.edit_for_achievement, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu items are told apart by their displayed titles, so the titles
                            // in the menu resource must stay exactly "Edit" and "Delete".
                            if (item.getTitle().equals("Edit")) {
                                Achievements selectedAchievement = new Achievements();
                                Intent registerIntent = new Intent(context, AddAchievementActivity.class);
                                // NEW_TASK is set because the adapter's context may not be an
                                // Activity, and starting an activity from such a context requires
                                // this flag.
                                registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Student details take precedence over employee details; when
                                // neither is set, the activity starts without any extras.
                                if (studentDetails != null) {
                                    selectedAchievement = achievementsList.get(position);
                                    registerIntent.putExtra("studentObject", studentDetails);
                                    registerIntent.putExtra("selectedAchievement", selectedAchievement);
                                    registerIntent.putExtra("from", "from editstudent");
                                } else if (employeeDetails != null) {
                                    selectedAchievement = achievementsList.get(position);
                                    registerIntent.putExtra("employeeObject", employeeDetails);
                                    registerIntent.putExtra("selectedAchievement", selectedAchievement);
                                    registerIntent.putExtra("from", "from editemployee");
                                    // employeeDetails is set only by the employee constructor,
                                    // which also sets From, so From is read only for that kind of
                                    // owner.
                                    if (From.equalsIgnoreCase("from home")) {
                                        registerIntent.putExtra("where", "home");
                                    }
                                }
                                context.startActivity(registerIntent);
                            }
                            if (item.getTitle().equals("Delete")) {
                                parentEyeProgressDialog.DialogShow();

                                // Callback for the delete request; both of its paths hide the
                                // progress dialog shown above.
                                ParentEyeDataInterface dataInterface = new ParentEyeDataInterface() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jRespons = new JSONObject(response);
                                            // A reply whose status is "failure" shows the server's
                                            // message and leaves the list untouched; any other
                                            // parsable reply counts as success.
                                            if (jRespons.has("status") && jRespons.getString("status").equalsIgnoreCase("failure")) {
                                                String msg = jRespons.getString("message");
                                                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            } else {
                                                // The entry is found by id rather than by the
                                                // captured position, so the right one is removed
                                                // even if the list shifted after this row was drawn;
                                                // only the first match is removed.
                                                for(int i=0;i<achievementsList.size();i++){
                                                    if(achievementsList.get(i).getId()==achievements.getId()){
                                                        achievementsList.remove(i);
                                                        break;
                                                    }
                                                }
                                                Toast toast = Toast.makeText(context, "Achievement Deleted"
                                                        , Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                notifyDataSetChanged();
                                                if(achievementsList.size()==0){
                                                    errorText.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            parentEyeProgressDialog.DialogHide();
                                        } catch (Exception e) {
                                            parentEyeProgressDialog.DialogHide();
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // After the generic failure toast, a second toast names
                                        // the likely cause, checking for no network first and then
                                        // for no working connection; if both checks pass, only the
                                        // generic toast shows.
                                        parentEyeProgressDialog.DialogHide();
                                        Toast.makeText(context, "Error while Deleting Achievement", Toast.LENGTH_SHORT).show();
                                        CommonService commonService = new CommonService();
                                        if (!commonService.isNetworkAvailableorNot(context)) {
                                            Toast toast = Toast.makeText(context, "" + context.getResources().getText(R.string.no_internet_connection),
                                                    Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                        } else if (!commonService.isOnline(context)) {
                                            Toast toast = Toast.makeText(context, "" + context.getResources().getText(R.string.no_network_connection),
                                                    Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                        }
                                    }
                                };
                                JSONObject jObject = new JSONObject();
                                // The achievement id is appended to the endpoint path, and the
                                // request is sent as a DELETE through ParentEyeDataProvider, which
                                // reports back to dataInterface.
                                String url = "https://api.portal.example/api/achievement/" + achievements.getId();
                                ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(dataInterface);
                                parentEyeDataProvider.doDelete(context, url);
                            }
                            // Returning true marks every menu click as handled, including any
                            // title that matches neither branch.
                            return true;
                        }

                    });

                    popup.show();
                }

            });
        return convertView;
    }
}

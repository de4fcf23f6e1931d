/*
 * Shows a result-options dialog for one student and opens the screen the user picks.
 * StudentResultPopup inflates the popup layout, animates its four option rows, shows an untitled
 * dialog with a transparent background, and hides the two analysis options when the student is
 * limited to the progress card. Each option icon logs an analytics event, dismisses the dialog and
 * starts its activity with the student attached under "Student". The context and student set in
 * the constructor are shared by all four click handlers.
 */
package com.pelroria.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelroria.entity.Student;
import com.pelroria.main.ClassTestListing;
import com.pelroria.main.ProgressCardActivity;
import com.pelroria.main.R;
import com.pelroria.main.StudentGraphResultActivty;
import com.pelroria.main.StudentResultNutshellActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class StudentResultPopupUtil {

    private ImageView nutShellBtn;
    private ImageView graphbtn;
    private ImageView classTestBtn;
    private ImageView progressCardTestBtn;
    private LinearLayout classTest;
    private LinearLayout nutshellAnalysis;
    private LinearLayout progressCard;
    private LinearLayout graphicalAnalysis;

    private final Context context;
    private FirebaseAnalytics firebaseAnalytics;
    Bundle bundle;
    Student student;

    /**
     * context inflates the layout, hosts the dialog and starts each activity; student is attached
     * to every launched screen.
     */
    public StudentResultPopupUtil(Context context, Student student){
        this.context = context;
        this.student = student;
    }

    /**
     * Each call inflates a fresh popup and dialog, and the view fields then point at the newest
     * popup's views. The same empty Bundle is sent with every analytics event.
     */
    public void StudentResultPopup(){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        bundle = new Bundle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the view is handed to the Dialog through
        // setContentView rather than attached to a parent.
        View popupView = inflater.inflate(R.layout.student_result_popup,null);

        progressCard = (LinearLayout)popupView.findViewById(R.id.progress_card_button);
        classTest = (LinearLayout)popupView.findViewById(R.id.class_test_button);

        classTestBtn = (ImageView) popupView.findViewById(R.id.class_test_btn);
        progressCardTestBtn = (ImageView) popupView.findViewById(R.id.progress_card_btn);
        graphicalAnalysis = (LinearLayout)popupView.findViewById(R.id.graphical_analysis_layout);
        nutshellAnalysis  = (LinearLayout)popupView.findViewById(R.id.nutshell_analysis_layout);
        nutShellBtn = (ImageView) popupView.findViewById(R.id.nutshell_analysis_button);
        graphbtn = (ImageView) popupView.findViewById(R.id.graphical_analysis_button);


        // One Animation instance drives all four rows, so they scale in together.
        Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.scale);
        progressCard.startAnimation(animation1);
        classTest.startAnimation(animation1);
        graphicalAnalysis.startAnimation(animation1);
        nutshellAnalysis.startAnimation(animation1);


        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(popupView);
        // A transparent window background lets only the layout's own drawing show around the
        // options.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        Log.i("isShowOnlyPC",""+student.isShowProgressCardOnly());

        // When only the progress card is allowed, the nutshell and graphical rows are removed from
        // the layout with GONE; otherwise both are set visible explicitly.
        if (student.isShowProgressCardOnly()) {
            nutshellAnalysis.setVisibility(View.GONE);
            graphicalAnalysis.setVisibility(View.GONE);
        } else {
            nutshellAnalysis.setVisibility(View.VISIBLE);
            graphicalAnalysis.setVisibility(View.VISIBLE);
        }

        // Listeners sit on the icons inside each row, not on the row layouts, so only a tap on an
        // icon navigates.
        classTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebaseAnalytics.logEvent("T_homePage_classTest", bundle);
                Intent classTest = new Intent(context, ClassTestListing.class);
                // The whole Student is attached as an extra under "Student", which requires it to
                // be Serializable or Parcelable.
                classTest.putExtra("Student", student);
                classTest.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The dialog is dismissed before the new activity starts, so it is not left
                // showing over the previous screen.
                alertDialog.dismiss();
                context.startActivity(classTest);
            }
        });

        progressCardTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebaseAnalytics.logEvent("T_homePage_classTest", bundle);
                Intent classTest = new Intent(context, ProgressCardActivity.class);
                classTest.putExtra("Student", student);
                classTest.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                alertDialog.dismiss();
                context.startActivity(classTest);
            }
        });


        graphbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebaseAnalytics.logEvent("P_homePage_progressCard", bundle);
                Intent progressCard = new Intent(context, StudentGraphResultActivty.class);
                progressCard.putExtra("Student", student);
                progressCard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                alertDialog.dismiss();
                context.startActivity(progressCard);
            }
        });

        nutShellBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firebaseAnalytics.logEvent("P_homePage_nutshell", bundle);
                Intent nutshell = new Intent(context, StudentResultNutshellActivity.class);
                nutshell.putExtra("Student", student);
                nutshell.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                alertDialog.dismiss();
                context.startActivity(nutshell);
            }
        });

    }
}

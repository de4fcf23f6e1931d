/*
 * Token-style autocomplete field whose tokens are Student objects. Each chosen student is drawn
 * from the user_token layout showing the name, and typed text that matches no suggestion becomes a
 * new Student.
 */
package com.pelroria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.entity.Student;
import com.pelroria.main.R;
import com.tokenautocomplete.TokenCompleteTextView;

public class StudentCompletionView extends TokenCompleteTextView<Student> {


    public StudentCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(Student student) {

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)l.inflate(R.layout.user_token, (ViewGroup)StudentCompletionView.this.getParent(), false);
        // A null name shows an empty label instead of passing null to setText.
        if (student.name == null){
            ((TextView)view.findViewById(R.id.message_compose_autocomplete_names)).setText("");
        }else {
            ((TextView)view.findViewById(R.id.message_compose_autocomplete_names)).setText(student.name);
        }

        return view;
    }

    @Override
    protected Student defaultObject(String completionText) {
        //Stupid simple example of guessing if we have an email or not
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new Student(completionText);
        } else {
            return new Student(completionText.substring(0, index));
        }
    }
}

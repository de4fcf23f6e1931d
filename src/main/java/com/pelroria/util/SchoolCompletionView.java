/*
 * A token input field for schools: each chosen school appears as an inflated chip showing its
 * name, and free text without a match becomes a new School.
 */
package com.pelroria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.entity.School;
import com.pelroria.main.R;
import com.tokenautocomplete.TokenCompleteTextView;

public class SchoolCompletionView extends TokenCompleteTextView<School> {

    @SuppressWarnings("deprecation")
    public SchoolCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(School school) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup parentView=(ViewGroup)this.getParent();

        // The parent supplies layout params, but false keeps the chip detached so the token
        // library can place it itself.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.user_token, parentView, false);
        ((TextView)view.findViewById(R.id.message_compose_autocomplete_names)).setText(school.getSchoolName());
        return view;
    }

    @Override
    protected School defaultObject(String completionText) {
        //Keep only the text before any '@'
        int index = completionText.indexOf('@');
        // Text after an '@' is dropped: "north@x" yields School("north"), while text without '@'
        // is used whole.
        if (index == -1) {
            return new School(completionText);
        } else {
            return new School(completionText.substring(0, index));
        }
    }

}

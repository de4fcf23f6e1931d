/*
 * Token input field for ClassSubject values. Each chosen subject appears as an inflated chip
 * showing its class name, and typed text is turned into a new ClassSubject that keeps only the
 * part before any '@'.
 */
package com.pelroria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.entity.ClassSubject;
import com.pelroria.main.R;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Custom CompletionView which parse ClassSubject to LinearLayout
 */
public class CommonCompletionView extends TokenCompleteTextView<ClassSubject> {

    public CommonCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(ClassSubject classSubject) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent for layout parameters but not attached, as the token library
        // adds the view itself.
        LinearLayout view = (LinearLayout) l.inflate(R.layout.user_token, (ViewGroup) CommonCompletionView.this.getParent(), false);
        ((TextView) view.findViewById(R.id.message_compose_autocomplete_names)).setText(classSubject.getClassName());

        return view;
    }

    @Override
    protected ClassSubject defaultObject(String completionText) {
        // Use only the text before '@' when there is one
        int index = completionText.indexOf('@');
        // Example: "math@x" gives index 4 and the subject "math"; text without '@' is used whole.
        if (index == -1) {
            return new ClassSubject(completionText);
        } else {
            return new ClassSubject(completionText.substring(0, index));
        }
    }
}

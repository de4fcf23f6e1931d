/*
 * Token input that turns each chosen User into an inflated chip showing the user's name, and
 * builds a User from free text that matched no existing user. The token library calls
 * getViewForObject to draw each token and calls defaultObject when typed text has to become an
 * object.
 */
package com.pelroria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.entity.User;
import com.pelroria.main.R;
import com.tokenautocomplete.TokenCompleteTextView;

public class UserCompletionView extends TokenCompleteTextView<User> {
    public UserCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(User user) {

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false lets the inflated layout take layout params
        // from it without being added to it; the token library places the view itself.
        LinearLayout view = (LinearLayout) l.inflate(R.layout.user_token, (ViewGroup) getParent(), false);
        LinearLayout view1 = (LinearLayout) l.inflate(R.layout.user_token_invalid, (ViewGroup) getParent(), false);
        ((TextView)view.findViewById(R.id.message_compose_autocomplete_names)).setText(user.getName());

        return view;
    }

    @Override
    protected User defaultObject(String completionText) {
        //Simple guess whether we have an email or not
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new User(completionText, completionText.replace(" ", "") + "@example.com");
        } else {
            return new User(completionText.substring(0, index), completionText);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}

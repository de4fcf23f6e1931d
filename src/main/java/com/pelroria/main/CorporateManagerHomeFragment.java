package com.pelroria.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelroria.entity.NavItem;

/**
 * Home tab of the corporate manager: the corporate, the school chosen in the action-bar spinner,
 * and a shortcut to each of the manager's screens. It is built anew on every school change, so it
 * reads the school from the preferences each time.
 */
public class CorporateManagerHomeFragment extends Fragment {

    public CorporateManagerHomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_home_fragment, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.home_title)).setText(preferences.getString("schoolName", ""));
        ((TextView) view.findViewById(R.id.home_subtitle)).setText(preferences.getString("corporateName", ""));

        final CorporateManagerMainActivity activity = (CorporateManagerMainActivity) getActivity();
        LinearLayout shortcuts = (LinearLayout) view.findViewById(R.id.home_shortcuts);
        for (final NavItem item : activity.getRoleScreens()) {
            Button button = new Button(getContext());
            button.setText(item.mTitle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openRoleScreen(item.id);
                }
            });
            shortcuts.addView(button);
        }
        return view;
    }
}

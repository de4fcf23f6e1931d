package com.pelroria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.entity.Employee;
import com.pelroria.main.R;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * A token input field whose tokens are Employee objects, each drawn from the user_token layout.
 */
public class EmployeeCompletionView extends TokenCompleteTextView<Employee> {

    public EmployeeCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the employee's name; an employee with no name shows an empty label.
     */
    @Override
    protected View getViewForObject(Employee employee) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) l.inflate(R.layout.user_token, (ViewGroup) EmployeeCompletionView.this.getParent(), false);
        ((TextView) view.findViewById(R.id.message_compose_autocomplete_names)).setText(employee.name == null ? "" : employee.name);

        return view;
    }

    /**
     * Typed text becomes an employee named by the text before its first '@', or by all of it
     * when there is none.
     */
    @Override
    protected Employee defaultObject(String completionText) {
        int index = completionText.indexOf('@');
        Employee employee = new Employee();
        if (index == -1) {
            employee.setName(completionText);
        } else {
            employee.setName(completionText.substring(0, index));
        }
        return employee;
    }
}

/*
 * Inflates the student results screen from its layout; the progress dialog is created in onCreate,
 * which runs before onCreateView.
 */
package com.pelroria.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class StudentResultFragment extends Fragment {
    ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view=inflater.inflate(R.layout.student_profile_results_fragment,container,false);

        TextView resultNotGeneratedText = (TextView) view.findViewById(R.id.result_not_generated_text);

        return view;
    }
}

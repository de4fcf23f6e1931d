/*
 * Binds quiz options into round text items, drawing an option with the red oval and white text
 * when its id equals selectedOptionId or the option is marked, and the plain oval with faded black
 * text otherwise. selectedOptionId starts at 0, so before setSelectedOptionId is called an option
 * with id 0 is highlighted. Both setters only replace state; the caller must notify the adapter
 * before the list redraws with it.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.QuizOption;
import com.pelroria.main.R;

import java.util.ArrayList;

public class OptionListingAdapter extends RecyclerView.Adapter<OptionListingAdapter.ViewHolder> {

    Context context;
    ArrayList<QuizOption> options;
    int selectedOptionId;

    public OptionListingAdapter(Context context, ArrayList<QuizOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.option_list_item, viewGroup, false);
        ViewHolder optionViewHolder = new ViewHolder(v);
        return optionViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        QuizOption option = options.get(i);
        viewHolder.optionText.setText(option.getOptions());

        // Either condition highlights, so more than one option can appear selected when the marked
        // flags and the selected id disagree.
        if (option.getId() == selectedOptionId || option.isMarked()) {
            viewHolder.optionText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.oval_red));

            viewHolder.optionText.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            viewHolder.optionText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.oval));

            viewHolder.optionText.setTextColor(context.getResources().getColor(R.color.fadeBlack));
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void setSelectedOptionId(int previousAnswer) {
        this.selectedOptionId = previousAnswer;
    }

    public void setOptions(ArrayList<QuizOption> selectedQuestionOptions) {
        // Replaces the list reference only; getItemCount and binding read the new list once the
        // adapter is notified.
        this.options = selectedQuestionOptions;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView lastChecked = null;
        TextView optionText;

        public ViewHolder(View itemView) {
            super(itemView);

            optionText = (TextView) itemView.findViewById(R.id.option_text_view);

        }

    }
}

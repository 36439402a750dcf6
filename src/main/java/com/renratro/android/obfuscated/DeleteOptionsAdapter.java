/*
 * Feeds a RecyclerView one plain TextView row per option string, built in code rather than
 * inflated from a layout. A tap on a row passes that row's string to the listener. The list and
 * the listener are kept as given, and getItemCount reads the list's current size.
 */
package com.renratro.android.obfuscated;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** List of delete choices in a bottom sheet; tapping one reports its label. */
public class DeleteOptionsAdapter extends RecyclerView.Adapter<DeleteOptionsAdapter.OptionHolder> {

    /**
     * Receives the exact text shown on the tapped row, so callers tell the options apart by their
     * label strings.
     */
    public interface OnOptionSelected {
        void onOptionSelected(String option);
    }

    public final List<String> options;
    public final OnOptionSelected listener;

    public DeleteOptionsAdapter(List<String> options, OnOptionSelected listener) {
        this.options = options;
        this.listener = listener;
    }

    public static class OptionHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public OptionHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        // Converts 16 dp to pixels with the screen density, so a density of 2.0 gives 32 px on
        // each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        label.setPadding(padding, padding, padding, padding);
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TypedValue background = new TypedValue();
        // With resolveRefs set to true, the theme attribute is followed to a drawable resource id,
        // which gives the rows the platform's press feedback.
        parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        label.setBackgroundResource(background.resourceId);
        return new OptionHolder(label);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        String option = options.get(position);
        holder.label.setText(option);
        // The click listener is set again on every bind, so a recycled row reports the option it
        // shows now and not the one it showed before.
        holder.label.setOnClickListener(v -> listener.onOptionSelected(option));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}

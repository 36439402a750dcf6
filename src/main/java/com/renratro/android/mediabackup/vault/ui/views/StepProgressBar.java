package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.ContextServices;

/**
 * Custom view which represents four step process. The currently active item can be
 * selected by calling {@link #setCurrentStep(int)} and passing in the location of the step.
 */
public class StepProgressBar extends RelativeLayout {

    public ProgressBar progressBar;
    public CheckBox[] checkBoxes;
    public int currentStep;

    /**
     * Unlike the other constructors, this one does not call inflateViews, so progressBar and
     * checkBoxes stay null until it is called.
     */
    public StepProgressBar(Context context) {
        super(context);
    }

    public StepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public StepProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews();
    }

    public StepProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateViews();
    }

    /**
     * Attaches the layout to this view and always binds exactly four checkboxes, all starting
     * unchecked and not activated.
     */
    public final void inflateViews() {
        LayoutInflater inflater = (LayoutInflater) ContextServices.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.step_progress_view, this, true);

        progressBar = view.findViewById(R.id.progress_bar);
        checkBoxes = new CheckBox[4];

        bindCheckBox(0, R.id.checkBox, view);
        bindCheckBox(1, R.id.checkBox2, view);
        bindCheckBox(2, R.id.checkBox3, view);
        bindCheckBox(3, R.id.checkBox4, view);
    }

    public final void bindCheckBox(int index, @IdRes int id, View view) {
        checkBoxes[index] = view.findViewById(id);
        checkBoxes[index].setChecked(false);
        checkBoxes[index].setActivated(false);
    }

    /**
     * Steps are 1-based, so step 1 maps to checkBoxes[0]. Step 0 and anything above the checkbox
     * count are ignored.
     */
    public void setStepChecked(int step, boolean checked) {
        if (step != 0 && step <= checkBoxes.length) {
            checkBoxes[step - 1].setChecked(checked);
        }
    }

    public final void setStepActivated(int step, boolean activated) {
        if (step != 0 && step <= checkBoxes.length) {
            checkBoxes[step - 1].setActivated(activated);
        }
    }

    /**
     * Maps a step to a percentage: 1 gives 0, 2 gives 33, and 3 gives 66. Step 4 and any other
     * value also give 66.
     */
    public final void updateProgress(int currentStep) {
        int progress;

        switch (currentStep) {
        case 1:
            progress = 0;
            break;
        case 2:
            progress = 33;
            break;
        case 3:
            progress = 66;
            break;
        default:
            progress = 66;
            break;
        }
        progressBar.setProgress(progress);
    }

    /**
     * Sets the step which will appear active in the step progress bar.
     * @param stepLocation the numerical value representing our location in the process.
     */
    public void setCurrentStep(int stepLocation) {

        updateProgress(stepLocation);

        // currentStep starts at 0, so the first call takes the else branch, and both setters
        // ignore step 0.
        if (currentStep > stepLocation) {
            // if we're going backwards change current item active then set it to false.
            setStepActivated(currentStep, false);
            setStepChecked(currentStep, false);
        } else {
            // going forward or jumping so set the old item as completed.
            setStepActivated(currentStep, false);
            setStepChecked(currentStep, true);
        }

        // if the user moved to the last page set activated false
        setStepActivated(stepLocation, stepLocation != checkBoxes.length);

        // do not make the new step show checkmark
        setStepChecked(stepLocation, false);


        // Stored last so the comparison above sees the previous step. Setting the same step again
        // leaves it unchecked, because the uncheck of the new step runs after the else branch.
        currentStep = stepLocation;
    }
}

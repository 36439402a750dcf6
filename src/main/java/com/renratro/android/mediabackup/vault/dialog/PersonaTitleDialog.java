/*
 * Dialog fragment that asks for a persona's name and reports save or skip to a listener. On save,
 * the name is converted to storage format, written through PersonaDatabaseManager, and
 * FaceTaggingDataWorker is scheduled to send changes. The field is prefilled with the display form
 * of the current name. showIntro must be set before the view is created, because it switches the
 * description and heading there. The view and save paths read persona directly, so a persona must
 * be supplied.
 */
package com.renratro.android.mediabackup.vault.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.woker.FaceTaggingDataWorker;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.NameDisplayFormat;
import com.renratro.android.obfuscated.NameStorageFormat;
import com.renratro.android.obfuscated.PersonaDatabaseManager;
import com.fullstory.FS;

import java.util.HashMap;

public class PersonaTitleDialog extends DialogFragment {

    /**
     * At most one of these fires per button press, after the dialog is dismissed. Closing the
     * dialog any other way calls neither.
     */
    public interface PersonaTitleDialogListener {
        void onSkipped();
        void onSaved();
    }

    public final UIView uiView;
    public final UIEventScreen uiScreen;
    public final UIView sourceView;
    /**
     * Read only in onCreateView, so changes after the view exists have no effect.
     */
    public boolean showIntro;
    public EditText nameEdit;
    public PersonaTitleDialogListener listener;
    public Persona persona;


    public PersonaTitleDialog(@NonNull UIView uiView, @NonNull UIEventScreen uiScreen, @NonNull UIView sourceView, @Nullable Persona persona, PersonaTitleDialogListener listener) {
        this.uiView = uiView;
        this.uiScreen = uiScreen;
        this.persona = persona;
        this.listener = listener;
        this.sourceView = sourceView;
    }

    /**
     * Save is enabled only for a non-blank trimmed name that differs from the persona's current
     * displayName in the display form the field is prefilled with.
     */
    public final void updateSaveButton(Button saveButton) {
        boolean enabled = false;
        String text = nameEdit.getText().toString().trim();
        if (text.length() > 0) {
            enabled = true;
        }

        if (persona.displayName != null) {
            enabled &= !NameDisplayFormat.toDisplay(persona.displayName).equals(text);
        }
        saveButton.setEnabled(enabled);
    }

    /**
     * Save path: the trimmed input is converted to storage format and overwrites displayName, the
     * persona is written through the database manager, and the worker is scheduled to send
     * changes. The listener hears of it only after dismiss.
     */
    public final void onDone(View view) {

        UiEventTracker.logButtonPressedFromSource(getContext(), UIView.Done, uiScreen, sourceView);
        String text = NameStorageFormat.toStored(nameEdit.getText().toString().trim());
        persona.displayName = text;
        PersonaDatabaseManager.getInstance().updatePersona(persona);
        FaceTaggingDataWorker.scheduleSendChanges();
        dismiss();
        if(listener != null)
            listener.onSaved();
    }

    public final void onMaybeLater(View view) {
        UiEventTracker.logButtonPressedFromSource(getContext(), UIView.MaybeLater, uiScreen, sourceView);
        dismiss();
        if(listener != null)
            listener.onSkipped();
    }

    public final void showKeyboard() {
        nameEdit.requestFocus();
        DeviceUtils.showSoftKeyboard(getActivity(), nameEdit);
    }

    public void setShowIntro(boolean value) {
        showIntro = value;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TagNameModalDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.persona_add_name_dialog, container, false);

        nameEdit = view.findViewById(R.id.dialog_edit_text);
        final Button saveButton = view.findViewById(R.id.dialog_save);
        Button cancelButton = view.findViewById(R.id.dialog_cancel);

        // Mask the name in session replay
        FS.mask(nameEdit);

        TextView heading = view.findViewById(R.id.dialog_heading);
        TextView description = view.findViewById(R.id.dialog_description);

        // Both start visible; the branches below hide what each mode doesn't need.
        description.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        if (showIntro) {
            description.setText(com.renratro.android.mediabackup.vault.R.string.before_you_go);
            heading.setVisibility(View.VISIBLE);
        } else {
            description.setText(com.renratro.android.mediabackup.vault.R.string.who_is_this);
            heading.setVisibility(View.GONE);
            // Without the intro, a persona that already has a name cannot be skipped; only save
            // remains.
            if (!TextUtils.isEmpty(persona.displayName)) {
                cancelButton.setVisibility(View.GONE);
            }
        }

        AppUtils.addTextChangedCallback(nameEdit, () -> updateSaveButton(saveButton));

        // Prefills the display form and puts the cursor at the end rather than selecting the text,
        // so typing appends.
        if (persona.displayName != null) {
            nameEdit.setText(NameDisplayFormat.toDisplay(persona.displayName));
            nameEdit.setSelection(nameEdit.length());
        }

        saveButton.setOnClickListener(this::onDone);
        cancelButton.setOnClickListener(this::onMaybeLater);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Unlike save and skip, the screen event always carries a source, taken from the source
        // view's toString.
        HashMap<String, String> attributes = new HashMap<>(1);
        attributes.put("source", sourceView.toString());
        UiEventTracker.logScreenShownWithMap(getContext(), uiView, uiScreen, attributes);


        // Give the dialog time to settle before showing the keyboard
        new Handler(Looper.getMainLooper()).postDelayed(this::showKeyboard, 350);
    }
}

package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.Persona;

public final class PersonaUtils {
    private PersonaUtils() {
    }

    /** The person's name as shown, or the "add name" prompt for a person without one. */
    public static String getDisplayName(Context context, Persona persona) {
        return TextUtils.isEmpty(persona.displayName)
                ? context.getString(R.string.add_name)
                : NameDisplayFormat.toDisplay(persona.displayName);
    }
}

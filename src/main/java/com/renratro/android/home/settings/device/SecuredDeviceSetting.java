package com.renratro.android.home.settings.device;

import android.content.Context;

import com.renratro.android.obfuscated.Converter;
import com.renratro.android.obfuscated.PrefKey;

/**
 * Each constant owns one PrefKey (stored encrypted) built from itself and its default; Password
 * starts as null with no converter.
 */
public enum SecuredDeviceSetting {

    Password(null);
    private final PrefKey mValueHandler;

    private SecuredDeviceSetting(Object p_DefaultValue, Converter p_Adapter) {
        mValueHandler = new PrefKey(this, p_DefaultValue, p_Adapter);
    }

    private SecuredDeviceSetting(Object p_DefaultValue) {
        this(p_DefaultValue, null);
    }

    public <T> T getValue(Context p_Context) {
        return mValueHandler.readValue(p_Context);
    }

    public void setValue(Context p_Context, Object p_Value) {
        mValueHandler.writeValue(p_Context, p_Value);
    }
}

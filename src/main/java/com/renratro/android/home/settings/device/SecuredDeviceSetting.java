package com.renratro.android.home.settings.device;

import android.content.Context;

import com.renratro.android.obfuscated.SettingValueAdapter;
import com.renratro.android.obfuscated.SettingValueHandler;

/**
 * Each constant owns one SettingValueHandler built from itself and its default; Password starts as
 * null with no adapter.
 */
public enum SecuredDeviceSetting {

    Password(null);
    private final SettingValueHandler mValueHandler;

    private SecuredDeviceSetting(Object p_DefaultValue, SettingValueAdapter p_Adapter) {
        mValueHandler = new SettingValueHandler(this, p_DefaultValue, p_Adapter, true);
    }

    private SecuredDeviceSetting(Object p_DefaultValue) {
        this(p_DefaultValue, null);
    }

    public <T> T getValue(Context p_Context) {
        return mValueHandler.getValue(p_Context);
    }

    public void setValue(Context p_Context, Object p_Value) {
        mValueHandler.setValue(p_Context, p_Value);
    }
}

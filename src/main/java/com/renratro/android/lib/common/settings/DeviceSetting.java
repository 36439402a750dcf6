/*
 * Exposes device values as enum constants, each backed by a handler bound to one shared
 * preferences store named "common_device_settings"; reads and writes go straight to that handler.
 */
package com.renratro.android.lib.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.renratro.android.obfuscated.Converter;
import com.renratro.android.obfuscated.EncryptedSharedPreferences;
import com.renratro.android.obfuscated.EnumSettingHandler;
import com.renratro.android.obfuscated.ServiceLocator;

public enum DeviceSetting {
  DeviceImei(null),
  PhoneNumber(null);

  /**
   * Must stay without an initializer, because the enum constructors fill it during class
   * initialization and an initializer would run afterwards and reset it.
   */
  private static SharedPreferences sSharedPreferences;
  private final EnumSettingHandler mEnumHandler;

  DeviceSetting(Object defaultValue) {
    this(defaultValue, null);
  }

  DeviceSetting(Object defaultValue, Converter converter) {
    // Constructors run when the enum class is first initialized, so this lookup happens then.
    Context context = (Context) ServiceLocator.getInstance().get("AppContext");
    mEnumHandler = new EnumSettingHandler(context, getSharedPreferences(), this, defaultValue, converter);
  }

  private static SharedPreferences getSharedPreferences() {
    if (sSharedPreferences == null) {
      Context context = (Context) ServiceLocator.getInstance().get("AppContext");
      sSharedPreferences = new EncryptedSharedPreferences(context, "common_device_settings");
    }

    return sSharedPreferences;
  }

  public <T> T getValue() {
    return mEnumHandler.get();
  }

  public void setValue(Object value) {
    mEnumHandler.set(value);
  }
}

/*
 * A Guava TypeToken subclass that keeps the full generic type ArrayList<Entry<Boolean>> available
 * at runtime, and holds the preferences instance that created it.
 */
package com.renratro.android.lib.common.persistence;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

class VersionedSharedPreferences$6 extends TypeToken<ArrayList<VersionedSharedPreferences.Entry<Boolean>>> {
	public final VersionedSharedPreferences preferences;
	public VersionedSharedPreferences$6(VersionedSharedPreferences preferences) {super();this.preferences = preferences;}
}

/*
 * A Guava TypeToken subclass that keeps the generic type ArrayList<Entry<Long>> available at
 * runtime, and holds the preferences instance that created it.
 */
package com.renratro.android.lib.common.persistence;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

class VersionedSharedPreferences$4 extends TypeToken<ArrayList<VersionedSharedPreferences.Entry<Long>>> {
	public final VersionedSharedPreferences preferences;
	public VersionedSharedPreferences$4(VersionedSharedPreferences preferences) {super();this.preferences = preferences;}
}

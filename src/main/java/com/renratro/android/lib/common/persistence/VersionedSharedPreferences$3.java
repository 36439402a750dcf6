/*
 * A Guava TypeToken subclass that keeps the full generic type ArrayList<Entry<Integer>> available
 * at runtime, and holds the preferences instance that created it.
 */
package com.renratro.android.lib.common.persistence;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

class VersionedSharedPreferences$3 extends TypeToken<ArrayList<VersionedSharedPreferences.Entry<Integer>>> {
	public final VersionedSharedPreferences preferences;
	public VersionedSharedPreferences$3(VersionedSharedPreferences preferences) {super();this.preferences = preferences;}
}

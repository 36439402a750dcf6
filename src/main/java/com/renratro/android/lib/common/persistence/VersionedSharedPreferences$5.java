/*
 * A Guava TypeToken subclass that keeps the generic type ArrayList<Entry<Float>> available at
 * runtime, and holds the preferences instance that created it.
 */
package com.renratro.android.lib.common.persistence;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

class VersionedSharedPreferences$5 extends TypeToken<ArrayList<VersionedSharedPreferences.Entry<Float>>> {
	public final VersionedSharedPreferences preferences;
	public VersionedSharedPreferences$5(VersionedSharedPreferences preferences) {super();this.preferences = preferences;}
}

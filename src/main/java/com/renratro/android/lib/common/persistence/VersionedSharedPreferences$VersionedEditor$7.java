/*
 * A Guava TypeToken subclass that keeps the full generic type ArrayList<Entry<Object>> available
 * at runtime, and holds the VersionedEditor that created it.
 */
package com.renratro.android.lib.common.persistence;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

class VersionedSharedPreferences$VersionedEditor$7 extends TypeToken<ArrayList<VersionedSharedPreferences.Entry<Object>>> {
	public final VersionedSharedPreferences.VersionedEditor editor;
	public VersionedSharedPreferences$VersionedEditor$7(VersionedSharedPreferences.VersionedEditor editor) {super();this.editor = editor;}
}

package com.renratro.android.obfuscated;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Schema hooks a DatabaseHelper calls: onCreate on a new file, onUpgrade when the stored version
 * is older, onOpen on every open.
 */
public interface DatabaseCallback {

    default void onCreate(SQLiteDatabase db, Context context) {
    }

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context);

    default void onOpen(SQLiteDatabase db, Context context) {
    }
}

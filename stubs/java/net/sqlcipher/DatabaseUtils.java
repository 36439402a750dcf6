// Stand-in for the encrypted-database library's net.sqlcipher.DatabaseUtils helpers, working on the
// stand-in net.sqlcipher.database.SQLiteDatabase the same way Android's DatabaseUtils does.
package net.sqlcipher;

import android.database.sqlite.SQLiteDoneException;

import net.sqlcipher.database.SQLiteDatabase;

public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /** Runs the query and returns the first column of the first row as a long. */
    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        android.database.Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            if (!cursor.moveToFirst()) {
                throw new SQLiteDoneException();
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /** Returns the number of rows in the table. */
    public static long queryNumEntries(SQLiteDatabase db, String table) {
        return longForQuery(db, "select count(*) from " + table, null);
    }
}

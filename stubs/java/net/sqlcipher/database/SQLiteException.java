// Stand-in for the encrypted-database library's own SQLite error type. The stand-in database hands
// every call on to Android's SQLite, which throws android.database.sqlite.SQLiteException instead.
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
}

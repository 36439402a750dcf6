// Stand-in for the encrypted-database library's net.sqlcipher.Cursor: the cursor type its database
// returns from queries. Here it is simply Android's cursor (see net.sqlcipher.database.SQLiteDatabase).
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}

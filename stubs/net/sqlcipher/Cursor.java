// Stand-in for SQLCipher's cursor type: the same as Android's Cursor (see database/SQLiteDatabase).
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}

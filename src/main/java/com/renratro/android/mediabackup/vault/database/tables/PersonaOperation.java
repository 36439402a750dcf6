/*
 * Maps a persona's change state to an integer code for storage and back. parse checks the four
 * constants in order and returns null for any code outside 0 to 3.
 */
package com.renratro.android.mediabackup.vault.database.tables;

public enum PersonaOperation {
    None(0),
    Updated(1),
    Hidden(2),
    Trashed(3);

    private final int mOperationCode;
    PersonaOperation(int operationCode) {
        this.mOperationCode = operationCode;
    }

    public static PersonaOperation parse(int code)
    {
        if (PersonaOperation.None.getOperationCode() == code)
            return PersonaOperation.None;

        if (PersonaOperation.Updated.getOperationCode() == code)
            return PersonaOperation.Updated;

        if (PersonaOperation.Hidden.getOperationCode() == code)
            return PersonaOperation.Hidden;

        if (PersonaOperation.Trashed.getOperationCode() == code)
            return PersonaOperation.Trashed;

        // Unknown codes give null rather than None, so callers reading stored values must handle a
        // null result.
        return null;
    }

    public final int getOperationCode() { return mOperationCode; }
}

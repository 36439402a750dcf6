/*
 * Maps a persona's pending state to an integer code and back: parse returns None for 0, Pending
 * for 1 and null for any other code.
 */
package com.renratro.android.mediabackup.vault.database.tables;

public enum PersonaStatus {
    None(0),
    Pending(1);

    private final int mOperationCode;
    PersonaStatus(int operationCode) {
        this.mOperationCode = operationCode;
    }

    public static PersonaStatus parse(int code)
    {
        if (PersonaStatus.None.getOperationCode() == code)
            return PersonaStatus.None;

        if (PersonaStatus.Pending.getOperationCode() == code)
            return PersonaStatus.Pending;

        return null;
    }

    public final int getOperationCode() { return mOperationCode; }
}

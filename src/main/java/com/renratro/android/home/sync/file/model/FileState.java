/*
 * Lists the lifecycle states of a media file, each with a fixed integer code; MediaFile's status
 * checks compare fileState against these constants.
 */
package com.renratro.android.home.sync.file.model;

public enum FileState
{
    PENDING(0),
    COMPLETE(1),
    TRASHED(2),
    DELETED(3),
    RESTRICTED(4),
    INCOMPLETE(5),
    SYNC_CANCELLED(6);

    private int mOperationCode;

    FileState(int op)
    {
        mOperationCode = op;
    }

    public int getOperationCode()
    {
        return mOperationCode;
    }

    /**
     * Walks the constants in declaration order and returns the first whose code equals i; an
     * unknown code such as 7 or -1 yields null rather than throwing.
     */
    public static FileState parse(int i)
    {
        if (PENDING.getOperationCode() == i)
        {
            return PENDING;
        }
        else if (COMPLETE.getOperationCode() == i)
        {
            return COMPLETE;
        }
        else if (TRASHED.getOperationCode() == i)
        {
            return TRASHED;
        }
        else if (DELETED.getOperationCode() == i)
        {
            return DELETED;
        }
        else if (RESTRICTED.getOperationCode() == i)
        {
            return RESTRICTED;
        }
        else if (INCOMPLETE.getOperationCode() == i)
        {
            return INCOMPLETE;
        }
        else if (SYNC_CANCELLED.getOperationCode() == i)
        {
            return SYNC_CANCELLED;
        }
        else
        {
            return null;
        }
    }
}

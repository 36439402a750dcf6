/*
 * Lists the pending actions a media file can carry, each with a fixed integer code that is stored
 * in its place; parse maps a code back to a constant.
 */
package com.renratro.android.home.sync.file.model;

public enum FileOperation
{
    Download(0),
    Trash(1),
    None(2),
    Move(3),
    Favorite(4);

    private final int mOperationCode;

    FileOperation(int op)
    {
        mOperationCode = op;
    }

    public final int getOperationCode()
    {
        return mOperationCode;
    }

    /**
     * Compares i with each constant's code in turn and returns null for any unmatched value, e.g.
     * parse(3) is Move and parse(9) is null.
     */
    public static FileOperation parse(int i)
    {
        if (Download.getOperationCode() == i)
        {
            return Download;
        }
        else if (Trash.getOperationCode() == i)
        {
            return Trash;
        }
        else if (None.getOperationCode() == i)
        {
            return None;
        }
        else if (Move.getOperationCode() == i)
        {
            return Move;
        }
        else if (Favorite.getOperationCode() == i)
        {
            return Favorite;
        }
        else
        {
            return null;
        }
    }
}

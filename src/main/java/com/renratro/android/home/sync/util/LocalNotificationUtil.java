/*
 * Pushes reminder events to java.util.Observable observers through one shared instance; publish
 * calls setChanged first because notifyObservers otherwise sends nothing, and observers receive
 * the DataType constant itself.
 */
package com.renratro.android.home.sync.util;

import java.util.Observable;

public class LocalNotificationUtil extends Observable
{
    public enum DataType
    {
        TYPE_BACKUP_REMINDERS_INCOMPLETE(0), TYPE_BACKUP_REMINDERS_COMPLETE(1), TYPE_STORAGE_SUBSCRIPTION_REMINDER(2);

        private final int mValue;

        DataType(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }

    public static LocalNotificationUtil instance = new LocalNotificationUtil();

    public static LocalNotificationUtil getInstance()
    {
        // The field is public and non-final, so a null assigned elsewhere is replaced here with a
        // new object.
        if (instance == null)
        {
            instance = new LocalNotificationUtil();
        }
        return instance;
    }

    public void publish(DataType dataType)
    {
        setChanged();
        notifyObservers(dataType);
    }
}

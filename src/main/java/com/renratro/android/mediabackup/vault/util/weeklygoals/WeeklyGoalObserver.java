package com.renratro.android.mediabackup.vault.util.weeklygoals;

import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;

import java.util.Observable;
import java.util.Observer;

/**
 * Re-broadcasts every OptimizeStorageCache change to its own observers as TYPE_DATA_CHANGED, and
 * also carries direct change notices.
 */
public final class WeeklyGoalObserver extends Observable implements Observer {

    public enum DataType {
        TYPE_GO_TO_OPTIMIZE (0),
        TYPE_DATA_CHANGED (1);

        private final int mValue;
        DataType (int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private void observerOptimizeStorageCache () {
        OptimizeStorageCache.getInstance().addObserver(this);
    }

    public void notifyDataChanged(DataType dataType) {
        // Observable skips notifyObservers unless setChanged was called first.
        setChanged();
        // push data change event.
        notifyObservers(dataType);
    }

    /**
     * Method is executed whenever the observed object is changed. An
     * application calls an <tt>Observable</tt> object's
     * <code>notifyObservers</code> method to have all the object's
     * observers notified of the change.
     *
     * @param o   the observable object.
     * @param arg an argument passed to the <code>notifyObservers</code>
     */
    @Override
    public void update(Observable o, Object arg) {
        // Changes from any other observable are ignored.
        if (!(o instanceof OptimizeStorageCache)) {
            return;
        }

        notifyDataChanged(DataType.TYPE_DATA_CHANGED);
    }

    public static WeeklyGoalObserver instance = new WeeklyGoalObserver();

    /**
     * Registering in the constructor means each new instance also observes the storage cache.
     */
    public WeeklyGoalObserver() {
        observerOptimizeStorageCache();
    }

    public static synchronized WeeklyGoalObserver getInstance() {
        if (instance == null) {
            instance = new WeeklyGoalObserver();
        }
        return instance;
    }
}

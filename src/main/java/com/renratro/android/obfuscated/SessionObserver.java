package com.renratro.android.obfuscated;

import java.util.Observable;

/**
 * Announces the end of the user's session (the app was reset or signed out). Observers such as
 * MainActivity go back to the launch screen.
 */
public class SessionObserver extends Observable {
    public static SessionObserver instance;

    public static synchronized SessionObserver getInstance() {
        if (instance == null) {
            instance = new SessionObserver();
        }
        return instance;
    }

    public void sessionEnded() {
        setChanged();
        notifyObservers();
    }
}

package com.renratro.android.obfuscated;

/**
 * Routes the editor's events to subscribed objects by their class's {@link CallRegistry}.
 */
public interface EventDispatcher {
    /**
     * Records that the event has been fired and switches its channel on or off.
     */
    void enableEvent(String event, boolean enabled);

    void subscribe(Object obj);

    void unsubscribe(Object obj);
}

package com.renratro.android.obfuscated;

/**
 * The editor state as the event tables see it: its state models, which events have fired so far,
 * and delayed calls. The StateHandler implements it.
 */
public interface EditorState {
    /**
     * The state model of the class, created on first use.
     */
    <T> T getStateModel(Class<T> modelClass);

    default <T> T getState(Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    /**
     * True once the event has been fired at least once.
     */
    boolean hasState(String event);

    default boolean hasFlag(String event) {
        return hasState(event);
    }

    default boolean hasEvent(String event) {
        return hasState(event);
    }

    default boolean isChanged(String event) {
        return hasState(event);
    }

    default boolean hasChanged(String event) {
        return hasState(event);
    }

    /**
     * Runs the action on the main thread after the delay. The same action for the same target
     * that is still waiting is not added twice.
     */
    void addDelayedCall(int delayMs, Object target, CallbackAction action);

    default void schedule(int delayMs, Object target, CallbackAction action) {
        addDelayedCall(delayMs, target, action);
    }

    default void addCallback(int delayMs, Object target, CallbackAction action) {
        addDelayedCall(delayMs, target, action);
    }

    interface CallbackAction {
        void run(EditorState state, Object target);
    }
}

package com.renratro.android.obfuscated

/**
 * The event table of one class: for each event name the call to run on a subscribed instance, by
 * the thread it runs on (the firing thread, the main thread or a worker), and an initial call that
 * catches a new subscriber up on events fired before it subscribed.
 */
interface CallRegistry {
    val initCall: Call
    val synchronyCalls: Map<String, Call>
    val mainThreadCalls: Map<String, Call>
    val workerThreadCalls: Map<String, Call>

    /**
     * One handler: [caller] is the editor state that fired, [rawObject] the subscribed instance.
     * [isOnOrigin] is false for every delivery the StateHandler makes.
     */
    fun interface Call {
        fun call(caller: EditorState, rawObject: Any, isOnOrigin: Boolean)
    }
}

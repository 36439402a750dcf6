/*
 * Maps event names to callbacks under a read-write lock. register and unregister take the write
 * lock and keep a reverse map, so removal finds every list a callback was added to. dispatch takes
 * the read lock.
 */
package ly.img.android.pesdk.backend.model.state.manager

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

class CallbackRegistry {

    private val lock = ReentrantReadWriteLock()

    private val listenersByEvent = mutableMapOf<String?, MutableList<StateHandler.Callback>>()
    /**
     * Only the latest events per callback are kept here. Registering the same callback twice adds
     * it twice to each list, and one unregister removes just one copy.
     */
    private val eventsByListener = mutableMapOf<StateHandler.Callback, Array<String>>()

    fun register(callback: StateHandler.Callback, events: Array<String>) = lock.write {
        eventsByListener[callback] = events

        if (events.isNotEmpty()) {
            for (event in events) {
                listenersByEvent.getOrPut(event) { mutableListOf() }.add(callback)
            }
        } else {
            // callbacks without events are stored under the null key and receive every event
            listenersByEvent.getOrPut(null) { mutableListOf() }.add(callback)
        }
    }

    fun unregister(callback: StateHandler.Callback) = lock.write {
        val events = eventsByListener.remove(callback)

        if (events != null && events.isNotEmpty()) {
            for (event in events) {
                listenersByEvent[event]?.remove(callback)
            }
        } else {
            // callbacks without events are stored under the null key
            listenersByEvent[null]?.remove(callback)
        }
    }

    /**
     * Catch-all callbacks run before event-specific ones. Callbacks must not call register or
     * unregister from here, since a ReentrantReadWriteLock cannot upgrade a read lock to a write
     * lock.
     */
    fun dispatch(event: String, immediately: Boolean) = lock.read {
        listenersByEvent[null]?.forEach { it.onStateChanged(event, immediately) }
        listenersByEvent[event]?.forEach { it.onStateChanged(event, immediately) }
    }
}

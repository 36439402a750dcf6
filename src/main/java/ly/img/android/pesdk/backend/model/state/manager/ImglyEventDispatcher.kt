/*
 * Routes editor events to subscribed objects. subscribe looks up a per-class ClassCalls table,
 * built once by walking the class hierarchy through the generated accessor map. It then registers
 * one Subscriber on the EventChannel of every event id in that table's synchrony, main-thread and
 * worker-thread maps. Channels are created lazily per id and shared by all subscribers, and
 * enableEvent records the id and toggles that channel. The class-call cache and accessor map live
 * in the companion object, so every dispatcher instance shares them.
 */
package ly.img.android.pesdk.backend.model.state.manager

import androidx.annotation.Keep
import com.renratro.android.obfuscated.CallRegistry
import com.renratro.android.obfuscated.EditorBuilder
import com.renratro.android.obfuscated.EditorState
import com.renratro.android.obfuscated.EventChannel
import com.renratro.android.obfuscated.EventDispatcher
import com.renratro.android.obfuscated.SdkAccessors
import com.renratro.android.obfuscated.Subscriber
import java.util.HashMap
import java.util.HashSet
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write

internal class ImglyEventDispatcher @Keep constructor(private val stateHandler: StateHandler) :
    EventDispatcher {
    /**
     * Fair lock guarding the subscribers map, so the check-and-register in subscribe and the
     * removal in unsubscribe never interleave; waiting threads get it in arrival order.
     */
    private var lock: ReentrantLock = ReentrantLock(true)
    /**
     * Every event id ever passed to enableEvent; this same set instance is handed to each new
     * Subscriber.
     */
    private val eventNames: HashSet<String> = HashSet()
    private val eventChannels: HashMap<String, EventChannel> = HashMap()
    private val handlersLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    /**
     * Weak keys let a subscribed object be garbage-collected without an explicit unsubscribe,
     * which drops its entry.
     */
    private val subscribers: WeakHashMap<Any, Subscriber> = WeakHashMap()

    override fun enableEvent(event: String, enabled: Boolean) {
        // The channel is created if absent and kept in eventChannels, so the flag set here sits on
        // the same channel that later subscribers join.
        eventNames.add(event)
        getChannel(event).setEnabled(enabled)
    }

    override fun subscribe(obj: Any) {
        // Resolved outside the subscriber lock, since the class cache has its own lock and the
        // result depends only on the class.
        val classCache: ClassCalls = getClassCalls(
            obj.javaClass
        )
        lock.withLock {
            var subscriber = subscribers[obj]
            // An object that already has a subscriber is left as is, so subscribing it twice
            // registers nothing new.
            if (subscriber == null) {
                subscriber =
                    Subscriber(obj, classCache, eventNames, stateHandler)

                // An event id present in more than one map subscribes the same Subscriber to that
                // channel once per mode.
                for (value in classCache.synchronyCalls.keys) {
                    getChannel(value)
                        .subscribeSynchrony(subscriber)
                }
                for (value in classCache.mainThreadCalls.keys) {
                    getChannel(value)
                        .subscribeMainThread(subscriber)
                }
                for (value in classCache.workerThreadCalls.keys) {
                    getChannel(value)
                        .subscribeWorker(subscriber)
                }

                // Stored before catchUp runs, both under the lock, so a concurrent subscribe or
                // unsubscribe for this object waits until the catch-up returns.
                subscribers[obj] = subscriber
                subscriber.catchUp()
            }
        }
    }

    override fun unsubscribe(obj: Any) {
        lock.withLock {
            // An object never subscribed, or already collected, yields null and nothing is
            // released.
            subscribers.remove(obj)?.release()
        }
    }

    /**
     * Returns the channel for the given id, creating it if needed
     *
     * @param id channel id
     * @return channel
     */
    fun getChannel(id: String): EventChannel {
        // Most calls only take the shared read lock. A miss takes the write lock, and getOrPut
        // rechecks because another thread may have created the channel between the two locks.
        return handlersLock.read {
            eventChannels[id]
        } ?: handlersLock.write {
            eventChannels.getOrPut(id) { EventChannel(id) }
        }
    }

    /**
     * Get the cached [ClassCalls] for the given class
     *
     * @param c class
     * @return [ClassCalls] for the given class
     */
    fun getClassCalls(c: Class<*>): ClassCalls {
        // Uses the same read-then-write pattern as getChannel, so each class's ClassCalls is built
        // once and shared across all dispatchers through the companion cache.
        return classCacheLock.read {
            callCache[c]
        } ?: classCacheLock.write {
            callCache.getOrPut(c) { ClassCalls(c) }
        }
    }

    /**
     * Used to cache one call per Channel id
     */
    class ClassCalls(instanceClass: Class<*>) : CallRegistry {
        /**
         * Taken from the most derived class that has generated calls, or NoOpCall if no class in
         * the hierarchy has any.
         */
        override lateinit var initCall: CallRegistry.Call
        override val synchronyCalls: HashMap<String, CallRegistry.Call> = HashMap()
        override val mainThreadCalls: HashMap<String, CallRegistry.Call> = HashMap()
        override val workerThreadCalls: HashMap<String, CallRegistry.Call> = HashMap()

        init {
            var sdkCalls: CallRegistry? = null
            var c: Class<*> = instanceClass
            var isLastClass = false
            // Walks from the instance class up through its superclasses until Object. For example,
            // with C extends B extends A where only C and A have entries, C's calls are copied
            // first and A only fills ids C lacks, so subclass calls override inherited ones.
            while (c.simpleName != "Object" && c.simpleName != "Any") {
                sdkCalls = accessors[c]
                if (sdkCalls != null) {
                    if (!isLastClass) {
                        initCall = sdkCalls.initCall
                        isLastClass = true
                    }

                    for ((key, `val`) in sdkCalls.synchronyCalls) {
                        if (synchronyCalls[key] == null) {
                            synchronyCalls[key] = `val`
                        }
                    }
                    for ((key, `val`) in sdkCalls.mainThreadCalls) {
                        if (mainThreadCalls[key] == null) {
                            mainThreadCalls[key] = `val`
                        }
                    }
                    for ((key, `val`) in sdkCalls.workerThreadCalls) {
                        if (workerThreadCalls[key] == null) {
                            workerThreadCalls[key] = `val`
                        }
                    }
                }
                c = c.superclass
            }
            // Without this, reading initCall for a class with no accessor entry anywhere in its
            // hierarchy would throw an uninitialized-lateinit error.
            if (!isLastClass) {
                initCall =
                    NoOpCall()
            }
        }

        class NoOpCall : CallRegistry.Call {
            override fun call(caller: EditorState, rawObject: Any, isOnOrigin: Boolean) {
            }
        }
    }

    companion object {
        /**
         * Builds the message thrown when the generated accessor classes cannot be loaded, pointing
         * the developer to build setup.
         */
        private fun buildSdkError(): RuntimeException {
            return RuntimeException(
                "-->\n" +
                    "            ┌─────────────────────────────────────────────────────────────────────────────────┐\n" +
                    "            │ Error: Unable to find autogenerated SDK classes!                                │\n" +
                    "            │ This issue is likely due to a misconfiguration in Gradle.                       │\n" +
                    "            │                                                                                 │\n" +
                    "            │ To resolve this issue, please follow our Getting Started guide to properly      │\n" +
                    "            │ set up the SDK. Visit:                                                          │\n" +
                    "            │ https://img.ly/docs/vesdk/android/getting-started/integration/                  │\n" +
                    "            │                                                                                 │\n" +
                    "            │ If you use Kotlin 1.7.0 - 1.7.20 and KAPT, this is a source path bug in kotlin, │   \n" +
                    "            │ you should update to 1.7.21, manually add the source path or use KSP.           │\n" +
                    "            │                                                                                 │\n" +
                    "            │ If you already use KSP, ensure that the KSP (Kotlin Symbol Processing) plugin   │\n" +
                    "            │ is configured and applied correctly to your project.                            │\n" +
                    "            └─────────────────────────────────────────────────────────────────────────────────┘",
            )
        }

        private val classCacheLock: ReentrantReadWriteLock = ReentrantReadWriteLock()

        private var callCache: HashMap<Class<*>, ClassCalls> =
            HashMap<Class<*>, ClassCalls>()

        @Suppress("UNCHECKED_CAST")
        private var accessors: HashMap<Class<*>, CallRegistry> =
            try {
                // The first access to the generated accessor class throws NoClassDefFoundError if
                // it is missing from the build, and that error is rethrown as the setup error
                // above.
                SdkAccessors.map as HashMap<Class<*>, CallRegistry>
            } catch (e: NoClassDefFoundError) {
                throw buildSdkError()
            }

        @JvmStatic
        fun registerSettings(settingsHolder: EditorBuilder) {
            try {
                // Registration touches the same generated class, so a missing class is turned into
                // the same setup error.
                SdkAccessors.register(settingsHolder)
            } catch (e: NoClassDefFoundError) {
                throw buildSdkError()
            }
        }
    }
}

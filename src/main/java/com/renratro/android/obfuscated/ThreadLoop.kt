package com.renratro.android.obfuscated

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The loop state of a worker thread: whether it should go on, and a place to sleep until woken.
 */
class ThreadLoop {
    @Volatile
    var isRunning = true

    private val lock = ReentrantLock()
    private val woken = lock.newCondition()
    private var wakeUps = 0

    /**
     * Wakes the thread sleeping in [suspendUntilWoken], or makes its next sleep return at once.
     */
    fun wakeUp() = lock.withLock {
        wakeUps++
        woken.signalAll()
    }

    /**
     * Sleeps until [wakeUp] is called (returns at once when it was called since the last sleep).
     */
    fun suspendUntilWoken() = lock.withLock {
        while (wakeUps == 0) {
            woken.await()
        }
        wakeUps = 0
    }
}

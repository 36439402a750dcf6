/*
 * Runs a loop function on a named thread, either the one passed in or the overridable runLoop,
 * giving it the shared ThreadLoop. Termination is requested by clearing loop.isRunning and waking
 * the loop. terminateSync then polls isActive every millisecond until run returns. The internal
 * exception handler clears both flags before forwarding to any handler set by the caller.
 */
package ly.img.android.pesdk.utils

import com.renratro.android.obfuscated.ThreadLoop

open class TerminableThread(name: String, loopFunction: ((ThreadLoop) -> Unit)? = null) : Thread(name) {
    private var userHandler: UncaughtExceptionHandler? = null
    @Volatile
    var running = false
    private val work: (ThreadLoop) -> Unit = if (loopFunction != null) {
        loopFunction
    } else {
        { loop -> runLoop(loop) }
    }

    private val internalHandler = UncaughtExceptionHandler { t, e ->
        running = false
        loop.isRunning = false
        userHandler?.uncaughtException(t, e)
    }

    val loop = ThreadLoop()
    var onTerminated: () -> Unit = {}

    open fun wakeLoop() {
        loop.wakeUp()
    }

    open fun isTerminationRequested(): Boolean {
        return loop.isRunning.not()
    }

    open fun isActive(): Boolean {
        return state != State.TERMINATED && running
    }

    open fun suspendLoop() {
        loop.suspendUntilWoken()
    }

    open fun runLoop(loop: ThreadLoop) {
        // Override this method
    }

    open fun terminate() {
        loop.isRunning = false
        wakeLoop()
    }

    open fun terminateSync(requestTermination: Boolean = true) {
        // On this thread itself the wait loop could never end, so it only requests termination.
        if (currentThread() == this) {
            terminate()
        } else {
            if (requestTermination) {
                loop.isRunning = false
            }
            wakeLoop()
            while(isActive()) {
                sleep(1)
                wakeLoop()
            }
        }
    }

    open fun isRunning(): Boolean {
        return state != State.TERMINATED && loop.isRunning
    }

    override fun start() {
        running = true
        super.start()
    }

    final override fun run() {
        super.run()
        running = true
        currentThread().uncaughtExceptionHandler = internalHandler
        work.invoke(loop)
        onTerminated()
        running = false
    }

    /**
     * Handlers from callers are kept aside, so run can install internalHandler and still forward
     * to them.
     */
    override fun setUncaughtExceptionHandler(eh: UncaughtExceptionHandler?) {
        if (eh == internalHandler) {
            super.setUncaughtExceptionHandler(eh)
        } else {
            userHandler = eh
        }
    }
}

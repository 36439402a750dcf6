package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Size
import androidx.annotation.WorkerThread
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * RoxOperator
 *
 * @param stateHandler is the StateHandler instance
 */
class RoxOperator @JvmOverloads constructor(private val stateHandler: StateHandler, private val headlessRendered: Boolean = false) :
  GlObject(),
  RoxOperation.OperationCallback {
  /**
   * Holds one instance per class, so a class listed in both chains is the same operation object in
   * each.
   */
  private val operationsByClass: MutableMap<Class<out RoxOperation>, RoxOperation> = mutableMapOf()
  private var firstOperation: RoxOperation? = null
  private var firstExportOperation: RoxOperation? = null

  /**
   * Returns the operation of the given class, creating and registering it on first use
   */
  fun getOperation(operationClass: Class<out RoxOperation>): RoxOperation {
    val op: RoxOperation =
      operationsByClass.getOrPut(operationClass) {
        // newInstance needs a public no-argument constructor on each operation class.
        operationClass.newInstance().also {
          it.bindStateHandler(stateHandler)
          it.setCallback(this)
          it.isHeadlessRendered = headlessRendered
          stateHandler.F(it)
        }
      }

    return op
  }

  /**
   * Register Preview [RoxOperation]s
   */
  fun setOperations(@Size(min = 1) vararg operations: Class<out RoxOperation>) {
    setOperationChain(operations, isExport = false)
  }

  /**
   * Register Export [RoxOperation]s
   */
  fun setExportOperations(@Size(min = 1) vararg operations: Class<out RoxOperation>) {
    setOperationChain(operations, isExport = true)
  }

  /**
   * Replaces the preview or export chain with the given operations
   */
  fun setOperationChain(@Size(min = 1) operations: Array<out Class<out RoxOperation>>, isExport: Boolean) {
    if (isExport) {
      firstExportOperation = null
    } else {
      firstOperation = null
    }
    operations.forEach {
      addOperation(getOperation(it), isExport)
    }
  }

  /**
   * Add Operation and fill the next/prev chain fields
   */
  fun addOperation(operation: RoxOperation, isExport: Boolean) {
    if (isExport) {
      val next = firstExportOperation
      operation.nextExportOperation = null
      // The first added operation becomes the head. Later ones are appended after the current last
      // one, so the chain follows the order in which they are added.
      firstExportOperation = next?.also { it.lastAtExport().nextExportOperation = operation } ?: operation
    } else {
      val next = firstOperation
      operation.nextOperation = null
      firstOperation = next?.also { it.last().nextOperation = operation } ?: operation
    }
  }

  /**
   * Renders the preview or export chain, throws if the chain has no operations
   */
  @WorkerThread
  fun render(isPreview: Boolean) {
    // A null result means no head operation was set for that chain.
    if ((if (isPreview) firstOperation?.render(true) else firstExportOperation?.render(false))
      == null
    ) {
      throw RuntimeException("Operator can't render, because it has no Operations")
    }
  }

  /**
   * This is called by linked [RoxOperation]
   */
  override fun onDirty(operation: RoxOperation) {
    // Any dirty operation notifies the single listener, without passing on which operation it was.
    listener?.onChanged()
  }

  interface Listener {
    /**
     * Will be called if an operation was marked as dirty needs to rerendered
     */
    fun onChanged()
  }

  private var listener: Listener? = null

  fun setListener(listener: Listener?) {
    this.listener = listener
  }

  /**
   * Registers all [RoxOperation]s at the state handler again when rebound
   */
  override fun onRebound() {
    super.onRebound()
    operationsByClass.forEach { (_, u) ->
      stateHandler.F(u)
    }
  }
  /**
   * Releases the GL context of all operations on the GL thread and unregisters them
   */
  override fun onRelease() {
    // The GL context is released directly only when the current thread is an instance of this
    // class. Otherwise it is passed as a block to ThreadUtils.getGlThreadIfRunning(), and skipped if that returns
    // null.
    if (Thread.currentThread() is ly.img.android.opengl.egl.GlThread) {
      operationsByClass.values.forEach {
        it.releaseGlContext()
      }
    } else {
      ThreadUtils.getGlThreadIfRunning()?.C {
        operationsByClass.values.forEach {
          it.releaseGlContext()
        }
      }
    }
    // This loop runs right away even when the GL release was handed off, so onOperatorReleased may
    // run before releaseGlContext.
    operationsByClass.values.forEach {
      it.onOperatorReleased()
      stateHandler.Q(it)
    }
  }
}

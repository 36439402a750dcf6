package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.OperationResult
import com.renratro.android.obfuscated.PesdkUtils
import com.renratro.android.obfuscated.RenderRequest
import com.renratro.android.obfuscated.SourceRequest
import com.renratro.android.obfuscated.StateHandlerBindable
import com.fullstory.FS
import kotlin.math.max
import kotlin.reflect.KProperty
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.RequestResult
import ly.img.android.pesdk.backend.operator.rox.models.SourceResultI

/**
 * RoxOperation
 */
abstract class RoxOperation : GlObject(), StateHandlerBindable {
  override lateinit var stateHandler: StateHandler

  /**
   * Callback Listener for the Operation
   */
  interface OperationCallback {
    fun onDirty(operation: RoxOperation)
  }

  /**
   * Each SetupInit adds itself here when it is constructed, so every delegate declared on a
   * subclass is initialized again in render before setup() runs.
   */
  private val setupBlocks: MutableList<RoxOperation.SetupInit<*>> = ArrayList()

  /**
   * The density of the current display
   */
  val uiDensity: Float = PesdkUtils.getResources().displayMetrics.density

  override fun bindStateHandler(stateHandler: StateHandler) {
    super.bindStateHandler(stateHandler)
  }

  private val sourceTextureId: Int = -1

  /**
   * Marker for a [SetupInit] value that has not been initialized yet
   */
  object Uninitialized

  /**
   * Delegate whose value is computed by the initializer on every setup of the operation
   */
  inner class SetupInit<T>(private val initializer: () -> T) {

    private var value: Any? = Uninitialized

    /**
     * Registering in init means a delegate joins setupBlocks as soon as the subclass property is
     * declared, with no list kept by hand.
     */
    init {
      setupBlocks.add(this)
    }

    operator fun getValue(m: Any?, property: KProperty<*>): T {
      return get()
    }

    fun get() = value as T

    fun initialize() {
      value = initializer()
    }

    override fun toString(): String {
      return get().toString()
    }
  }

  private var callback: OperationCallback? = null

  fun setCallback(callback: OperationCallback) {
    this.callback = callback
  }

  /**
   * The estimated memory consumption factor of this operation
   */
  abstract val estimatedMemoryConsumptionFactor: Float

  /**
   * Next operation of the preview chain, setting it links this operation as its previous one
   */
  var nextOperation: RoxOperation? = null
    set(value) {
      // Only the new operation gets a back link; an operation that was linked here before keeps
      // its own prevOperation.
      value?.let { it.prevOperation = this }
      field = value
    }
  private var prevOperation: RoxOperation? = null

  /**
   * Next operation of the export chain, setting it links this operation as its previous one
   */
  var nextExportOperation: RoxOperation? = null
    set(value) {
      value?.let { it.prevExportOperation = this }
      field = value
    }
  private var prevExportOperation: RoxOperation? = null

  var isHeadlessRendered = false

  /**
   * Whether a previous operation exists in the export chain or in the preview chain
   */
  fun hasPrevOperation(isExport: Boolean): Boolean {
    // && binds tighter than ||, so this reads as (preview and prevOperation set) or (export and
    // prevExportOperation set).
    return !isExport && prevOperation != null || isExport && prevExportOperation != null
  }

  /**
   * Marks the [RoxOperation] as Dirty means it has to render again
   */
  @AnyThread
  open fun flagAsDirty() {
    isDirty = true
    // Runs on the calling thread, which may be any thread because of @AnyThread.
    callback?.onDirty(this)
  }

  private var canCacheFlag = true

  /**
   * Whether the result of this operation may be cached, which requires
   * any previous operation to allow caching as well
   */
  var canCache: Boolean
    get() = canCacheFlag && prevOperation?.canCache != false
    set(value) {
      canCacheFlag = value
    }

  /**
   * Starts true so the first render after creation always runs doOperation.
   */
  var isDirty = true

  /**
   * Should the Operation render again for the given request
   */
  open fun isDirtyFor(requested: RenderRequest): Boolean =
    !(canCache && !isDirty && requested.isPreview() && !cache.b()
        && cachedRequest == requested
        && prevOperation?.isDirtyFor(requested) != true)

  /**
   * The cached result of the last cachable preview render
   */
  var cache = RequestResult.i.a()

  /**
   * The [Request] the [cache] was rendered for
   */
  var cachedRequest = Request.m.a()

  /**
   * Starts true, and onRelease sets it again, so setup runs before the first render after creation
   * or release.
   */
  var needSetup = true
    private set

  /**
   * Returns the last existing [RoxOperation] in the [nextExportOperation] chain
   */
  fun lastAtExport(): RoxOperation {
    var last = this
    while (last.nextExportOperation != null) {
      last = last.nextExportOperation!!
    }
    return last
  }

  /**
   *  Returns the last existing [RoxOperation] in the [nextOperation] chain
   */
  fun last(): RoxOperation {
    var last = this
    while (last.nextOperation != null) {
      last = last.nextOperation!!
    }
    return last
  }

  /**
   * Runs the operator with the given [requested]
   *
   * @param requested: [RenderRequest] of the request that should be fulfilled
   */
  open fun render(requested: RenderRequest): OperationResult {

    // Cleared before the blocks and setup() run so they happen once per setup. SetupInit values
    // are initialized before setup() so setup can already read them.
    if (needSetup) {
      needSetup = false
      setupBlocks.forEach {
        it.initialize()
      }
      setup()
    }

    val response = RequestResult.i.a()
    if (isDirtyFor(requested)) {
      // Cleared before doOperation, so a flagAsDirty raised during the operation leaves it dirty
      // for the next render.
      isDirty = false
      doOperation(requested, response)

      // Only preview results are cached. isDirtyFor is always true for non-preview requests, so
      // export always renders.
      if (canCache && requested.isPreview()) {
        cache.c(response)
        cachedRequest.b(requested)
      }
    } else {
      // Reached only when isDirtyFor is false, which needs a preview request equal to
      // cachedRequest and a previous chain that is not dirty for it.
      response.c(cache)
    }
    return response
  }

  /**
   * Requests the [SourceResultI] of the previous operation; if there is none, an error is logged
   * and the previous preview operation is used, which throws if it is missing as well
   */
  open fun requestSourceAnswer(requestI: SourceRequest): SourceResultI {

    val renderRequest = requestI.renderRequest
    val wasPreview = renderRequest.isPreview()
    // Preview requests follow the preview chain and all others follow the export chain.
    val prevOperation = if (wasPreview) prevOperation else {
      prevExportOperation
    }
    if (prevOperation != null) {
      val value = prevOperation.render(renderRequest)

      val res = value.sourceResult
      // A previous operation whose result has no source also falls through to the error path
      // below.
      if (res != null) {
        return res
      }
    }

    FS.log_e(
      "Error",
      "Missing previous operation for \"${javaClass.simpleName}\", " + "please specify a start operation e.g. a loader or a content generator"
    )
    return this.prevOperation!!
      .render(renderRequest).sourceResult!!
  }

  /**
   *  Returns the source texture for [dependOn], [block] can adjust the source request first
   */
  @WorkerThread
  fun requestSourceAsTexture(dependOn: RenderRequest, block: (SourceRequest) -> Unit): d {
    val request = Request.m.e(dependOn)
    block(request)
    val t = requestSourceAsTexture(request)
    // The request is recycled once the texture is obtained, so block must not keep it after it
    // returns.
    request.recycle()
    return t
  }

  /**
   * Returns the source texture of the previous operation for [dependOn]
   *
   * @throws RuntimeException If the [RoxOperation] does not have any previous operation to get
   * source from
   */
  @WorkerThread
  fun sourceTextureAsRequested(dependOn: RenderRequest): d {
    val request = Request.m.e(dependOn)

    val t = requestSourceAsTexture(request)
    request.recycle()
    return t
  }

  /**
   * Returns the source texture of the previous operation for [dependOn] or null if
   * there is no previous operation or it does not have any source
   */
  fun sourceTextureAsRequestedOrNull(dependOn: RenderRequest): d? {

    // Any request that is not a preview is checked against the export chain.
    val hasPrevOperation = hasPrevOperation(!dependOn.isPreview())
    return if (hasPrevOperation) {
      val request = Request.m.e(dependOn)
      val t = requestSourceAsTextureOrNull(request)
      request.recycle()
      t
    } else {
      null
    }
  }

  /**
   * Returns the source texture of the previous operation
   *
   * @throws RuntimeException if there is no previous operation this throws an exception
   */
  @WorkerThread
  open fun requestSourceAsTexture(requestI: SourceRequest): d {
    val c = requestSourceAnswer(requestI)
    val t = c.s()
    // Only the texture outlives the recycled answer.
    c.recycle()
    return t
  }

  /**
   * Returns the source texture of the previous operation or null if it has no source
   */
  @WorkerThread
  open fun requestSourceAsTextureOrNull(requestI: SourceRequest): d? {
    val c = requestSourceAnswer(requestI)
    // A None result yields null without calling s().
    val t = if (c.e() != SourceResultI.Type.None) {
      c.s()
    } else {
      null
    }
    c.recycle()
    return t
  }

  /**
   * Returns the source texture of the previous operation if the result is done
   */
  @WorkerThread
  open fun requestSourceAsTextureIfDone(requestI: SourceRequest): d? {
    val c = requestSourceAnswer(requestI)
    val t = if (c.d()) c.s() else null
    c.recycle()
    return t
  }

  /**
   * Returns the source of the previous operation as a bitmap
   */
  @WorkerThread
  open fun requestSourceAsBitmap(requestI: SourceRequest): Bitmap {
    val c = requestSourceAnswer(requestI)
    val b = c.A()
    c.recycle()
    return b
  }

  /**
   * Renders the operation for the request into the result
   *
   * @param cx is the RenderRequest
   * @param r is the OperationResult
   */
  abstract fun doOperation(cx: RenderRequest, r: OperationResult)

  /**
   * The setup method where to construct the inner variables
   * The call is implicit before the first render after creation or release
   */
  abstract fun setup()

  /**
   * This will be called if the Operator was released
   */
  open fun onOperatorReleased() {}

  /**
   * Resets the setup and dirty state, overriding methods have to call the super method
   */
  @CallSuper
  override fun onRelease() {
    needSetup = true
    isDirty = true
  }

  /**
   * Renders the chain from its last operation, or this operation if it is the last one
   */
  fun render(isPreview: Boolean) {
    // Delegates to the end of the chain, so this method never renders an operation in the middle
    // of a chain directly.
    val hasNext = if (isPreview) nextOperation else nextExportOperation
    if (hasNext != null) {
      if (isPreview) {
        last().render(true)
      } else {
        lastAtExport().render(false)
      }
    } else {
      // The template and its result are both recycled here because nothing is returned to the
      // caller.
      val template = Request.m.a()
      template.h(isPreview)
      val result = render(template)
      result.recycle()
      template.recycle()
    }
  }

  override fun toString(): String {
    return "RoxOperation{id=${javaClass.name}}"
  }

  /** Highest memory consumption factor of this and all previous operations */
  val necessaryMemory: Float
    get() {
      var factor = 0f
      var op: RoxOperation? = this
      // do-while counts this operation even without a previous one. Only the preview chain is
      // walked. Example: factors 1.0, 2.5 and 1.5 along the chain give 2.5.
      do {
        factor = max(factor, op!!.estimatedMemoryConsumptionFactor)
        op = op.prevOperation
      } while (op != null)
      return factor
    }
}

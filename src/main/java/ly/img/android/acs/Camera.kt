/*
 * Manages a shared CameraX handle that binds either a preview or a single still capture to a
 * lifecycle owner and reports results to listeners. Work that needs the camera provider is queued
 * through withProvider and runs on the main executor once the provider future completes.
 * startPreview and shoot each unbind every use case before binding their own, so a capture
 * replaces the preview binding. The facing chosen in startPreview is reused by shoot, and
 * flashMode is read when the capture is set up. Transform updates go to weakly held listeners
 * under a fair lock, and viewCallback is shared by attach and the capture callbacks so that only
 * one shot is pending at a time.
 */
package ly.img.android.acs

import android.content.Context
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.renratro.android.obfuscated.TransformListener
import com.renratro.android.obfuscated.UriStreams
import com.fullstory.FS
import com.google.common.util.concurrent.ListenableFuture
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import ly.img.android.acs.constants.CameraFacing
import ly.img.android.acs.constants.FlashMode
import ly.img.android.pesdk.utils.ConditionalCache

class Camera private constructor(context: Context) {

    /**
     * get() on this future blocks until it completes, so withProvider, which waits for completion,
     * is the path that reaches the provider without stalling.
     */
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    val mainExecutor: Executor

    /**
     * Non-null from attach until the capture finishes or the no-uri branch clears it; while it is
     * set, attach ignores new requests.
     */
    private var viewCallback: CameraView.ResultListener? = null
    var readyListener: CameraReadyListener? = null
    var callback: StateListener? = null
    var rotation: Int = 0
    private var camera: androidx.camera.core.Camera? = null
    /**
     * Fair lock serializing iteration in transformListener with addListener and removeListener, so
     * the map is not changed while it is being walked.
     */
    private val lock = ReentrantLock(true)

    /**
     * Stores the new rotation and preview size first, then passes the same three values to each
     * registered listener while holding the lock.
     */
    val transformListener: (Int, Int, Int) -> Unit = { newRotation, newWidth, newHeight ->
        rotation = newRotation
        previewSize.width = newWidth
        previewSize.height = newHeight
        lock.lock()
        try {
            for (entry in listeners.entries) {
                entry.key.onTransform(newRotation, newWidth, newHeight)
            }
        } finally {
            lock.unlock()
        }
    }
    /**
     * Used as a set: only keys matter and values stay null, and an entry drops out once its
     * listener is no longer strongly reachable elsewhere.
     */
    private val listeners = WeakHashMap<TransformListener, Void?>()

    /**
     * One object that transformListener updates in place rather than replaces, so callers holding
     * this reference see later sizes.
     */
    @get:Synchronized
    val previewSize = PreviewSize(1024, 1024)
    var previewCache = ConditionalCache<Preview>({ })

    /**
     * Each assignment, including through setFlashMode, calls notifyReady; shoot maps the current
     * value to an ImageCapture flash constant.
     */
    @get:Synchronized
    var flashMode = FlashMode.OFF
        set(value) {
            field = value
            notifyReady()
        }
    private var cameraFacing = CameraFacing.BACK

    /**
     * Compared by value: two sizes with equal width and height are equal and give the same hash.
     */
    inner class PreviewSize(var width: Int, var height: Int) {
        override fun equals(other: Any?): Boolean {
            return other is PreviewSize && width == other.width && height == other.height
        }

        override fun hashCode(): Int {
            return width * 32713 + height
        }
    }

    init {
        this.cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        this.mainExecutor = ContextCompat.getMainExecutor(context)
    }

    /**
     * The lock covers only the scheduling; the body runs later on the main executor once the
     * provider is available.
     */
    @Synchronized
    fun shoot(owner: LifecycleOwner) {
        withProvider {
            val cameraSelector = when (cameraFacing) {
                CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
                CameraFacing.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
                else -> CameraSelector.DEFAULT_FRONT_CAMERA
            }

            val capture = ImageCapture.Builder().build()
            // Unbinding everything also drops the preview bound by startPreview before the capture
            // use case is bound.
            getCameraProvider().unbindAll()
            getCameraProvider().bindToLifecycle(owner, cameraSelector, capture)
            capture.setFlashMode(
                when (flashMode) {
                    FlashMode.AUTO -> ImageCapture.FLASH_MODE_AUTO
                    FlashMode.ON -> ImageCapture.FLASH_MODE_ON
                    FlashMode.OFF -> ImageCapture.FLASH_MODE_OFF
                }
            )

            // Copied to a local for the check; the callbacks below re-read viewCallback with ?.
            // because they run later.
            val callback = viewCallback
            if (callback != null) {
                val uri = callback.uri
                if (uri != null) {
                    // Opened here and closed in whichever callback fires; if openOutputStream
                    // returns null, !! throws inside the queued task.
                    val stream = UriStreams.streams.openOutputStream(uri)!!
                    capture.takePicture(
                        ImageCapture.OutputFileOptions.Builder(stream).build(),
                        mainExecutor,
                        object : ImageCapture.OnImageSavedCallback {
                            override fun onError(exception: ImageCaptureException) {
                                stream.close()
                                viewCallback?.onError(exception)
                                release()
                            }

                            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                                stream.close()
                                viewCallback?.onImageSaved(uri)
                                release()
                            }

                            // Unbinds only this capture and clears viewCallback, which lets attach
                            // accept the next request.
                            private fun release() {
                                getCameraProvider().unbind(capture)
                                viewCallback = null
                            }
                        },
                    )
                } else {
                    // Without a uri nothing is captured: the capture is unbound and the callback
                    // is cleared without being called.
                    getCameraProvider().unbind(capture)
                    viewCallback = null
                }
            }
        }
    }

    /**
     * Returns Unit when a ready listener ran and null when none is set.
     */
    fun notifyReady(): Unit? {
        val callback = readyListener
        return callback?.onCameraReady(this)
    }

    /**
     * Stores the callback before calling shoot so the deferred capture task finds it.
     */
    fun attach(lifecycleOwner: LifecycleOwner, callback: CameraView.ResultListener) {
        if (viewCallback != null) {
            return
        }
        viewCallback = callback
        shoot(lifecycleOwner)
    }

    fun addListener(listener: TransformListener) {
        lock.lock()
        try {
            listeners[listener] = null
        } finally {
            lock.unlock()
        }
    }

    fun removeListener(listener: TransformListener) {
        lock.lock()
        try {
            listeners.remove(listener)
        } finally {
            lock.unlock()
        }
    }

    fun getCameraProvider(): ProcessCameraProvider {
        return cameraProviderFuture.get()
    }

    /**
     * The runnable is dispatched to mainExecutor, including when the future has already completed.
     */
    fun withProvider(runnable: (ProcessCameraProvider) -> Unit) {
        cameraProviderFuture.addListener(
            { runWithProvider(runnable, this) },
            mainExecutor,
        )
    }

    private fun runWithProvider(
        runnable: (ProcessCameraProvider) -> Unit,
        camera: Camera,
    ) {
        runnable.invoke(camera.getCameraProvider())
    }

    /**
     * Any selector other than the two defaults is recorded as BACK; binding errors are logged
     * rather than thrown, and camera then keeps its earlier value.
     */
    fun startPreview(
        lifecycleOwner: LifecycleOwner,
        preview: Preview,
        cameraSelector: CameraSelector,
    ) {
        cameraFacing = when (cameraSelector) {
            CameraSelector.DEFAULT_BACK_CAMERA -> CameraFacing.BACK
            CameraSelector.DEFAULT_FRONT_CAMERA -> CameraFacing.FRONT
            else -> CameraFacing.BACK
        }
        withProvider { cameraProvider ->
            try {
                cameraProvider.unbindAll()
                // Kept so that startFocus can reach the camera control of the bound preview.
                camera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview)
            } catch (e: Exception) {
                FS.log_e("IMGLY Camera", "Use case binding failed", e)
            }
        }
    }

    /**
     * Goes through the property setter, so readyListener is notified before the stored value is
     * returned.
     */
    @Synchronized
    fun setFlashMode(flashMode: FlashMode): FlashMode {
        this.flashMode = flashMode
        return this.flashMode
    }

    /**
     * Does nothing until startPreview has bound a camera; callback is told on the main executor
     * once the focus future completes.
     */
    @Synchronized
    fun startFocus(focus: FocusMeteringAction) {
        val cameraControl: CameraControl = camera?.cameraControl ?: return
        val future = cameraControl.startFocusAndMetering(focus)
        future.addListener(
            { notifyFocusResult(this) },
            mainExecutor,
        )
    }

    private fun notifyFocusResult(camera: Camera) {
        val callback = camera.callback
        if (callback != null) callback.onStateChanged(true, camera)
    }

    /**
     * Reflects the selector given to the most recent startPreview call.
     */
    val isFrontCamera: Boolean
        get() = cameraFacing == CameraFacing.FRONT

    interface CameraReadyListener {
        fun onCameraReady(camera: Camera)
    }

    /**
     * The ready listener as the camera screen implements it (c = onCameraReady).
     */
    interface ScreenReadyListener : CameraReadyListener {
        fun c(camera: Camera)

        override fun onCameraReady(camera: Camera) = c(camera)
    }

    // The members under the names the camera screen calls them by.
    fun s(runnable: (ProcessCameraProvider) -> Unit) = withProvider(runnable)

    fun E(lifecycleOwner: LifecycleOwner, preview: Preview, cameraSelector: CameraSelector) =
        startPreview(lifecycleOwner, preview, cameraSelector)

    fun B(listener: CameraReadyListener?) {
        readyListener = listener
    }

    fun x(flashMode: FlashMode): FlashMode = setFlashMode(flashMode)

    fun m(): FlashMode = flashMode

    fun G(lifecycleOwner: LifecycleOwner, callback: CameraView.ResultListener) = attach(lifecycleOwner, callback)

    interface StateListener {
        fun onStateChanged(success: Boolean, camera: Camera)
    }

    /**
     * getInstance under the name the camera screen calls it by (Camera.o.a).
     */
    object o {
        @JvmStatic
        fun a(context: Context): Camera = getInstance(context)
    }

    companion object {
        private var instanceCache = ConditionalCache<Camera>()

        // Returns the cached camera, creating it on first use.
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Camera {
            val access = instanceCache.b
            access.b = true
            val cache = access.a
            var value = cache.c
            if (value == null) {
                value = Camera(context)
                access.a.c = value
            }
            return value as Camera
        }
    }

}

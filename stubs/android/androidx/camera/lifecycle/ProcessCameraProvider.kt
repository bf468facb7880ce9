// Stand-in of CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle, not served here).
// A camera binds only when the host reports it (PackageManager FEATURE_CAMERA for the back one,
// FEATURE_CAMERA_FRONT for the front one); frames come only from deliverFrame, the device's side.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor(private val context: Context) {

    /** Binds [useCases] to the camera [cameraSelector] picks until [lifecycleOwner] is destroyed. */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        require(context.packageManager.hasSystemFeature(cameraSelector.feature)) {
            "Provided camera selector unable to resolve a camera for the given use case"
        }
        synchronized(bound) { useCases.forEach { bound[it] = lifecycleOwner } }
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) synchronized(bound) { useCases.forEach { bound.remove(it) } }
        })
        return object : Camera {}
    }

    fun unbindAll() {
        synchronized(bound) { bound.clear() }
    }

    /**
     * The camera device's side, for a test or a try: hands [image] to every bound ImageAnalysis
     * whose owner is started, each on its analyzer's executor.
     */
    fun deliverFrame(image: ImageProxy) {
        val analyses = synchronized(bound) {
            bound.filter { it.value.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
                .keys.filterIsInstance<ImageAnalysis>()
        }
        analyses.forEach { it.deliver(image) }
    }

    companion object {
        // The bound use cases and their owners, one set for the process like the camera itself.
        private val bound = LinkedHashMap<UseCase, LifecycleOwner>()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            CallbackToFutureAdapter.getFuture { completer ->
                completer.set(ProcessCameraProvider(context.applicationContext))
                "ProcessCameraProvider.getInstance"
            }
    }
}

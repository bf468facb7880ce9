// Stand-in of CameraX's camera types (androidx.camera:camera-core, not served here): only what the
// app's scan screen calls.
package androidx.camera.core

import android.content.pm.PackageManager
import java.nio.ByteBuffer

/** A camera bound by ProcessCameraProvider.bindToLifecycle. */
interface Camera

/** Picks a camera by the host's feature that reports it. */
class CameraSelector private constructor(internal val feature: String) {
    companion object {
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(PackageManager.FEATURE_CAMERA)
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(PackageManager.FEATURE_CAMERA_FRONT)
    }
}

/** A camera frame; whoever receives it must close() it. */
interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>

    override fun close()

    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
    }
}

// Stand-in of CameraX's use cases (androidx.camera:camera-core, not served here): only what the
// app's scan screen calls. The camera is a device, so no frames come from here: they reach the
// analyzers only through ProcessCameraProvider.deliverFrame.
package androidx.camera.core

import java.util.concurrent.Executor

abstract class UseCase

class Preview private constructor() : UseCase() {
    /** Where a camera would show its picture; the stand-in has no picture to show. */
    interface SurfaceProvider

    /** The stand-in camera has no picture, so nothing is ever sent to [provider]. */
    fun setSurfaceProvider(provider: SurfaceProvider?) {}

    class Builder {
        fun build(): Preview = Preview()
    }
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    @Synchronized
    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    /** Hands [image] to the analyzer on its executor; the analyzer closes it. */
    @Synchronized
    internal fun deliver(image: ImageProxy) {
        val analyzer = analyzer ?: return
        executor?.execute { analyzer.analyze(image) }
    }

    class Builder {
        /** The stand-in hands every frame from deliverFrame on; it drops none. */
        fun setBackpressureStrategy(strategy: Int): Builder = this

        fun build(): ImageAnalysis = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

package com.talvatro.pricereader.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.talvatro.pricereader.databinding.ActivityBarcodeScanBinding
import java.util.concurrent.Executors

/**
 * Shows the camera given by the extra "camera_facing" (1 front, otherwise back) and returns the
 * first barcode decoded from its frames as the extra "barcode_value".
 */
class BarcodeScanActivity : AppCompatActivity() {
    private lateinit var binding: ActivityBarcodeScanBinding
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    // Used only on analysisExecutor's single thread.
    private val reader = MultiFormatReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBarcodeScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            val selector = if (intent.getIntExtra("camera_facing", 0) == 1) {
                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                CameraSelector.DEFAULT_BACK_CAMERA
            }
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(binding.previewView.surfaceProvider)
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            analysis.setAnalyzer(analysisExecutor, ::analyze)
            try {
                val provider = providerFuture.get()
                provider.unbindAll()
                provider.bindToLifecycle(this, selector, preview, analysis)
            } catch (_: Exception) {
                Toast.makeText(this, "No hay cámara disponible", Toast.LENGTH_SHORT).show()
                finish()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /** Decodes the frame's Y plane; a frame without a barcode is skipped. */
    private fun analyze(image: ImageProxy) {
        val value = try {
            val plane = image.planes[0]
            val bytes = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
            // Rows are rowStride bytes apart, so that is the data width; the frame is the left part.
            val source = PlanarYUVLuminanceSource(
                bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false
            )
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (_: NotFoundException) {
            null
        } finally {
            image.close()
        }
        if (value != null) runOnUiThread {
            // Later frames may decode too; only the first result is returned.
            if (isFinishing) return@runOnUiThread
            setResult(RESULT_OK, Intent().putExtra("barcode_value", value))
            finish()
        }
    }

    override fun onDestroy() {
        analysisExecutor.shutdown()
        super.onDestroy()
    }
}

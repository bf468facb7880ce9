/*
 * Tests the barcode scan flow. The menu item launches BarcodeScanActivity with the stored camera
 * facing. The activity ignores frames without a code and returns the decoded value from a frame
 * that holds one. MainActivity then searches that value. Frames are hand-built ImageProxy objects
 * fed through camera.deliverFrame, and their closed flag tells the test a frame has been handled.
 * A second test covers a denied camera permission and a device without a camera.
 */
package com.talvatro.pricereader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.talvatro.pricereader.ui.BarcodeScanActivity
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 2: scanning a barcode from the main screen's menu. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /** A grey-scale camera frame: its Y plane holds [pixels], rows padded to a wider stride. */
    private class Frame(override val width: Int, override val height: Int, pixels: (Int, Int) -> Boolean) : ImageProxy {
        /**
         * Volatile because the frame may be closed off the test thread while waitUntil reads the
         * flag on it.
         */
        @Volatile var closed = false
        /**
         * Sixteen padding bytes per row make rowStride differ from width, so a reader that ignored
         * the stride would misplace every row after the first.
         */
        private val stride = width + 16
        /**
         * Byte i is column i % stride of row i / stride; pixels set by the lambda become 0 (dark)
         * and the rest, padding included, become -1 (255, light). For example, with width 400 and
         * stride 416, i = 420 is column 4 of row 1.
         */
        private val bytes = ByteArray(stride * height) { i -> if (i % stride < width && pixels(i % stride, i / stride)) 0 else -1 }
        /**
         * A single plane holds the luminance bytes; no other planes are given.
         */
        override val planes: Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override val buffer: ByteBuffer = ByteBuffer.wrap(bytes)
            override val rowStride = stride
        })

        override fun close() {
            closed = true
        }
    }

    /**
     * getInstance returns a future, and get() blocks until the provider is ready.
     */
    private val camera get() = ProcessCameraProvider.getInstance(app).get()

    @Before
    fun setUp() {
        testWorkManager()
    }

    @After
    fun tearDown() = camera.unbindAll()

    @Test
    fun scannedBarcodeIsSearchedOnTheMainScreen() {
        store(product(1, "CAFE-01", "Café molido", 119.9))
        // Facing 1 must reach the scanner as the camera_facing extra, checked below, on a device
        // that reports only a front camera.
        blocking { settings.saveCameraFacing(1) }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_scan)
        // The launch may come after an asynchronous step, so the test waits for it before taking
        // the intent.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(BarcodeScanActivity::class.java.name, request.component!!.className)
        assertEquals(1, request.getIntExtra("camera_facing", 0))

        val scan = Robolectric.buildActivity(BarcodeScanActivity::class.java, request).setup().get()
        // Runs the pending main-looper tasks so the scanner's camera setup is done before frames
        // arrive.
        shadowOf(Looper.getMainLooper()).idle()
        // Two blank frames: once the second is closed, the first has been fully handled.
        val blank = Frame(400, 120) { _, _ -> false }
        val blank2 = Frame(400, 120) { _, _ -> false }
        camera.deliverFrame(blank)
        camera.deliverFrame(blank2)
        waitUntil { blank2.closed }
        assertFalse(scan.isFinishing)
        // RESULT_CANCELED is still the default, so blank frames set no result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).resultCode)

        // The 360x100 code fits inside the 400x120 frame, leaving light margins to the right and
        // below.
        val matrix = MultiFormatWriter().encode("CAFE-01", BarcodeFormat.CODE_128, 360, 100)
        // A true matrix cell is a bar, which Frame stores as a dark byte.
        val barcode = Frame(400, 120) { x, y -> x < matrix.width && y < matrix.height && matrix[x, y] }
        camera.deliverFrame(barcode)
        waitUntil { scan.isFinishing }
        // The frame that held the code is closed too, not only the blank ones.
        assertTrue(barcode.closed)
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        assertEquals("CAFE-01", shadowOf(scan).resultIntent.getStringExtra("barcode_value"))

        // Hands the scanner's result back to the main screen with the original request, as a
        // return from the scanner would.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).resultIntent)
        waitUntil { main.findViewById<TextView>(R.id.textProductName).text.toString() == "Café molido" }
        assertEquals("CAFE-01", main.findViewById<TextView>(R.id.textProductCode).text.toString())
    }

    @Test
    fun noScanWithoutPermissionOrCamera() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without the CAMERA permission granted, the menu item asks for it instead of starting the
        // scanner.
        shadowOf(main).clickMenuItem(R.id.action_scan)
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions.single())
        // Removes the permission dialog's started activity, so the peek below sees only what the
        // denial starts.
        shadowOf(main).nextStartedActivity // the permission dialog
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Permiso de cámara denegado" }
        // After the denial no scanner is started.
        assertNull(shadowOf(main).peekNextStartedActivity())

        // With FEATURE_CAMERA off and facing 0 requested, the scanner must finish itself with a
        // toast.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
        val scan = Robolectric.buildActivity(BarcodeScanActivity::class.java, Intent().putExtra("camera_facing", 0)).setup().get()
        waitUntil { scan.isFinishing }
        assertEquals("No hay cámara disponible", ShadowToast.getTextOfLatestToast())
    }
}

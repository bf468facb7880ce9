/*
 * Checks through Robolectric the image info screen reached from a search result, and the menu's
 * retry of image caching together with the work it queues under the unique name "image-cache".
 * Each test seeds products, drives MainActivity and then polls the database rows, the text on
 * screen or the list of "image-cache" work until the expected state appears. The second test
 * serves a small PNG from a MockWebServer at /ok.png and answers 404 to every other path. That
 * gives one product that caches and one that fails in the same batch.
 */
package com.talvatro.pricereader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.work.WorkInfo
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.ui.ImageInfoActivity
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Jobs 7 and 8: the image info screen, the retry menu item and the image cache worker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageTest {
    /**
     * A getter, so AppDatabase.get(app) is called again on every access rather than once per test
     * object.
     */
    private val dao get() = AppDatabase.get(app).productDao()

    @Before
    fun setUp() {
        testWorkManager()
    }

    @Test
    fun imageInfoShowsTheProductDisablesItsCacheAndQueuesARecache() {
        store(product(5, "7501", url = "http://127.0.0.1/leche.png", path = "/img/5.webp"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<EditText>(R.id.editTextQuery).setText("7501")
        main.findViewById<TextView>(R.id.buttonSearch).performClick()
        // The search result arrives asynchronously, so the test polls for the code on screen
        // before pressing the image info button.
        waitUntil { text(main, R.id.textProductCode) == "7501" }
        main.findViewById<android.view.View>(R.id.buttonImageInfo).performClick()
        // nextStartedActivity returns and removes the intent MainActivity launched, and the same
        // intent then builds ImageInfoActivity so the screen receives its extras.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ImageInfoActivity::class.java.name, intent.component!!.className)

        val info = Robolectric.buildActivity(ImageInfoActivity::class.java, intent).setup().get()
        waitUntil { text(info, R.id.textImageUrl) == "http://127.0.0.1/leche.png" }
        // With the switch still off, the screen reports this product, which has a stored path, as
        // cached.
        assertEquals("Sí", text(info, R.id.textImageCached))
        val switch = info.findViewById<Switch>(R.id.switchDisableCache)
        assertFalse(switch.isChecked)
        // Turning the switch on must clear both the cached flag and the stored path in the
        // database, not only the label, as the two asserts below check.
        switch.performClick()
        waitUntil { text(info, R.id.textImageCached) == "No" }
        val product = blocking { dao.getByCode("7501") }!!
        assertFalse(product.photoCached)
        assertNull(product.photoPath)

        // The retry is proven only by work appearing under "image-cache"; that work is not run in
        // this test.
        info.findViewById<TextView>(R.id.buttonTryRecache).performClick()
        waitUntil { uniqueWork("image-cache").isNotEmpty() }
    }

    @Test
    fun retryQueuesOnlyPendingImagesAndTheWorkerCachesThem() {
        // Encodes a 4x4 bitmap as PNG in memory; the width of 4 is checked again at the end on the
        // file the worker saved.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF00FF00.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val server = MockWebServer()
        // Only /ok.png returns the image; any other path, such as /missing.png below, gets 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/ok.png") MockResponse().setBody(Buffer().write(png)) else MockResponse().setResponseCode(404)
        }
        server.start()
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Stored after the screen is up and with a path already set, so the first retry is
            // expected to find nothing to retry and queue no work.
            store(product(1, "A", url = server.url("/ok.png").toString(), path = "/img/1.webp"))
            shadowOf(main).clickMenuItem(R.id.action_retry_image_cache)
            waitUntil { ShadowToast.getTextOfLatestToast() == "No hay imágenes fallidas para reintentar." }
            assertTrue(uniqueWork("image-cache").isEmpty())

            // Marked cached without a file: the retry resets it, like the never-cached product.
            store(product(1, "A", url = server.url("/ok.png").toString()).copy(photoCached = true), product(2, "B", url = server.url("/missing.png").toString()))
            shadowOf(main).clickMenuItem(R.id.action_retry_image_cache)
            waitUntil { uniqueWork("image-cache").isNotEmpty() }
            // The single queued request is run here, then its state is polled until SUCCEEDED
            // before any row is read.
            runWork(uniqueWork("image-cache").single())
            waitUntil { uniqueWork("image-cache").single().state == WorkInfo.State.SUCCEEDED }

            val cached = blocking { dao.getByServerId(1) }!!
            assertTrue(cached.photoCached)
            // The file is expected at filesDir/images/<serverId>.webp, here images/1.webp, and
            // decoding it must give the served width of 4.
            assertEquals(File(app.filesDir, "images/1.webp").absolutePath, cached.photoPath)
            assertEquals(4, File(cached.photoPath!!).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
            val failed = blocking { dao.getByServerId(2) }!!
            // The 404 leaves product 2 uncached and without a path.
            assertFalse(failed.photoCached)
            assertNull(failed.photoPath)

            // A full batch of products that failed three times is set aside; the next batch is cached.
            blocking { settings.saveSyncLimit(1) }
            // Key "2" is product 2's server id as text and 3 its failure count; apply() updates
            // the in-memory preferences at once, so the next retry sees it.
            app.getSharedPreferences("image_cache_attempts", 0).edit().putInt("2", 3).apply()
            store(product(3, "C", url = server.url("/ok.png").toString()))
            shadowOf(main).clickMenuItem(R.id.action_retry_image_cache)
            // The earlier SUCCEEDED entry stays listed under the same unique name, so the new
            // request is picked out by its ENQUEUED state.
            waitUntil { uniqueWork("image-cache").any { it.state == WorkInfo.State.ENQUEUED } }
            runWork(uniqueWork("image-cache").single { it.state == WorkInfo.State.ENQUEUED })
            // Product 3, which is in the next batch after product 2, is checked through its row
            // becoming cached, not through the work state.
            waitUntil { blocking { dao.getByServerId(3) }!!.photoCached }
        } finally {
            // Shuts the server down even when an assertion or a wait fails.
            server.shutdown()
        }
    }
}

/*
 * Runs the catalogue sync against a MockWebServer that plays the API, both from the main menu
 * through WorkManager and directly through ProductRepository.sync. setUp points the settings at
 * the server and gives them a token before each test. Each test enqueues JSON pages built with
 * page and item, then reads the server's recorded requests in order with takeRequest. Results are
 * checked in the product DAO, in the stored sync report and last id, in the unique work that was
 * queued, and in the snackbar text found by walking the view tree.
 */
package com.talvatro.pricereader

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.WorkInfo
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.data.repository.ProductRepository
import com.talvatro.pricereader.data.repository.SyncReport
import kotlinx.coroutines.flow.first
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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

/** Jobs 3 and 4: the catalogue sync from the menu and on open, against a local API server. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server with an empty
     * queue.
     */
    private val server = MockWebServer()
    /**
     * A getter, so each use asks AppDatabase.get for the current test's application.
     */
    private val dao get() = AppDatabase.get(app).productDao()

    @Before
    fun setUp() {
        // Installs the synchronous test WorkManager after the app's start-up work, so uniqueWork
        // sees only what the test queues.
        testWorkManager()
        server.start()
        blocking {
            // The base URL is the server root, ending in a slash.
            settings.saveApiBaseUrl(server.url("/").toString())
            settings.saveApiToken("clave-1")
        }
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds one product as the API sends it, with id and price as strings. A null image becomes a
     * JSON null, and any other value becomes the URL in quotes. For example, item(2, "7502") gives
     * price "10.5" and "image":null.
     */
    private fun item(id: Int, code: String, price: String = "10.5", image: String? = null) =
        """{"id":"$id","ref":"$code","label":"Producto $id","price":"$price","image":${image?.let { "\"$it\"" }}}"""

    /**
     * A response page; finished false makes the sync ask for another page, as
     * pagesFollowTheLastIdAndChangesCountAsModified shows.
     */
    private fun page(finished: Boolean, vararg items: String) =
        MockResponse().setBody("""{"finished":$finished,"products":[${items.joinToString(",")}]}""")

    /**
     * Takes the next recorded request and returns its parameters query value, such as
     * limit=50&last_id=0.
     */
    private fun parameters() = server.takeRequest().requestUrl!!.queryParameter("parameters")

    /**
     * Collects the text of every TextView under view, depth first, so a snackbar's message is
     * found wherever it sits in the window.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /** Clicks "Sync", runs the queued work and returns once a snackbar starting with [prefix] shows. */
    private fun syncFromMenu(prefix: String): String {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.action_sync)
        // The menu click queues unique work named sync-now, and it runs only once the test driver
        // marks its constraints met.
        runWork(uniqueWork("sync-now").single())
        var shown: String? = null
        // Polls until any text in the window starts with prefix and keeps the first match.
        waitUntil { shown = texts(activity.window.decorView).firstOrNull { it.startsWith(prefix) }; shown != null }
        return shown!!
    }

    @Test
    fun syncFromTheMenuStoresProductsReportsAndQueuesImages() {
        // The first code has spaces around it and the price 12.50; the checks below find it
        // trimmed as 7501 and parsed as 12.5.
        server.enqueue(page(true, item(1, " 7501 ", "12.50", "http://127.0.0.1/a.png"), item(2, "7502")))
        assertEquals("Sync OK: guardados=2 agregados=2 modificados=0", syncFromMenu("Sync OK"))

        val request = server.takeRequest()
        assertEquals("clave-1", request.getHeader("DOLAPIKEY"))
        // With the default limit, the first request asks for 50 items after id 0.
        assertEquals("limit=50&last_id=0", request.requestUrl!!.queryParameter("parameters"))
        assertEquals(12.5, blocking { dao.getByCode("7501") }!!.price, 0.0)
        assertEquals(2, blocking { dao.countAll() })
        // The saved last id is 2, the id of the last item received.
        assertEquals(2L, blocking { settings.lastSyncLastId.first() })
        assertTrue(blocking { settings.lastSyncReportSuccess.first() })
        assertEquals(2, blocking { settings.lastSyncReportAdded.first() })
        // Item 1 had an image URL, and image-cache work is left queued, not yet run.
        assertEquals(WorkInfo.State.ENQUEUED, uniqueWork("image-cache").single().state)
    }

    @Test
    fun pagesFollowTheLastIdAndChangesCountAsModified() {
        // A limit of 2 splits the three items over two pages.
        blocking { settings.saveSyncLimit(2) }
        server.enqueue(page(false, item(1, "A", image = "http://127.0.0.1/1.png"), item(2, "B", image = "http://127.0.0.1/2.png")))
        server.enqueue(page(true, item(3, "C")))
        // Three items are saved, all three are added, and none are modified.
        assertEquals(SyncReport(3, 3, 0), blocking { ProductRepository(app).sync() }.getOrThrow())
        assertEquals("limit=2&last_id=0", parameters())
        // The second page starts after the last id of the first page, which is 2.
        assertEquals("limit=2&last_id=2", parameters())

        // Marks both images as cached, so the next sync shows which cached paths survive.
        blocking { dao.updatePhotoCache(1, "/img/1.webp", true); dao.updatePhotoCache(2, "/img/2.webp", true) }
        // Item 1 changes only its price, item 2 changes its image URL and item 3 is unchanged, so
        // two count as modified.
        server.enqueue(page(true, item(1, "A", "11", "http://127.0.0.1/1.png"), item(2, "B", image = "http://127.0.0.1/2b.png"), item(3, "C")))
        assertEquals(SyncReport(3, 0, 2), blocking { ProductRepository(app).sync() }.getOrThrow())
        // The next sync resumes from the saved last id, 3, not from 0.
        assertEquals("limit=2&last_id=3", parameters())
        // A price change keeps the cached image, while a new image URL clears both the path and
        // the cached flag.
        assertEquals("/img/1.webp", blocking { dao.getByServerId(1) }!!.photoPath)
        val changedImage = blocking { dao.getByServerId(2) }!!
        assertNull(changedImage.photoPath)
        assertFalse(changedImage.photoCached)
    }

    @Test
    fun failingServerShowsTheErrorAndSavesAFailedReport() {
        // A 401 response; the text shown is the sync_failed string followed by the HTTP error
        // message.
        server.enqueue(MockResponse().setResponseCode(401))
        val error = app.getString(R.string.sync_failed) + ": HTTP 401 Client Error"
        assertEquals(error, syncFromMenu(app.getString(R.string.sync_failed)))
        assertFalse(blocking { settings.lastSyncReportSuccess.first() })
        assertEquals("HTTP 401 Client Error", blocking { settings.lastSyncReportError.first() })
        // A failed sync leaves the last-sync time at 0.
        assertEquals(0L, blocking { settings.lastSyncMillis.first() })
    }

    @Test
    fun openingQueuesASyncOnlyWhenTheIntervalHasPassed() {
        // With a 30-minute interval, a last sync 20 minutes ago queues nothing, while one 31
        // minutes ago queues sync-on-open.
        val minute = 60_000L
        blocking { settings.saveRefreshIntervalMinutes(30); settings.saveLastSyncMillis(System.currentTimeMillis() - 20 * minute) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { blocking { settings.normalizedDone.first() } }
        assertTrue(uniqueWork("sync-on-open").isEmpty())

        blocking { settings.saveLastSyncMillis(System.currentTimeMillis() - 31 * minute) }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { uniqueWork("sync-on-open").isNotEmpty() }
    }
}

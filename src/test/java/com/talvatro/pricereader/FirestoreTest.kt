/*
 * Robolectric tests against Firestore for showPrice documents addressed to this terminal. One test
 * covers the live FirestoreMonitor, which is started by saving the settings screen and opens
 * MainActivity on the pushed product. The other covers FirestorePollWorker, which posts a
 * notification that opens the same product. In both cases the acted-on document is deleted, and
 * documents for another terminal or another action remain. Each test uses a random collection and
 * terminal id. tearDown stops the monitor and deletes what is left.
 */
package com.talvatro.pricereader

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import android.widget.CompoundButton
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.firestore.FirebaseFirestore
import com.talvatro.pricereader.data.remote.FirestoreMonitor
import com.talvatro.pricereader.ui.SettingsActivity
import com.talvatro.pricereader.util.FirestorePollScheduler
import com.talvatro.pricereader.work.FirestorePollWorker
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 12 and 13: a `showPrice` document for this terminal shows the product, live or polled. */
@RunWith(RobolectricTestRunner::class)
class FirestoreTest {
    private val action = "com.talvatro.pricereader.ACTION_SHOW_PRODUCT_FROM_FIRESTORE"
    /**
     * A random suffix keeps each run's documents apart from others that use the same Firestore
     * project.
     */
    private val collection = "t3-" + UUID.randomUUID()
    private val terminal = "caja-" + UUID.randomUUID()
    private val docs get() = FirebaseFirestore.getInstance().collection(collection)

    @Before
    fun setUp() {
        testWorkManager()
        store(product(1, "7501", "Leche entera", 10.0))
    }

    @After
    fun tearDown() {
        FirestoreMonitor.stop()
        // Deletes every remaining document, for example the two decoys push() leaves behind.
        docs.get().result.documents.forEach { docs.document(it.id).delete() }
    }

    /**
     * Reduces each document to its (remoteAction, terminalId) pair; after push() the three pairs
     * are distinct.
     */
    private fun remaining() = docs.get().result.documents.map { it.data!!["remoteAction"] to it.data!!["terminalId"] }.toSet()

    /** The pushed document and two the terminal must leave alone: another terminal's, another action. */
    private fun push() {
        docs.add(mapOf("terminalId" to "otra", "productId" to "7501", "productPrice" to 5.0, "remoteAction" to "showPrice"))
        docs.add(mapOf("terminalId" to terminal, "productId" to "7501", "productPrice" to 5.0, "remoteAction" to "other"))
        // The price 1234.5 differs from the stored 10.0, so the screen and the notification show
        // the document's price, not the catalogue's.
        docs.add(mapOf("terminalId" to terminal, "productId" to "7501", "productPrice" to 1234.5, "remoteAction" to "showPrice"))
    }

    @Test
    fun monitorStartedFromSettingsShowsThePushedPriceAndDeletesTheDocument() {
        // The controller is kept so that newIntent later reaches this same MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val settingsScreen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Waits until the screen has shown its loaded values before the fields are edited.
        waitUntil { settingsScreen.findViewById<TextView>(R.id.textLastSync).text.isNotEmpty() }
        settingsScreen.findViewById<CompoundButton>(R.id.switchFirestoreEnabled).isChecked = true
        settingsScreen.findViewById<EditText>(R.id.editFirestoreCollection).setText(collection)
        settingsScreen.findViewById<EditText>(R.id.editCommTerminal).setText(terminal)
        settingsScreen.findViewById<TextView>(R.id.buttonSaveFirestoreSettings).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.settings_saved) }

        push()
        val started = ArrayList<Intent>()
        // nextStartedActivity removes each intent it returns, so matches are collected in
        // `started` across polls. Unrelated activity starts are dropped.
        waitUntil { started += generateSequence { shadowOf(app).nextStartedActivity }.filter { it.action == action }; started.isNotEmpty() }
        // The document's deletion reaches the listener too and shows nothing more.
        shadowOf(Looper.getMainLooper()).idle()
        // single() shows the push opened the product exactly once.
        val intent = (started + generateSequence { shadowOf(app).nextStartedActivity }.filter { it.action == action }).single()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("7501", intent.getStringExtra("extra_product_id"))
        // Only the pushed document was deleted.
        assertEquals(setOf("other" to terminal, "showPrice" to "otra"), remaining())

        main.newIntent(intent)
        waitUntil { text(main.get(), R.id.textProductName) == "Leche entera" }
        assertEquals("7501", text(main.get(), R.id.textProductCode))
        // The price shown is the document's 1234.5, formatted as currency.
        assertEquals("$1,234.50", text(main.get(), R.id.textProductPrice))
    }

    @Test
    fun pollWorkerNotifiesThePushedPriceOnlyWhenEnabled() {
        // The settings are written directly, so no monitor is listening to take the documents first.
        FirestoreMonitor.stop()
        // Without this grant, NotificationHelper.show() posts nothing from API 33.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        blocking {
            settings.saveFirestoreCollection(collection)
            settings.saveCommNotifTerminal(terminal)
        }
        push()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        // A one-time run before the enabled flag is saved must succeed without acting: no
        // notification, and all three documents remain.
        val disabled = OneTimeWorkRequest.from(FirestorePollWorker::class.java)
        WorkManager.getInstance(app).enqueue(disabled)
        waitUntil { WorkManager.getInstance(app).getWorkInfoById(disabled.id).get()!!.state == WorkInfo.State.SUCCEEDED }
        assertEquals(0, notifications.allNotifications.size)
        assertEquals(3, remaining().size)

        blocking { settings.saveFirestoreEnabled(true) }
        // Schedules the unique periodic request, then runs it directly instead of waiting 15
        // minutes.
        FirestorePollScheduler.schedule(app, 15)
        runWork(uniqueWork("periodic_firestore_poll").single())
        // The notification and the deletion can land separately, so the test waits for both.
        waitUntil { notifications.allNotifications.isNotEmpty() && remaining().size == 2 }
        assertEquals(setOf("other" to terminal, "showPrice" to "otra"), remaining())
        val notification = notifications.allNotifications.single()
        assertEquals("Precio: $1,234.50", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // savedIntent is the intent wrapped in the notification's PendingIntent, so its action and
        // extras can be checked.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertEquals(action, opens.action)
        assertEquals("7501", opens.getStringExtra("extra_product_id"))
        assertEquals(1234.5, opens.getDoubleExtra("extra_product_price", -1.0), 0.0)
    }
}

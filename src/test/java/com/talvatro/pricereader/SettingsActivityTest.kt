/*
 * Tests SettingsActivity: the stored values shown on opening, saving typed fields, keeping edits
 * across tabs, and exporting then importing settings. It also covers a database ZIP backup and
 * restore, the connection test against a MockWebServer and the sync report address check. The
 * extension helpers find and drive views by id. toastOf turns each action into the toast it
 * produces, so most checks compare with string resources. Each document picker is answered through
 * receiveResult with a file URI in the cache directory.
 */
package com.talvatro.pricereader

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.talvatro.pricereader.data.prefs.SettingsKeys
import com.talvatro.pricereader.data.repository.ProductRepository
import com.talvatro.pricereader.ui.SettingsActivity
import com.talvatro.pricereader.util.BootSettings
import com.talvatro.pricereader.util.SettingsBackup
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 10: the settings screen. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Before
    fun setUp() {
        testWorkManager()
    }

    /** Opens the screen and waits for the stored values to be shown. */
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        .also { a -> waitUntil { a.text(R.id.textLastSync).isNotEmpty() } }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.edit(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * CompoundButton covers both the switches and the radio buttons used below.
     */
    private fun Activity.check(id: Int) = findViewById<CompoundButton>(id)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Clicks the overflow menu item titled [title]. */
    private fun Activity.menu(title: String) {
        val menu = findViewById<Toolbar>(R.id.toolbarSettings).menu as MenuBuilder
        // performItemAction runs the item as if it were clicked; single throws unless exactly one
        // visible item has that title.
        menu.performItemAction(menu.visibleItems.single { it.title == title }, 0)
    }

    /** Runs [action] and returns the toast it leads to. */
    private fun toastOf(action: () -> Unit): String {
        // Counting toasts first lets the wait notice a new toast even when its text equals the
        // previous one.
        val shown = ShadowToast.shownToastCount()
        action()
        waitUntil { ShadowToast.shownToastCount() > shown }
        // toString turns the latest toast's CharSequence into the String callers compare.
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /** Answers the document picker the screen just opened with [file]. */
    private fun Activity.pick(file: File) {
        // nextStartedActivityForResult removes the picker intent the screen just started, and
        // replying to it routes the file URI back to the request that opened the picker.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun showsStoredValuesOnOpen() {
        // A fixed instant; the expected text is formatted in the system default zone, so the check
        // holds in any zone.
        val lastSync = 1_700_000_000_000L
        blocking {
            settings.saveApiBaseUrl("http://127.0.0.1:9/api"); settings.saveSyncLimit(80); settings.saveCommNotifTerminal("T7")
            settings.saveCameraFacing(1); settings.saveStartOnBoot(true); settings.saveLastSyncMillis(lastSync)
        }
        val a = open()
        // The refresh interval is not saved here, so its "60" is the value shown when none is
        // stored.
        assertEquals(listOf("http://127.0.0.1:9/api", "80", "60", "T7"), listOf(R.id.editApiBaseUrl, R.id.editSyncLimit, R.id.editRefreshInterval, R.id.editCommTerminal).map { a.text(it) })
        assertTrue(a.check(R.id.radioCameraFront).isChecked && a.check(R.id.switchStartOnBoot).isChecked)
        val expected = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(lastSync).atZone(ZoneId.systemDefault()))
        assertEquals(expected, a.text(R.id.textLastSync))
    }

    @Test
    fun saveStoresTheFieldsAndFinishes() {
        val a = open()
        a.edit(R.id.editRefreshInterval, "30")
        // The spaces around the URL are expected to be trimmed on save.
        a.edit(R.id.editApiBaseUrl, " http://127.0.0.1:9/ ")
        a.edit(R.id.editFirestoreCollection, "avisos")
        a.check(R.id.switchStartOnBoot).isChecked = true
        // Checking the front radio must store camera facing 1.
        a.check(R.id.radioCameraFront).isChecked = true
        assertEquals(a.getString(R.string.settings_saved), toastOf { a.click(R.id.buttonSaveSettings) })
        waitUntil { a.isFinishing }
        val s = settings
        assertEquals(
            listOf<Any>(30, "http://127.0.0.1:9/", 1, true, "avisos"),
            blocking { listOf(s.refreshIntervalMinutes.first(), s.apiBaseUrl.first(), s.cameraFacing.first(), s.startOnBoot.first(), s.firestoreCollection.first()) }
        )
        // BootSettings must also hold start-on-boot and the refresh interval as saved.
        assertEquals(listOf(true, 30), listOf(BootSettings.getStartOnBoot(app), BootSettings.getRefreshIntervalMinutes(app)))
        // The save also writes the snapshot that job 16 restores from.
        val snapshot = SettingsBackup.loadSnapshotPreferences(app)
        assertEquals(
            listOf<Any?>(30, "http://127.0.0.1:9/", "avisos"),
            listOf(snapshot[SettingsKeys.REFRESH_INTERVAL_MIN], snapshot[SettingsKeys.API_BASE_URL], snapshot[SettingsKeys.FIRESTORE_COLLECTION])
        )
    }

    @Test
    fun valuesTypedOnOneTabSurviveOpeningAnotherBeforeSaving() {
        val a = open()
        val tabs = a.findViewById<TabLayout>(R.id.tabSettings)
        // Each tab switch is awaited until settingsLastTab stores its index, so typing continues
        // only after the switch.
        val selectTab = { i: Int -> tabs.getTabAt(i)!!.select(); waitUntil { blocking { settings.settingsLastTab.first() } == i } }
        a.edit(R.id.editApiBaseUrl, "http://127.0.0.1:9/")
        a.edit(R.id.editSyncLimit, "20")
        a.check(R.id.switchKeepScreenOn).isChecked = true
        selectTab(1)
        a.edit(R.id.editCommTerminal, "T9")
        selectTab(0)
        // T9 was typed on tab 1 and the save is pressed from tab 0; values from both tabs must be
        // stored.
        toastOf { a.click(R.id.buttonSaveSettings) }
        val s = settings
        assertEquals(
            listOf<Any>("http://127.0.0.1:9/", 20, true, "T9"),
            blocking { listOf(s.apiBaseUrl.first(), s.syncLimit.first(), s.keepScreenOn.first(), s.commNotifTerminal.first()) }
        )
    }

    @Test
    fun exportThenImportGivesBackTheSameSettings() {
        val s = settings
        val stored = { blocking { listOf(s.apiBaseUrl.first(), s.syncLimit.first(), s.commNotifTerminal.first(), s.firestoreCollection.first(), s.startOnBoot.first()) } }
        blocking { s.saveApiBaseUrl("http://127.0.0.1:9/a"); s.saveSyncLimit(77); s.saveCommNotifTerminal("T1"); s.saveFirestoreCollection("avisos"); s.saveStartOnBoot(true) }
        val a = open()
        // Captured after opening and then overwritten after export; the import must give back
        // exactly these five values.
        val before = stored()
        val file = File(app.cacheDir, "ajustes.json")
        // The picker is answered inside the action, so the awaited toast is the one after the file
        // is written.
        assertEquals(a.getString(R.string.settings_export_success), toastOf { a.click(R.id.buttonExportSettings); a.pick(file) })
        // Every exported field is changed, including an empty terminal, so an import that skipped
        // one would fail the final compare.
        blocking { s.saveApiBaseUrl("http://otro/"); s.saveSyncLimit(5); s.saveCommNotifTerminal(""); s.saveFirestoreCollection("x"); s.saveStartOnBoot(false) }
        assertEquals(a.getString(R.string.settings_import_success), toastOf { a.click(R.id.buttonImportSettings); a.pick(file) })
        assertEquals(before, stored())
    }

    @Test
    fun dbZipBackupRestoresTheCatalogue() {
        store(product(1, "A1", "Arroz"), product(2, "B2", "Frijol"))
        val a = open()
        val zip = File(app.cacheDir, "respaldo.zip")
        assertEquals(a.getString(R.string.backup_success), toastOf { a.menu("Respaldar base de datos (ZIP)"); a.pick(zip) })
        assertEquals(a.getString(R.string.delete_catalog_done), toastOf { a.click(R.id.buttonDeleteCatalog) })
        // An empty list of any element type equals emptyList, so this checks that the catalogue is
        // empty.
        assertEquals(emptyList<String>(), blocking { ProductRepository(app).getAll() })
        assertEquals(a.getString(R.string.restore_db_restart_hint), toastOf { a.menu("Restaurar base de datos (ZIP)"); a.pick(zip) })
        // After restoring, both products can be read at once, though the toast hints at a restart.
        assertEquals(listOf("Arroz", "Frijol"), blocking { ProductRepository(app).getAll().map { it.name } })
    }

    @Test
    fun testConnectionShowsTheProductCountOrTheFailure() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"finished":true,"products":[{"id":"1","ref":"A","label":"a"},{"id":"2","ref":"B","label":"b"}]}"""))
            // The first response lists two products, so the success toast must carry the count 2;
            // this second one answers the next request with 401.
            server.enqueue(MockResponse().setResponseCode(401))
            val a = open()
            a.edit(R.id.editApiBaseUrl, server.url("/api").toString())
            a.edit(R.id.editApiToken, "clave")
            assertEquals(a.getString(R.string.test_success, 2), toastOf { a.click(R.id.buttonTestConnection) })
            // takeRequest returns the first recorded request, which must carry the typed token in
            // the DOLAPIKEY header.
            assertEquals("clave", server.takeRequest().getHeader("DOLAPIKEY"))

            val failed = a.getString(R.string.test_failed, "")
            // The 401 reply must give the failure message containing that status code.
            assertTrue(toastOf { a.click(R.id.buttonTestConnection) }.let { it.startsWith(failed) && "401" in it })
            a.edit(R.id.editApiBaseUrl, "sin esquema")
            // A URL without a scheme must still give test_failed with some detail appended.
            assertTrue(toastOf { a.click(R.id.buttonTestConnection) }.let { it.startsWith(failed) && it.length > failed.length })
        }
    }

    @Test
    fun sendingTheReportWithoutAnAddressMarksTheField() {
        val a = open()
        // Enabling the report with no address must show the required-address toast and set an
        // error on the address field.
        a.check(R.id.switchSyncReportEmailEnabled).isChecked = true
        assertEquals(a.getString(R.string.error_sync_report_email_required), toastOf { a.click(R.id.buttonSendSyncReportEmail) })
        assertNotNull(a.findViewById<EditText>(R.id.editSyncReportEmail).error)
    }
}

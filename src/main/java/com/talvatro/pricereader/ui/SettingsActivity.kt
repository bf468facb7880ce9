/*
 * Settings screen wiring. A long chain of combined flows keeps the form fields in step with the
 * stored settings. Buttons read the current field values and pass them to the save, test, clear
 * and notification actions. The overflow menu drives JSON export and import and ZIP backup and
 * restore of settings, database and image files through document-picker launchers.
 * pendingBackupKind ties a menu choice to the picker's answer, so it has to be set before a backup
 * or restore launcher starts. File work runs on Dispatchers.IO inside writeZip and readZip.
 */
package com.talvatro.pricereader.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.data.remote.ApiClient
import com.talvatro.pricereader.databinding.ActivitySettingsBinding
import com.talvatro.pricereader.notificationsUrl
import com.talvatro.pricereader.util.SettingsBackup
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The settings screen: three tabs (reader, notifications screen, Firestore) over the stored
 * settings. The work behind each button lives in the ui/ helpers this class hands the fields to.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Selects which backup or restore a picker result belongs to; the menu adds one backup item
     * and one restore item for each entry.
     */
    enum class BackupKind { SETTINGS, DB, PHOTOS }

    private val binding by lazy { ActivitySettingsBinding.inflate(layoutInflater) }
    /**
     * internal, like the field getters below, so code in this module that is handed the activity
     * can reach them.
     */
    internal val settings by lazy { SettingsRepository(this) }

    // Kept between the menu choice and the document picker's answer.
    private var pendingBackupKind: BackupKind? = null

    /**
     * Each getter goes through the lazy binding on every call and returns the same view each time.
     */
    internal val editBaseUrl get() = binding.editApiBaseUrl
    internal val editToken get() = binding.editApiToken
    internal val editWebReaderUrl get() = binding.editWebReaderUrl
    internal val editRefresh get() = binding.editRefreshInterval
    internal val editSyncLimit get() = binding.editSyncLimit
    internal val editImageCacheDelay get() = binding.editImageCacheDelay
    internal val editApiTimeout get() = binding.editApiTimeout
    internal val switchVerbose get() = binding.switchVerboseLogs
    internal val switchStartOnBoot get() = binding.switchStartOnBoot
    internal val switchKeepScreenOn get() = binding.switchKeepScreenOn
    internal val switchDisableAutoKeyboardSearch get() = binding.switchDisableAutoKeyboardSearch
    internal val radioCameraFront get() = binding.radioCameraFront
    internal val radioCameraBack get() = binding.radioCameraBack
    internal val switchCommEnabled get() = binding.switchCommEnabled
    internal val editCommBaseUrl get() = binding.editCommBaseUrl
    internal val editCommEndpoint get() = binding.editCommEndpoint
    internal val editCommTerminal get() = binding.editCommTerminal
    internal val editCommInterval get() = binding.editCommInterval
    internal val editCommInactivity get() = binding.editCommInactivity
    internal val switchFirestoreEnabled get() = binding.switchFirestoreEnabled
    internal val editFirestoreCollection get() = binding.editFirestoreCollection
    internal val textLastSync get() = binding.textLastSync
    internal val switchSyncReportEmailEnabled get() = binding.switchSyncReportEmailEnabled
    internal val editSyncReportEmail get() = binding.editSyncReportEmail

    /**
     * Registered as field initializers because registerForActivityResult must be called before the
     * activity is started; a null uri, when the picker is cancelled, runs nothing.
     */
    private val exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { lifecycleScope.launch { runSettingsExport(it) } }
    }
    private val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { lifecycleScope.launch { runSettingsImport(it) } }
    }
    /**
     * The kind is read when the result arrives; if it is null, as in a recreated activity, nothing
     * is written.
     */
    private val backupLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        val kind = pendingBackupKind
        if (uri != null && kind != null) lifecycleScope.launch { runZipBackup(kind, uri) }
    }
    /**
     * The kind chosen in the menu is handed to ZipRestoreRunner together with the picked document.
     */
    private val restoreLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { lifecycleScope.launch { ZipRestoreRunner(this@SettingsActivity, pendingBackupKind, it).run() } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarSettings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setUpTabs()
        val s = settings
        // combine's typed overloads take at most five flows, so the first five settings are
        // combined together and every later flow is chained on, each step adding its value after
        // the ones before it; verboseLogs goes in as the Pair's second element. A change in any
        // one setting re-runs the chain and emits a full new array. requireNoNulls throws
        // IllegalArgumentException if any element is null.
        lifecycleScope.launch {
            // Builds the positional array SettingsStateCollector reads; the pieces switch between
            // Array<Any> and Array<Any?>, so the array is converted where they meet.
            combine(s.apiBaseUrl, s.apiToken, s.refreshIntervalMinutes, s.syncLimit, s.lastSyncMillis, ::settingsArrayOf)
                .combine(s.imageCacheDelayMs, ::plusImageCacheDelay)
                .combine(s.apiTimeoutSec, ::plusApiTimeout)
                .combine(s.webReaderUrl, ::plusWebReaderUrl)
                .combine(s.startOnBoot, ::plusStartOnBoot)
                .combine(s.keepScreenOn, ::plusKeepScreenOn)
                .map { arrayOf<Any?>(*it) }
                .combine(s.disableAutoKeyboardOnSearch, ::appendDisableAutoKeyboard)
                .combine(s.commNotifEnabled, ::appendFlag)
                .combine(s.commNotifBaseUrl, ::appendCommBaseUrl)
                .map { it.requireNoNulls() }
                .combine(s.commNotifEndpoint, ::plusCommEndpoint)
                .combine(s.commNotifTerminal, ::plusCommTerminal)
                .combine(s.commNotifIntervalSec, ::plusCommInterval)
                .combine(s.commNotifInactivitySec, ::plusCommInactivity)
                .combine(s.firestoreEnabled, ::plusFirestoreEnabled)
                .combine(s.firestoreCollection, ::plusFirestoreCollection)
                .combine(s.cameraFacing, ::plusCameraFacing)
                .map { arrayOf<Any?>(*it) }
                .combine(s.verboseLogs, ::pairArrayWithFlag)
                // Every store write (a tab change too) emits again; equal values would undo typing.
                .distinctUntilChanged { old, new -> old.first.contentEquals(new.first) && old.second == new.second }
                .collect(SettingsStateCollector(this@SettingsActivity))
        }
        // A separate coroutine, so the email fields refresh without going through the large chain;
        // distinctUntilChanged drops repeats caused by writes to other keys.
        lifecycleScope.launch {
            combine(s.syncReportEmailEnabled, s.syncReportEmail, ::syncReportPair)
                .distinctUntilChanged()
                .collect(SettingsSyncReportCollector(this@SettingsActivity))
        }

        // Toggling a switch only enables or disables fields; nothing is stored until a save button
        // is pressed.
        switchCommEnabled.setOnCheckedChangeListener { _, on -> setCommFieldsEnabled(on) }
        switchFirestoreEnabled.setOnCheckedChangeListener { _, on -> setFirestoreFieldsEnabled(on) }
        switchSyncReportEmailEnabled.setOnCheckedChangeListener { _, on -> applySyncReportEmailEnabled(on) }

        // Text fields are trimmed, and empty or non-numeric number fields fall back to the intOr
        // defaults. Example: an empty sync limit saves 50 and "abc" in the timeout field saves 10.
        binding.buttonSaveSettings.setOnClickListener {
            lifecycleScope.launch {
                saveSettings(
                    url = editBaseUrl.trimmed(),
                    token = editToken.trimmed(),
                    webUrl = editWebReaderUrl.trimmed(),
                    mins = editRefresh.intOr(60),
                    limit = editSyncLimit.intOr(50),
                    delayMs = editImageCacheDelay.intOr(250),
                    timeoutSec = editApiTimeout.intOr(10),
                    keepScreenOn = switchKeepScreenOn.isChecked,
                    disableAutoKeyboard = switchDisableAutoKeyboardSearch.isChecked,
                    cameraFacing = if (radioCameraFront.isChecked) 1 else 0,
                    terminal = editCommTerminal.trimmed(),
                    commEnabled = switchCommEnabled.isChecked,
                    firestoreEnabled = switchFirestoreEnabled.isChecked,
                )
            }
        }
        binding.buttonTestConnection.setOnClickListener {
            lifecycleScope.launch {
                // createProductApi rejects an unusable URL before testConnection's own try.
                val api = try {
                    ApiClient.createProductApi(editBaseUrl.trimmed(), editApiTimeout.intOr(10), switchVerbose.isChecked)
                } catch (e: IllegalArgumentException) {
                    Toast.makeText(this@SettingsActivity, getString(R.string.test_failed, e.message ?: ""), Toast.LENGTH_LONG).show()
                    return@launch
                }
                // The fields are read when the button is pressed, so unsaved edits are tested
                // rather than the stored settings.
                testConnection(api, editToken.trimmed(), editSyncLimit.intOr(50))
            }
        }
        binding.buttonResetLastSync.setOnClickListener { lifecycleScope.launch { resetLastSync() } }
        binding.buttonDeleteCatalog.setOnClickListener { lifecycleScope.launch { clearCatalog() } }
        binding.buttonClearCache.setOnClickListener { lifecycleScope.launch { ImageCacheClearAction(this@SettingsActivity)() } }
        // Only the suggested file name; the picker lets the user change it.
        binding.buttonExportSettings.setOnClickListener { exportLauncher.launch("ajustes.json") }
        binding.buttonImportSettings.setOnClickListener { importLauncher.launch(arrayOf("application/json")) }
        binding.buttonSaveCommSettings.setOnClickListener {
            lifecycleScope.launch {
                CommNotifSaveAction(
                    this@SettingsActivity,
                    switchCommEnabled.isChecked,
                    editCommBaseUrl.trimmed(),
                    editCommEndpoint.trimmed(),
                    editCommTerminal.trimmed(),
                    editCommInterval.intOr(60),
                    editCommInactivity.intOr(60),
                )()
            }
        }
        binding.buttonSaveFirestoreSettings.setOnClickListener {
            lifecycleScope.launch {
                // The terminal comes from editCommTerminal here as well as in saveSettings and the
                // comm save, so that one field feeds all three.
                FirestoreSaveAction(
                    this@SettingsActivity,
                    switchFirestoreEnabled.isChecked,
                    editFirestoreCollection.trimmed(),
                    terminal = editCommTerminal.trimmed(),
                )()
            }
        }
        binding.buttonSendSyncReportEmail.setOnClickListener { lifecycleScope.launch { SyncReportMailer(this@SettingsActivity).sendReport() } }
        // Built from the unsaved fields. An interval of 0 or below is raised to 1 before it goes
        // into the URL, while an empty field becomes 60.
        binding.buttonPreviewComm.setOnClickListener {
            val url = notificationsUrl(
                editCommBaseUrl.trimmed(),
                editCommEndpoint.trimmed(),
                editCommTerminal.trimmed(),
                editCommInterval.intOr(60).coerceAtLeast(1),
            )
            startActivity(Intent(this, NotificationsActivity::class.java).putExtra("url", url))
        }
    }

    /** Shows the group of the selected tab, opening on the stored tab and storing each change. */
    private fun setUpTabs() {
        val tabs = binding.tabSettings
        // The order must match tab positions: 0 shows groupReader, 1 groupComm and 2
        // groupFirestore.
        val groups = listOf(binding.groupReader, binding.groupComm, binding.groupFirestore)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                groups.forEachIndexed { i, group -> group.visibility = if (i == tab.position) View.VISIBLE else View.GONE }
                // Every selection is stored, including the one made when the stored tab is
                // restored below, which writes the same value back.
                lifecycleScope.launch { saveSettingsTab(tab) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        lifecycleScope.launch {
            // coerceIn keeps a stale stored index usable: 7 with three tabs selects tab 2.
            tabs.getTabAt(settings.settingsLastTab.first().coerceIn(0, tabs.tabCount - 1))?.select()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** Backup and restore of settings, database and photos as ZIP files, in the overflow menu. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Two items for each kind, six in all, added in entry order.
        for (kind in BackupKind.entries) {
            val name = when (kind) {
                BackupKind.SETTINGS -> "ajustes"
                BackupKind.DB -> "base de datos"
                BackupKind.PHOTOS -> "fotos"
            }
            // Example: DB gives the title "Respaldar base de datos (ZIP)" and the suggested name
            // respaldo_base_de_datos.zip.
            menu.add("Respaldar $name (ZIP)").setOnMenuItemClickListener {
                pendingBackupKind = kind
                backupLauncher.launch("respaldo_${name.replace(' ', '_')}.zip")
                true
            }
            menu.add("Restaurar $name (ZIP)").setOnMenuItemClickListener {
                // Set before launching, because the picker callback reads it to know which kind
                // was chosen.
                pendingBackupKind = kind
                restoreLauncher.launch(arrayOf("application/zip"))
                true
            }
        }
        return true
    }

    internal fun setCommFieldsEnabled(enabled: Boolean) {
        // The terminal field is in this list too, so turning comm off also greys out the terminal
        // that saveSettings and the Firestore save read.
        for (field in listOf(editCommBaseUrl, editCommEndpoint, editCommTerminal, editCommInterval, editCommInactivity)) {
            field.isEnabled = enabled
        }
    }

    internal fun setFirestoreFieldsEnabled(enabled: Boolean) {
        editFirestoreCollection.isEnabled = enabled
    }

    internal fun applySyncReportEmailEnabled(enabled: Boolean) {
        editSyncReportEmail.isEnabled = enabled
        binding.buttonSendSyncReportEmail.isEnabled = enabled
    }

    /** Every stored value, in the Snapshot's field order. */
    internal suspend fun buildSnapshot(s: SettingsRepository) = SettingsBackup.Snapshot(
        s.apiBaseUrl.first(), s.apiToken.first(), s.refreshIntervalMinutes.first(), s.syncLimit.first(),
        s.lastSyncMillis.first(), s.lastSyncLastId.first(), s.apiTimeoutSec.first(), s.normalizedDone.first(),
        s.verboseLogs.first(), s.imageCacheDelayMs.first(), s.webReaderUrl.first(), s.startOnBoot.first(),
        s.keepScreenOn.first(), s.disableAutoKeyboardOnSearch.first(), s.commNotifEnabled.first(),
        s.commNotifBaseUrl.first(), s.commNotifEndpoint.first(), s.commNotifTerminal.first(),
        s.commNotifIntervalSec.first(), s.commNotifInactivitySec.first(), s.settingsLastTab.first(),
        s.firestoreEnabled.first(), s.firestoreCollection.first(), s.cameraFacing.first(),
        s.lastSyncReportMillis.first(), s.lastSyncReportSaved.first(), s.lastSyncReportAdded.first(),
        s.lastSyncReportModified.first(), s.lastSyncReportSuccess.first(), s.lastSyncReportError.first(),
        s.syncReportEmailEnabled.first(), s.syncReportEmail.first(),
    )

    /** The stored settings as the JSON that importSettingsFromText reads. */
    private suspend fun settingsJson(): String {
        // Only the form's settings go into the JSON. Sync bookkeeping (lastSyncMillis,
        // lastSyncLastId, normalizedDone, settingsLastTab and the last sync report) is read into
        // the snapshot but not written.
        val s = buildSnapshot(settings)
        // toString(2) pretty-prints with a two-space indent.
        return JSONObject()
            .put("api_base_url", s.apiBaseUrl)
            .put("api_token", s.apiToken)
            .put("web_reader_url", s.webReaderUrl)
            .put("refresh_interval_min", s.refreshIntervalMinutes)
            .put("sync_limit", s.syncLimit)
            .put("image_cache_delay_ms", s.imageCacheDelayMs)
            .put("api_timeout_sec", s.apiTimeoutSec)
            .put("verbose_logs", s.verboseLogs)
            .put("sync_report_email_enabled", s.syncReportEmailEnabled)
            .put("sync_report_email", s.syncReportEmail)
            .put("start_on_boot", s.startOnBoot)
            .put("keep_screen_on", s.keepScreenOn)
            .put("disable_auto_keyboard_on_search", s.disableAutoKeyboardOnSearch)
            .put("camera_facing", s.cameraFacing)
            .put("comm_notif_enabled", s.commNotifEnabled)
            .put("comm_notif_base_url", s.commNotifBaseUrl)
            .put("comm_notif_endpoint", s.commNotifEndpoint)
            .put("comm_notif_terminal", s.commNotifTerminal)
            .put("comm_notif_interval_sec", s.commNotifIntervalSec)
            .put("comm_notif_inactivity_sec", s.commNotifInactivitySec)
            .put("firestore_enabled", s.firestoreEnabled)
            .put("firestore_collection", s.firestoreCollection)
            .toString(2)
    }

    internal suspend fun exportSettingsToUri(uri: Uri) {
        val json = settingsJson()
        // Written on the IO dispatcher; if openOutputStream returns null, the !! throws
        // NullPointerException to the caller.
        withContext(Dispatchers.IO) {
            // Kotlin's toByteArray encodes as UTF-8, which is also the default of the
            // bufferedReader that reads it back on import.
            contentResolver.openOutputStream(uri)!!.use { it.write(json.toByteArray()) }
        }
    }

    internal suspend fun importSettingsFromUri(uri: Uri) {
        // Only the read runs on IO; parsing and storing happen in importSettingsFromText on the
        // caller's context.
        val text = withContext(Dispatchers.IO) {
            contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }
        }
        importSettingsFromText(text)
    }

    internal suspend fun backupSettingsZip(uri: Uri) {
        // Built before writeZip because its block is not a suspend lambda and cannot read the
        // store itself.
        val json = settingsJson()
        writeZip(uri) { zip ->
            zip.putNextEntry(ZipEntry(SETTINGS_ENTRY))
            zip.write(json.toByteArray())
        }
    }

    internal suspend fun restoreSettingsZip(uri: Uri) {
        var json: String? = null
        // Every entry is scanned, so if settings.json appears more than once the last copy wins;
        // readBytes stops at the end of the current entry.
        readZip(uri) { entry, zip -> if (entry.name == SETTINGS_ENTRY) json = zip.readBytes().decodeToString() }
        // A ZIP without the entry throws IllegalArgumentException with the message "Sin
        // settings.json".
        importSettingsFromText(requireNotNull(json) { "Sin $SETTINGS_ENTRY" })
    }

    internal suspend fun backupDbZip(uri: Uri) = writeZip(uri) { zip ->
        // A full checkpoint moves the WAL's pages into the database file, so the copy is complete.
        AppDatabase.get(applicationContext).openHelper.writableDatabase
            .query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
        // DB_NAME has to equal the name AppDatabase passes to Room's builder, or getDatabasePath
        // points at a different file.
        zip.putNextEntry(ZipEntry(DB_NAME))
        getDatabasePath(DB_NAME).inputStream().use { it.copyTo(zip) }
    }

    /** Replaces the database file; the open database is closed first and reopens on next use. */
    internal suspend fun restoreDbZip(uri: Uri) {
        var restored = false
        readZip(uri) { entry, zip ->
            if (entry.name != DB_NAME) return@readZip
            // Closed before the file is overwritten. The -wal and -shm files are removed so SQLite
            // does not apply old journal pages to the restored file.
            AppDatabase.get(applicationContext).close()
            val file = getDatabasePath(DB_NAME)
            File(file.path + "-wal").delete()
            File(file.path + "-shm").delete()
            // copyTo reads only to the end of the current entry.
            file.outputStream().use { zip.copyTo(it) }
            restored = true
        }
        // A ZIP without price_reader.db throws IllegalStateException, and the database is left
        // untouched, because nothing is closed or deleted until the entry is found.
        check(restored) { "Sin $DB_NAME" }
    }

    internal suspend fun backupPhotosZip(uri: Uri) = writeZip(uri) { zip ->
        File(filesDir, IMAGES_DIR).listFiles()?.filter { it.isFile }?.forEach { file ->
            zip.putNextEntry(ZipEntry(file.name))
            file.inputStream().use { it.copyTo(zip) }
        }
    }

    /** Each entry lands in the images folder under its plain file name, whatever path it carries. */
    internal suspend fun restorePhotosZip(uri: Uri) {
        // mkdirs creates the folder when no image has been cached yet. Files with the same name
        // are overwritten, and all other files stay.
        val dir = File(filesDir, IMAGES_DIR).apply { mkdirs() }
        readZip(uri) { entry, zip ->
            if (!entry.isDirectory) File(dir, File(entry.name).name).outputStream().use { zip.copyTo(it) }
        }
    }

    /**
     * use closes the stream, which writes the ZIP's central directory, even when block throws.
     */
    private suspend fun writeZip(uri: Uri, block: (ZipOutputStream) -> Unit) = withContext(Dispatchers.IO) {
        ZipOutputStream(contentResolver.openOutputStream(uri)!!).use(block)
    }

    private suspend fun readZip(uri: Uri, block: (ZipEntry, ZipInputStream) -> Unit) = withContext(Dispatchers.IO) {
        // generateSequence stops at the first null from nextEntry, after the last entry; block
        // receives the stream positioned at that entry's data.
        ZipInputStream(contentResolver.openInputStream(uri)!!).use { zip ->
            generateSequence { zip.nextEntry }.forEach { block(it, zip) }
        }
    }

    private fun EditText.trimmed() = text.toString().trim()

    /**
     * Example: " 30 " gives 30; "", "3.5" or "-" give the default, while "-5" parses to -5.
     */
    private fun EditText.intOr(default: Int) = trimmed().toIntOrNull() ?: default

    private companion object {
        /**
         * Shared by backup and restore, so each restore looks for exactly the names its backup
         * wrote.
         */
        const val SETTINGS_ENTRY = "settings.json"
        const val DB_NAME = "price_reader.db"
        const val IMAGES_DIR = "images"
    }
}

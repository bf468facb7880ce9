/*
 * Stores the values from the settings screen, mirrors some of them into BootSettings, restarts the
 * Firestore monitor, saves a backup snapshot and reschedules both background jobs before closing
 * the screen. The order matters: the settings store is written first, so the snapshot is built
 * from settings that already hold the new values. The same interval in minutes goes to
 * BootSettings and to both schedulers.
 */
package com.talvatro.pricereader.ui

import android.widget.Toast
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.remote.FirestoreMonitor
import com.talvatro.pricereader.util.BootSettings
import com.talvatro.pricereader.util.FirestorePollScheduler
import com.talvatro.pricereader.util.SettingsBackup
import com.talvatro.pricereader.util.SyncScheduler

internal suspend fun SettingsActivity.saveSettings(
    url: String, token: String, webUrl: String,
    mins: Int, limit: Int, delayMs: Int, timeoutSec: Int,
    keepScreenOn: Boolean, disableAutoKeyboard: Boolean, cameraFacing: Int,
    terminal: String, commEnabled: Boolean, firestoreEnabled: Boolean
) {
    // Each save makes the screen show the stored values again, so the fields read here are taken
    // before the first one.
    val verbose = switchVerbose.isChecked
    val reportEnabled = switchSyncReportEmailEnabled.isChecked
    val reportEmail = editSyncReportEmail.text.toString().trim()
    val startOnBoot = switchStartOnBoot.isChecked
    val collection = editFirestoreCollection.text.toString().trim()
    settings.saveApiBaseUrl(url)
    settings.saveApiToken(token)
    settings.saveWebReaderUrl(webUrl)
    settings.saveRefreshIntervalMinutes(mins)
    settings.saveSyncLimit(limit)
    settings.saveImageCacheDelayMs(delayMs)
    settings.saveApiTimeoutSec(timeoutSec)
    settings.saveVerboseLogs(verbose)
    settings.saveSyncReportEmailEnabled(reportEnabled)
    settings.saveSyncReportEmail(reportEmail)
    settings.saveStartOnBoot(startOnBoot)
    settings.saveKeepScreenOn(keepScreenOn)
    settings.saveDisableAutoKeyboardOnSearch(disableAutoKeyboard)
    settings.saveCameraFacing(cameraFacing)
    settings.saveCommNotifTerminal(terminal)
    settings.saveCommNotifEnabled(commEnabled)
    settings.saveFirestoreEnabled(firestoreEnabled)
    settings.saveFirestoreCollection(collection)

    BootSettings.setStartOnBoot(applicationContext, startOnBoot)
    BootSettings.setRefreshIntervalMinutes(applicationContext, mins)
    BootSettings.setFirestoreEnabled(applicationContext, firestoreEnabled)
    // An empty or blank collection name is stored as "eventos" in BootSettings only; the settings
    // store above keeps the trimmed value, even when it is empty.
    BootSettings.setFirestoreCollection(applicationContext, collection.ifEmpty { "eventos" })
    BootSettings.setTerminalId(applicationContext, terminal)

    // Stopping and then starting runs the monitor again only after every new value has been
    // written above.
    FirestoreMonitor.stop()
    FirestoreMonitor.start(applicationContext)
    // The snapshot is built only after the settings store and BootSettings hold the new values.
    SettingsBackup.saveSnapshot(applicationContext, buildSnapshot(settings))

    SyncScheduler.schedule(this@saveSettings, mins)
    // Both jobs take the same mins value, so they run at one shared interval.
    FirestorePollScheduler.schedule(this@saveSettings, mins)

    Toast.makeText(this@saveSettings, R.string.settings_saved, Toast.LENGTH_SHORT).show()
    finish()
}

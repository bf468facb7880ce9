/*
 * Saves the Firestore enabled flag, the collection and, if given, the terminal ID to the app
 * settings, and writes the same values to BootSettings. It then writes a settings backup snapshot,
 * restarts the Firestore monitor, reschedules polling and shows a toast.
 */
package com.talvatro.pricereader.ui

import android.widget.Toast
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.remote.FirestoreMonitor
import com.talvatro.pricereader.util.BootSettings
import com.talvatro.pricereader.util.FirestorePollScheduler
import com.talvatro.pricereader.util.SettingsBackup
import kotlinx.coroutines.flow.first

internal class FirestoreSaveAction(
    private val activity: SettingsActivity,
    private val enabled: Boolean,
    private val coll: String,
    private val terminal: String,
) {
    suspend operator fun invoke() {
        activity.settings.saveFirestoreEnabled(enabled)
        activity.settings.saveFirestoreCollection(coll)
        // An empty terminal leaves the stored terminal ID unchanged, both here and in BootSettings
        // below.
        if (terminal.isNotEmpty()) activity.settings.saveCommNotifTerminal(terminal)

        // Mirror the values to BootSettings
        BootSettings.setFirestoreEnabled(activity.applicationContext, enabled)
        BootSettings.setFirestoreCollection(activity.applicationContext, coll)
        if (terminal.isNotEmpty()) BootSettings.setTerminalId(activity.applicationContext, terminal)

        // Built after the saves, so the backup reflects them.
        SettingsBackup.saveSnapshot(activity.applicationContext, activity.buildSnapshot(activity.settings))

        // The restart comes after BootSettings holds the new flag and collection.
        FirestoreMonitor.stop()
        FirestoreMonitor.start(activity.applicationContext)
        FirestorePollScheduler.schedule(activity, activity.settings.refreshIntervalMinutes.first())

        Toast.makeText(activity, R.string.settings_saved, Toast.LENGTH_SHORT).show()
    }
}

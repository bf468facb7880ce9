/*
 * Saves the communication-notification settings chosen on the settings screen, then writes a
 * backup snapshot of all settings, stores the terminal ID in BootSettings, restarts the Firestore
 * monitor and reschedules polling before confirming with a toast. The six saves come first, so
 * every later step sees the new values.
 */
package com.talvatro.pricereader.ui

import android.widget.Toast
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.remote.FirestoreMonitor
import com.talvatro.pricereader.util.BootSettings
import com.talvatro.pricereader.util.FirestorePollScheduler
import com.talvatro.pricereader.util.SettingsBackup
import kotlinx.coroutines.flow.first

internal class CommNotifSaveAction(
    private val activity: SettingsActivity,
    private val enabled: Boolean,
    private val baseUrl: String,
    private val endpoint: String,
    private val terminal: String,
    private val interval: Int,
    private val inactivity: Int,
) {
    suspend operator fun invoke() {
        activity.settings.saveCommNotifEnabled(enabled)
        activity.settings.saveCommNotifBaseUrl(baseUrl)
        activity.settings.saveCommNotifEndpoint(endpoint)
        activity.settings.saveCommNotifTerminal(terminal)
        activity.settings.saveCommNotifIntervalSec(interval)
        activity.settings.saveCommNotifInactivitySec(inactivity)

        // The snapshot is built from activity.settings only after all six saves, so it includes
        // the new values.
        SettingsBackup.saveSnapshot(activity.applicationContext, activity.buildSnapshot(activity.settings))

        // Apply the terminal ID and restart the monitor
        BootSettings.setTerminalId(activity.applicationContext, terminal)
        FirestoreMonitor.stop()
        FirestoreMonitor.start(activity.applicationContext)
        // first() suspends until the stored refresh interval emits once and uses that value, so
        // polling is rescheduled at the current interval.
        FirestorePollScheduler.schedule(activity, activity.settings.refreshIntervalMinutes.first())

        Toast.makeText(activity, R.string.settings_saved, Toast.LENGTH_SHORT).show()
    }
}

/*
 * Applies each emitted enabled flag and saved report address to the settings screen's switch and
 * email field.
 */
package com.talvatro.pricereader.ui

import kotlinx.coroutines.flow.FlowCollector

class SettingsSyncReportCollector(private val activity: SettingsActivity) : FlowCollector<Pair<Boolean, String>> {
    override suspend fun emit(value: Pair<Boolean, String>) {
        val (enabled, savedEmail) = value
        // Writes the switch only when its checked state differs from the emitted flag.
        if (activity.switchSyncReportEmailEnabled.isChecked != enabled) {
            activity.switchSyncReportEmailEnabled.isChecked = enabled
        }
        // Runs on every emission, whether or not the switch changed.
        activity.applySyncReportEmailEnabled(enabled)
        // Don't overwrite the address while the user is editing it
        if (!activity.editSyncReportEmail.hasFocus() && activity.editSyncReportEmail.text.toString() != savedEmail) {
            activity.editSyncReportEmail.setText(savedEmail)
        }
    }
}

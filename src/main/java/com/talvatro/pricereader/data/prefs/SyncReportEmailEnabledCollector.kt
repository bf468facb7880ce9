/*
 * Emits whether report emails are enabled for each Preferences snapshot.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SyncReportEmailEnabledCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key counts as disabled, so false is emitted.
        downstream.emit(value[SettingsKeys.SYNC_REPORT_EMAIL_ENABLED] ?: false)
    }
}

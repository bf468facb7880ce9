/*
 * Turns each Preferences snapshot into the stored LAST_SYNC_REPORT_ERROR string for the downstream
 * collector.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastSyncReportErrorCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields an empty string.
        downstream.emit(value[SettingsKeys.LAST_SYNC_REPORT_ERROR] ?: "")
    }
}

/*
 * Passes the SYNC_REPORT_EMAIL address from each Preferences snapshot to the downstream collector,
 * using an empty string when it is unset.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SyncReportEmailCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsKeys.SYNC_REPORT_EMAIL] ?: "")
    }
}

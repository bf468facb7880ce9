/*
 * Forwards the SYNC_LIMIT setting from each Preferences snapshot to the downstream collector.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SyncLimitCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset limit reads as 50.
        downstream.emit(value[SettingsKeys.SYNC_LIMIT] ?: 50)
    }
}

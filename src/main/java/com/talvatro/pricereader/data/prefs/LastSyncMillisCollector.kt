/*
 * Passes the LAST_SYNC_MILLIS value from each Preferences snapshot to the downstream collector,
 * using 0 when the key is unset.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastSyncMillisCollector(
    private val downstream: FlowCollector<Long>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsKeys.LAST_SYNC_MILLIS] ?: 0L)
    }
}

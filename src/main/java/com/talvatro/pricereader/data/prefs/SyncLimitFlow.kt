/*
 * Adapts a Preferences flow into a Flow of Int limits. Collection runs upstream and maps each
 * snapshot through a new SyncLimitCollector.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncLimitFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SyncLimitCollector(collector))
    }
}

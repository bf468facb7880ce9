/*
 * Wraps a Preferences flow as a Flow of Long. Each collect call collects upstream through a new
 * LastSyncMillisCollector.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastSyncMillisFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastSyncMillisCollector(collector))
    }
}

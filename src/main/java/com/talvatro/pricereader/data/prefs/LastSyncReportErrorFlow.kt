/*
 * Exposes the last sync report error as a Flow of String. Every collect call wraps the caller's
 * collector and collects the upstream Preferences.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastSyncReportErrorFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(LastSyncReportErrorCollector(collector))
    }
}

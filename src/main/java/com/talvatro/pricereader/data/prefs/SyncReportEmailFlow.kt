/*
 * Presents the report email address as a Flow of String. Each collect call collects the upstream
 * Preferences through a new SyncReportEmailCollector, so separate collections share no state.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncReportEmailFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SyncReportEmailCollector(collector))
    }
}

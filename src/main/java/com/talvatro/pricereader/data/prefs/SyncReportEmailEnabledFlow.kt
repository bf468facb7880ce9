/*
 * Presents the report-email toggle as a Flow of Boolean. Each collect call collects the upstream
 * Preferences through a new SyncReportEmailEnabledCollector.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncReportEmailEnabledFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SyncReportEmailEnabledCollector(collector))
    }
}

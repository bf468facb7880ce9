/*
 * Streams the stored image cache delay, in milliseconds, from each preferences snapshot.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * An unset key emits 250.
 */
internal fun imageCacheDelayMsFlow(source: Flow<Preferences>): Flow<Int> = source.map { preferences ->
    preferences[SettingsKeys.IMAGE_CACHE_DELAY_MS] ?: 250
}

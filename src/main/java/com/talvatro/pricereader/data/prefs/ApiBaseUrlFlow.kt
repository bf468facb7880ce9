/*
 * Streams the stored API base URL from each preferences snapshot.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * An unset key emits an empty string instead of null.
 */
internal fun apiBaseUrlFlow(source: Flow<Preferences>): Flow<String> = source.map { preferences ->
    preferences[SettingsKeys.API_BASE_URL].orEmpty()
}

/*
 * Streams the web reader URL that saveWebReaderUrl stores, from each preferences snapshot.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * An unset key emits an empty string instead of null.
 */
internal fun webReaderUrlFlow(source: Flow<Preferences>): Flow<String> = source.map { preferences ->
    preferences[SettingsKeys.WEB_READER_URL].orEmpty()
}

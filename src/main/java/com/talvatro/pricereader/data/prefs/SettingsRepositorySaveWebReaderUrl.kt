/*
 * Stores the given string under the web reader URL key that webReaderUrlFlow reads.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveWebReaderUrl(preferences: MutablePreferences, value: String) {
    preferences[SettingsKeys.WEB_READER_URL] = value
}

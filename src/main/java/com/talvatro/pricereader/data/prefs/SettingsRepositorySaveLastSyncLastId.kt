/*
 * Records the given Long under the last sync last id key, replacing any prior value.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveLastSyncLastId(preferences: MutablePreferences, value: Long) {
    preferences[SettingsKeys.LAST_SYNC_LAST_ID] = value
}

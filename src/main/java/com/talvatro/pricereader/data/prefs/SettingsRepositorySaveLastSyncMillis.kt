/*
 * Stores the given Long under the last sync millis key, overwriting any earlier entry.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveLastSyncMillis(preferences: MutablePreferences, value: Long) {
    preferences[SettingsKeys.LAST_SYNC_MILLIS] = value
}

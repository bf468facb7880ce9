/*
 * Stores the given sync limit in mutable preferences, replacing any earlier value.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveSyncLimit(preferences: MutablePreferences, value: Int) {
    preferences[SettingsKeys.SYNC_LIMIT] = value
}

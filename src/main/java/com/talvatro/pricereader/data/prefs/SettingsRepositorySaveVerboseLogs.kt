/*
 * Stores the given flag under the verbose logs key, overwriting any previous value.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveVerboseLogs(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsKeys.VERBOSE_LOGS] = value
}

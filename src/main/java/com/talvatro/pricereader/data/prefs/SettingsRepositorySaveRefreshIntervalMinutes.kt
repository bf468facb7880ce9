/*
 * Writes the given Int under the refresh interval key as passed, without any bounds check.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveRefreshIntervalMinutes(preferences: MutablePreferences, value: Int) {
    preferences[SettingsKeys.REFRESH_INTERVAL_MIN] = value
}

/*
 * Sets the keep-screen-on flag in the given mutable preferences to the passed Boolean.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveKeepScreenOn(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsKeys.KEEP_SCREEN_ON] = value
}

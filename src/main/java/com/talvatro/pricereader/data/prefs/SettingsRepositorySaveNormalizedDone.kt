/*
 * Sets the normalized-done flag in the given mutable preferences to the passed Boolean value.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveNormalizedDone(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsKeys.NORMALIZED_DONE] = value
}

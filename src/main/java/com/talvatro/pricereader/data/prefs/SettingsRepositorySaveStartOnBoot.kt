/*
 * Sets the start-on-boot flag in the given mutable preferences to the passed Boolean.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveStartOnBoot(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsKeys.START_ON_BOOT] = value
}

/*
 * Stores the given tab index under the settings last tab key, with no range check.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveSettingsLastTab(preferences: MutablePreferences, index: Int) {
    preferences[SettingsKeys.SETTINGS_LAST_TAB] = index
}

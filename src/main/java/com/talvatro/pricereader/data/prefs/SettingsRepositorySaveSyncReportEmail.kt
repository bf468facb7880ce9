/*
 * Stores the given string under the sync report email key, replacing any earlier value.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveSyncReportEmail(preferences: MutablePreferences, value: String) {
    preferences[SettingsKeys.SYNC_REPORT_EMAIL] = value
}

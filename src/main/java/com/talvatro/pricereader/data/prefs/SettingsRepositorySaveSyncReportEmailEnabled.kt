/*
 * Stores the given flag under the sync report email enabled key, overwriting any previous value.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveSyncReportEmailEnabled(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsKeys.SYNC_REPORT_EMAIL_ENABLED] = value
}

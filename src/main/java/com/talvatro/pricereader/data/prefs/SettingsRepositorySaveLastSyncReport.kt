/*
 * Writes the six fields of one sync report into the given mutable preferences, each under its own
 * key.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveLastSyncReport(
    preferences: MutablePreferences,
    millis: Long,
    saved: Int,
    added: Int,
    modified: Int,
    success: Boolean,
    error: String
) {
    // All six keys are set on each call, so no field keeps a value from an earlier report.
    preferences[SettingsKeys.LAST_SYNC_REPORT_MILLIS] = millis
    preferences[SettingsKeys.LAST_SYNC_REPORT_SAVED] = saved
    preferences[SettingsKeys.LAST_SYNC_REPORT_ADDED] = added
    preferences[SettingsKeys.LAST_SYNC_REPORT_MODIFIED] = modified
    preferences[SettingsKeys.LAST_SYNC_REPORT_SUCCESS] = success
    preferences[SettingsKeys.LAST_SYNC_REPORT_ERROR] = error
}

/*
 * Sets the Firestore enabled flag in the given mutable preferences to the passed Boolean.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveFirestoreEnabled(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsKeys.FIRESTORE_ENABLED] = value
}

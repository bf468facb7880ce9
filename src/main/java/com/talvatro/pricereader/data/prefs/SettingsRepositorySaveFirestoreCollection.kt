/*
 * Stores the given string under the Firestore collection key, replacing any earlier value there.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveFirestoreCollection(preferences: MutablePreferences, value: String) {
    preferences[SettingsKeys.FIRESTORE_COLLECTION] = value
}

/*
 * Writes the given Int under the image cache delay key as passed, with no range check.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveImageCacheDelayMs(preferences: MutablePreferences, value: Int) {
    preferences[SettingsKeys.IMAGE_CACHE_DELAY_MS] = value
}

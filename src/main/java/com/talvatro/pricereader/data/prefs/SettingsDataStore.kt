package com.talvatro.pricereader.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.talvatro.pricereader.util.SettingsBackup

private val lock = Any()
private var instance: Pair<Context, DataStore<Preferences>>? = null

/**
 * The app's settings store (file "settings"). DataStore allows one instance per file, so the
 * instance is kept with the application context it was made for and only a different application
 * context gets a new one; the lookup is synchronized, so concurrent callers share it. An unreadable
 * file is replaced by the SettingsBackup snapshot instead of failing every read and write.
 */
val Context.dataStore: DataStore<Preferences>
    get() = synchronized(lock) {
        val app = applicationContext
        instance?.takeIf { it.first === app }?.second ?: PreferenceDataStoreFactory.create(
            corruptionHandler = ReplaceFileCorruptionHandler { SettingsBackup.loadSnapshotPreferences(app) },
            produceFile = { app.preferencesDataStoreFile("settings") }
        ).also { instance = app to it }
    }

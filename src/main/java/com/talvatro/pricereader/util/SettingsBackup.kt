/*
 * Keeps a backup copy of the app settings in a SharedPreferences file in device-protected storage,
 * and can rebuild the DataStore settings from that copy. saveSnapshot writes each Snapshot field
 * under the name of its matching SettingsKeys key. loadSnapshotPreferences reads back only the
 * names present in that file, as typed DataStore keys. restoreToDataStore replaces the DataStore
 * contents with that result, and isDataStoreReadable lets a caller test the DataStore first. The
 * key name and its value type must agree across the put call, the read helper and applyValue.
 */
package com.talvatro.pricereader.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.edit
import com.talvatro.pricereader.data.prefs.SettingsKeys
import com.talvatro.pricereader.data.prefs.dataStore
import kotlinx.coroutines.flow.first

object SettingsBackup {
    private const val TAG = "SettingsBackup"
    /**
     * Name of the backup file; renaming it leaves existing backups unread, because load and save
     * both open the file through getPrefs with this name.
     */
    private const val PREFS_NAME = "settings_backup"

    /**
     * One value per backed-up setting; every field is non-null, so each save writes every key,
     * including empty strings and zero counters.
     */
    data class Snapshot(
        val apiBaseUrl: String,
        val apiToken: String,
        val refreshIntervalMinutes: Int,
        val syncLimit: Int,
        val lastSyncMillis: Long,
        val lastSyncLastId: Long,
        val apiTimeoutSec: Int,
        val normalizedDone: Boolean,
        val verboseLogs: Boolean,
        val imageCacheDelayMs: Int,
        val webReaderUrl: String,
        val startOnBoot: Boolean,
        val keepScreenOn: Boolean,
        val disableAutoKeyboardOnSearch: Boolean,
        val commNotifEnabled: Boolean,
        val commNotifBaseUrl: String,
        val commNotifEndpoint: String,
        val commNotifTerminal: String,
        val commNotifIntervalSec: Int,
        val commNotifInactivitySec: Int,
        val settingsLastTab: Int,
        val firestoreEnabled: Boolean,
        val firestoreCollection: String,
        val cameraFacing: Int,
        val lastSyncReportMillis: Long,
        val lastSyncReportSaved: Int,
        val lastSyncReportAdded: Int,
        val lastSyncReportModified: Int,
        val lastSyncReportSuccess: Boolean,
        val lastSyncReportError: String,
        val syncReportEmailEnabled: Boolean,
        val syncReportEmail: String
    )

    /**
     * The put type for each key must match the reader used in loadSnapshotPreferences, for example
     * putLong with readLong for LAST_SYNC_MILLIS; reading a Long with getInt throws
     * ClassCastException. apply() updates the in-memory copy at once and writes to disk in the
     * background.
     */
    fun saveSnapshot(context: Context, snapshot: Snapshot) {
        getPrefs(context).edit()
            .putString(SettingsKeys.API_BASE_URL.name, snapshot.apiBaseUrl)
            .putString(SettingsKeys.API_TOKEN.name, snapshot.apiToken)
            .putInt(SettingsKeys.REFRESH_INTERVAL_MIN.name, snapshot.refreshIntervalMinutes)
            .putInt(SettingsKeys.SYNC_LIMIT.name, snapshot.syncLimit)
            .putLong(SettingsKeys.LAST_SYNC_MILLIS.name, snapshot.lastSyncMillis)
            .putLong(SettingsKeys.LAST_SYNC_LAST_ID.name, snapshot.lastSyncLastId)
            .putInt(SettingsKeys.API_TIMEOUT_SEC.name, snapshot.apiTimeoutSec)
            .putBoolean(SettingsKeys.NORMALIZED_DONE.name, snapshot.normalizedDone)
            .putBoolean(SettingsKeys.VERBOSE_LOGS.name, snapshot.verboseLogs)
            .putInt(SettingsKeys.IMAGE_CACHE_DELAY_MS.name, snapshot.imageCacheDelayMs)
            .putString(SettingsKeys.WEB_READER_URL.name, snapshot.webReaderUrl)
            .putBoolean(SettingsKeys.START_ON_BOOT.name, snapshot.startOnBoot)
            .putBoolean(SettingsKeys.KEEP_SCREEN_ON.name, snapshot.keepScreenOn)
            .putBoolean(SettingsKeys.DISABLE_AUTO_KEYBOARD_ON_SEARCH.name, snapshot.disableAutoKeyboardOnSearch)
            .putBoolean(SettingsKeys.COMM_NOTIF_ENABLED.name, snapshot.commNotifEnabled)
            .putString(SettingsKeys.COMM_NOTIF_BASE_URL.name, snapshot.commNotifBaseUrl)
            .putString(SettingsKeys.COMM_NOTIF_ENDPOINT.name, snapshot.commNotifEndpoint)
            .putString(SettingsKeys.COMM_NOTIF_TERMINAL.name, snapshot.commNotifTerminal)
            .putInt(SettingsKeys.COMM_NOTIF_INTERVAL_SEC.name, snapshot.commNotifIntervalSec)
            .putInt(SettingsKeys.COMM_NOTIF_INACTIVITY_SEC.name, snapshot.commNotifInactivitySec)
            .putInt(SettingsKeys.SETTINGS_LAST_TAB.name, snapshot.settingsLastTab)
            .putBoolean(SettingsKeys.FIRESTORE_ENABLED.name, snapshot.firestoreEnabled)
            .putString(SettingsKeys.FIRESTORE_COLLECTION.name, snapshot.firestoreCollection)
            .putInt(SettingsKeys.CAMERA_FACING.name, snapshot.cameraFacing)
            .putLong(SettingsKeys.LAST_SYNC_REPORT_MILLIS.name, snapshot.lastSyncReportMillis)
            .putInt(SettingsKeys.LAST_SYNC_REPORT_SAVED.name, snapshot.lastSyncReportSaved)
            .putInt(SettingsKeys.LAST_SYNC_REPORT_ADDED.name, snapshot.lastSyncReportAdded)
            .putInt(SettingsKeys.LAST_SYNC_REPORT_MODIFIED.name, snapshot.lastSyncReportModified)
            .putBoolean(SettingsKeys.LAST_SYNC_REPORT_SUCCESS.name, snapshot.lastSyncReportSuccess)
            .putString(SettingsKeys.LAST_SYNC_REPORT_ERROR.name, snapshot.lastSyncReportError)
            .putBoolean(SettingsKeys.SYNC_REPORT_EMAIL_ENABLED.name, snapshot.syncReportEmailEnabled)
            .putString(SettingsKeys.SYNC_REPORT_EMAIL.name, snapshot.syncReportEmail)
            .apply()
    }

    /**
     * Absent names are left out rather than filled with defaults, so an empty or never-written
     * file yields an empty Preferences, which restoreToDataStore treats as having nothing to
     * restore.
     */
    fun loadSnapshotPreferences(context: Context): Preferences {
        val prefs = getPrefs(context)
        // Built as MutablePreferences and returned as read-only Preferences; each line below adds
        // a key only when the backup holds it.
        val builder = mutablePreferencesOf()
        // Strings use a null default to detect absence, since a stored string is never null here;
        // numbers and booleans go through the contains-based helpers instead.
        prefs.getString(SettingsKeys.API_BASE_URL.name, null)?.let { builder[SettingsKeys.API_BASE_URL] = it }
        prefs.getString(SettingsKeys.API_TOKEN.name, null)?.let { builder[SettingsKeys.API_TOKEN] = it }
        readInt(prefs, SettingsKeys.REFRESH_INTERVAL_MIN)?.let { builder[SettingsKeys.REFRESH_INTERVAL_MIN] = it }
        readInt(prefs, SettingsKeys.SYNC_LIMIT)?.let { builder[SettingsKeys.SYNC_LIMIT] = it }
        readLong(prefs, SettingsKeys.LAST_SYNC_MILLIS)?.let { builder[SettingsKeys.LAST_SYNC_MILLIS] = it }
        readLong(prefs, SettingsKeys.LAST_SYNC_LAST_ID)?.let { builder[SettingsKeys.LAST_SYNC_LAST_ID] = it }
        readInt(prefs, SettingsKeys.API_TIMEOUT_SEC)?.let { builder[SettingsKeys.API_TIMEOUT_SEC] = it }
        readBoolean(prefs, SettingsKeys.NORMALIZED_DONE)?.let { builder[SettingsKeys.NORMALIZED_DONE] = it }
        readBoolean(prefs, SettingsKeys.VERBOSE_LOGS)?.let { builder[SettingsKeys.VERBOSE_LOGS] = it }
        readInt(prefs, SettingsKeys.IMAGE_CACHE_DELAY_MS)?.let { builder[SettingsKeys.IMAGE_CACHE_DELAY_MS] = it }
        prefs.getString(SettingsKeys.WEB_READER_URL.name, null)?.let { builder[SettingsKeys.WEB_READER_URL] = it }
        readBoolean(prefs, SettingsKeys.START_ON_BOOT)?.let { builder[SettingsKeys.START_ON_BOOT] = it }
        readBoolean(prefs, SettingsKeys.KEEP_SCREEN_ON)?.let { builder[SettingsKeys.KEEP_SCREEN_ON] = it }
        readBoolean(prefs, SettingsKeys.DISABLE_AUTO_KEYBOARD_ON_SEARCH)?.let {
            builder[SettingsKeys.DISABLE_AUTO_KEYBOARD_ON_SEARCH] = it
        }
        readBoolean(prefs, SettingsKeys.COMM_NOTIF_ENABLED)?.let { builder[SettingsKeys.COMM_NOTIF_ENABLED] = it }
        prefs.getString(SettingsKeys.COMM_NOTIF_BASE_URL.name, null)?.let { builder[SettingsKeys.COMM_NOTIF_BASE_URL] = it }
        prefs.getString(SettingsKeys.COMM_NOTIF_ENDPOINT.name, null)?.let { builder[SettingsKeys.COMM_NOTIF_ENDPOINT] = it }
        prefs.getString(SettingsKeys.COMM_NOTIF_TERMINAL.name, null)?.let { builder[SettingsKeys.COMM_NOTIF_TERMINAL] = it }
        readInt(prefs, SettingsKeys.COMM_NOTIF_INTERVAL_SEC)?.let { builder[SettingsKeys.COMM_NOTIF_INTERVAL_SEC] = it }
        readInt(prefs, SettingsKeys.COMM_NOTIF_INACTIVITY_SEC)?.let { builder[SettingsKeys.COMM_NOTIF_INACTIVITY_SEC] = it }
        readInt(prefs, SettingsKeys.SETTINGS_LAST_TAB)?.let { builder[SettingsKeys.SETTINGS_LAST_TAB] = it }
        readBoolean(prefs, SettingsKeys.FIRESTORE_ENABLED)?.let { builder[SettingsKeys.FIRESTORE_ENABLED] = it }
        prefs.getString(SettingsKeys.FIRESTORE_COLLECTION.name, null)?.let { builder[SettingsKeys.FIRESTORE_COLLECTION] = it }
        readInt(prefs, SettingsKeys.CAMERA_FACING)?.let { builder[SettingsKeys.CAMERA_FACING] = it }
        readLong(prefs, SettingsKeys.LAST_SYNC_REPORT_MILLIS)?.let { builder[SettingsKeys.LAST_SYNC_REPORT_MILLIS] = it }
        readInt(prefs, SettingsKeys.LAST_SYNC_REPORT_SAVED)?.let { builder[SettingsKeys.LAST_SYNC_REPORT_SAVED] = it }
        readInt(prefs, SettingsKeys.LAST_SYNC_REPORT_ADDED)?.let { builder[SettingsKeys.LAST_SYNC_REPORT_ADDED] = it }
        readInt(prefs, SettingsKeys.LAST_SYNC_REPORT_MODIFIED)?.let { builder[SettingsKeys.LAST_SYNC_REPORT_MODIFIED] = it }
        readBoolean(prefs, SettingsKeys.LAST_SYNC_REPORT_SUCCESS)?.let { builder[SettingsKeys.LAST_SYNC_REPORT_SUCCESS] = it }
        prefs.getString(SettingsKeys.LAST_SYNC_REPORT_ERROR.name, null)?.let { builder[SettingsKeys.LAST_SYNC_REPORT_ERROR] = it }
        readBoolean(prefs, SettingsKeys.SYNC_REPORT_EMAIL_ENABLED)?.let { builder[SettingsKeys.SYNC_REPORT_EMAIL_ENABLED] = it }
        prefs.getString(SettingsKeys.SYNC_REPORT_EMAIL.name, null)?.let { builder[SettingsKeys.SYNC_REPORT_EMAIL] = it }
        return builder
    }

    /**
     * Returns false without touching the DataStore when the backup is empty; otherwise returns
     * true only if the whole edit completed.
     */
    suspend fun restoreToDataStore(context: Context): Boolean {
        val snapshot = loadSnapshotPreferences(context)
        // Guards against clearing the DataStore when there are no values to put back.
        if (snapshot.asMap().isEmpty()) return false
        return runCatching {
            // The edit block is applied as one transaction, so if it throws, the DataStore keeps
            // its previous contents.
            context.dataStore.edit { prefs ->
                prefs.clear()
                snapshot.asMap().forEach { (key, value) ->
                    applyValue(prefs, key, value)
                }
            }
        }.onFailure {
            // A failure is logged and reported to the caller as false through isSuccess.
            Log.e(TAG, "Failed to restore settings snapshot", it)
        }.isSuccess
    }

    /**
     * Any exception while reading the first emission, such as an unreadable file, gives false; the
     * value read is discarded.
     */
    suspend fun isDataStoreReadable(context: Context): Boolean {
        return runCatching {
            context.dataStore.data.first()
        }.isSuccess
    }

    /**
     * Every caller goes through the same device-protected context, so saves and loads reach the
     * same file.
     */
    private fun getPrefs(context: Context) =
        deviceProtectedContext(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Device-protected storage can be read before the user unlocks the device after boot. On
     * platform levels without createDeviceProtectedStorageContext the call throws, and the
     * Throwable catch falls back to the given context, so the backup then lives in ordinary
     * storage.
     */
    private fun deviceProtectedContext(context: Context): Context {
        return try {
            context.createDeviceProtectedStorageContext()
        } catch (_: Throwable) {
            context
        }
    }

    /**
     * The contains check tells a missing key apart from a stored zero: a stored SYNC_LIMIT of 0
     * returns 0, and a missing one returns null, so the default 0 is never reported as a real
     * value.
     */
    private fun readInt(prefs: SharedPreferences, key: Preferences.Key<Int>): Int? {
        return if (prefs.contains(key.name)) prefs.getInt(key.name, 0) else null
    }

    /**
     * Same rule as readInt: only a key that is present yields a value, and the 0L default is never
     * returned.
     */
    private fun readLong(prefs: SharedPreferences, key: Preferences.Key<Long>): Long? {
        return if (prefs.contains(key.name)) prefs.getLong(key.name, 0L) else null
    }

    /**
     * Same rule: a stored false returns false, and a missing key returns null.
     */
    private fun readBoolean(prefs: SharedPreferences, key: Preferences.Key<Boolean>): Boolean? {
        return if (prefs.contains(key.name)) prefs.getBoolean(key.name, false) else null
    }

    @Suppress("UNCHECKED_CAST")
    private fun applyValue(prefs: MutablePreferences, key: Preferences.Key<*>, value: Any) {
        // Dispatches on the runtime type of the value. The unchecked key cast matches because
        // loadSnapshotPreferences put each value under a key of the same type. Values of any other
        // type are skipped without error.
        when (value) {
            is String -> prefs[key as Preferences.Key<String>] = value
            is Int -> prefs[key as Preferences.Key<Int>] = value
            is Long -> prefs[key as Preferences.Key<Long>] = value
            is Boolean -> prefs[key as Preferences.Key<Boolean>] = value
        }
    }
}

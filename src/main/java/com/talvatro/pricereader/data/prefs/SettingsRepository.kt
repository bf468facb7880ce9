/*
 * Keeps the app's settings in the context's DataStore. Each setting is read as a Flow that a
 * matching map function builds from the store's data stream, and is written by a suspend function
 * that opens one edit transaction. Some writers assign the key from SettingsKeys directly. Others
 * hand the mutable preferences to a helper of the same name, so the key and any checks live in
 * that helper. Readers and writers share only the store, so collectors see a write once its edit
 * commits, and the calls need no fixed order.
 */
package com.talvatro.pricereader.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow

/**
 * Holds no state besides the context. Every property reads, and every method writes, through
 * context.dataStore.
 */
class SettingsRepository(private val context: Context) {
    /**
     * These Flows are cold, so nothing is read until a collector starts. The store's data stream
     * emits the current preferences, then emits again after each committed edit to any key. What
     * the map function does with those emissions decides what collectors receive.
     */
    val apiBaseUrl: Flow<String> = context.dataStore.data.mapApiBaseUrl()
    val apiToken: Flow<String> = context.dataStore.data.mapApiToken()
    val refreshIntervalMinutes: Flow<Int> = context.dataStore.data.mapRefreshIntervalMinutes()
    val syncLimit: Flow<Int> = context.dataStore.data.mapSyncLimit()
    val lastSyncMillis: Flow<Long> = context.dataStore.data.mapLastSyncMillis()
    val lastSyncLastId: Flow<Long> = context.dataStore.data.mapLastSyncLastId()
    val apiTimeoutSec: Flow<Int> = context.dataStore.data.mapApiTimeoutSec()
    val normalizedDone: Flow<Boolean> = context.dataStore.data.mapNormalizedDone()
    val verboseLogs: Flow<Boolean> = context.dataStore.data.mapVerboseLogs()
    val imageCacheDelayMs: Flow<Int> = context.dataStore.data.mapImageCacheDelayMs()
    val webReaderUrl: Flow<String> = context.dataStore.data.mapWebReaderUrl()
    val startOnBoot: Flow<Boolean> = context.dataStore.data.mapStartOnBoot()
    val keepScreenOn: Flow<Boolean> = context.dataStore.data.mapKeepScreenOn()
    /** true = NO se abre el teclado automáticamente al entrar a la búsqueda. */
    val disableAutoKeyboardOnSearch: Flow<Boolean> = context.dataStore.data.mapDisableAutoKeyboardOnSearch()
    val commNotifEnabled: Flow<Boolean> = context.dataStore.data.mapCommNotifEnabled()
    val commNotifBaseUrl: Flow<String> = context.dataStore.data.mapCommNotifBaseUrl()
    val commNotifEndpoint: Flow<String> = context.dataStore.data.mapCommNotifEndpoint()
    val commNotifTerminal: Flow<String> = context.dataStore.data.mapCommNotifTerminal()
    val commNotifIntervalSec: Flow<Int> = context.dataStore.data.mapCommNotifIntervalSec()
    val commNotifInactivitySec: Flow<Int> = context.dataStore.data.mapCommNotifInactivitySec()
    /** Índice de la pestaña de Settings que el usuario dejó abierta. */
    val settingsLastTab: Flow<Int> = context.dataStore.data.mapSettingsLastTab()
    val firestoreEnabled: Flow<Boolean> = context.dataStore.data.mapFirestoreEnabled()
    val firestoreCollection: Flow<String> = context.dataStore.data.mapFirestoreCollection()
    val cameraFacing: Flow<Int> = context.dataStore.data.mapCameraFacing()
    // Último reporte de sincronización.
    val lastSyncReportMillis: Flow<Long> = context.dataStore.data.mapLastSyncReportMillis()
    val lastSyncReportSaved: Flow<Int> = context.dataStore.data.mapLastSyncReportSaved()
    val lastSyncReportAdded: Flow<Int> = context.dataStore.data.mapLastSyncReportAdded()
    val lastSyncReportModified: Flow<Int> = context.dataStore.data.mapLastSyncReportModified()
    val lastSyncReportSuccess: Flow<Boolean> = context.dataStore.data.mapLastSyncReportSuccess()
    val lastSyncReportError: Flow<String> = context.dataStore.data.mapLastSyncReportError()
    val syncReportEmailEnabled: Flow<Boolean> = context.dataStore.data.mapSyncReportEmailEnabled()
    val syncReportEmail: Flow<String> = context.dataStore.data.mapSyncReportEmail()

    /**
     * Each save suspends until DataStore has persisted the edit, so a read made after awaiting the
     * call sees the new value. If the write fails, the exception reaches the caller.
     */
    suspend fun saveApiBaseUrl(value: String) {
        context.dataStore.edit { it[SettingsKeys.API_BASE_URL] = value }
    }

    suspend fun saveApiToken(value: String) {
        context.dataStore.edit { it[SettingsKeys.API_TOKEN] = value }
    }

    suspend fun saveRefreshIntervalMinutes(value: Int) {
        // Inside the lambda, the unqualified call takes the mutable preferences plus the value. It
        // therefore resolves to the two-argument helper and not to this one-argument suspend
        // method.
        context.dataStore.edit { saveRefreshIntervalMinutes(it, value) }
    }

    suspend fun saveSyncLimit(value: Int) {
        context.dataStore.edit { saveSyncLimit(it, value) }
    }

    /**
     * The last sync time and the last id are saved in separate edits, so a collector can observe
     * one updated before the other. Callers that need both to change together must write them in
     * the same edit.
     */
    suspend fun saveLastSyncMillis(value: Long) {
        context.dataStore.edit { saveLastSyncMillis(it, value) }
    }

    suspend fun saveLastSyncLastId(value: Long) {
        context.dataStore.edit { saveLastSyncLastId(it, value) }
    }

    suspend fun saveApiTimeoutSec(value: Int) {
        context.dataStore.edit { it[SettingsKeys.API_TIMEOUT_SEC] = value }
    }

    suspend fun saveNormalizedDone(value: Boolean) {
        context.dataStore.edit { saveNormalizedDone(it, value) }
    }

    suspend fun saveVerboseLogs(value: Boolean) {
        context.dataStore.edit { saveVerboseLogs(it, value) }
    }

    suspend fun saveImageCacheDelayMs(value: Int) {
        context.dataStore.edit { saveImageCacheDelayMs(it, value) }
    }

    suspend fun saveWebReaderUrl(value: String) {
        context.dataStore.edit { saveWebReaderUrl(it, value) }
    }

    suspend fun saveStartOnBoot(value: Boolean) {
        context.dataStore.edit { saveStartOnBoot(it, value) }
    }

    suspend fun saveKeepScreenOn(value: Boolean) {
        context.dataStore.edit { saveKeepScreenOn(it, value) }
    }

    suspend fun saveDisableAutoKeyboardOnSearch(value: Boolean) {
        context.dataStore.edit { it[SettingsKeys.DISABLE_AUTO_KEYBOARD_ON_SEARCH] = value }
    }

    suspend fun saveCommNotifEnabled(value: Boolean) {
        context.dataStore.edit { it[SettingsKeys.COMM_NOTIF_ENABLED] = value }
    }

    suspend fun saveCommNotifBaseUrl(value: String) {
        context.dataStore.edit { it[SettingsKeys.COMM_NOTIF_BASE_URL] = value }
    }

    suspend fun saveCommNotifEndpoint(value: String) {
        context.dataStore.edit { it[SettingsKeys.COMM_NOTIF_ENDPOINT] = value }
    }

    suspend fun saveCommNotifTerminal(value: String) {
        context.dataStore.edit { it[SettingsKeys.COMM_NOTIF_TERMINAL] = value }
    }

    suspend fun saveCommNotifIntervalSec(value: Int) {
        context.dataStore.edit { it[SettingsKeys.COMM_NOTIF_INTERVAL_SEC] = value }
    }

    suspend fun saveCommNotifInactivitySec(value: Int) {
        context.dataStore.edit { it[SettingsKeys.COMM_NOTIF_INACTIVITY_SEC] = value }
    }

    /**
     * This method stores the index exactly as passed and does no range check. A value beyond the
     * number of tabs has to be handled where it is read.
     */
    suspend fun saveSettingsLastTab(index: Int) {
        context.dataStore.edit { saveSettingsLastTab(it, index) }
    }

    suspend fun saveFirestoreEnabled(value: Boolean) {
        context.dataStore.edit { saveFirestoreEnabled(it, value) }
    }

    suspend fun saveFirestoreCollection(value: String) {
        context.dataStore.edit { saveFirestoreCollection(it, value) }
    }

    /**
     * The facing value is written as the raw Int given, with no check against known values in this
     * method.
     */
    suspend fun saveCameraFacing(value: Int) {
        context.dataStore.edit { it[SettingsKeys.CAMERA_FACING] = value }
    }

    suspend fun saveSyncReportEmailEnabled(value: Boolean) {
        context.dataStore.edit { saveSyncReportEmailEnabled(it, value) }
    }

    suspend fun saveSyncReportEmail(value: String) {
        context.dataStore.edit { saveSyncReportEmail(it, value) }
    }

    /**
     * All six report values go to one helper inside a single edit. Whatever that helper writes is
     * committed as one transaction, so collectors never observe a report whose fields come from
     * two different calls.
     */
    suspend fun saveLastSyncReport(
        millis: Long,
        saved: Int,
        added: Int,
        modified: Int,
        success: Boolean,
        error: String
    ) {
        context.dataStore.edit { saveLastSyncReport(it, millis, saved, added, modified, success, error) }
    }
}

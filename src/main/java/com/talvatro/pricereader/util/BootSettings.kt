package com.talvatro.pricereader.util

import android.content.Context

/**
 * A copy of the settings that BootCompletedReceiver needs, kept in device-protected storage so it
 * can be read at boot before the DataStore, even before the device is unlocked. The getters return
 * null for a value never written.
 */
object BootSettings {
    private const val PREFS_NAME = "boot_settings"
    private const val KEY_START_ON_BOOT = "start_on_boot"
    private const val KEY_REFRESH_INTERVAL_MIN = "refresh_interval_min"
    private const val KEY_FIRESTORE_ENABLED = "firestore_enabled"
    private const val KEY_FIRESTORE_COLLECTION = "firestore_collection"
    private const val KEY_TERMINAL_ID = "terminal_id"

    fun getStartOnBoot(context: Context): Boolean? =
        prefs(context).run { if (contains(KEY_START_ON_BOOT)) getBoolean(KEY_START_ON_BOOT, false) else null }

    fun getRefreshIntervalMinutes(context: Context): Int? =
        prefs(context).run { if (contains(KEY_REFRESH_INTERVAL_MIN)) getInt(KEY_REFRESH_INTERVAL_MIN, 60) else null }

    fun setStartOnBoot(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_START_ON_BOOT, value).apply()

    fun setRefreshIntervalMinutes(context: Context, minutes: Int) =
        prefs(context).edit().putInt(KEY_REFRESH_INTERVAL_MIN, minutes).apply()

    fun setFirestoreEnabled(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_FIRESTORE_ENABLED, value).apply()

    fun setFirestoreCollection(context: Context, collection: String) =
        prefs(context).edit().putString(KEY_FIRESTORE_COLLECTION, collection).apply()

    fun setTerminalId(context: Context, terminalId: String) =
        prefs(context).edit().putString(KEY_TERMINAL_ID, terminalId).apply()

    private fun prefs(context: Context) = try {
        // Without device-protected storage the normal app storage is used.
        context.createDeviceProtectedStorageContext()
    } catch (_: Throwable) {
        context
    }.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}

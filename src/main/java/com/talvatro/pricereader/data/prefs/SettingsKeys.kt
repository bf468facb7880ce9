/*
 * Declares the typed keys for a Jetpack DataStore Preferences store. Each constant pairs a stored
 * name with a value type (string, int, long or boolean), so every read and write that uses the
 * same constant agrees on both.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Lookup matches on the string name, so renaming a key leaves values already saved under the old
 * name unreachable. Every name here is distinct, which keeps keys of different types from
 * clashing.
 */
object SettingsKeys {
    val API_BASE_URL = stringPreferencesKey("api_base_url")
    val API_TOKEN = stringPreferencesKey("api_token")
    val REFRESH_INTERVAL_MIN = intPreferencesKey("refresh_interval_min")
    val SYNC_LIMIT = intPreferencesKey("sync_limit")
    /**
     * This is a Long key, so it can hold values beyond the Int limit of 2,147,483,647 that caps
     * the int keys in this object.
     */
    val LAST_SYNC_MILLIS = longPreferencesKey("last_sync_millis")
    val LAST_SYNC_LAST_ID = longPreferencesKey("last_sync_last_id")
    val API_TIMEOUT_SEC = intPreferencesKey("api_timeout_sec")
    val NORMALIZED_DONE = booleanPreferencesKey("normalized_done")
    val VERBOSE_LOGS = booleanPreferencesKey("verbose_logs")
    val IMAGE_CACHE_DELAY_MS = intPreferencesKey("image_cache_delay_ms")
    val WEB_READER_URL = stringPreferencesKey("web_reader_url")
    val START_ON_BOOT = booleanPreferencesKey("start_on_boot")
    val KEEP_SCREEN_ON = booleanPreferencesKey("keep_screen_on")
    val DISABLE_AUTO_KEYBOARD_ON_SEARCH = booleanPreferencesKey("disable_auto_keyboard_on_search")
    val COMM_NOTIF_ENABLED = booleanPreferencesKey("comm_notif_enabled")
    val COMM_NOTIF_BASE_URL = stringPreferencesKey("comm_notif_base_url")
    val COMM_NOTIF_ENDPOINT = stringPreferencesKey("comm_notif_endpoint")
    val COMM_NOTIF_TERMINAL = stringPreferencesKey("comm_notif_terminal")
    val COMM_NOTIF_INTERVAL_SEC = intPreferencesKey("comm_notif_interval_sec")
    val COMM_NOTIF_INACTIVITY_SEC = intPreferencesKey("comm_notif_inactivity_sec")
    val SETTINGS_LAST_TAB = intPreferencesKey("settings_last_tab")
    val FIRESTORE_ENABLED = booleanPreferencesKey("firestore_enabled")
    val FIRESTORE_COLLECTION = stringPreferencesKey("firestore_collection")
    val CAMERA_FACING = intPreferencesKey("camera_facing")
    /**
     * This report group is stored as separate entries, so each one can be read or cleared on its
     * own.
     */
    val LAST_SYNC_REPORT_MILLIS = longPreferencesKey("last_sync_report_millis")
    val LAST_SYNC_REPORT_SAVED = intPreferencesKey("last_sync_report_saved")
    val LAST_SYNC_REPORT_ADDED = intPreferencesKey("last_sync_report_added")
    val LAST_SYNC_REPORT_MODIFIED = intPreferencesKey("last_sync_report_modified")
    val LAST_SYNC_REPORT_SUCCESS = booleanPreferencesKey("last_sync_report_success")
    val LAST_SYNC_REPORT_ERROR = stringPreferencesKey("last_sync_report_error")
    val SYNC_REPORT_EMAIL_ENABLED = booleanPreferencesKey("sync_report_email_enabled")
    /**
     * String keys store any text as given; nothing here checks its format.
     */
    val SYNC_REPORT_EMAIL = stringPreferencesKey("sync_report_email")
}

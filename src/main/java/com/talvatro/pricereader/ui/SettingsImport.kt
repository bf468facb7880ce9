/*
 * Imports a settings backup given as JSON text into the activity's settings store and into
 * BootSettings. Each key is read with a fallback default when it is absent or can't be converted,
 * so a partial object still yields a full set of values that overwrites each setting this function
 * covers. The repository writes run first, then a smaller set of the same values is mirrored to
 * BootSettings through the application context.
 */
package com.talvatro.pricereader.ui

import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.util.BootSettings
import org.json.JSONObject

internal suspend fun SettingsActivity.importSettingsFromText(text: String) {
    // Malformed text makes the JSONObject constructor throw JSONException here, before any value
    // is saved, so a bad import leaves the stored settings unchanged.
    val obj = JSONObject(text)

    val apiBaseUrl = obj.optString("api_base_url", "")
    val apiToken = obj.optString("api_token", "")
    val webReaderUrl = obj.optString("web_reader_url", "")
    // Defaults apply per key, so a missing "refresh_interval_min" gives 60; each other opt call
    // has its own fallback the same way.
    val refreshIntervalMin = obj.optInt("refresh_interval_min", 60)
    val syncLimit = obj.optInt("sync_limit", 50)
    val imageCacheDelayMs = obj.optInt("image_cache_delay_ms", 250)
    val apiTimeoutSec = obj.optInt("api_timeout_sec", 10)
    val verboseLogs = obj.optBoolean("verbose_logs", false)
    val syncReportEmailEnabled = obj.optBoolean("sync_report_email_enabled", false)
    val syncReportEmail = obj.optString("sync_report_email", "")
    val startOnBoot = obj.optBoolean("start_on_boot", false)
    val keepScreenOn = obj.optBoolean("keep_screen_on", false)
    val disableAutoKeyboardOnSearch = obj.optBoolean("disable_auto_keyboard_on_search", false)
    val cameraFacing = obj.optInt("camera_facing", 0)
    val commNotifEnabled = obj.optBoolean("comm_notif_enabled", false)
    val commNotifBaseUrl = obj.optString("comm_notif_base_url", "")
    val commNotifEndpoint = obj.optString("comm_notif_endpoint", "")
    val commNotifTerminal = obj.optString("comm_notif_terminal", "")
    val commNotifIntervalSec = obj.optInt("comm_notif_interval_sec", 60)
    val commNotifInactivitySec = obj.optInt("comm_notif_inactivity_sec", 60)
    val firestoreEnabled = obj.optBoolean("firestore_enabled", false)
    val firestoreCollection = obj.optString("firestore_collection", "eventos")

    settings.saveApiBaseUrl(apiBaseUrl)
    settings.saveApiToken(apiToken)
    settings.saveWebReaderUrl(webReaderUrl)
    // The interval is raised to a floor of five minutes, so a value of 2 is saved as 5 while 30
    // stays 30.
    settings.saveRefreshIntervalMinutes(refreshIntervalMin.coerceAtLeast(5))
    settings.saveSyncLimit(syncLimit)
    settings.saveImageCacheDelayMs(imageCacheDelayMs)
    settings.saveApiTimeoutSec(apiTimeoutSec)
    settings.saveVerboseLogs(verboseLogs)
    settings.saveSyncReportEmailEnabled(syncReportEmailEnabled)
    settings.saveSyncReportEmail(syncReportEmail)

    settings.saveStartOnBoot(startOnBoot)
    settings.saveKeepScreenOn(keepScreenOn)
    settings.saveDisableAutoKeyboardOnSearch(disableAutoKeyboardOnSearch)
    settings.saveCameraFacing(cameraFacing)
    settings.saveCommNotifEnabled(commNotifEnabled)
    settings.saveCommNotifBaseUrl(commNotifBaseUrl)
    settings.saveCommNotifEndpoint(commNotifEndpoint)
    settings.saveCommNotifTerminal(commNotifTerminal)
    settings.saveCommNotifIntervalSec(commNotifIntervalSec)
    settings.saveCommNotifInactivitySec(commNotifInactivitySec)
    settings.saveFirestoreEnabled(firestoreEnabled)
    settings.saveFirestoreCollection(firestoreCollection)

    // These reuse the parsed values, with the interval clamped again the same way, so BootSettings
    // matches the repository.
    BootSettings.setStartOnBoot(applicationContext, startOnBoot)
    BootSettings.setRefreshIntervalMinutes(applicationContext, refreshIntervalMin.coerceAtLeast(5))
    BootSettings.setTerminalId(applicationContext, commNotifTerminal)
    BootSettings.setFirestoreEnabled(applicationContext, firestoreEnabled)
    BootSettings.setFirestoreCollection(applicationContext, firestoreCollection)
}

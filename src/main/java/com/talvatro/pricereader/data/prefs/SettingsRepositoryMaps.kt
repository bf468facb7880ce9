/*
 * Extension functions that turn the raw Preferences flow into one typed flow per setting. Most
 * read a single key with map and fall back to a fixed default when the key is absent. The rest
 * hand the source flow to the named helpers apiBaseUrlFlow, SyncLimitFlow and the others. The
 * map-based ones emit once for each upstream Preferences value, so they repeat unchanged values
 * when other keys are written, unless a collector drops them with distinctUntilChanged.
 */
package com.talvatro.pricereader.data.prefs

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// The readers behind SettingsRepository's flows. An absent key reads as the default that a settings
// import writes for it.
internal fun Flow<Preferences>.mapApiBaseUrl(): Flow<String> = apiBaseUrlFlow(this)
/**
 * An absent token reads as the empty string, not null, so callers always get a String they can
 * pass straight on.
 */
internal fun Flow<Preferences>.mapApiToken(): Flow<String> = map { it[SettingsKeys.API_TOKEN] ?: "" }
internal fun Flow<Preferences>.mapRefreshIntervalMinutes(): Flow<Int> = map { it[SettingsKeys.REFRESH_INTERVAL_MIN] ?: 60 }
internal fun Flow<Preferences>.mapSyncLimit(): Flow<Int> = SyncLimitFlow(this)
internal fun Flow<Preferences>.mapLastSyncMillis(): Flow<Long> = LastSyncMillisFlow(this)
/**
 * 0L until a sync has saved a last id, so ProductRepository.sync asks for its first page with
 * last_id=0.
 */
internal fun Flow<Preferences>.mapLastSyncLastId(): Flow<Long> = map { it[SettingsKeys.LAST_SYNC_LAST_ID] ?: 0L }
/**
 * Seconds; 10 is also the fallback SettingsActivity's intOr(10) gives an empty or unparsable
 * timeout field.
 */
internal fun Flow<Preferences>.mapApiTimeoutSec(): Flow<Int> = map { it[SettingsKeys.API_TIMEOUT_SEC] ?: 10 }
/**
 * False when absent, so ProductRepository.normalizeIfNeeded runs its trim pass on a store that has
 * never recorded it.
 */
internal fun Flow<Preferences>.mapNormalizedDone(): Flow<Boolean> = map { it[SettingsKeys.NORMALIZED_DONE] ?: false }
internal fun Flow<Preferences>.mapVerboseLogs(): Flow<Boolean> = map { it[SettingsKeys.VERBOSE_LOGS] ?: false }
internal fun Flow<Preferences>.mapImageCacheDelayMs(): Flow<Int> = imageCacheDelayMsFlow(this)
internal fun Flow<Preferences>.mapWebReaderUrl(): Flow<String> = webReaderUrlFlow(this)
internal fun Flow<Preferences>.mapStartOnBoot(): Flow<Boolean> = map { it[SettingsKeys.START_ON_BOOT] ?: false }
internal fun Flow<Preferences>.mapKeepScreenOn(): Flow<Boolean> = map { it[SettingsKeys.KEEP_SCREEN_ON] ?: false }
internal fun Flow<Preferences>.mapDisableAutoKeyboardOnSearch(): Flow<Boolean> = map { it[SettingsKeys.DISABLE_AUTO_KEYBOARD_ON_SEARCH] ?: false }
internal fun Flow<Preferences>.mapCommNotifEnabled(): Flow<Boolean> = map { it[SettingsKeys.COMM_NOTIF_ENABLED] ?: false }
internal fun Flow<Preferences>.mapCommNotifBaseUrl(): Flow<String> = map { it[SettingsKeys.COMM_NOTIF_BASE_URL] ?: "" }
internal fun Flow<Preferences>.mapCommNotifEndpoint(): Flow<String> = map { it[SettingsKeys.COMM_NOTIF_ENDPOINT] ?: "" }
internal fun Flow<Preferences>.mapCommNotifTerminal(): Flow<String> = map { it[SettingsKeys.COMM_NOTIF_TERMINAL] ?: "" }
/**
 * Interval and inactivity both default to 60 seconds, the same fallback SettingsActivity's
 * intOr(60) gives those fields.
 */
internal fun Flow<Preferences>.mapCommNotifIntervalSec(): Flow<Int> = map { it[SettingsKeys.COMM_NOTIF_INTERVAL_SEC] ?: 60 }
internal fun Flow<Preferences>.mapCommNotifInactivitySec(): Flow<Int> = map { it[SettingsKeys.COMM_NOTIF_INACTIVITY_SEC] ?: 60 }
/**
 * Index of the settings tab; SettingsActivity clamps it to the tab count before selecting, so any
 * stored number can be used.
 */
internal fun Flow<Preferences>.mapSettingsLastTab(): Flow<Int> = map { it[SettingsKeys.SETTINGS_LAST_TAB] ?: 0 }
internal fun Flow<Preferences>.mapFirestoreEnabled(): Flow<Boolean> = map { it[SettingsKeys.FIRESTORE_ENABLED] ?: false }
/**
 * Among the map-based String readers, this is the only one whose default is not empty.
 */
internal fun Flow<Preferences>.mapFirestoreCollection(): Flow<String> = map { it[SettingsKeys.FIRESTORE_COLLECTION] ?: "eventos" }
/**
 * 0 means the back camera: SettingsActivity saves 1 only for the front radio button, and
 * BarcodeScanActivity treats anything but 1 as back.
 */
internal fun Flow<Preferences>.mapCameraFacing(): Flow<Int> = map { it[SettingsKeys.CAMERA_FACING] ?: 0 }
/**
 * The report values default to 0, 0L and false, so until a report is stored the last report reads
 * as unsuccessful with nothing saved, added or modified.
 */
internal fun Flow<Preferences>.mapLastSyncReportMillis(): Flow<Long> = map { it[SettingsKeys.LAST_SYNC_REPORT_MILLIS] ?: 0L }
internal fun Flow<Preferences>.mapLastSyncReportSaved(): Flow<Int> = map { it[SettingsKeys.LAST_SYNC_REPORT_SAVED] ?: 0 }
internal fun Flow<Preferences>.mapLastSyncReportAdded(): Flow<Int> = map { it[SettingsKeys.LAST_SYNC_REPORT_ADDED] ?: 0 }
internal fun Flow<Preferences>.mapLastSyncReportModified(): Flow<Int> = map { it[SettingsKeys.LAST_SYNC_REPORT_MODIFIED] ?: 0 }
internal fun Flow<Preferences>.mapLastSyncReportSuccess(): Flow<Boolean> = map { it[SettingsKeys.LAST_SYNC_REPORT_SUCCESS] ?: false }
internal fun Flow<Preferences>.mapLastSyncReportError(): Flow<String> = LastSyncReportErrorFlow(this)
internal fun Flow<Preferences>.mapSyncReportEmailEnabled(): Flow<Boolean> = SyncReportEmailEnabledFlow(this)
internal fun Flow<Preferences>.mapSyncReportEmail(): Flow<String> = SyncReportEmailFlow(this)

package com.talvatro.pricereader

import java.io.File
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** Job 16 and the settings store under every job: DataStore values, their defaults and the backup. */
@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    /**
     * The store is read first by PriceReaderApp.onCreate, so the files must be broken before the
     * Application exists: with a lazy application Robolectric creates PriceReaderApp (and runs its
     * real onCreate) only on the first `app`, after this test has put a SettingsBackup snapshot
     * (SharedPreferences' XML in device-protected storage) and a garbage store file in the data
     * folders that Robolectric then gives the app, as a previous run would have left them.
     */
    @Test
    @LazyApplication(LazyLoad.ON)
    fun unreadableStoreIsRebuiltFromTheSnapshotAtAppStart() {
        val dirs = RuntimeEnvironment.getTempDirectory()
        val backup = dirs.createIfNotExists("deviceDataDir").resolve("shared_prefs/settings_backup.xml").toFile()
        backup.parentFile!!.mkdirs()
        backup.writeText(
            """<?xml version='1.0' encoding='utf-8' standalone='yes' ?>
            <map><int name="refresh_interval_min" value="42" /><string name="firestore_collection">avisos</string></map>"""
        )
        val store = dirs.createIfNotExists("com.talvatro.pricereader-dataDir").resolve("files/datastore/settings.preferences_pb").toFile()
        store.parentFile!!.mkdirs()
        store.writeText("garbage")

        awaitAppStart()
        assertEquals(store, File(app.filesDir, "datastore/settings.preferences_pb"))
        assertEquals(
            listOf<Any>(42, "avisos", 10),
            blocking { listOf(settings.refreshIntervalMinutes.first(), settings.firestoreCollection.first(), settings.apiTimeoutSec.first()) }
        )
    }
}

package com.talvatro.pricereader

import android.app.Application
import androidx.work.Configuration
import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.data.remote.FirestoreMonitor
import com.talvatro.pricereader.util.FirestorePollScheduler
import com.talvatro.pricereader.util.SettingsBackup
import com.talvatro.pricereader.util.SyncScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

class PriceReaderApp : Application(), Configuration.Provider {

    /** WorkManager starts on first use with this configuration, on any host. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // 1. Programar la sincronización periódica en segundo plano
        schedulePeriodicSync()
        // 2. Iniciar el monitor de cambios en Firestore
        FirestoreMonitor.start(this)
    }

    private fun schedulePeriodicSync() {
        appScope.launch {
            // Restaurar DataStore desde la copia de seguridad si no se puede leer
            if (!SettingsBackup.isDataStoreReadable(this@PriceReaderApp)) {
                SettingsBackup.restoreToDataStore(this@PriceReaderApp)
            }

            val settingsRepo = SettingsRepository(this@PriceReaderApp)
            // first() takes only the current value; a later interval change is not rescheduled
            // here.
            val intervalMinutes = settingsRepo.refreshIntervalMinutes.first()
            SyncScheduler.schedule(this@PriceReaderApp, intervalMinutes)
            // Both schedulers share the same interval.
            FirestorePollScheduler.schedule(this@PriceReaderApp, intervalMinutes)
        }
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}

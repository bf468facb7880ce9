/*
 * Shows a statistics screen with three kinds of data: storage sizes read from the file system, a
 * product count and last-synced ID loaded in a coroutine, and a sync status label driven by
 * WorkManager jobs tagged "sync". onCreate fills all three once, and the refresh button re-runs
 * the storage and coroutine loaders. The sync label needs no refresh because its LiveData observer
 * updates whenever work state changes. Each loader writes into its own TextViews, so they share no
 * state beyond the layout.
 */
package com.talvatro.pricereader.ui

import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.data.prefs.SettingsRepository
import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.CancellationException
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class StatisticsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)

        // Configurar Edge-to-Edge
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            WindowInsetsCompat.CONSUMED
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Estadísticas"

        // Storage stats run synchronously on the main thread, including the recursive walk of the
        // image directory.
        calculateAndShowStatistics()
        loadDynamicStats()
        observeSyncStatus()

        findViewById<Button>(R.id.buttonRefreshStats).setOnClickListener {
            calculateAndShowStatistics()
            loadDynamicStats()
        }
    }

    private fun calculateAndShowStatistics() {
        // --- Almacenamiento Local ---
        val dbSize = getDatabaseSize()
        val (imageCacheSize, imageCacheCount) = getImageCacheStats()
        val availableSpace = getAvailableSpace()

        findViewById<TextView>(R.id.textDbSize).text = formatSize(dbSize)
        findViewById<TextView>(R.id.textImageCacheSize).text = formatSize(imageCacheSize)
        findViewById<TextView>(R.id.textImageCacheCount).text = imageCacheCount.toString()
        findViewById<TextView>(R.id.textAvailableSpace).text = formatSize(availableSpace)
    }

    private fun loadDynamicStats() {
        // Both sections run in order in one lifecycle-bound coroutine, and each has its own try. A
        // failed catalog count still lets the sync ID load, and a failed section leaves its view's
        // previous text in place.
        lifecycleScope.launch {
            // --- Catálogo Local ---
            try {
                val db = AppDatabase.get(applicationContext)
                val count = db.productDao().countAll()
                val formatter = DecimalFormat("#,##0")
                findViewById<TextView>(R.id.textCatalogTotal).text = formatter.format(count)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Ignorar error
            }

            // --- Sincronización ---
            try {
                val repo = SettingsRepository(this@StatisticsActivity)
                // first() takes the current stored value once and stops collecting, so later
                // changes only appear after a refresh.
                val lastId = repo.lastSyncLastId.first()
                // Zero or negative IDs show "N/A"; for example 0 gives "N/A" and 1532 gives
                // "1532".
                val idText = if (lastId > 0) lastId.toString() else "N/A"
                findViewById<TextView>(R.id.textLastId).text = idText
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Ignorar error
            }
        }
    }

    private fun observeSyncStatus() {
        val workManager = WorkManager.getInstance(this)
        workManager.getWorkInfosByTagLiveData("sync").observe(this) { workInfos ->
            val textView = findViewById<TextView>(R.id.textSyncStatus)
            // RUNNING wins over ENQUEUED, so one running job plus one waiting job shows "En
            // proceso". An empty list, or only finished jobs, falls through to "Sin actividad".
            if (workInfos.any { it.state == WorkInfo.State.RUNNING }) {
                textView.text = "En proceso"
            } else if (workInfos.any { it.state == WorkInfo.State.ENQUEUED }) {
                textView.text = "Pendiente"
            } else {
                textView.text = "Sin actividad"
            }
        }
    }

    private fun getDatabaseSize(): Long {
        val dbFile = getDatabasePath("price_reader.db")
        return if (dbFile.exists()) dbFile.length() else 0L
    }

    private fun getImageCacheStats(): Pair<Long, Int> {
        val cacheDir = File(filesDir, "images")
        return getDirectoryStats(cacheDir)
    }

    /**
     * Sums bytes and counts only regular files, recursing into every non-file entry; a null
     * listFiles() result adds nothing.
     */
    private fun getDirectoryStats(dir: File): Pair<Long, Int> {
        var size = 0L
        var count = 0
        if (dir.exists()) {
            dir.listFiles()?.forEach { file ->
                if (file.isFile) {
                    size += file.length()
                    count++
                } else {
                    val subStats = getDirectoryStats(file)
                    size += subStats.first
                    count += subStats.second
                }
            }
        }
        return Pair(size, count)
    }

    private fun getAvailableSpace(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        // Bytes available to the app on the volume holding the data directory are found by
        // multiplying available blocks by the block size.
        return stat.availableBlocksLong * stat.blockSizeLong
    }

    private fun formatSize(size: Long): String {
        // Zero and negative sizes return early because log10 is undefined for them.
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // digitGroups is floor(log base 1024 of size), the unit index. For 1,500,000 bytes, 6.176
        // / 3.010 ≈ 2.05 truncates to 2, and 1,500,000 / 1,048,576 ≈ 1.43 formats as "1.4 MB".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar up arrow act like the back button.
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}

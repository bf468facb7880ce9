/*
 * Empties the product catalog, zeroes both sync markers and shows a toast saying whether it
 * worked.
 */
package com.talvatro.pricereader.ui

import android.widget.Toast
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.local.AppDatabase
import java.util.concurrent.CancellationException

internal suspend fun SettingsActivity.clearCatalog() {
    runCatching {
        val db = AppDatabase.get(applicationContext)
        // Rows are deleted first, so if a marker save then throws, the catalog stays empty with
        // the old markers and the failure toast shows.
        db.productDao().clear()
        // Reinicia los marcadores de la última sincronización.
        settings.saveLastSyncMillis(0L)
        settings.saveLastSyncLastId(0L)
        Toast.makeText(this, R.string.delete_catalog_done, Toast.LENGTH_SHORT).show()
    }.onFailure { e ->
        if (e is CancellationException) throw e
        Toast.makeText(this, R.string.delete_catalog_failed, Toast.LENGTH_SHORT).show()
    }
}

/*
 * Exports settings to the chosen Uri and reports the outcome with a toast, short on success and
 * long on failure.
 */
package com.talvatro.pricereader.ui

import android.net.Uri
import android.widget.Toast
import com.talvatro.pricereader.R
import java.util.concurrent.CancellationException

internal suspend fun SettingsActivity.runSettingsExport(uri: Uri) {
    runCatching {
        exportSettingsToUri(uri)
        Toast.makeText(this, R.string.settings_export_success, Toast.LENGTH_SHORT).show()
    }.onFailure { e ->
        if (e is CancellationException) throw e
        // Reached only when the export fails for a reason other than cancellation.
        Toast.makeText(this, R.string.settings_export_failed, Toast.LENGTH_LONG).show()
    }
}

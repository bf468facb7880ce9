/*
 * Imports settings from the chosen Uri and reports the outcome with a toast, short on success and
 * long on failure.
 */
package com.talvatro.pricereader.ui

import android.net.Uri
import android.widget.Toast
import com.talvatro.pricereader.R
import java.util.concurrent.CancellationException

internal suspend fun SettingsActivity.runSettingsImport(uri: Uri) {
    runCatching {
        importSettingsFromUri(uri)
        Toast.makeText(this, R.string.settings_import_success, Toast.LENGTH_SHORT).show()
    }.onFailure { e ->
        if (e is CancellationException) throw e
        // Cancellation is rethrown above, so it never shows this toast.
        Toast.makeText(this, R.string.settings_import_failed, Toast.LENGTH_LONG).show()
    }
}

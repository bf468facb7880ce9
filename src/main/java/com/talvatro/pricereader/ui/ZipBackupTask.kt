/*
 * Writes one kind of zip backup to the given Uri, chosen by BackupKind, and shows one shared
 * success or failure toast for every kind.
 */
package com.talvatro.pricereader.ui

import android.net.Uri
import android.widget.Toast
import com.talvatro.pricereader.R
import java.util.concurrent.CancellationException

internal suspend fun SettingsActivity.runZipBackup(
    kind: SettingsActivity.BackupKind,
    uri: Uri,
) {
    runCatching {
        when (kind) {
            SettingsActivity.BackupKind.SETTINGS -> backupSettingsZip(uri)
            SettingsActivity.BackupKind.DB -> backupDbZip(uri)
            SettingsActivity.BackupKind.PHOTOS -> backupPhotosZip(uri)
        }
        Toast.makeText(this, R.string.backup_success, Toast.LENGTH_SHORT).show()
    }.onFailure { e ->
        if (e is CancellationException) throw e
        // The toast does not say which kind failed, and cancellation is rethrown above rather than
        // reported here.
        Toast.makeText(this, R.string.backup_failed, Toast.LENGTH_LONG).show()
    }
}

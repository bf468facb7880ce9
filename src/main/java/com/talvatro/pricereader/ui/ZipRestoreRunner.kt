/*
 * Runs one archive restore for the given backup kind and reports the result with a toast. run
 * suspends inside the activity's restore method, then picks the message.
 */
package com.talvatro.pricereader.ui

import android.net.Uri
import android.widget.Toast
import com.talvatro.pricereader.R
import java.util.concurrent.CancellationException

internal class ZipRestoreRunner(
    private val activity: SettingsActivity,
    private val kind: SettingsActivity.BackupKind?,
    private val uri: Uri,
) {
    suspend fun run() {
        try {
            when (kind) {
                SettingsActivity.BackupKind.SETTINGS -> activity.restoreSettingsZip(uri)
                SettingsActivity.BackupKind.DB -> activity.restoreDbZip(uri)
                SettingsActivity.BackupKind.PHOTOS -> activity.restorePhotosZip(uri)
                // A null kind throws IllegalStateException, which the catch below turns into the
                // failure toast.
                null -> error("Unknown")
            }
            // A database restore shows a restart hint instead of the plain success message.
            if (kind == SettingsActivity.BackupKind.DB) {
                Toast.makeText(activity, R.string.restore_db_restart_hint, Toast.LENGTH_LONG)
                    .show()
            } else {
                Toast.makeText(activity, R.string.restore_success, Toast.LENGTH_SHORT).show()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_LONG).show()
        }
    }
}

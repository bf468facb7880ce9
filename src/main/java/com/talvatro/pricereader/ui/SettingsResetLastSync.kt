/*
 * Zeroes both saved sync markers, shows the never-synced label and confirms with a short toast.
 */
package com.talvatro.pricereader.ui

import android.widget.Toast
import com.talvatro.pricereader.R

internal suspend fun SettingsActivity.resetLastSync() {
    settings.saveLastSyncMillis(0L)
    settings.saveLastSyncLastId(0L)
    textLastSync.setText(R.string.last_sync_never)
    Toast.makeText(this, R.string.reset_last_sync_done, Toast.LENGTH_SHORT).show()
}

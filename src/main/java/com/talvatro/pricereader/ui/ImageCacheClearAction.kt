/*
 * Deletes the cached image files, then resets each product's photo-cache flag in the database. If
 * any product is still awaiting caching, it queues a single network-bound background job to refill
 * the cache. Database and scheduling failures are swallowed, so the toast reports only the file
 * deletion.
 */
package com.talvatro.pricereader.ui

import android.widget.Toast
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.util.ImageCache
import com.talvatro.pricereader.work.ImageCacheWorker
import java.util.concurrent.CancellationException

/** Clears the local image cache, resets the photo cache flags and enqueues the
 *  image cache worker when products are pending. */
internal class ImageCacheClearAction(
    private val activity: SettingsActivity,
) {
    suspend operator fun invoke() {
        // ok reflects only the file deletion, and errors in the block below never change it.
        val ok = ImageCache(activity).clearCache()
        try {
            val dao = AppDatabase.get(activity.applicationContext).productDao()
            dao.resetAllPhotoCache()
            // A limit of 1 is enough because only whether any pending product exists matters.
            if (dao.getPendingImageCache(limit = 1).isNotEmpty()) {
                val c = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val req = OneTimeWorkRequest.Builder(ImageCacheWorker::class.java)
                    .setConstraints(c)
                    .addTag("image-cache")
                    .build()
                // With KEEP, an "image-cache" job already queued or running stays in place, and no
                // second one is added.
                WorkManager.getInstance(activity.applicationContext)
                    .enqueueUniqueWork("image-cache", ExistingWorkPolicy.KEEP, req)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops, because the catch-all below
            // would otherwise swallow it.
            throw e
        } catch (e: Throwable) {
            // Ignored: the toast only reports the cache clearing result
        }
        Toast.makeText(
            activity,
            if (ok) R.string.cache_cleared else R.string.cache_clear_failed,
            Toast.LENGTH_SHORT,
        ).show()
    }
}

package com.talvatro.pricereader.work

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.util.ImageCache
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class ImageCacheWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val dao = AppDatabase.get(applicationContext).productDao()
        val imageCache = ImageCache(applicationContext)
        return try {
            Log.d("ImageCacheWorker", "Started image caching worker")
            
            val settingsRepo = SettingsRepository(applicationContext)
            // Cancellation is rethrown so it is never swallowed. Any other read failure falls back
            // to 25, and the limit is kept at least 1.
            val syncLimit = try { settingsRepo.syncLimit.first().coerceAtLeast(1) } catch (e: CancellationException) { throw e } catch (_: Throwable) { 25 }
            val throttleMs = try { settingsRepo.imageCacheDelayMs.first().coerceAtLeast(0) } catch (e: CancellationException) { throw e } catch (_: Throwable) { 250 }
            var cached = 0
            val prefs = applicationContext.getSharedPreferences("image_cache_attempts", Context.MODE_PRIVATE)
            while (true) {
                val pending = dao.getPendingImageCache(syncLimit)
                Log.d("ImageCacheWorker", "Pending batch size=${pending.size}")
                if (pending.isEmpty()) break
                var progress = 0
                for (product in pending) {
                    val key = product.serverId.toString()
                    val attempts = prefs.getInt(key, 0)
                    // Products that already failed 3 times are skipped and marked handled without a
                    // file, which takes them out of the pending rows. The count is kept in
                    // preferences across runs and is cleared only when a download succeeds.
                    if (attempts >= 3) {
                        Log.w("ImageCacheWorker", "Skipping serverId=${product.serverId} due to prior failures attempts=$attempts")
                        dao.updatePhotoCache(product.serverId, null, true)
                        progress += 1
                        continue
                    }
                    val url = product.photoUrl
                    if (url.isNullOrEmpty()) continue
                    try {
                        val path = imageCache.downloadAndCacheWebP(url, product.serverId)
                        if (path != null) {
                            dao.updatePhotoCache(product.serverId, path, true)
                            cached += 1
                            progress += 1
                            prefs.edit().remove(key).apply()
                        } else {
                            val next = attempts + 1
                            prefs.edit().putInt(key, next).apply()
                            // Logging seguro: no imprimir URLs completas
                            val host = runCatching { Uri.parse(url).host }.getOrNull() ?: "?"
                            Log.w("ImageCacheWorker", "Failed to cache image for serverId=${product.serverId} urlHost=${host} urlLen=${url.length} attempt=$next/3")
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so cancellation stops the worker instead of counting as a
                        // failed attempt.
                        throw e
                    } catch (e: Throwable) {
                        // Incrementar intentos y continuar; atrapado para no cancelar el worker
                        val next = attempts + 1
                        prefs.edit().putInt(key, next).apply()
                        // Evitar loguear URL completa. Solo host, longitud y attempts.
                        val host = runCatching { Uri.parse(url).host }.getOrNull() ?: "?"
                        Log.w("ImageCacheWorker", "Error caching image for serverId=${product.serverId} urlHost=${host} urlLen=${url.length} attempt=$next/3", e)
                    }
                }
                // progress counts the images cached or set aside in this batch. If it is zero, every
                // row failed, and the next query may return the same rows, so the loop stops here.
                if (progress == 0) {
                    Log.w("ImageCacheWorker", "No progress this batch. Stopping worker to avoid loop.")
                    break
                }
                // This pause runs between batches; a value of 0 disables it.
                if (throttleMs > 0) delay(throttleMs.toLong())
            }
            Log.d("ImageCacheWorker", "Image caching finished. processed=$cached")
            // Notificar que el cacheo de imágenes terminó
            val intent = Intent(ACTION_IMAGES_CACHED)
            // This is sent whether the loop drained the queue or stopped for lack of progress.
            applicationContext.sendBroadcast(intent)
            Result.success()
        } catch (e: CancellationException) {
            Log.i("ImageCacheWorker", "Image caching cancelled")
            throw e
        } catch (e: Throwable) {
            Log.e("ImageCacheWorker", "Image caching error", e)
            // Failures outside the per-image handling, such as database errors, make WorkManager
            // run the worker again later.
            Result.retry()
        }
    }

    companion object {
        const val ACTION_IMAGES_CACHED = "com.talvatro.pricereader.ACTION_IMAGES_CACHED"
    }
}

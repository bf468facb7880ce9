/*
 * Runs a product sync in the background, records the outcome in settings, optionally posts a
 * notification that offers to email a sync report, and queues image caching when uncached images
 * remain. doWork reads the email settings, calls the repository sync and saves a report. On
 * failure it saves zero counts and returns failure; on success it saves the counts, notifies,
 * checks the DAO for pending images and returns the counts as output data. maybeNotifyEmail builds
 * the notification and its mail chooser, takes its message from buildEmailBody, and catches every
 * Throwable so a notification problem cannot change the work result.
 */
package com.talvatro.pricereader.work

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.data.repository.ProductRepository
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first

class SyncWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        val settings = SettingsRepository(applicationContext)
        // Both settings are read once with first() before the sync starts, so a change made while
        // syncing does not affect this run's notification.
        val emailEnabled = settings.syncReportEmailEnabled.first()
        val emailTo = settings.syncReportEmail.first().trim()
        val repo = ProductRepository(applicationContext)
        val result = repo.sync()
        if (result.isFailure) {
            val error = result.exceptionOrNull()?.message ?: "Unknown error"
            val nowMs = System.currentTimeMillis()
            // A failed sync stores zeros for all counts plus the error text, replacing whatever
            // report was saved before.
            settings.saveLastSyncReport(nowMs, 0, 0, 0, false, error)
            maybeNotifyEmail(emailEnabled, emailTo, nowMs, 0, 0, 0, success = false, error = error)
            // Returning here skips the image cache check, and the failure output carries only the
            // "error" key.
            return Result.failure(workDataOf("error" to error))
        }
        // A success holding a null report also counts as failure, but on this path no report is
        // saved and no notification is posted.
        val report = result.getOrNull() ?: return Result.failure(workDataOf("error" to "Missing report"))
        val count = report.saved
        val added = report.added
        val modified = report.modified
        val nowMs = System.currentTimeMillis()
        settings.saveLastSyncReport(nowMs, count, added, modified, true, "")
        maybeNotifyEmail(emailEnabled, emailTo, nowMs, count, added, modified, success = true, error = "")
        // "count" and "saved" both carry report.saved, so a reader of either key gets the same
        // number.
        val output = workDataOf("count" to count, "saved" to count, "added" to added, "modified" to modified)
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // Only enqueue the image cache worker if there are pending uncached images
        val dao = AppDatabase.get(applicationContext).productDao()
        val pending = dao.getPendingImageCache(1)
        // Whether an image cache worker is enqueued depends only on whether this list is empty.
        if (pending.isNotEmpty()) {
            val work = OneTimeWorkRequestBuilder<ImageCacheWorker>().setConstraints(constraints).addTag("image-cache").build()
            Log.d("SyncWorker", "Enqueuing ImageCacheWorker (pending=${pending.size})")
            // With KEEP, a request is dropped while "image-cache" work is still pending or
            // running, so repeated syncs don't stack caching jobs.
            WorkManager.getInstance(applicationContext).enqueueUniqueWork("image-cache", ExistingWorkPolicy.KEEP, work)
        } else {
            Log.d("SyncWorker", "No pending images to cache; skipping ImageCacheWorker enqueue")
        }
        return Result.success(output)
    }

    private fun maybeNotifyEmail(enabled: Boolean, emailTo: String, nowMs: Long, count: Int, added: Int, modified: Int, success: Boolean, error: String) {
        try {
            val address = emailTo.trim()
            // Returns silently when reports are disabled or the trimmed address is blank.
            if (!enabled || address.isBlank()) return
            // Below Android 13 no runtime permission is needed; on 13 and later POST_NOTIFICATIONS
            // must already be granted, or nothing is shown.
            val canPost = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (!canPost) return

            val channelId = "sync_report"
            val notificationManager = NotificationManagerCompat.from(applicationContext)
            // This runs on every report; creating a channel whose id already exists does not add a
            // second channel.
            notificationManager.createNotificationChannel(
                NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                    .setName("Sync report")
                    .build()
            )

            val body = buildEmailBody(nowMs, count, added, modified, success, error)
            val mailIntent = Intent(Intent.ACTION_SENDTO).apply {
                // SENDTO with a mailto: URI limits the chooser to email apps, and the recipient
                // goes in EXTRA_EMAIL.
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
                putExtra(Intent.EXTRA_SUBJECT, "Reporte de sincronización")
                putExtra(Intent.EXTRA_TEXT, body)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            val chooser = Intent.createChooser(mailIntent, "Reporte de sincronización")
            // Request code 0 with FLAG_UPDATE_CURRENT makes each new report overwrite the extras
            // of the previous pending intent, so the button always sends the latest body.
            val pendingIntent = PendingIntent.getActivity(
                applicationContext,
                0,
                chooser,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val title = if (success) "Sincronización finalizada" else "Sincronización con errores"
            // On failure with a blank error, the text falls back to the sync_failed string
            // resource.
            val text = if (success) "Guardados: ${count} (Agregados: $added, Modificados: $modified)" else (error.ifBlank { applicationContext.getString(R.string.sync_failed) })
            val notification = NotificationCompat.Builder(applicationContext, channelId)
                .setSmallIcon(R.drawable.ic_code)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .addAction(0, "Enviar correo", pendingIntent)
                .build()
            // The fixed id 2001 makes each report replace the previous notification instead of
            // adding another. The permission lint is suppressed because canPost was checked above.
            @Suppress("MissingPermission")
            notificationManager.notify(2001, notification)
        } catch (_: Throwable) {
            // Swallow notification-related exceptions to avoid crashing the worker/process
        }
    }

    private fun buildEmailBody(nowMs: Long, count: Int, added: Int, modified: Int, success: Boolean, error: String): String {
        val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        // The time is shown in the device's default zone; for example, nowMs 0 on a UTC device
        // formats as "1970-01-01 00:00:00".
        val dt = LocalDateTime.ofInstant(Instant.ofEpochMilli(nowMs), ZoneId.systemDefault()).format(fmt)
        return buildString {
            appendLine("Reporte de sincronización")
            appendLine("Fecha: $dt")
            appendLine("Éxito: ${if (success) "Sí" else "No"}")
            appendLine("Guardados: $count")
            appendLine("Agregados: $added")
            appendLine("Modificados: $modified")
            // The error line appears only for a failed sync whose message is not blank.
            if (!success && error.isNotBlank()) {
                appendLine("Error: $error")
            }
        }
    }
}

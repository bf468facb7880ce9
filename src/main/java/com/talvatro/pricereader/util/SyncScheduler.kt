package com.talvatro.pricereader.util

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.talvatro.pricereader.work.SyncWorker

import java.util.concurrent.TimeUnit

object SyncScheduler {
    /**
     * One unique name keeps a single periodic sync enqueued, however often schedule is called.
     */
    private const val UNIQUE_WORK_NAME = "periodic_product_sync"

    fun schedule(context: Context, minutes: Int) = schedulePeriodic<SyncWorker>(context, UNIQUE_WORK_NAME, "sync", minutes)
}

/**
 * Keeps one unique periodic [W] under [uniqueName] that needs a network; a new call replaces its
 * interval. SyncScheduler and FirestorePollScheduler share it.
 */
internal inline fun <reified W : ListenableWorker> schedulePeriodic(context: Context, uniqueName: String, tag: String, minutes: Int) {
    // Periodic work cannot run more often than every 15 minutes.
    val intervalMinutes = minutes.coerceAtLeast(15)
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    val request = PeriodicWorkRequest.Builder(W::class.java, intervalMinutes.toLong(), TimeUnit.MINUTES)
        .setConstraints(constraints)
        .addTag(tag)
        .build()

    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
        uniqueName,
        ExistingPeriodicWorkPolicy.UPDATE,
        request
    )
}

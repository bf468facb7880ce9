package com.talvatro.pricereader.util

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.talvatro.pricereader.work.FirestorePollWorker

import java.util.concurrent.TimeUnit

object FirestorePollScheduler {
    /**
     * One unique name keeps a single periodic poll enqueued; a new call replaces its interval.
     */
    private const val UNIQUE_WORK_NAME = "periodic_firestore_poll"

    fun schedule(context: Context, minutes: Int) {
        // Periodic work cannot run more often than every 15 minutes.
        val intervalMinutes = minutes.coerceAtLeast(15)
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val request = PeriodicWorkRequest.Builder(FirestorePollWorker::class.java, intervalMinutes.toLong(), TimeUnit.MINUTES)
            .setConstraints(constraints)
            .addTag("firestore-poll")
            .build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            UNIQUE_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }
}

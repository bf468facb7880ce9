package com.talvatro.pricereader.util

import android.content.Context
import com.talvatro.pricereader.work.FirestorePollWorker

object FirestorePollScheduler {
    /**
     * One unique name keeps a single periodic poll enqueued; a new call replaces its interval.
     */
    private const val UNIQUE_WORK_NAME = "periodic_firestore_poll"

    fun schedule(context: Context, minutes: Int) =
        schedulePeriodic<FirestorePollWorker>(context, UNIQUE_WORK_NAME, "firestore-poll", minutes)
}

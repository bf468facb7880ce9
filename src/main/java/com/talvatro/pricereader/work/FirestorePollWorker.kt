/*
 * Polls a Firestore collection in the background for documents addressed to this terminal, shows a
 * price notification for each valid show-price request, then deletes that document. Settings are
 * read first, and the worker returns success with zero processed when polling is off or no
 * terminal id is set, so no query is made. Any failure other than cancellation asks WorkManager to
 * retry, while cancellation is rethrown so it still propagates.
 */
package com.talvatro.pricereader.work

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.util.NotificationHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.tasks.await

class FirestorePollWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            val settings = SettingsRepository(applicationContext)
            val enabled = settings.firestoreEnabled.first()
            if (!enabled) return Result.success(workDataOf("processed" to 0))

            val collection = settings.firestoreCollection.first().ifBlank { "eventos" }
            // The id is trimmed, so an id made only of spaces counts as unset.
            val terminalId = settings.commNotifTerminal.first().trim()
            if (terminalId.isBlank()) return Result.success(workDataOf("processed" to 0))

            // Firebase must be set up before getInstance can be called.
            ensureFirebaseInitialized(applicationContext)
            val firestore = FirebaseFirestore.getInstance()
            val snap = firestore.collection(collection)
                .whereEqualTo("terminalId", terminalId)
                .get()
                .await()

            var processed = 0
            // Only documents with the show-price action, a non-blank productId and a numeric price
            // are notified and deleted; all others stay in the collection for later runs.
            snap.documents.forEach { doc ->
                val data = doc.data ?: return@forEach
                val productId = data["productId"] as? String
                // Any numeric type is accepted, so a stored integer 5 becomes 5.0.
                val productPrice = (data["productPrice"] as? Number)?.toDouble()
                val remoteAction = data["remoteAction"] as? String

                if (remoteAction == REMOTE_ACTION_SHOW_PRICE && !productId.isNullOrBlank() && productPrice != null) {
                    NotificationHelper.showRemoteShowPriceNotification(
                        applicationContext,
                        productId,
                        productPrice,
                    )
                    processed++

                    // The document has been handled; a failed delete is only logged.
                    try {
                        firestore.collection(collection).document(doc.id).delete().await()
                    } catch (cancelled: CancellationException) {
                        // Rethrown so that a cancelled worker is not logged as a failed delete.
                        throw cancelled
                    } catch (t: Exception) {
                        if (t is FirebaseFirestoreException) {
                            Log.w(TAG, "Delete failed code=${t.code} msg=${t.message}")
                        } else {
                            Log.w(TAG, "Delete failed")
                        }
                    }
                }
            }

            // The count includes notifications whose delete failed.
            Result.success(workDataOf("processed" to processed))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (t: Throwable) {
            Log.e(TAG, "Failed to poll Firestore", t)
            // A retry queries again, so documents whose delete failed are shown again.
            Result.retry()
        }
    }

    private fun ensureFirebaseInitialized(context: Context) {
        // Initialization is skipped when an app already exists.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context)
        }
    }

    private companion object {
        const val TAG = "FirestorePollWorker"
        const val REMOTE_ACTION_SHOW_PRICE = "showPrice"
    }
}

/*
 * Watches a Firestore collection for documents addressed to this terminal and opens MainActivity
 * to show the product each one carries. start() reads the settings once in a background coroutine,
 * registers a snapshot listener and runs a one-document test query that only logs. Each valid
 * "showPrice" document opens the product screen and is then deleted, so it is handled once. The
 * listener registration and the coroutine job are the only state; start() and stop() share them
 * through cleanup().
 */
package com.talvatro.pricereader.data.remote

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.talvatro.pricereader.MainActivity
import com.talvatro.pricereader.data.prefs.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Monitor de Firestore que escucha cambios en la colección configurada filtrando por el terminalId guardado en DataStore.
 * Ante un documento con remoteAction "showPrice", muestra el producto en MainActivity y borra el documento.
 */
object FirestoreMonitor {
    /**
     * Non-null while a listener is registered, and cleared by cleanup() so that start() can run
     * again.
     */
    private var listener: ListenerRegistration? = null
    /**
     * Set by start() as soon as the coroutine is launched, so a second start() returns early even
     * before the listener exists.
     */
    private var job: Job? = null

    fun start(context: Context) {
        // Repeated calls never stack listeners; stop() must run before new settings can take
        // effect.
        if (listener != null || job != null) return
        job = CoroutineScope(Dispatchers.Default).launch {
            try {
                val repo = SettingsRepository(context)
                // Each setting is read once with first(), so later changes are not seen until the
                // monitor is stopped and started again.
                val enabled = repo.firestoreEnabled.first()
                // An empty or whitespace-only collection name falls back to "eventos".
                val collection = repo.firestoreCollection.first().ifBlank { "eventos" }
                // Trimming makes a whitespace-only id count as empty, which stops the start at the
                // check below.
                val terminalIdPref = repo.commNotifTerminal.first().trim()
                val verbose = repo.verboseLogs.first()

                Log.d("FirestoreMonitor", "Attempting to start. enabled=$enabled collection='$collection' terminalIdLen=${terminalIdPref.length} verbose=$verbose")

                if (!enabled) {
                    Log.d("FirestoreMonitor", "Firestore is disabled in settings.")
                    cleanup()
                    return@launch
                }

                if (terminalIdPref.isEmpty()) {
                    Log.w("FirestoreMonitor", "TerminalId is not configured.")
                    cleanup()
                    return@launch
                }

                // Ensure Firebase is initialized.
                ensureFirebaseInitialized(context)

                // Only a SecurityException is handled here; any other failure reaches the outer
                // catch, which also calls cleanup().
                val db = try {
                    FirebaseFirestore.getInstance()
                } catch (e: SecurityException) {
                    Log.e("FirestoreMonitor", "SecurityException accessing Firebase", e)
                    cleanup()
                    return@launch
                }
                // stop() may have run since the settings were read; nothing after this suspends.
                if (!isActive) return@launch
                // Matches only documents whose terminalId equals the trimmed setting exactly.
                listener = db.collection(collection)
                    .whereEqualTo("terminalId", terminalIdPref)
                    .addSnapshotListener { snapshots, e ->
                        if (e != null) {
                            Log.e("FirestoreMonitor", "Listen failed code=${e.code} msg=${e.message}", e)
                            return@addSnapshotListener
                        }
                        if (snapshots != null) {
                            Log.d("FirestoreMonitor", "Detected ${snapshots.documentChanges.size} change(s).")
                            // The first snapshot lists every matching document already stored as
                            // ADDED, so requests sent while the monitor was stopped are handled on
                            // start.
                            for (dc in snapshots.documentChanges) {
                                if (verbose) Log.d("FirestoreMonitor", "Change type=${dc.type} docId=${dc.document.id}")
                                // A removal (our own delete below) still holds the old fields.
                                if (dc.type == DocumentChange.Type.REMOVED) continue
                                val data = dc.document.data
                                if (verbose) Log.d("FirestoreMonitor", "Received data keys=${data.keys}")
                                val productId = data["productId"] as? String
                                // Reading through Number accepts a price stored as an integer or a
                                // double; a stored 5 becomes 5.0.
                                val productPrice = (data["productPrice"] as? Number)?.toDouble()
                                val remoteAction = data["remoteAction"] as? String
                                
                                if (verbose) Log.d("FirestoreMonitor", "Parsed -> action=$remoteAction productIdLen=${productId?.length ?: 0} hasPrice=${productPrice != null}")

                                // All three checks must pass; any other document is skipped and
                                // stays in the collection.
                                if (remoteAction == "showPrice" && !productId.isNullOrBlank() && productPrice != null) {
                                    if (verbose) Log.d("FirestoreMonitor", "Launching MainActivity for productIdLen=${productId.length}")
                                    val intent = Intent(context, MainActivity::class.java).apply {
                                        action = "com.talvatro.pricereader.ACTION_SHOW_PRODUCT_FROM_FIRESTORE"
                                        putExtra("extra_product_id", productId)
                                        putExtra("extra_product_price", productPrice)
                                        // FLAG_ACTIVITY_NEW_TASK is needed because the context
                                        // passed in may not be an activity.
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                    }
                                    // Start the activity on the main thread
                                    Handler(Looper.getMainLooper()).post {
                                        context.startActivity(intent)
                                    }

                                    // Delete document after processing
                                    db.collection(collection).document(dc.document.id)
                                        .delete()
                                        .addOnSuccessListener {
                                            Log.d("FirestoreMonitor", "Document ${dc.document.id} successfully deleted!")
                                        }
                                        .addOnFailureListener { error ->
                                            Log.w("FirestoreMonitor", "Error deleting document ${dc.document.id}", error)
                                        }
                                }
                            }
                        }
                    }

                // This query affects nothing; it only logs whether a read with the same filter
                // succeeds.
                db.collection(collection)
                    .whereEqualTo("terminalId", terminalIdPref)
                    .limit(1)
                    .get()
                    .addOnSuccessListener { snap ->
                        Log.d("FirestoreMonitor", "Test query ok. matchedCount=${snap.size()} collection='$collection' terminalId='$terminalIdPref'")
                    }
                    .addOnFailureListener { e ->
                        if (e is FirebaseFirestoreException) {
                            Log.e("FirestoreMonitor", "Test query failed code=${e.code} msg=${e.message}", e)
                        } else {
                            Log.e("FirestoreMonitor", "Test query failed", e)
                        }
                    }
                
                Log.d("FirestoreMonitor", "Started listener on '$collection' for terminalId='$terminalIdPref'")
            } catch (e: SecurityException) {
                Log.e("FirestoreMonitor", "SecurityException starting listener", e)
                cleanup()
            } catch (t: Throwable) {
                Log.e("FirestoreMonitor", "Failed to start listener", t)
                cleanup()
            }
        }
    }

    fun stop() {
        cleanup()
    }

    /**
     * Removes the listener and cancels the job, ignoring errors from either, then clears both
     * fields so start() is allowed again.
     */
    private fun cleanup() {
        try { listener?.remove() } catch (_: Throwable) {}
        listener = null
        try { job?.cancel() } catch (_: Throwable) {}
        job = null
    }

    /**
     * Initializes the default app only when none exists. A SecurityException is thrown again and
     * caught in start(). Other errors are ignored, so getInstance() may fail later and be caught
     * there.
     */
    private fun ensureFirebaseInitialized(context: Context) {
        val apps = FirebaseApp.getApps(context)
        if (apps.isEmpty()) {
            try {
                FirebaseApp.initializeApp(context)
            } catch (e: SecurityException) {
                // Propagate SecurityException so caller can log it
                throw e
            } catch (e: Throwable) {
                // Other initialization failures are ignored
            }
        }
    }
}

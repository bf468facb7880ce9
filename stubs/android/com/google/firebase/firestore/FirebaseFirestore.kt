// In-memory stand-in of the Firestore client (com.google.firebase:firebase-firestore) for this
// machine, which has neither that library nor a server to reach: one process-wide store of
// collections of documents. Snapshot listeners are called on the main thread, like the real client.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import java.util.UUID

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any>>>()
    private val listeners = ArrayList<Registration>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private inner class Registration(
        val query: Query,
        val listener: EventListener<QuerySnapshot>,
    ) : ListenerRegistration {
        override fun remove() {
            synchronized(this@FirebaseFirestore) { listeners.remove(this) }
        }
    }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    @Synchronized
    internal fun find(query: Query): List<QueryDocumentSnapshot> =
        collections[query.collection].orEmpty().entries
            .filter { query.matches(it.value) }
            .take(query.limit)
            .map { QueryDocumentSnapshot(it.key, it.value) }

    /** Registers [listener]; its first snapshot reports the documents already matching as ADDED. */
    @Synchronized
    internal fun listen(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val registration = Registration(query, listener)
        listeners += registration
        notify(registration, find(query))
        return registration
    }

    /** Stores [data] under a generated id and reports it to the listeners whose query matches it. */
    @Synchronized
    internal fun add(collection: String, data: Map<String, Any>): DocumentReference {
        val id = UUID.randomUUID().toString().replace("-", "").take(20)
        val stored = HashMap(data)
        collections.getOrPut(collection) { LinkedHashMap() }[id] = stored
        notifyMatching(collection, QueryDocumentSnapshot(id, stored), DocumentChange.Type.ADDED)
        return DocumentReference(this, collection, id)
    }

    /** Removes the document and reports it, with its last fields, to the listeners whose query matched it. */
    @Synchronized
    internal fun delete(collection: String, id: String) {
        val removed = collections[collection]?.remove(id) ?: return
        notifyMatching(collection, QueryDocumentSnapshot(id, removed), DocumentChange.Type.REMOVED)
    }

    // Called with the lock held: reports [document] to the listeners of [collection] whose query matches it.
    private fun notifyMatching(collection: String, document: QueryDocumentSnapshot, type: DocumentChange.Type) {
        listeners.filter { it.query.collection == collection && it.query.matches(document.data) }
            .forEach { notify(it, listOf(document), type) }
    }

    // Called with the lock held; a listener removed before the post runs gets nothing.
    private fun notify(registration: Registration, changed: List<QueryDocumentSnapshot>, type: DocumentChange.Type = DocumentChange.Type.ADDED) {
        val snapshot = QuerySnapshot(find(registration.query), changed.map { DocumentChange(type, it) })
        mainHandler.post {
            if (synchronized(this) { registration in listeners }) registration.listener.onEvent(snapshot, null)
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

// Stand-in of the Firestore client's Query, CollectionReference and DocumentReference (see
// FirebaseFirestore.kt): they read and write the in-memory store; tasks complete at once.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collection: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    internal val limit: Int = Int.MAX_VALUE,
) {
    fun whereEqualTo(field: String, value: Any?): Query = Query(firestore, collection, filters + (field to value), limit)

    fun limit(limit: Long): Query = Query(firestore, collection, filters, limit.toInt())

    fun get(): Task<QuerySnapshot> {
        val documents = firestore.find(this)
        return Tasks.forResult(QuerySnapshot(documents, documents.map { DocumentChange(DocumentChange.Type.ADDED, it) }))
    }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = firestore.listen(this, listener)

    internal fun matches(data: Map<String, Any>): Boolean = filters.all { (field, value) -> data[field] == value }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, collection, documentPath)

    /** Puts a document with a generated id into the collection, as a test or a try does. */
    fun add(data: Map<String, Any>): Task<DocumentReference> = Tasks.forResult(firestore.add(collection, data))
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collection: String,
    val id: String,
) {
    fun delete(): Task<Void> {
        firestore.delete(collection, id)
        return Tasks.forResult(null)
    }
}

// Stand-in of the Firestore client's snapshot classes (see FirebaseFirestore.kt).
package com.google.firebase.firestore

class QuerySnapshot internal constructor(
    val documents: List<DocumentSnapshot>,
    val documentChanges: List<DocumentChange>,
) {
    fun size(): Int = documents.size
}

open class DocumentSnapshot internal constructor(val id: String, open val data: Map<String, Any>?)

class QueryDocumentSnapshot internal constructor(id: String, override val data: Map<String, Any>) : DocumentSnapshot(id, data)

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {
    /**
     * The real client also has MODIFIED; this stub has no such type.
     */
    enum class Type { ADDED, REMOVED }
}

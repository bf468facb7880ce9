// Stand-in of the Firestore client's listener types and exception (see FirebaseFirestore.kt).
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code { UNKNOWN, PERMISSION_DENIED, UNAVAILABLE }
}

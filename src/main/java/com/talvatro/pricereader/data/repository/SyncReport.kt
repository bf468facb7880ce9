/*
 * Bundles three integer counts, `saved`, `added` and `modified`, in one immutable value.
 */
package com.talvatro.pricereader.data.repository

data class SyncReport(
    val saved: Int,
    val added: Int,
    val modified: Int,
)

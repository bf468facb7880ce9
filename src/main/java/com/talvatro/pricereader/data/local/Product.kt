package com.talvatro.pricereader.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A catalogue product kept locally, keyed by the API's id. photoPath is the cached image file and
 * photoCached marks the image as handled by the image cache.
 */
@Entity(tableName = "products")
data class Product(
    @PrimaryKey val serverId: Long,
    val code: String,
    val name: String,
    val price: Double,
    val photoUrl: String?,
    val photoPath: String?,
    val photoCached: Boolean = false,
)

/*
 * Room queries over the products table. Rows are read by code or by serverId and upserted by
 * serverId. Each row also carries photo cache state: getPendingImageCache picks rows that have a
 * URL and photoCached false, updatePhotoCache records the outcome, and the two reset queries put
 * rows back into that pending set.
 */
package com.talvatro.pricereader.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface ProductDao {
    /**
     * code is not a key, so if several rows share a code LIMIT 1 returns just one of them; null
     * when none matches.
     */
    @Query("SELECT * FROM products WHERE code = :code LIMIT 1")
    suspend fun getByCode(code: String): Product?

    @Query("SELECT * FROM products WHERE serverId = :serverId")
    suspend fun getByServerId(serverId: Long): Product?

    @Query("SELECT * FROM products ORDER BY code")
    suspend fun getAll(): List<Product>

    @Query("SELECT COUNT(*) FROM products")
    suspend fun countAll(): Int

    /** Inserts new products and replaces existing ones with the same serverId. */
    @Upsert
    suspend fun upsert(products: List<Product>)

    @Query("DELETE FROM products")
    suspend fun clear()

    /** Products marked cached without a stored file are tried again by the image cache. */
    @Query("UPDATE products SET photoCached = 0 WHERE photoCached = 1 AND (photoPath IS NULL OR photoPath = '')")
    suspend fun resetFailedPhotoCache()

    /**
     * Clears every row's path and flag, so each row with a photo URL becomes pending again.
     */
    @Query("UPDATE products SET photoCached = 0, photoPath = NULL")
    suspend fun resetAllPhotoCache()

    /**
     * Ordered by serverId, so successive batches walk the rows in a stable order; a row stays
     * pending until updatePhotoCache stores cached as true.
     */
    @Query("SELECT * FROM products WHERE photoUrl IS NOT NULL AND photoUrl != '' AND photoCached = 0 ORDER BY serverId LIMIT :limit")
    suspend fun getPendingImageCache(limit: Int): List<Product>

    @Query("UPDATE products SET photoPath = :path, photoCached = :cached WHERE serverId = :serverId")
    suspend fun updatePhotoCache(serverId: Long, path: String?, cached: Boolean)
}

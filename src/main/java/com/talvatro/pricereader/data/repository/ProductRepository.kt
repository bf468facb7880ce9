package com.talvatro.pricereader.data.repository

import android.content.Context
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.data.local.Product
import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.data.remote.ApiClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

/**
 * Products from the local database and the catalogue sync. Codes are kept and looked up trimmed,
 * the one form shared by lookups, sync and normalisation.
 */
class ProductRepository(context: Context) {
    private val dao = AppDatabase.get(context).productDao()
    private val settings = SettingsRepository(context)

    suspend fun getByCode(code: String): Product? = dao.getByCode(code.trim())

    suspend fun getAll(): List<Product> = dao.getAll()

    /** Trims the stored codes once; NORMALIZED_DONE records that it was done. */
    suspend fun normalizeIfNeeded() {
        if (settings.normalizedDone.first()) return
        dao.upsert(dao.getAll().filter { it.code != it.code.trim() }.map { it.copy(code = it.code.trim()) })
        settings.saveNormalizedDone(true)
    }

    /**
     * Fetches the catalogue pages after the last synced id ("limit=N&last_id=M") until the server
     * reports finished or sends an empty page. The last id is saved after each page, so a later
     * sync continues from there. Any failure is returned, cancellation is rethrown.
     */
    suspend fun sync(): Result<SyncReport> = try {
        val api = ApiClient.createProductApi(settings.apiBaseUrl.first(), settings.apiTimeoutSec.first(), settings.verboseLogs.first())
        val token = settings.apiToken.first()
        val limit = settings.syncLimit.first()
        var lastId = settings.lastSyncLastId.first()
        var saved = 0
        var added = 0
        var modified = 0
        do {
            val page = api.getPrices(token, "limit=$limit&last_id=$lastId")
            val products = page.products.map { p ->
                val id = p.id.toLong()
                val old = dao.getByServerId(id)
                val new = Product(id, p.code.trim(), p.name, p.price?.toDoubleOrNull() ?: 0.0, p.image, null)
                // The cached image is kept only while the image URL stays the same, so `old != kept`
                // means the code, name, price or image URL changed.
                val kept = if (old != null && old.photoUrl == new.photoUrl) new.copy(photoPath = old.photoPath, photoCached = old.photoCached) else new
                if (old == null) added++ else if (old != kept) modified++
                kept
            }
            dao.upsert(products)
            saved += products.size
            if (products.isNotEmpty()) {
                lastId = maxOf(lastId, products.maxOf { it.serverId })
                settings.saveLastSyncLastId(lastId)
            }
        } while (!page.finished && products.isNotEmpty())
        settings.saveLastSyncMillis(System.currentTimeMillis())
        Result.success(SyncReport(saved, added, modified))
    } catch (ce: CancellationException) {
        throw ce
    } catch (t: Throwable) {
        Result.failure(t)
    }
}

/*
 * Catalogue screen that loads every stored product into memory once, then filters and sorts that
 * copy locally whenever the search text or the sort button changes. Loads run on creation and each
 * time the image cache worker broadcasts that downloads finished. A progress row is visible while
 * any work tagged image-cache is queued or running. Tapping a row opens MainActivity with the
 * product's code.
 */
package com.talvatro.pricereader.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.talvatro.pricereader.MainActivity
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.local.Product
import com.talvatro.pricereader.data.repository.ProductRepository
import com.talvatro.pricereader.databinding.ActivityCatalogBinding
import com.talvatro.pricereader.databinding.ItemProductCatalogBinding
import com.talvatro.pricereader.work.ImageCacheWorker
import kotlinx.coroutines.launch

/** Lists every stored product, filtered by code or name and sorted by name. */
class CatalogActivity : AppCompatActivity() {

    /**
     * Lazy, so inflation waits until first use, which is setContentView in onCreate.
     */
    private val binding by lazy { ActivityCatalogBinding.inflate(layoutInflater) }
    private val adapter = CatalogAdapter()
    /**
     * The full unfiltered list from the last load; showProducts derives the visible list from it
     * each time, so a filter or sort change needs no database read.
     */
    private var products: List<Product> = emptyList()
    /**
     * Flipped by the sort button; when true the name-sorted list is reversed.
     */
    private var descending = false

    // The image cache worker announces finished downloads, so the rows can show the new files.
    private val imagesCachedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = loadProducts()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Catálogo"

        binding.recyclerCatalog.layoutManager = LinearLayoutManager(this)
        binding.recyclerCatalog.adapter = adapter
        binding.editSearch.doAfterTextChanged { showProducts() }
        binding.buttonSort.setOnClickListener {
            descending = !descending
            showProducts()
        }

        binding.textImageCacheProgress.text = "Descargando imágenes…"
        // The LiveData is observed with this activity as lifecycle owner, so the observer goes
        // away with the activity without manual removal.
        WorkManager.getInstance(this).getWorkInfosByTagLiveData("image-cache").observe(this) { infos ->
            binding.layoutImageCacheProgress.isVisible =
                infos.any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }
        }
        // Not exported, so other apps cannot send this action to it; registered here and
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(
            this,
            imagesCachedReceiver,
            IntentFilter(ImageCacheWorker.ACTION_IMAGES_CACHED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        loadProducts()
    }

    override fun onDestroy() {
        unregisterReceiver(imagesCachedReceiver)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Runs in lifecycleScope, so a load still running when the activity is destroyed is cancelled.
     * If two loads overlap, each assigns products when done and the last to finish wins.
     */
    private fun loadProducts() {
        lifecycleScope.launch {
            products = ProductRepository(this@CatalogActivity).getAll()
            showProducts()
        }
    }

    private fun showProducts() {
        // Example: the query "ab" keeps a product named "Abc" through a case-insensitive name
        // match; an empty query keeps every product because contains("") is true.
        val query = binding.editSearch.text.toString().trim()
        // Names are lowercased for sorting, so "apple" comes before "Banana"; the descending order
        // is the ascending list reversed, ties included.
        val shown = products
            .filter { it.code.contains(query, ignoreCase = true) || it.name.contains(query, ignoreCase = true) }
            .sortedBy { it.name.lowercase() }
            .let { if (descending) it.reversed() else it }
        adapter.items = shown
        // The plural form is chosen by the count, and the same count is passed as the format
        // argument.
        binding.textResults.text = resources.getQuantityString(R.plurals.catalog_results, shown.size, shown.size)
    }

    private fun openProduct(product: Product) {
        startActivity(Intent(this, MainActivity::class.java).putExtra("product_code", product.code))
    }

    private inner class CatalogAdapter : RecyclerView.Adapter<CatalogViewHolder>() {
        /**
         * Every assignment rebinds all rows through notifyDataSetChanged, with no diffing.
         */
        var items: List<Product> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CatalogViewHolder(ItemProductCatalogBinding.inflate(layoutInflater, parent, false).root)

        override fun onBindViewHolder(holder: CatalogViewHolder, position: Int) =
            holder.bind(items[position], ::openProduct)
    }
}

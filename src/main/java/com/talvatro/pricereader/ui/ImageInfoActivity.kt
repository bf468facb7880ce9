/*
 * Shows where a product's image comes from and whether a local copy is marked cached, and lets the
 * user drop that cache or request a fresh download. onCreate reads the product code from the
 * intent and loads the product through the DAO in lifecycleScope. It fills the views and only then
 * wires the switch and button listeners, so both act on the loaded product. Both actions clear the
 * stored path and cached flag, and the button also enqueues ImageCacheWorker as unique work.
 */
package com.talvatro.pricereader.ui

import android.os.Bundle
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.work.ImageCacheWorker
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class ImageInfoActivity : AppCompatActivity() {
    private lateinit var textUrl: TextView
    private lateinit var textCached: TextView
    private lateinit var switchCached: Switch
    private lateinit var buttonRecache: Button
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_info)

        // Aplicar insets para edge-to-edge
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val sys = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(sys.left, sys.top, sys.right, sys.bottom)
            WindowInsetsCompat.CONSUMED
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.title_image_info)

        textUrl = findViewById(R.id.textImageUrl)
        textCached = findViewById(R.id.textImageCached)
        switchCached = findViewById(R.id.switchDisableCache)
        buttonRecache = findViewById(R.id.buttonTryRecache)

        // A missing extra, or one that is blank after trimming, ends the activity before any
        // database access.
        val code = intent.getStringExtra("product_code")?.trim().orEmpty()
        if (code.isEmpty()) {
            Toast.makeText(this, "Código de producto inválido", Toast.LENGTH_SHORT).show()
            finish(); return
        }

        // Usar lifecycleScope para que se cancele automáticamente al destruir la Activity
        lifecycleScope.launch {
            val dao = AppDatabase.get(applicationContext).productDao()
            val product = dao.getByCode(code)
            if (product == null) {
                Toast.makeText(this@ImageInfoActivity, R.string.product_not_found, Toast.LENGTH_SHORT).show()
                finish()
                return@launch
            }
            
            textUrl.text = product.photoUrl ?: "(sin URL)"
            // The image counts as cached only if the flag is set and a path is stored, so a flag
            // without a path still shows "No".
            val cached = product.photoCached && !product.photoPath.isNullOrEmpty()
            textCached.text = if (cached) "Sí" else "No"
            // The switch means "cache disabled", so it starts checked when the cached flag is
            // false.
            switchCached.isChecked = !product.photoCached
            
            switchCached.setOnCheckedChangeListener { _, checked ->
                lifecycleScope.launch {
                    try {
                        // Only turning the switch on writes anything; turning it off leaves the
                        // database unchanged. The product object captured here is never refreshed
                        // afterwards.
                        if (checked) {
                            // Deshabilitar caché: limpiar flags y path
                            dao.updatePhotoCache(product.serverId, null, false)
                            Toast.makeText(this@ImageInfoActivity, R.string.image_cache_disabled, Toast.LENGTH_SHORT).show()
                            textCached.text = "No"
                        }
                    } catch (ce: CancellationException) {
                        throw ce // Importante: re-lanzar CancellationException
                    } catch (e: Throwable) {
                        // Silenciar otros errores
                    }
                }
            }
            
            buttonRecache.setOnClickListener {
                lifecycleScope.launch {
                    val url = product.photoUrl
                    if (url.isNullOrEmpty()) {
                        Toast.makeText(this@ImageInfoActivity, "Sin URL de imagen", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    try {
                        // Forzar recache limpiando flags y luego encolando el worker único
                        dao.updatePhotoCache(product.serverId, null, false)
                        val constraints = Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                        val request = OneTimeWorkRequestBuilder<ImageCacheWorker>()
                            .setConstraints(constraints)
                            .addTag("image-cache")
                            .build()
                        // With KEEP, if unique work named "image-cache" is already enqueued or
                        // running, this request is dropped and the existing one continues. The
                        // work runs only while a network connection is available.
                        WorkManager.getInstance(applicationContext)
                            .enqueueUniqueWork("image-cache", ExistingWorkPolicy.KEEP, request)
                        Toast.makeText(this@ImageInfoActivity, R.string.image_recache_started, Toast.LENGTH_SHORT).show()
                    } catch (ce: CancellationException) {
                        throw ce // Importante: re-lanzar CancellationException
                    } catch (e: Throwable) {
                        // A failure in either the database update or the enqueue shows the failure
                        // message instead of the started one.
                        Toast.makeText(this@ImageInfoActivity, R.string.image_recache_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}

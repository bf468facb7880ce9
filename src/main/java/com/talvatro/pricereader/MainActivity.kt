/*
 * Main price-lookup screen: a code that is typed, scanned or passed in by intent is looked up
 * through ProductRepository, and the product's code, name, formatted price and image are shown.
 * onCreate wires the views, reads each needed setting flow once, and enqueues a background sync
 * when the last sync is older than the refresh interval. onResume reapplies the keep-screen-on and
 * keyboard settings. An idle countdown is restarted on every user interaction and cancelled in
 * onPause; when it runs out it opens the notifications page. A show-product intent displays a
 * pushed price and sends a local broadcast asking the notifications screen to finish. Options menu
 * entries start scans, syncs, PDF export, an image cache retry and other screens.
 */
package com.talvatro.pricereader

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import coil.Coil
import coil.request.ImageRequest
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.data.prefs.SettingsRepository
import com.talvatro.pricereader.data.repository.ProductRepository
import com.talvatro.pricereader.ui.BarcodeScanActivity
import com.talvatro.pricereader.ui.CatalogActivity
import com.talvatro.pricereader.ui.ImageInfoActivity
import com.talvatro.pricereader.ui.NotificationsActivity
import com.talvatro.pricereader.ui.SettingsActivity
import com.talvatro.pricereader.ui.StatisticsActivity
import com.talvatro.pricereader.work.ImageCacheWorker
import com.talvatro.pricereader.work.SyncWorker
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Runs in one of two modes. Search mode shows the query field and button. Detail mode, chosen once
 * in onCreate when a product_code extra is present, hides both, and the Home button then finishes
 * the screen.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Built from the device default locale and used only for prices that arrive with the
     * show-product intent. loadProductByCode builds its own es-MX currency formatter, so the same
     * amount may be formatted differently on the two paths.
     */
    private val priceFormatter = NumberFormat.getCurrencyInstance(Locale.getDefault())
    lateinit var repository: ProductRepository
    /**
     * Checked when the document picker returns: while it is true, a new save request only shows a
     * toast and no second generation starts.
     */
    var isGeneratingPdf = false

    private lateinit var queryEditText: EditText
    private lateinit var searchButton: Button
    private lateinit var imageProduct: ImageView
    private lateinit var textProductCode: TextView
    private lateinit var textProductName: TextView
    private lateinit var textProductPrice: TextView
    private lateinit var progressSearch: ProgressBar
    private lateinit var buttonImageInfo: ImageButton
    /**
     * Also hides the keyboard menu item and makes Home finish the activity.
     */
    private var detailMode = false
    /**
     * Mirrors the stored setting. It drives whether focusing the query field opens the soft
     * keyboard and whether the manual keyboard menu item is shown.
     */
    private var disableAutoKeyboardOnSearch: Boolean = false
    /**
     * Null until onCreateOptionsMenu runs. A setting applied before that point still takes effect,
     * because onCreateOptionsMenu reads disableAutoKeyboardOnSearch when it creates the item.
     */
    private var keyboardMenuItem: MenuItem? = null

    /**
     * Handle of the pending idle countdown. Null means none is scheduled; the job's finally block
     * resets it when the job ends.
     */
    private var inactivityJob: Job? = null

    /**
     * Opens the system create-document picker for a PDF. A null uri, as when the user cancels the
     * picker, does nothing.
     */
    private val createPdfLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf")
    ) { uri: Uri? ->
        uri?.let {
            if (isGeneratingPdf) {
                Toast.makeText(this, getString(R.string.pdf_generation_in_progress), Toast.LENGTH_SHORT).show()
                return@let
            }
            lifecycleScope.launch { runPdfGeneration(it) }
        }
    }

    /**
     * Expects the scanned text in the "barcode_value" extra. A cancelled scan or a blank value is
     * ignored; otherwise the value is put into the query field and searched exactly as if it had
     * been typed.
     */
    private val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val value = result.data?.getStringExtra("barcode_value")
            if (!value.isNullOrBlank()) {
                queryEditText.setText(value)
                triggerSearch()
            }
        }
    }

    /**
     * Reached only from maybeStartScan when the camera permission is missing. If the user grants
     * it, the scan starts at once.
     */
    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startScan() else Toast.makeText(this, "Permiso de cámara denegado", Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val topAppBar = findViewById<MaterialToolbar>(R.id.topAppBar)
        setSupportActionBar(topAppBar)

        // System bar insets become padding on the root view and are then consumed, so child views
        // do not apply them a second time.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            WindowInsetsCompat.CONSUMED
        }

        // The from_boot extra switches to fullscreen only on this launch path; other launches keep
        // the action bar and system bars.
        val startedFromBoot = intent.getBooleanExtra("from_boot", false)
        if (startedFromBoot) {
            // Mostrar en fullscreen cuando la app se abre desde el arranque
            enterFullscreen()
        }

        queryEditText = findViewById(R.id.editTextQuery)
        searchButton = findViewById(R.id.buttonSearch)
        imageProduct = findViewById(R.id.imageProduct)
        textProductCode = findViewById(R.id.textProductCode)
        textProductName = findViewById(R.id.textProductName)
        textProductPrice = findViewById(R.id.textProductPrice)
        progressSearch = findViewById(R.id.progressSearch)
        buttonImageInfo = findViewById(R.id.buttonImageInfo)

        // Created before any coroutine below is launched, because those coroutines and the later
        // lookups all use it.
        repository = ProductRepository(this)

        // Cargar preferencia de teclado
        lifecycleScope.launch {
            // Reads the keyboard preference once. CancellationException is rethrown so a lifecycle
            // cancel still stops the coroutine; any other error is swallowed, which leaves the
            // keyboard defaults in place.
            try { val s = SettingsRepository(this@MainActivity); applyKeyboardSetting(s.disableAutoKeyboardOnSearch.first()) } catch (ce: CancellationException) { throw ce } catch (_: Throwable) { }
        }

        // Handles a show-product intent on a cold start; onNewIntent covers the case where the
        // activity is already running.
        handleFirestoreIntent(intent)

        // Normalización en segundo plano si es necesario
        lifecycleScope.launch {
            repository.normalizeIfNeeded()
        }

        // Sincronizar al abrir si ya venció el intervalo de actualización
        lifecycleScope.launch {
            try {
                val settings = SettingsRepository(this@MainActivity)
                // The interval is floored at 5 minutes. Example: a stored 30 with the last sync 40
                // minutes ago gives 40 ≥ 30, so the sync is due. A lastSync of 0 or less means no
                // sync has been recorded, which also counts as due.
                val minutes = settings.refreshIntervalMinutes.first().coerceAtLeast(5)
                val lastSync = settings.lastSyncMillis.first()
                val now = System.currentTimeMillis()
                val due = (lastSync <= 0L) || (now - lastSync >= TimeUnit.MINUTES.toMillis(minutes.toLong()))
                if (due) {
                    val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                    val syncNow = OneTimeWorkRequestBuilder<SyncWorker>()
                        .addTag("sync")
                        .setConstraints(constraints)
                        .build()
                    // The unique name with KEEP means that if an earlier sync-on-open is still
                    // queued or running, the new request is dropped. It uses a different name from
                    // the menu's "sync-now" work, so the two do not replace each other.
                    WorkManager.getInstance(this@MainActivity)
                        .enqueueUniqueWork("sync-on-open", ExistingWorkPolicy.KEEP, syncNow)
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (_: Throwable) { }
        }



        // Si se abrió la pantalla de detalle por código, renderizar el producto
        val codeFromIntent = intent.getStringExtra("product_code")
        // When this extra is present, the screen starts directly in detail mode and loads that
        // code without a search.
        if (codeFromIntent != null) {
            detailMode = true
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            queryEditText.visibility = View.GONE
            searchButton.visibility = View.GONE
            lifecycleScope.launch {
                loadProductByCode(codeFromIntent)
            }
        }

        queryEditText.setOnEditorActionListener { _, actionId, event ->
            val isEnterDown = (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            // Hardware Enter key-down counts as a search, as do the IME search and done actions.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || isEnterDown) {
                // The key-up of a hardware Enter comes with the IME action too: only its key-down searches.
                if (event == null || isEnterDown) triggerSearch()
                // Returning true consumes the event, including the Enter key-up, so no other
                // handler acts on it.
                true
            } else false
        }

        searchButton.setOnClickListener { triggerSearch() }

        // Botón de información de imagen: navega y pasa el código actual
        buttonImageInfo.setOnClickListener {
            // The code is taken from the displayed result rather than the query field. The query
            // field is cleared after each search, and the displayed code is blank after a
            // not-found result.
            val codeText = textProductCode.text?.toString()?.trim().orEmpty()
            if (codeText.isNotEmpty()) {
                val i = Intent(this, ImageInfoActivity::class.java)
                i.putExtra("product_code", codeText)
                startActivity(i)
            } else {
                Toast.makeText(this, "Primero busque un producto", Toast.LENGTH_SHORT).show()
            }
        }

        // Resetear placeholder por defecto
        imageProduct.setImageResource(R.drawable.placeholder_no_image)

        // Arrancar monitor de inactividad si está habilitado
        scheduleInactivityMonitor()
    }

    /**
     * Called after onCreate on every return to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // Reiniciar monitor al volver a primer plano
        scheduleInactivityMonitor()
        try {
            // Focus goes back to the query field only in search mode, so the next scan or typed
            // code lands there.
            if (!detailMode && queryEditText.isVisible) {
                queryEditText.requestFocus()
            }
        } catch (_: Throwable) { }
        lifecycleScope.launch {
            try {
                val settings = SettingsRepository(this@MainActivity)
                val keep = settings.keepScreenOn.first()
                if (keep) {
                    // The setting is re-read on every resume, so changes made in Settings apply on
                    // return. onPause always clears the flag.
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            } catch (ce: CancellationException) { throw ce } catch (_: Throwable) { }
        }
        // Aplica el ajuste de teclado por si hubo cambios desde Ajustes
        lifecycleScope.launch { try { val s = SettingsRepository(this@MainActivity); applyKeyboardSetting(s.disableAutoKeyboardOnSearch.first()) } catch (ce: CancellationException) { throw ce } catch (_: Throwable) { } }
    }
    override fun onPause() {
        super.onPause()
        // Stops the idle countdown so it cannot open the notifications page while the activity is
        // paused; onResume schedules a new one.
        inactivityJob?.cancel(); inactivityJob = null
        try { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) } catch (_: Throwable) {}
    }

    /**
     * Activity calls this for key, touch and trackball events it dispatches.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        // Resetear cronómetro de inactividad con cada interacción
        scheduleInactivityMonitor(reset = true)
    }

    /**
     * With reset false, an existing job is left running and the call returns. With reset true, the
     * old job is cancelled and a new countdown starts, so the delay is always measured from the
     * latest interaction.
     */
    private fun scheduleInactivityMonitor(reset: Boolean = false) {
        val current = inactivityJob
        if (reset) current?.cancel() else if (current != null) return
        inactivityJob = lifecycleScope.launch {
            try {
                val settings = SettingsRepository(this@MainActivity)
                val enabled = settings.commNotifEnabled.first()
                // A disabled feature ends the job at once, and its finally block clears
                // inactivityJob.
                if (!enabled) return@launch
                val base = settings.commNotifBaseUrl.first().trim()
                val endpoint = settings.commNotifEndpoint.first().trim()
                val terminal = settings.commNotifTerminal.first().trim()
                // The interval is floored at 1 second and the inactivity time at 5 seconds.
                val intervalSec = settings.commNotifIntervalSec.first().coerceAtLeast(1)
                val inactivitySec = settings.commNotifInactivitySec.first().coerceAtLeast(5)
                // All three of base, endpoint and terminal must be non-blank, or nothing is
                // scheduled.
                if (base.isEmpty() || endpoint.isEmpty() || terminal.isEmpty()) return@launch
                // Seconds are converted to milliseconds. Example: 120 gives a delay of 120000 ms.
                delay(inactivitySec * 1000L)
                val rawUrl = notificationsUrl(base, endpoint, terminal, intervalSec)
                val i = Intent(this@MainActivity, NotificationsActivity::class.java).apply {
                    putExtra("url", rawUrl)
                }
                // Runs only if the delay completed without being cancelled by an interaction or by
                // onPause.
                startActivity(i)
            } catch (ce: CancellationException) {
                throw ce
            } catch (_: Throwable) { }
            finally { inactivityJob = null }
        }
    }


    /**
     * Shared by the search button, the editor action and a successful scan.
     */
    private fun triggerSearch() {
        val q = queryEditText.text?.toString()?.trim().orEmpty()
        // An empty or whitespace-only query sets an error on the field and performs no lookup.
        if (q.isEmpty()) {
            queryEditText.error = getString(R.string.error_empty_query)
            return
        }
        // The keyboard is hidden and the progress bar shown before the lookup starts; the progress
        // bar is hidden once loadProductByCode returns.
        hideKeyboard()
        Toast.makeText(this, getString(R.string.searching, q), Toast.LENGTH_SHORT).show()
        progressSearch.visibility = View.VISIBLE
        lifecycleScope.launch {
            loadProductByCode(q)
            progressSearch.visibility = View.GONE
            // Limpiar la caja de texto tras la búsqueda para siguiente ingreso
            try {
                // Clearing the field after each search lets the next scan or typed code start
                // fresh.
                queryEditText.setText("")
                // Mantener foco para flujo rápido, pero sin abrir teclado automáticamente en IME action
                queryEditText.post { try { queryEditText.requestFocus() } catch (_: Throwable) {} }
            } catch (_: Throwable) { }
        }
    }

    /**
     * Retries the image cache download: first resets the entries marked as failed, then checks
     * whether anything is pending.
     */
    private fun retryImageCache() {
        lifecycleScope.launch {
            try {
                val dao = AppDatabase.get(applicationContext).productDao()
                // Reiniciar las imágenes cuya descarga falló
                dao.resetFailedPhotoCache()
                // Programar worker con unique name
                val pending = dao.getPendingImageCache(1)
                if (pending.isNotEmpty()) {
                    val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                    val req = OneTimeWorkRequestBuilder<ImageCacheWorker>()
                        .setConstraints(constraints)
                        .addTag("image-cache")
                        .build()
                    // KEEP under the "image-cache" name leaves an already queued or running cache
                    // worker in place instead of starting a second one.
                    WorkManager.getInstance(applicationContext).enqueueUniqueWork(
                        "image-cache",
                        ExistingWorkPolicy.KEEP,
                        req
                    )
                    Toast.makeText(this@MainActivity, "Reintentando descarga de imágenes…", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@MainActivity, "No hay imágenes fallidas para reintentar.", Toast.LENGTH_SHORT).show()
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (_: Throwable) {
                // A database or WorkManager error is reported with a toast; cancellation is
                // rethrown before this catch.
                Toast.makeText(this@MainActivity, "Error al reintentar la caché de imágenes.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** Muestra la información de un producto recibida desde Firestore con su precio. */
    private fun showProductFromFirestore(productId: String, productPrice: Double) {
        lifecycleScope.launch {
            val product = repository.getByCode(productId)

            // The image is loaded from the remote URL through Coil, whereas loadProductByCode only
            // uses the locally cached file.
            if (product != null) {
                // Si encontramos el producto localmente, mostramos todos sus datos.
                textProductCode.text = product.code
                textProductName.text = product.name
                textProductPrice.text = priceFormatter.format(productPrice) // El precio recibido en el intent

                // Cargamos la imagen desde su URL o el placeholder si no tiene
                if (product.photoUrl != null) {
                    val imageLoader = Coil.imageLoader(imageProduct.context)
                    val request = ImageRequest.Builder(imageProduct.context)
                        .data(product.photoUrl)
                        .target(imageProduct)
                        .apply {
                            // Both the loading placeholder and the error image use the no-image
                            // drawable, so a failed load looks the same as a product with no
                            // photo.
                            placeholder(R.drawable.placeholder_no_image)
                            error(R.drawable.placeholder_no_image)
                        }
                        .build()
                    imageLoader.enqueue(request)
                } else {
                    imageProduct.setImageResource(R.drawable.placeholder_no_image)
                }
            } else {
                // Fallback: Si no se encuentra localmente, mostramos solo lo esencial.
                textProductCode.text = productId
                // When the code is not found locally, the received id and price are still shown.
                textProductName.text = getString(R.string.product_not_found)
                textProductPrice.text = priceFormatter.format(productPrice)
                imageProduct.setImageResource(R.drawable.placeholder_no_image)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later calls to intent in this activity see the new intent instead of the
        // one that first launched it.
        setIntent(intent)
        // Mostrar el producto enviado desde Firestore, si lo hay
        handleFirestoreIntent(intent)
    }

    private fun handleFirestoreIntent(intent: Intent?) {
        if (intent != null && intent.action == "com.talvatro.pricereader.ACTION_SHOW_PRODUCT_FROM_FIRESTORE") {
            val productId = intent.getStringExtra("extra_product_id")
            // -1.0 marks a missing price. Because the check below requires price ≥ 0, a price of 0
            // is accepted but a missing or negative price is not.
            val productPrice = intent.getDoubleExtra("extra_product_price", -1.0)

            if (!productId.isNullOrBlank() && productPrice >= 0) {
                // The finish-notifications broadcast is sent before the product is shown, and only
                // for a valid id and price.
                val finishIntent = Intent("com.talvatro.pricereader.ACTION_FINISH_NOTIFICATIONS_ACTIVITY")
                LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent)

                // Mostrar el producto
                showProductFromFirestore(productId, productPrice)
            }
        }
    }

    // Pantalla completa ocultando la ActionBar y las barras del sistema
    private fun enterFullscreen() {
        // Hides the action bar and the system bars; a swipe from the edge shows the bars
        // temporarily.
        try { supportActionBar?.hide() } catch (_: Throwable) {}
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Image selection order: the decoded local file if it decodes; otherwise the generic
     * placeholder when a URL exists, meaning the image is not cached yet; otherwise the no-image
     * drawable. Example: a photoPath that no longer decodes but has a URL shows the generic
     * placeholder.
     */
    private suspend fun loadProductByCode(code: String) {
        val product = repository.getByCode(code)
        // Prices on this path are always formatted as es-MX currency, whatever the device locale.
        val formatter = NumberFormat.getCurrencyInstance(Locale("es", "MX"))
        if (product != null) {
            textProductCode.text = product.code
            textProductName.text = product.name
            textProductPrice.text = formatter.format(product.price)
            if (!product.photoPath.isNullOrEmpty()) {
                // decodeFile returns null for a missing or unreadable file, which falls through to
                // the placeholder choice below.
                val bmp = BitmapFactory.decodeFile(product.photoPath)
                if (bmp != null) imageProduct.setImageBitmap(bmp) else {
                    if (!product.photoUrl.isNullOrEmpty()) {
                        imageProduct.setImageResource(R.drawable.placeholder)
                    } else {
                        imageProduct.setImageResource(R.drawable.placeholder_no_image)
                    }
                }
            } else if (!product.photoUrl.isNullOrEmpty()) {
                // Sin imagen en caché local; mostrar placeholder
                imageProduct.setImageResource(R.drawable.placeholder)
            } else {
                imageProduct.setImageResource(R.drawable.placeholder_no_image)
            }
        } else {
            // When no product matches, the code, name and price are blanked and the generic
            // placeholder is shown.
            Toast.makeText(this, R.string.product_not_found, Toast.LENGTH_SHORT).show()
            textProductCode.text = ""
            textProductName.text = ""
            textProductPrice.text = ""
            imageProduct.setImageResource(R.drawable.placeholder)
        }
    }

    private fun hideKeyboard() {
        // Nothing happens when no view has focus or the input method service is unavailable.
        val imm = ContextCompat.getSystemService(this, InputMethodManager::class.java)
        val view = currentFocus
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun maybeStartScan() {
        // Without the camera permission, the permission dialog is shown first; the scan starts
        // from cameraPermissionLauncher once it is granted.
        val hasCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (hasCamera) startScan() else cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun startScan() {
        lifecycleScope.launch {
            // The camera facing comes from settings. If reading the setting fails, 0 is used; the
            // value is passed to the scanner as "camera_facing".
            val facing = try {
                SettingsRepository(this@MainActivity).cameraFacing.first()
            } catch (ce: CancellationException) {
                throw ce
            } catch (_: Throwable) {
                0
            }
            val i = Intent(this@MainActivity, BarcodeScanActivity::class.java)
                .putExtra("camera_facing", facing)
            scanLauncher.launch(i)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        keyboardMenuItem = menu.findItem(R.id.action_keyboard)
        // The manual keyboard item is shown only when automatic keyboard display is disabled and
        // the screen is in search mode.
        keyboardMenuItem?.isVisible = disableAutoKeyboardOnSearch && !detailMode
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Si estamos en modo detalle, tratar el botón Home como atrás
        if (detailMode && item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return when (item.itemId) {
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            R.id.action_scan -> {
                maybeStartScan()
                true
            }
            R.id.action_keyboard -> {
                // Mostrar teclado y enfocar el campo de búsqueda
                showKeyboardForSearch()
                true
            }
            R.id.action_sync -> {
                enqueueSyncNow()
                true
            }
            R.id.action_view_catalog -> {
                startActivity(Intent(this, CatalogActivity::class.java))
                true
            }
            R.id.action_generate_pdf -> {
                // The file name suggested to the picker ends with the current local time in the
                // yyyyMMdd_HHmmss format, so repeated exports get distinct names.
                val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                createPdfLauncher.launch("Catalogo_Paredes925_$ts.pdf")
                true
            }
            R.id.action_retry_image_cache -> {
                retryImageCache()
                true
            }
            R.id.action_statistics -> {
                startActivity(Intent(this, StatisticsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Manual sync. REPLACE under "sync-now" cancels a manual sync that is still queued or running
     * and starts this one.
     */
    private fun enqueueSyncNow() {
        try {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val req = OneTimeWorkRequestBuilder<SyncWorker>()
                .addTag("sync")
                .setConstraints(constraints)
                .build()
            val wm = WorkManager.getInstance(this)
            wm.enqueueUniqueWork("sync-now", ExistingWorkPolicy.REPLACE, req)

            // Mostrar progreso desde el worker
            val sb = Snackbar.make(findViewById(android.R.id.content), R.string.sync_started, Snackbar.LENGTH_INDEFINITE)
            sb.show()
            val liveData = wm.getWorkInfoByIdLiveData(req.id)
            // The observer is tied to this activity's lifecycle and follows this request's id
            // only.
            liveData.observe(this) { info ->
                if (info == null) return@observe
                if (info.state.isFinished) {
                    sb.dismiss()
                    if (info.state == WorkInfo.State.SUCCEEDED) {
                        // The count prefers "saved", then "count", then 0. Example: output with
                        // saved=5 gives 5; output with only count=7 gives 7.
                        val count = info.outputData.getInt("saved", info.outputData.getInt("count", 0))
                        val added = info.outputData.getInt("added", 0)
                        val modified = info.outputData.getInt("modified", 0)
                        val msg = "Sync OK: guardados=$count agregados=$added modificados=$modified"
                        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show()
                    } else {
                        val err = info.outputData.getString("error")
                        val msg = if (!err.isNullOrBlank()) getString(R.string.sync_failed) + ": $err" else getString(R.string.sync_failed)
                        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Called from onCreate and from every onResume, so changes made in Settings take effect on
     * return.
     */
    private fun applyKeyboardSetting(disabled: Boolean) {
        disableAutoKeyboardOnSearch = disabled
        // Evitar que el campo fuerce el teclado cuando se habilita la opción
        try {
            // With the setting on, focusing the field no longer opens the soft keyboard, while
            // hardware key input still reaches it.
            queryEditText.showSoftInputOnFocus = !disabled
        } catch (_: Throwable) { }
        // Mostrar/ocultar botón de teclado en menú
        keyboardMenuItem?.isVisible = disabled && !detailMode && queryEditText.isVisible
    }

    /**
     * Does nothing in detail mode or while the query field is hidden.
     */
    private fun showKeyboardForSearch() {
        if (detailMode) return
        if (!queryEditText.isVisible) return
        try {
            queryEditText.requestFocus()
            // SHOW_IMPLICIT asks for the keyboard as a non-forced request.
            ContextCompat.getSystemService(this, InputMethodManager::class.java)
                ?.showSoftInput(queryEditText, InputMethodManager.SHOW_IMPLICIT)
        } catch (_: Throwable) { }
    }

}

/** The notifications page for a terminal, as the inactivity monitor and the settings preview open it. */
internal fun notificationsUrl(base: String, endpoint: String, terminal: String, intervalSec: Int): String {
    // Construir URL
    fun joinUrl(a: String, b: String): String {
        // Joins two URL parts with exactly one slash between them. Example: a base ending in "/"
        // plus "notif" gives the base, "/" and "notif"; an endpoint that already starts with "/"
        // keeps its own slash.
        val sa = if (a.endsWith("/")) a.dropLast(1) else a
        val sb = if (b.startsWith("/")) b else "/$b"
        return sa + sb
    }
    // The terminal is appended as given, and the interval is sent in milliseconds. Example:
    // terminal T1 and 3 seconds give "/T1?interval=3000" after the joined path.
    return joinUrl(base, endpoint) + "/" + terminal + "?interval=" + (intervalSec * 1000)
}

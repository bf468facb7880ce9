package com.talvatro.pricereader

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.talvatro.pricereader.data.local.AppDatabase
import com.talvatro.pricereader.data.local.Product
import com.talvatro.pricereader.data.prefs.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: Application get() = RuntimeEnvironment.getApplication()

val settings: SettingsRepository get() = SettingsRepository(app)

/** Runs the main looper until [condition] holds, while coroutines and workers finish elsewhere. */
fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** The text that the view [id] of [activity] shows. */
fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

fun <T> blocking(block: suspend () -> T): T = runBlocking { block() }

fun product(id: Long, code: String, name: String = "Producto $id", price: Double = 10.0, url: String? = null, path: String? = null) =
    Product(id, code, name, price, url, path, path != null)

fun store(vararg products: Product) = blocking { AppDatabase.get(app).productDao().upsert(products.toList()) }

/** Creates the app if needed and waits for the work PriceReaderApp.onCreate started on its scope. */
fun awaitAppStart() = blocking {
    val field = PriceReaderApp::class.java.getDeclaredField("appScope").apply { isAccessible = true }
    (field.get(app) as CoroutineScope).coroutineContext.job.children.forEach { it.join() }
}

/**
 * WorkManager with a synchronous executor; queued work runs once its constraints are met. It
 * replaces WorkManager once the app's start has scheduled its own work, so it holds only the test's.
 */
fun testWorkManager(): WorkManager {
    awaitAppStart()
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    return WorkManager.getInstance(app)
}

fun uniqueWork(name: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

/** Meets the constraints of [work] so the test WorkManager runs it. */
fun runWork(work: WorkInfo) = WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)

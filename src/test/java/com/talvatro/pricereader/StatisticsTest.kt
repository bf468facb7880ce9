/*
 * Opens the statistics screen through MainActivity's menu item and checks that it first shows N/A
 * and a catalogue total of 0. It then stores three products and a last synced id of 42, and checks
 * that the refresh button brings both values up. The views fill in asynchronously, so each check
 * runs the main looper through waitUntil before the text is read.
 */
package com.talvatro.pricereader

import android.widget.TextView
import com.talvatro.pricereader.ui.StatisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 9: the statistics screen opened from the main menu. */
@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    @Before
    fun setUp() {
        // Waits for the app's own start-up work, then installs the synchronous test WorkManager,
        // so only work queued by this test is in it.
        testWorkManager()
    }

    @Test
    fun showsProductCountAndLastSyncedIdAndRefreshes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_statistics)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(StatisticsActivity::class.java.name, intent.component!!.className)
        val stats = Robolectric.buildActivity(StatisticsActivity::class.java, intent).setup().get()
        waitUntil { text(stats, R.id.textLastId) == "N/A" }
        assertEquals("0", text(stats, R.id.textCatalogTotal))

        store(product(1, "A"), product(2, "B"), product(3, "C"))
        blocking { settings.saveLastSyncLastId(42) }
        // The new values are expected only after this click: 42 for the id and 3 for the three
        // stored products.
        stats.findViewById<TextView>(R.id.buttonRefreshStats).performClick()
        waitUntil { text(stats, R.id.textLastId) == "42" }
        assertEquals("3", text(stats, R.id.textCatalogTotal))
    }
}

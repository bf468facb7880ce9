/*
 * Robolectric tests of CatalogActivity, opened through MainActivity's menu. They check the initial
 * sort, reversing the order, trimmed case-insensitive search over code and description, the
 * singular and plural count text, and opening a product. They also check that the list reloads on
 * ImageCacheWorker's broadcast. Products are stored before or while the screen is open, and
 * loading is asynchronous. Each check therefore waits on the results label before reading rows,
 * and rows are read only after a forced layout.
 */
package com.talvatro.pricereader

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvatro.pricereader.ui.CatalogActivity
import com.talvatro.pricereader.work.ImageCacheWorker
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 5: browsing the catalogue from the main screen's menu. */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    @Before
    fun setUp() {
        testWorkManager()
    }

    private fun openCatalog(): CatalogActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The catalog is built from the exact intent MainActivity started, so any extras it
        // carries are kept.
        shadowOf(main).clickMenuItem(R.id.action_view_catalog)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CatalogActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()
    }

    private fun count(catalog: CatalogActivity) = catalog.findViewById<TextView>(R.id.textResults).text.toString()

    /** The rows as laid out now. */
    private fun rows(catalog: CatalogActivity): List<View> {
        val list = catalog.findViewById<RecyclerView>(R.id.recyclerCatalog)
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at a fixed 480×2000 px. Rows that do not fit in that height are left out of the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names(catalog: CatalogActivity) = rows(catalog).map { it.findViewById<TextView>(R.id.textDescription).text.toString() }

    @Test
    fun listsFiltersSortsAndOpensAProductInDetailMode() {
        store(product(1, "7501", "Leche entera", 25.5), product(2, "7502", "arroz"), product(3, "CAFE", "Café molido", 119.9))
        val catalog = openCatalog()
        // The list loads asynchronously, so the test waits for the count text before reading rows.
        waitUntil { count(catalog) == "3 productos" }
        // The default order is ascending by description, ignoring case: "arroz" sorts before
        // "Café" although its first letter is lowercase.
        assertEquals(listOf("arroz", "Café molido", "Leche entera"), names(catalog))
        // The price 25.5 is shown with two decimals, after the code and a bullet separator.
        assertEquals("7501  •  $25.50", rows(catalog)[2].findViewById<TextView>(R.id.textCodePrice).text.toString())

        catalog.findViewById<View>(R.id.buttonSort).performClick()
        // One tap on the sort button reverses the order.
        assertEquals(listOf("Leche entera", "Café molido", "arroz"), names(catalog))

        val search = catalog.findViewById<EditText>(R.id.editSearch)
        // The search is trimmed, so " 750 " matches codes 7501 and 7502 but not CAFE.
        search.setText(" 750 ")
        assertEquals("2 productos", count(catalog))
        // Matching ignores case and also covers the description.
        search.setText("MOLIDO")
        assertEquals(listOf("Café molido"), names(catalog))
        assertEquals("1 producto", count(catalog))

        // The row's view button starts the detail screen with the product's code, not its
        // description.
        rows(catalog)[0].findViewById<View>(R.id.buttonView).performClick()
        val detail = shadowOf(catalog).nextStartedActivity
        assertEquals("CAFE", detail.getStringExtra("product_code"))
    }

    @Test
    fun listReloadsWhenImagesAreCached() {
        store(product(1, "7501", "Leche entera"))
        val catalog = openCatalog()
        waitUntil { count(catalog) == "1 producto" }
        // This product is added after the list has loaded, so only the broadcast can make it
        // appear.
        store(product(2, "7502", "Arroz"))
        app.sendBroadcast(Intent(ImageCacheWorker.ACTION_IMAGES_CACHED))
        waitUntil { count(catalog) == "2 productos" }
        // The reloaded list keeps the ascending order.
        assertEquals(listOf("Arroz", "Leche entera"), names(catalog))
    }
}

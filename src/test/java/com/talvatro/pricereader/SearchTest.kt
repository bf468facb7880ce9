/*
 * Tests product lookup on MainActivity. A typed code is trimmed and looked up, its code, name,
 * formatted price and placeholder image are shown, and the field is cleared. Blank and unknown
 * queries, a single hardware Enter and the detail mode opened by a product_code extra are covered
 * too. So is ProductRepository's one-time trimming of stored codes. Every result is polled for,
 * since lookups finish asynchronously.
 */
package com.talvatro.pricereader

import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talvatro.pricereader.data.repository.ProductRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 1 and 17: looking a product up by code on the main screen, and the stored codes' form. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before
    fun setUp() {
        testWorkManager()
    }

    private fun search(activity: MainActivity, query: String) {
        activity.findViewById<EditText>(R.id.editTextQuery).setText(query)
        activity.findViewById<TextView>(R.id.buttonSearch).performClick()
    }

    /**
     * createdFromResId is the resource id the drawable was made from, which tells the placeholder
     * apart from a loaded image.
     */
    private fun imageOf(activity: MainActivity) = shadowOf(activity.findViewById<ImageView>(R.id.imageProduct).drawable).createdFromResId

    @Test
    fun storedProductShowsCodeNamePriceAndPlaceholder() {
        store(product(1, "7501", "Leche entera", 1234.5, url = "http://127.0.0.1/leche.png"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Spaces around the query must be trimmed for the stored "7501" to match.
        search(activity, "  7501 ")
        waitUntil { text(activity, R.id.textProductName) == "Leche entera" }
        assertEquals("7501", text(activity, R.id.textProductCode))
        // 1234.5 is shown with two decimals and a thousands separator.
        assertEquals("$1,234.50", text(activity, R.id.textProductPrice))
        // Only the placeholder is expected, even though the product has an image URL.
        assertEquals(R.drawable.placeholder, imageOf(activity))
        // A found lookup empties the query field.
        assertEquals("", activity.findViewById<EditText>(R.id.editTextQuery).text.toString())
    }

    @Test
    fun blankQueryMarksTheFieldAndUnknownCodeBlanksTheProduct() {
        store(product(1, "7501", "Leche entera"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        search(activity, "7501")
        waitUntil { text(activity, R.id.textProductName) == "Leche entera" }

        search(activity, "   ")
        // A whitespace-only query sets an error on the field.
        waitUntil { activity.findViewById<EditText>(R.id.editTextQuery).error != null }

        search(activity, "9999")
        // An unknown code blanks the previous product's name and price rather than leaving them,
        // and shows product_not_found.
        waitUntil { text(activity, R.id.textProductName).isEmpty() }
        assertEquals("", text(activity, R.id.textProductPrice))
        assertEquals(activity.getString(R.string.product_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun oneHardwareEnterLooksTheCodeUpOnce() {
        store(product(1, "7501", "Leche entera"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val field = activity.findViewById<EditText>(R.id.editTextQuery)
        field.setText("7501")
        // The count before the key lets the toasts from this lookup alone be counted.
        val toasts = ShadowToast.shownToastCount()
        // Down and up are sent as separate events; a single new toast below shows the code was
        // looked up once, not once per event.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        waitUntil { text(activity, R.id.textProductName) == "Leche entera" && field.text.isEmpty() }
        assertEquals(1, ShadowToast.shownToastCount() - toasts)
        // No error remains, so the field emptied after the lookup was not taken as a blank query.
        assertNull(field.error)
    }

    @Test
    fun detailModeShowsTheProductOfTheExtraWithoutTheSearchField() {
        store(product(3, "CAFE", "Café molido", 119.9))
        // The product_code extra opens the screen in a detail mode showing that product.
        val intent = Intent(app, MainActivity::class.java).putExtra("product_code", "CAFE")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitUntil { text(activity, R.id.textProductName) == "Café molido" }
        assertEquals(android.view.View.GONE, activity.findViewById<EditText>(R.id.editTextQuery).visibility)
        // The up button finishes the activity in this mode.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assert(activity.isFinishing)
    }

    @Test
    fun normalisationTrimsCodesStoredBeforeOnce() {
        store(product(1, " ABC-100\t"))
        // The first run trims " ABC-100\t", so the bare code finds server id 1.
        blocking { ProductRepository(app).normalizeIfNeeded() }
        assertEquals(1L, blocking { ProductRepository(app).getByCode("ABC-100") }!!.serverId)
        store(product(2, " XYZ "))
        // The second run must do nothing, so " XYZ ", stored after the first run, keeps its spaces
        // and "XYZ" is not found.
        blocking { ProductRepository(app).normalizeIfNeeded() }
        assertNull(blocking { ProductRepository(app).getByCode("XYZ") })
    }
}

package com.talvatro.pricereader

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 6: the PDF catalogue written to the file chosen in the picker opened from the menu. */
@RunWith(RobolectricTestRunner::class)
class PdfTest {
    @Before
    fun setUp() {
        testWorkManager()
    }

    private fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Picks "PDF" in the menu and answers the file picker with [file]. */
    private fun choose(activity: MainActivity, file: File) {
        val uri = Uri.fromFile(file)
        shadowOf(activity).clickMenuItem(R.id.action_generate_pdf)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun pagesOf(file: File): List<String> {
        waitUntil { latestToast() == app.getString(R.string.pdf_generation_success) }
        val reader = PdfReader(file.path)
        val extractor = PdfTextExtractor(reader)
        return (1..reader.numberOfPages).map { extractor.getTextFromPage(it) }.also { reader.close() }
    }

    private fun assertCover(page: String) {
        for (text in listOf("Catálogo de Productos", "Tienda Ejemplo", "Generado el:")) assertTrue(text, page.contains(text))
    }

    @Test
    fun catalogueHasACoverThenProductsTwoToARowAndANewPageAfterTheThirtySecond() {
        store(*(2L..33L).map { product(it, "C%02d".format(it), "Producto %02d".format(it), 1000.0 + it) }.toTypedArray())
        // A long name makes the first row taller, so the 32nd product ends part-way down a page.
        store(product(1, "C01", "Producto 01" + " de nombre largo".repeat(30), 1234.5))
        val file = File(app.cacheDir, "catalogo.pdf")
        choose(mainScreen(), file)
        val pages = pagesOf(file)

        assertCover(pages[0])
        assertTrue(pages[1].contains("C01") && pages[1].contains("$1,234.50"))
        for (n in 2..33) assertTrue(Regex("C%02d\\s+Producto %02d\\s+\\$1,0%02d\\.00".format(n, n, n)).containsMatchIn(pages.joinToString()))
        // A page holds four rows of two; the 33rd product opens a page of its own.
        assertEquals(listOf(0, 6, 8, 8, 8, 2, 1), pages.map { Regex("C\\d\\d\n").findAll(it).count() })
    }

    @Test
    fun emptyCatalogueGivesTheCoverAloneAndASecondRequestMeanwhileIsRefused() {
        val activity = mainScreen()
        // A choice made while a file is still being written is refused.
        activity.isGeneratingPdf = true
        choose(activity, File(app.cacheDir, "otro.pdf"))
        assertEquals(app.getString(R.string.pdf_generation_in_progress), latestToast())
        assertFalse(File(app.cacheDir, "otro.pdf").exists())

        activity.isGeneratingPdf = false
        val file = File(app.cacheDir, "vacio.pdf")
        choose(activity, file)
        val pages = pagesOf(file)
        assertEquals(1, pages.size)
        assertCover(pages[0])
    }

    @Test
    fun aFileThatCannotBeOpenedShowsTheError() {
        store(product(1, "C01"))
        choose(mainScreen(), File(app.cacheDir, "no-existe/catalogo.pdf"))
        val error = app.getString(R.string.pdf_generation_error, "")
        waitUntil { latestToast()!!.startsWith(error) }
        assertTrue(latestToast()!!.length > error.length)
    }
}

// Stand-in of iText 7's PageSize (see com.itextpdf.kernel.pdf.PdfDocument), on OpenPDF's sizes.
package com.itextpdf.kernel.geom

import com.lowagie.text.Rectangle

class PageSize private constructor(internal val rectangle: Rectangle) {
    val height: Float get() = rectangle.height

    companion object {
        @JvmField val LETTER = PageSize(com.lowagie.text.PageSize.LETTER)
    }
}

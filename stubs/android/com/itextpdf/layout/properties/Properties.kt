// Stand-in of iText 7's layout properties (see com.itextpdf.kernel.pdf.PdfDocument), with their
// OpenPDF counterparts.
package com.itextpdf.layout.properties

import com.lowagie.text.Element

enum class TextAlignment(internal val openPdf: Int) {
    LEFT(Element.ALIGN_LEFT),
    CENTER(Element.ALIGN_CENTER),
    RIGHT(Element.ALIGN_RIGHT),
}

class UnitValue(val value: Float) {
    companion object {
        /** [columns] equal column widths in percent. */
        @JvmStatic
        fun createPercentArray(columns: Int): Array<UnitValue> = Array(columns) { UnitValue(100f / columns) }
    }
}

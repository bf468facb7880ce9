// Stand-in of the iText 7 classes PdfGenerator uses (iText is AGPL or paid, so it is not used),
// handing the work on to OpenPDF: PdfWriter and PdfDocument of com.itextpdf.kernel.pdf.
package com.itextpdf.kernel.pdf

import java.io.OutputStream

class PdfWriter(internal val outputStream: OutputStream)

/** Holds the OpenPDF document written to [writer]'s stream; it is opened by the first page. */
class PdfDocument(writer: PdfWriter) {
    internal val document = com.lowagie.text.Document()
    internal val writer: com.lowagie.text.pdf.PdfWriter =
        com.lowagie.text.pdf.PdfWriter.getInstance(document, writer.outputStream)

    /** The first call opens the document on its first page; later calls start a new page. */
    fun addNewPage() {
        if (document.isOpen) document.newPage() else document.open()
    }
}

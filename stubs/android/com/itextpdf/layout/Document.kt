// Stand-in of iText 7's layout Document (see com.itextpdf.kernel.pdf.PdfDocument): adds the
// elements to the OpenPDF document; an AreaBreak starts a new page, and OpenPDF emits no empty page.
package com.itextpdf.layout

import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.layout.element.AreaBreak
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table

class Document(val pdfDocument: PdfDocument, pageSize: PageSize) {
    private val document = pdfDocument.document

    init {
        document.setPageSize(pageSize.rectangle)
    }

    fun setMargins(topMargin: Float, rightMargin: Float, bottomMargin: Float, leftMargin: Float) {
        document.setMargins(leftMargin, rightMargin, topMargin, bottomMargin)
    }

    fun add(paragraph: Paragraph): Document = apply {
        open()
        // OpenPDF drops the space before a paragraph at the top of a page; iText keeps the margin.
        if (paragraph.marginTop > 0f) pdfDocument.writer.isPageEmpty = false
        document.add(paragraph.build())
    }

    fun add(table: Table): Document = apply {
        open()
        document.add(table.build())
    }

    fun add(areaBreak: AreaBreak): Document = apply {
        open()
        document.newPage()
    }

    fun close() {
        open()
        document.close()
    }

    private fun open() {
        if (!document.isOpen) document.open()
    }
}

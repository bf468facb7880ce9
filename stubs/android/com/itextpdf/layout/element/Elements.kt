// Stand-in of iText 7's layout elements (see com.itextpdf.kernel.pdf.PdfDocument): each builds its
// OpenPDF counterpart when it is added to the document.
package com.itextpdf.layout.element

import com.itextpdf.io.image.ImageData
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.UnitValue
import com.lowagie.text.Font
import com.lowagie.text.pdf.PdfPCell
import com.lowagie.text.pdf.PdfPTable

class Paragraph(private val text: String) {
    private var fontSize = 12f
    private var bold = false
    private var alignment = TextAlignment.LEFT
    internal var marginTop = 0f
        private set

    fun setFontSize(fontSize: Float): Paragraph = apply { this.fontSize = fontSize }

    fun setBold(): Paragraph = apply { bold = true }

    fun setTextAlignment(alignment: TextAlignment): Paragraph = apply { this.alignment = alignment }

    fun setMarginTop(value: Float): Paragraph = apply { marginTop = value }

    internal fun build(): com.lowagie.text.Paragraph {
        val paragraph = com.lowagie.text.Paragraph(text, Font(Font.HELVETICA, fontSize, if (bold) Font.BOLD else Font.NORMAL))
        paragraph.alignment = alignment.openPdf
        paragraph.spacingBefore = marginTop
        return paragraph
    }
}

class Image(private val data: ImageData) {
    private var width = data.image.width
    private var height = data.image.height

    fun setWidth(width: Float): Image = apply { this.width = width }

    fun setHeight(height: Float): Image = apply { this.height = height }

    internal fun build(): com.lowagie.text.Image =
        com.lowagie.text.Image.getInstance(data.image).also { it.scaleAbsolute(width, height) }
}

class Cell {
    private val content = ArrayList<com.lowagie.text.Element>()
    private var padding: Float? = null
    private var noBorder = false

    fun setPadding(padding: Float): Cell = apply { this.padding = padding }

    /** Only null (no border) is passed; a cell keeps OpenPDF's default box otherwise. */
    fun setBorder(border: Border?): Cell = apply { noBorder = border == null }

    fun add(paragraph: Paragraph): Cell = apply { content.add(paragraph.build()) }

    fun add(image: Image): Cell = apply { content.add(image.build()) }

    internal fun build(): PdfPCell {
        val cell = PdfPCell()
        padding?.let { cell.setPadding(it) }
        if (noBorder) cell.border = com.lowagie.text.Rectangle.NO_BORDER
        content.forEach { cell.addElement(it) }
        return cell
    }
}

class Table(columnWidths: Array<UnitValue>) {
    private val table = PdfPTable(columnWidths.map { it.value }.toFloatArray())

    fun useAllAvailableWidth(): Table = apply { table.widthPercentage = 100f }

    fun addCell(cell: Cell): Table = apply { table.addCell(cell.build()) }

    internal fun build() = table
}

class AreaBreak

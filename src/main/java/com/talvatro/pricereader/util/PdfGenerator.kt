/*
 * Writes a PDF product catalog with iText to a caller-supplied stream: a centered cover page, then
 * pages of two-column tables holding one cell per product with a 120 px image, code, name and
 * es-MX formatted price. generateCatalog first caches a launcher-icon placeholder bitmap in this
 * object, and every cell uses it when a product has no photo or the photo cannot be decoded.
 * Photos are decoded with power-of-two subsampling, scaled to an exact square and JPEG-compressed
 * toward a byte budget before being embedded.
 */
package com.talvatro.pricereader.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas

import androidx.core.content.ContextCompat

import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.AreaBreak
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.UnitValue
import com.talvatro.pricereader.R
import com.talvatro.pricereader.data.local.Product

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PdfGenerator {
    private const val IMAGE_SIZE_PX = 120
    private const val MAX_IMAGE_BYTES = 60_000
    /**
     * Set once by ensurePlaceholder and kept for the object's lifetime, so later catalogs reuse
     * the same bitmap; cell code must never recycle it.
     */
    private var placeholderBitmap: Bitmap? = null

    fun generateCatalog(context: Context, outputStream: OutputStream, products: List<Product>) {
        // Must run before any cell is built, because loadPlaceholderBitmap only reads this cached
        // field.
        ensurePlaceholder(context)
        val writer = PdfWriter(outputStream)
        val pdf = PdfDocument(writer)
        val document = Document(pdf, PageSize.LETTER)
        document.setMargins(36f, 36f, 36f, 36f)

        createCoverPage(document)
        createCatalogContent(document, products)

        // Closing the document finishes the PDF; without it the output stream holds an incomplete
        // file.
        document.close()
    }

    private fun createCoverPage(document: Document) {
        val pdf = document.pdfDocument
        pdf.addNewPage()
        val centerY = PageSize.LETTER.height / 2

        // LETTER is 792 pt tall, so centerY is 396 and the top margin is 296 pt, which pushes the
        // title block to about the middle of the page.
        document.add(
            Paragraph("Catálogo de Productos")
                .setFontSize(24f)
                .setBold()
                .setTextAlignment(TextAlignment.CENTER)
                .setMarginTop(centerY - 100)
        )

        document.add(
            Paragraph("Tienda Ejemplo")
                .setFontSize(20f)
                .setTextAlignment(TextAlignment.CENTER)
        )

        val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        document.add(
            Paragraph("Generado el: $date")
                .setFontSize(12f)
                .setTextAlignment(TextAlignment.CENTER)
                .setMarginTop(20f)
        )

        // Forces the product tables onto a fresh page after the cover.
        document.add(AreaBreak())
    }

    private fun createCatalogContent(document: Document, products: List<Product>) {
        val iterator = products.iterator()
        while (iterator.hasNext()) {
            // Two equal-percentage columns fill the page width inside the 36 pt margins.
            val table = Table(UnitValue.createPercentArray(2)).useAllAvailableWidth()
            var count = 0

            // Up to 32 products per page, laid out in two columns.
            while (iterator.hasNext() && count < 32) {
                val product = iterator.next()
                table.addCell(createProductCell(product))
                count++
            }

            // An odd count leaves a half-filled last row; for example, 33 products give a second
            // page with one product plus this empty borderless cell.
            if (count % 2 != 0) {
                table.addCell(Cell().setPadding(5f).setBorder(null))
            }

            document.add(table)
            // A break is added only when products remain, so no blank trailing page appears; with
            // an empty list no table is added at all.
            if (iterator.hasNext()) {
                document.add(AreaBreak())
            }
        }
    }

    private fun createProductCell(product: Product): Cell {
        val cell = Cell().setPadding(5f)
        cell.setBorder(null)

        // Any failure here only drops the image, and the text lines below are still added.
        try {
            val placeholder = loadPlaceholderBitmap()
            var photoBitmap: Bitmap? = null

            if (!product.photoPath.isNullOrEmpty()) {
                photoBitmap = decodeScaledBitmap(
                    product.photoPath,
                    IMAGE_SIZE_PX,
                    IMAGE_SIZE_PX
                )
            }
            // photoBitmap is null when there is no path or decoding failed; if the placeholder is
            // also null, the cell gets no image.
            val bitmap = photoBitmap ?: placeholder

            if (bitmap != null) {
                val scaled = resizeBitmap(bitmap, IMAGE_SIZE_PX, IMAGE_SIZE_PX)
                val bytes = bitmapToJpegBytes(scaled, MAX_IMAGE_BYTES)
                if (bytes != null && bytes.isNotEmpty()) {
                    val imageData = ImageDataFactory.create(bytes)
                    cell.add(
                        Image(imageData)
                            .setWidth(IMAGE_SIZE_PX.toFloat())
                            .setHeight(IMAGE_SIZE_PX.toFloat())
                    )
                }
                // Recycles only a bitmap newly created by resizeBitmap, never the shared
                // placeholder or the source, which is handled below.
                if (scaled != bitmap && scaled != placeholder) {
                    scaled.recycle()
                }
            }

            // The decoded photo is owned by this call, so it is freed here, while the cached
            // placeholder is kept.
            if (photoBitmap != null && photoBitmap != placeholder) {
                photoBitmap.recycle()
            }
        } catch (_: Exception) {
            // Fall back to text-only if image processing fails.
        }

        cell.add(Paragraph(product.code).setFontSize(10f).setBold())
        cell.add(Paragraph(product.name).setFontSize(9f))
        val price = NumberFormat.getCurrencyInstance(
            Locale("es", "MX")
        ).format(product.price)
        cell.add(
            Paragraph(price)
                .setFontSize(10f)
                .setBold()
                .setTextAlignment(TextAlignment.RIGHT)
        )
        return cell
    }

    private fun decodeScaledBitmap(path: String, maxWidth: Int, maxHeight: Int): Bitmap? {
        return try {
            // This first pass fills in only outWidth and outHeight and allocates no pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            val sampleSize = calculateInSampleSize(bounds, maxWidth, maxHeight)
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                // RGB_565 uses two bytes per pixel instead of four, and the image is recompressed
                // to JPEG anyway, which has no alpha.
                inPreferredConfig = Bitmap.Config.RGB_565
                inMutable = false
            }
            BitmapFactory.decodeFile(path, options)
        } catch (_: Throwable) {
            null
        }
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val (height: Int, width: Int) = options.outHeight to options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            var halfHeight = height / 2
            var halfWidth = width / 2
            // For a 1000x800 photo and a 120 target: halves are 500x400, so the size goes 1→2→4,
            // then 125/4 is 31, below 120, and it stops at 4, decoding about 250x200.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        // Keeps the result at least 1, since BitmapFactory expects a positive sample size.
        return if (inSampleSize > 0) inSampleSize else 1
    }

    private fun bitmapToJpegBytes(bitmap: Bitmap, maxBytes: Int): ByteArray? {
        var quality = 80
        // Tries qualities 80, 70, 60, 50, 40 and 30 and stops at the first result within maxBytes.
        while (quality >= 30) {
            val bytes = ByteArrayOutputStream().use { output ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
                output.toByteArray()
            }
            // The lowest quality is accepted even if it is still too large.
            if ((bytes.isNotEmpty() && bytes.size <= maxBytes) || quality == 30) {
                return bytes
            }
            quality -= 10
        }
        return null
    }

    private fun loadPlaceholderBitmap(): Bitmap? {
        return placeholderBitmap
    }

    private fun ensurePlaceholder(context: Context) {
        // Only the first call draws the icon; later calls keep the cached bitmap.
        if (placeholderBitmap != null) return
        val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
        if (drawable != null) {
            // The icon is drawn at exactly IMAGE_SIZE_PX square, so resizeBitmap returns the
            // placeholder unchanged.
            val bitmap = Bitmap.createBitmap(IMAGE_SIZE_PX, IMAGE_SIZE_PX, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, IMAGE_SIZE_PX, IMAGE_SIZE_PX)
            drawable.draw(canvas)
            placeholderBitmap = bitmap
        }
    }

    private fun resizeBitmap(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        // The aspect ratio is not kept: for example, a 250x200 decode is stretched to 120x120.
        if (bitmap.width == targetWidth && bitmap.height == targetHeight) return bitmap
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

}

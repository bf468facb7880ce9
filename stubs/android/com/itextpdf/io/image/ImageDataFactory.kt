// Stand-in of iText 7's image data (see com.itextpdf.kernel.pdf.PdfDocument): OpenPDF reads the
// bytes, so bad image data fails here as in iText.
package com.itextpdf.io.image

class ImageData internal constructor(internal val image: com.lowagie.text.Image)

object ImageDataFactory {
    @JvmStatic
    fun create(bytes: ByteArray): ImageData = ImageData(com.lowagie.text.Image.getInstance(bytes))
}

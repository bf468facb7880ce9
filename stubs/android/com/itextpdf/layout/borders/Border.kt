// Stand-in of iText 7's Border (see com.itextpdf.kernel.pdf.PdfDocument): only null is passed.
package com.itextpdf.layout.borders

abstract class Border

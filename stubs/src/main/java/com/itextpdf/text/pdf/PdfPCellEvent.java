// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

public interface PdfPCellEvent {

    void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases);
}

// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;

import java.io.OutputStream;

public class PdfWriter {

    private final com.lowagie.text.pdf.PdfWriter writer;
    private final Document document;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer, Document document) {
        this.writer = writer;
        this.document = document;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os), document);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void setBoxSize(String boxName, Rectangle size) {
        writer.setBoxSize(boxName, size);
    }

    public Rectangle getBoxSize(String boxName) {
        com.lowagie.text.Rectangle box = writer.getBoxSize(boxName);
        return box == null ? null : new Rectangle(box.getLeft(), box.getBottom(), box.getRight(), box.getTop());
    }

    /**
     * The event hears each page's start and end, with this writer and the document being written,
     * whose page number is first brought up to the page OpenPDF is on.
     */
    public void setPageEvent(final PdfPageEventHelper event) {
        writer.setPageEvent(new com.lowagie.text.pdf.PdfPageEventHelper() {
            @Override
            public void onStartPage(com.lowagie.text.pdf.PdfWriter pdfWriter, com.lowagie.text.Document pdfDocument) {
                document.setPageCount(pdfDocument.getPageNumber());
                event.onStartPage(PdfWriter.this, document);
            }

            @Override
            public void onEndPage(com.lowagie.text.pdf.PdfWriter pdfWriter, com.lowagie.text.Document pdfDocument) {
                document.setPageCount(pdfDocument.getPageNumber());
                event.onEndPage(PdfWriter.this, document);
            }
        });
    }

    public PdfContentByte getDirectContent() {
        // Each call gives a new wrapper over the same OpenPDF content, where iText hands back one
        // object.
        return new PdfContentByte(writer.getDirectContent());
    }
}

// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf;

import com.itextpdf.text.BaseColor;

/** Draws on the OpenPDF content it wraps. */
public class PdfContentByte {

    final com.lowagie.text.pdf.PdfContentByte content;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    public void setLineDash(float unitsOn, float phase) {
        content.setLineDash(unitsOn, phase);
    }

    public void setColorStroke(BaseColor color) {
        content.setColorStroke(color);
    }

    public void moveTo(float x, float y) {
        content.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        content.lineTo(x, y);
    }

    public void stroke() {
        content.stroke();
    }
}

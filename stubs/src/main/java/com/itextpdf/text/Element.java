// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public interface Element {

    int ALIGN_LEFT = com.lowagie.text.Element.ALIGN_LEFT;
    int ALIGN_CENTER = com.lowagie.text.Element.ALIGN_CENTER;
}

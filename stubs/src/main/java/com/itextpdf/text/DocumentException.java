// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception e) {
        super(e);
    }
}

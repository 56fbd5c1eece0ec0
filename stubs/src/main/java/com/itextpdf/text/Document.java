// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    @Override
    public boolean add(com.lowagie.text.Element element) throws DocumentException {
        try {
            return super.add(element);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}

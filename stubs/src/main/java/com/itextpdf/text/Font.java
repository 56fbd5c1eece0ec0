// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

/** Font.BOLD and Font.NORMAL are OpenPDF's own. */
public class Font extends com.lowagie.text.Font {

    public enum FontFamily {
        /**
         * Only UNDEFINED here; iText also has HELVETICA, COURIER and TIMES_ROMAN.
         */
        UNDEFINED(com.lowagie.text.Font.UNDEFINED);

        final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    public Font(FontFamily family, float size, int style) {
        super(family.family, size, style);
    }
}

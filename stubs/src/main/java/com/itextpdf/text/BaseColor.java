// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

/** A colour from an ARGB int, as OpenPDF takes it. */
public class BaseColor extends java.awt.Color {

    public static final BaseColor LIGHT_GRAY = new BaseColor(0xFFC0C0C0);

    public BaseColor(int argb) {
        super(argb, true);
    }
}

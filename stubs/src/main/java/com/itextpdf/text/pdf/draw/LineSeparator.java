// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf.draw;

/** setLineColor takes a BaseColor, which is OpenPDF's colour type. */
public class LineSeparator extends com.lowagie.text.pdf.draw.LineSeparator {
}

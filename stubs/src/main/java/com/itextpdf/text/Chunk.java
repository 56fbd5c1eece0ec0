// Stand-in for the iText 5 API (AGPL, not used here): hands on to OpenPDF (com.lowagie.text).
package com.itextpdf.text;

/** Chunk.NEWLINE is OpenPDF's own. */
public class Chunk extends com.lowagie.text.Chunk {
}

/*
 * Renders one kitchen line as a small single-page PDF label in memory and sends the bytes to the
 * given print service as a PDF document. The order number, caisse and bipper are read from the
 * line's own fields, which the line constructor leaves unset, so they print as 0 or null unless
 * the caller has filled them in.
 */
package com.telvozo.pos.printer;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.telvozo.pos.ticket.LineKitchen;
import com.telvozo.pos.ticket.PrinterInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.SimpleDoc;

public class PrinterHelper {

    public void printLabelKitchen(LineKitchen line, PrinterInfo printer) throws DocumentException, IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // A page of 170 by 113 points, about 60 by 40 mm, with 8-point margins on every side.
        Document document = new Document(new Rectangle(170, 113), 8, 8, 8, 8);
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph("N° " + line.getNum_order() + " - " + line.getCaisse()));
        document.add(new Paragraph("Bipper " + line.getBipper()));
        document.add(new Paragraph(line.getProduct()));
        // getOptions joins ingredients and supplements into one line of text.
        document.add(new Paragraph(line.getOptions()));
        document.close();
        try {
            // Print failures are rethrown as IOException so the caller deals with the same checked
            // type as for stream errors.
            printer.getService().createPrintJob()
                    .print(new SimpleDoc(pdf.toByteArray(), DocFlavor.BYTE_ARRAY.PDF, null), null);
        } catch (PrintException ex) {
            throw new IOException(ex);
        }
    }
}

/*
 * Holds the javax.print service that PrinterHelper sends label PDFs to, as found by PrinterUtils.
 */
package com.telvozo.pos.ticket;

import javax.print.PrintService;

public class PrinterInfo {

    private final PrintService service;

    public PrinterInfo(PrintService service) {
        this.service = service;
    }

    public PrintService getService() {
        return service;
    }
}

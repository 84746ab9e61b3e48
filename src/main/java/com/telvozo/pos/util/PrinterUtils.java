package com.telvozo.pos.util;

import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.PrinterInfo;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterUtils {

    public static PrinterInfo getPrinterLabel() {
        String name = JRootApp.getProperties().getProperty("printer.label");
        return getPrintService(name) == null ? null : new PrinterInfo(name);
    }

    public static PrintService getPrintService(String name) {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(name)) {
                return service;
            }
        }
        return null;
    }
}

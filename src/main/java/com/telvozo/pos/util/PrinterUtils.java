/*
 * Finds the print service whose name equals the printer.label property and returns null when none
 * matches, which includes a missing property; the properties must have been loaded by JRootApp.
 */
package com.telvozo.pos.util;

import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.PrinterInfo;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterUtils {

    public static PrinterInfo getPrinterLabel() {
        String name = JRootApp.getProperties().getProperty("printer.label");
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(name)) {
                return new PrinterInfo(service);
            }
        }
        return null;
    }
}

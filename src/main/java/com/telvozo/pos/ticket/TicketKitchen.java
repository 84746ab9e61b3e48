/*
 * An order as loaded for the display, adding when it was placed in epoch milliseconds;
 * getDate_order builds a new Date on each call.
 */
package com.telvozo.pos.ticket;

import java.util.Date;
import java.util.List;

public class TicketKitchen extends TicketInfo {

    private final long time_order;

    public TicketKitchen(int id, int num_order, String caisse, int bipper, String type_order, long time_order,
            List<LineKitchen> lines) {
        super(id, num_order, caisse, bipper, type_order, lines);
        this.time_order = time_order;
    }

    public long getTime_order() {
        return time_order;
    }

    public Date getDate_order() {
        return new Date(time_order);
    }
}

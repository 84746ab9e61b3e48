/*
 * Immutable order header (ID, order number, caisse, bipper, order type) with its lines, sent over
 * RMI and written by DataLogicDK. The ID is supplied by the sender and becomes the ORDERS_KITCHEN
 * key. The lines list is kept as given, not copied, so later changes to it show through.
 */
package com.telvozo.pos.ticket;

import java.io.Serializable;
import java.util.List;

public class TicketInfo implements Serializable {

    private final int id;
    private final int num_order;
    private final String caisse;
    private final int bipper;
    private final String type_order;
    private final List<LineKitchen> lines;

    public TicketInfo(int id, int num_order, String caisse, int bipper, String type_order, List<LineKitchen> lines) {
        this.id = id;
        this.num_order = num_order;
        this.caisse = caisse;
        this.bipper = bipper;
        this.type_order = type_order;
        this.lines = lines;
    }

    public int getId() {
        return id;
    }

    public int getNum_order() {
        return num_order;
    }

    public String getCaisse() {
        return caisse;
    }

    public int getBipper() {
        return bipper;
    }

    public String getType_order() {
        return type_order;
    }

    public List<LineKitchen> getLines() {
        return lines;
    }
}

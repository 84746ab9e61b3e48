package com.telvozo.pos.ticket;

import java.util.Date;
import java.util.List;

public class TicketKitchen {

    private final int num_order;
    private final String caisse;
    private final int bipper;
    private final String type_order;
    private final long time_order;
    private final List<LineKitchen> lines;

    public TicketKitchen(int num_order, String caisse, int bipper, String type_order, long time_order, List<LineKitchen> lines) {
        this.num_order = num_order;
        this.caisse = caisse;
        this.bipper = bipper;
        this.type_order = type_order;
        this.time_order = time_order;
        this.lines = lines;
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

    public long getTime_order() {
        return time_order;
    }

    public Date getDate_order() {
        return new Date(time_order);
    }

    public List<LineKitchen> getLines() {
        return lines;
    }
}

package com.telvozo.pos.ticket;

public class PrinterInfo {

    private final String name;

    public PrinterInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

/*
 * Immutable sub-item of a kitchen line: product, quantity, and ingredient and supplement text.
 * Serializable so it can travel inside a TicketInfo over RMI; stored in ITEMS_LINE against its
 * line's ID.
 */
package com.telvozo.pos.ticket;

import java.io.Serializable;

public class ItemLine implements Serializable {

    private final String product;
    private final double units;
    private final String ingredients;
    private final String supplements;

    public ItemLine(String product, double units, String ingredients, String supplements) {
        this.product = product;
        this.units = units;
        this.ingredients = ingredients;
        this.supplements = supplements;
    }

    public String getProduct() {
        return product;
    }

    public double getUnits() {
        return units;
    }

    public String getIngredients() {
        return ingredients;
    }

    public String getSupplements() {
        return supplements;
    }
}

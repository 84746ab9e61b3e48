/*
 * One kitchen line: a product with its units, free-text ingredients and supplements, display flags
 * and the sub-items it contains. The full constructor fills what LINES_KITCHEN stores; the
 * order-level copies (num_order, caisse, bipper, type_order, time) and the item flag are only set
 * through setters, and PrinterHelper reads the order-level ones from here. Serializable so lines
 * cross RMI inside a TicketInfo.
 */
package com.telvozo.pos.ticket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineKitchen implements Serializable, Cloneable {

    private int id;
    private int ticket;
    private String product;
    private double units;
    private String ingredients;
    private String supplements;
    private String status;
    private String afterSeparator;
    private String place_served;
    private boolean label;
    private boolean finished;
    /**
     * Set only through setItem; both constructors leave it false.
     */
    private boolean item;
    private int num_order;
    private String caisse;
    /**
     * An int, unlike the long epoch-millisecond time held by TicketKitchen.
     */
    private int time;
    private int bipper;
    private String type_order;
    /**
     * Starts empty for the no-argument constructor; the full constructor keeps the list it is
     * given, so that list is shared with the caller.
     */
    private List<ItemLine> items = new ArrayList<>();

    public LineKitchen() {
    }

    public LineKitchen(int id, int ticket, String product, double units, String ingredients, String supplements,
            String status, String afterSeparator, String place_served, boolean label, boolean finished, List<ItemLine> items) {
        this.id = id;
        this.ticket = ticket;
        this.product = product;
        this.units = units;
        this.ingredients = ingredients;
        this.supplements = supplements;
        this.status = status;
        this.afterSeparator = afterSeparator;
        this.place_served = place_served;
        this.label = label;
        this.finished = finished;
        this.items = items;
    }

    /**
     * Shallow copy: the clone shares the items list and its ItemLine objects with the original, so
     * a change to the list made through one shows in the other. The AssertionError cannot be
     * reached, since the class implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Joins the two parts with ", " and drops empty ones: ("sans oignon", "bacon") gives "sans
     * oignon, bacon", ("", "bacon") gives "bacon", ("sans oignon", "") gives "sans oignon" and
     * (null, null) gives "".
     */
    public String getOptions() {
        String options = ingredients == null ? "" : ingredients;
        if (supplements != null && !supplements.isEmpty()) {
            options = options.isEmpty() ? supplements : options + ", " + supplements;
        }
        return options;
    }

    public int getId() {
        return id;
    }

    public int getTicket() {
        return ticket;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public double getUnits() {
        return units;
    }

    public void setUnits(double units) {
        this.units = units;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public String getSupplements() {
        return supplements;
    }

    public void setSupplements(String supplements) {
        this.supplements = supplements;
    }

    public String getStatus() {
        return status;
    }

    public String getAfterSeparator() {
        return afterSeparator;
    }

    public String getPlace_served() {
        return place_served;
    }

    public boolean isLabel() {
        return label;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isItem() {
        return item;
    }

    public void setItem(boolean item) {
        this.item = item;
    }

    public int getNum_order() {
        return num_order;
    }

    public void setNum_order(int num_order) {
        this.num_order = num_order;
    }

    public String getCaisse() {
        return caisse;
    }

    public void setCaisse(String caisse) {
        this.caisse = caisse;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getBipper() {
        return bipper;
    }

    public void setBipper(int bipper) {
        this.bipper = bipper;
    }

    public String getType_order() {
        return type_order;
    }

    public void setType_order(String type_order) {
        this.type_order = type_order;
    }

    public List<ItemLine> getItems() {
        return items;
    }
}

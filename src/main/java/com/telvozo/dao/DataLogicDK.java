/*
 * JDBC access to the kitchen tables: orders in ORDERS_KITCHEN, their lines in LINES_KITCHEN and
 * each line's sub-items in ITEMS_LINE. Orders come in through addOrderKitchen and
 * updateOrderKitchen, which both go through saveOrder to write the order row and then every line
 * with its items. loadTicketsKitchen reads back only orders that are neither finished nor
 * cancelled, loading lines and items for each. The finish and cancel methods only set flags, so
 * rows stay in the tables and are filtered out on load. All methods share the one connection given
 * at construction and call no commit of their own.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.ticket.ItemLine;
import com.telvozo.pos.ticket.LineKitchen;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketKitchen;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DataLogicDK {

    private final Connection con;

    public DataLogicDK(Connection con) {
        this.con = con;
    }

    public List<TicketKitchen> loadTicketsKitchen() throws BasicException {
        List<TicketKitchen> tickets = new ArrayList<>();
        // Ordered by DATE_ORDER so the oldest order comes first; ID breaks ties between orders
        // stamped in the same instant.
        try (Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT ID, NUM_ORDER, CAISSE, BIPPER, TYPE_ORDER, DATE_ORDER FROM ORDERS_KITCHEN "
                        + "WHERE NOT FINISHED AND NOT CANCELLED ORDER BY DATE_ORDER, ID")) {
            while (rs.next()) {
                // The timestamp becomes epoch milliseconds, and loadLines runs its own queries for
                // this order while this result set is still open.
                tickets.add(new TicketKitchen(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getInt(4), rs.getString(5),
                        rs.getTimestamp(6).getTime(), loadLines(rs.getInt(1))));
            }
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
        return tickets;
    }

    /**
     * Reads one order's lines in ID order and, for each line, runs the item query bound to that
     * line's ID; SQLException is left to the caller, which wraps it.
     */
    private List<LineKitchen> loadLines(int ticket) throws SQLException {
        List<LineKitchen> lines = new ArrayList<>();
        try (PreparedStatement ps = con.prepareStatement("SELECT ID, PRODUCT, UNITS, INGREDIENTS, SUPPLEMENTS, STATUS, "
                + "AFTER_SEPARATOR, PLACE_SERVED, LABEL, FINISHED FROM LINES_KITCHEN WHERE TICKET = ? ORDER BY ID");
                PreparedStatement psItems = con.prepareStatement("SELECT PRODUCT, UNITS, INGREDIENTS, SUPPLEMENTS "
                        + "FROM ITEMS_LINE WHERE LINE = ? ORDER BY ID")) {
            ps.setInt(1, ticket);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                List<ItemLine> items = new ArrayList<>();
                // The item statement is prepared once and rebound for each line rather than
                // prepared again per line.
                psItems.setInt(1, rs.getInt(1));
                ResultSet rsItems = psItems.executeQuery();
                while (rsItems.next()) {
                    items.add(new ItemLine(rsItems.getString(1), rsItems.getDouble(2), rsItems.getString(3), rsItems.getString(4)));
                }
                // Only the ticket ID links the line to its order; num_order, caisse, bipper and
                // type_order stay unset on the line.
                lines.add(new LineKitchen(rs.getInt(1), ticket, rs.getString(2), rs.getDouble(3), rs.getString(4),
                        rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8), rs.getBoolean(9),
                        rs.getBoolean(10), items));
            }
        }
        return lines;
    }

    /**
     * Marks one line finished; the order itself stays on the display until its own FINISHED or
     * CANCELLED flag is set.
     */
    public void finishLine(int id) throws BasicException {
        update("UPDATE LINES_KITCHEN SET FINISHED = TRUE WHERE ID = ?", id);
    }

    public void finishOrder(int ticket) throws BasicException {
        update("UPDATE ORDERS_KITCHEN SET FINISHED = TRUE WHERE ID = ?", ticket);
    }

    public void cancelOrder(int ticket) throws BasicException {
        update("UPDATE ORDERS_KITCHEN SET CANCELLED = TRUE WHERE ID = ?", ticket);
    }

    /**
     * Shared by the three flag setters: binds the single parameter to id; an id that matches no
     * row updates nothing and raises no error.
     */
    private void update(String sql, int id) throws BasicException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, id);
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }

    /**
     * The order ID comes from the ticket, not from the database, and ID is the fifth parameter,
     * the same position it holds in the UPDATE's WHERE clause, so saveOrder can bind both
     * statements alike.
     */
    public void addOrderKitchen(TicketInfo ticket) throws SQLException, BasicException {
        saveOrder("INSERT INTO ORDERS_KITCHEN (NUM_ORDER, CAISSE, BIPPER, TYPE_ORDER, ID, DATE_ORDER) "
                + "VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", ticket);
    }

    /**
     * Lines are replaced wholesale: the old ones are deleted before saveOrder inserts the ticket's
     * current ones, so line IDs change on each update. DATE_ORDER is not touched, so the order
     * keeps its place in the oldest-first list.
     */
    public void updateOrderKitchen(TicketInfo ticket) throws SQLException, BasicException {
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM LINES_KITCHEN WHERE TICKET = ?")) {
            ps.setInt(1, ticket.getId());
            ps.executeUpdate();
        }
        saveOrder("UPDATE ORDERS_KITCHEN SET NUM_ORDER = ?, CAISSE = ?, BIPPER = ?, TYPE_ORDER = ? WHERE ID = ?", ticket);
    }

    /**
     * sql must take NUM_ORDER, CAISSE, BIPPER, TYPE_ORDER and then the order ID as its five
     * parameters. A ticket with no lines writes only the order row.
     */
    private void saveOrder(String sql, TicketInfo ticket) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql);
                PreparedStatement psLine = con.prepareStatement("INSERT INTO LINES_KITCHEN (TICKET, PRODUCT, UNITS, "
                        + "INGREDIENTS, SUPPLEMENTS, STATUS, AFTER_SEPARATOR, PLACE_SERVED, LABEL) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
                PreparedStatement psItem = con.prepareStatement("INSERT INTO ITEMS_LINE (LINE, PRODUCT, UNITS, "
                        + "INGREDIENTS, SUPPLEMENTS) VALUES (?, ?, ?, ?, ?)")) {
            ps.setInt(1, ticket.getNum_order());
            ps.setString(2, ticket.getCaisse());
            ps.setInt(3, ticket.getBipper());
            ps.setString(4, ticket.getType_order());
            ps.setInt(5, ticket.getId());
            ps.executeUpdate();
            for (LineKitchen line : ticket.getLines()) {
                psLine.setInt(1, ticket.getId());
                psLine.setString(2, line.getProduct());
                psLine.setDouble(3, line.getUnits());
                psLine.setString(4, line.getIngredients());
                psLine.setString(5, line.getSupplements());
                psLine.setString(6, line.getStatus());
                psLine.setString(7, line.getAfterSeparator());
                psLine.setString(8, line.getPlace_served());
                psLine.setBoolean(9, line.isLabel());
                psLine.executeUpdate();
                // The key generated for the line just inserted becomes the LINE reference of each
                // of its items; one row was inserted, so one next() reaches it.
                ResultSet keys = psLine.getGeneratedKeys();
                keys.next();
                for (ItemLine item : line.getItems()) {
                    psItem.setInt(1, keys.getInt(1));
                    psItem.setString(2, item.getProduct());
                    psItem.setDouble(3, item.getUnits());
                    psItem.setString(4, item.getIngredients());
                    psItem.setString(5, item.getSupplements());
                    psItem.executeUpdate();
                }
            }
        }
    }
}

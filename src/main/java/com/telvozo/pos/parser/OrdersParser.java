/*
 * Turns a JSON payload shaped as {orders: [{..., lines: [{..., items: [...]}]}]} into
 * TicketKitchen objects. Required keys (orders, lines, the ids, num_order, time_order and product)
 * are read with get methods, which throw JSONException when a key is absent; all other keys use
 * opt methods with defaults.
 */
package com.telvozo.pos.parser;

import com.telvozo.pos.ticket.ItemLine;
import com.telvozo.pos.ticket.LineKitchen;
import com.telvozo.pos.ticket.TicketKitchen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersParser {

    public static List<TicketKitchen> parseOrders(JSONObject data) {
        List<TicketKitchen> orders = new ArrayList<>();
        JSONArray jsonOrders = data.getJSONArray("orders");
        for (int i = 0; i < jsonOrders.length(); i++) {
            JSONObject order = jsonOrders.getJSONObject(i);
            List<LineKitchen> lines = new ArrayList<>();
            JSONArray jsonLines = order.getJSONArray("lines");
            for (int j = 0; j < jsonLines.length(); j++) {
                JSONObject line = jsonLines.getJSONObject(j);
                List<ItemLine> items = new ArrayList<>();
                // items may be absent; a missing array gives the line an empty item list.
                JSONArray jsonItems = line.optJSONArray("items", new JSONArray());
                for (int k = 0; k < jsonItems.length(); k++) {
                    JSONObject item = jsonItems.getJSONObject(k);
                    // units defaults to 1 when absent, and missing text fields become empty
                    // strings rather than null.
                    items.add(new ItemLine(item.getString("product"), item.optDouble("units", 1),
                            item.optString("ingredients"), item.optString("supplements")));
                }
                // The line's ticket is the enclosing order's id, not a key of the line itself.
                lines.add(new LineKitchen(line.getInt("id"), order.getInt("id"), line.getString("product"),
                        line.optDouble("units", 1), line.optString("ingredients"), line.optString("supplements"),
                        line.optString("status"), line.optString("afterSeparator"), line.optString("place_served"),
                        line.optBoolean("label"), line.optBoolean("finished"), items));
            }
            // time_order is taken as epoch milliseconds, as TicketKitchen.getDate_order expects; a
            // missing bipper becomes 0.
            orders.add(new TicketKitchen(order.getInt("id"), order.getInt("num_order"), order.optString("caisse"),
                    order.optInt("bipper"), order.optString("type_order"), order.getLong("time_order"), lines));
        }
        return orders;
    }
}

/*
 * Stand-in for a cash register of the point of sale: it looks the kitchen display up at
 * rmi://127.0.0.1/TestRMI and sends it a ticket built from its command line.
 *
 *   add|update ID NUMBER CAISSE BIPPER TYPE LINE...   where a LINE is
 *       "product;place served;ingredients;supplements;status;label;item,item"
 *       (a field may stay empty; "label" in the sixth field makes it a label line)
 *   cancel ID
 */
import com.telvozo.controllers.displayKitchen.AddOrderInterface;
import com.telvozo.pos.ticket.ItemLine;
import com.telvozo.pos.ticket.LineKitchen;
import com.telvozo.pos.ticket.TicketInfo;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;

public class CashRegister {

    public static void main(String[] args) throws Exception {
        AddOrderInterface display = (AddOrderInterface) Naming.lookup("rmi://127.0.0.1/TestRMI");
        int id = Integer.parseInt(args[1]);
        List<LineKitchen> lines = new ArrayList<>();
        if (args[0].equals("cancel")) {
            display.cancelOrderKitchen(new TicketInfo(id, 0, "", 0, "", lines));
            return;
        }
        for (int i = 6; i < args.length; i++) {
            String[] fields = args[i].split(";", -1);
            List<ItemLine> items = new ArrayList<>();
            for (String item : fields[6].split(",")) {
                if (!item.isEmpty()) {
                    items.add(new ItemLine(item, 1, "", ""));
                }
            }
            lines.add(new LineKitchen(0, id, fields[0], 1, fields[2], fields[3], fields[4], "", fields[1],
                    fields[5].equals("label"), false, items));
        }
        TicketInfo ticket = new TicketInfo(id, Integer.parseInt(args[2]), args[3], Integer.parseInt(args[4]), args[5], lines);
        if (args[0].equals("add")) {
            display.addOrderKitchen(ticket);
        } else {
            display.updateOrderKitchen(ticket);
        }
    }
}

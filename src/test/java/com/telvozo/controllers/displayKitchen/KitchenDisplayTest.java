/*
 * End-to-end tests of the kitchen display: orders arrive through the RMI interface as a register
 * would send them, land in the in-memory H2 database and are read back as table rows through
 * DisplayTest. Each test starts with empty kitchen tables and drives the display by selection, key
 * presses, controller calls and buttons. The label test expects a printer named PDF that writes
 * files under the home PDF folder, then checks the notice shown when no label printer matches.
 */
package com.telvozo.controllers.displayKitchen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.ItemLine;
import com.telvozo.pos.ticket.LineKitchen;
import com.telvozo.pos.ticket.TicketInfo;

import java.awt.Window;
import java.io.File;
import java.rmi.Naming;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JWindow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KitchenDisplayTest extends DisplayTest {

    static AddOrderInterface register;

    @BeforeAll
    static void startDisplay() throws Exception {
        start("src/test/resources/master.properties");
        // The display started from master.properties is expected to have bound its interface under
        // TestRMI in the local registry.
        register = (AddOrderInterface) Naming.lookup("rmi://127.0.0.1/TestRMI");
    }

    @BeforeEach
    void emptyKitchen() throws Exception {
        // Reaches the display's in-memory database by the same URL; lines are deleted before their
        // orders.
        DriverManager.getConnection("jdbc:h2:mem:kitchen", "sa", "").createStatement()
                .execute("DELETE FROM LINES_KITCHEN; DELETE FROM ORDERS_KITCHEN");
    }

    /**
     * Every test line has one unit, "bacon" as supplements, "Sur place" as place served and is
     * unfinished; IDs are 0 because the database assigns them.
     */
    static LineKitchen line(String product, String ingredients, String status, String afterSeparator, boolean label,
            ItemLine... items) {
        return new LineKitchen(0, 0, product, 1, ingredients, "bacon", status, afterSeparator, "Sur place", label, false,
                Arrays.asList(items));
    }

    /**
     * The order number is 10 + id, so ticket 1 shows as 11 and ticket 4 as 14, and the caisse is
     * "Caisse " plus the id.
     */
    static TicketInfo ticket(int id, int bipper, LineKitchen... lines) {
        return new TicketInfo(id, 10 + id, "Caisse " + id, bipper, "Sur place", Arrays.asList(lines));
    }

    /**
     * Selects row, then sends the key press to the table as the keypad would.
     */
    static List<String> press(int row, KeyCode key) throws Exception {
        return select(row, () -> table().fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false)));
    }

    @Test
    void showsTheOpenOrdersOldestFirstWithTheClock() throws Exception {
        register.addOrderKitchen(ticket(1, 5, line("Menu", "sans oignon", "", null, false, new ItemLine("Frites", 1, "", "")),
                line("Salade", "", "urgent", null, false)));
        // Gives ticket 2 a later DATE_ORDER so the oldest-first order is certain.
        Thread.sleep(50);
        register.addOrderKitchen(ticket(2, 7, line("Tiramisu", null, null, "Emporter plus tard", false)));
        // The first line carries the order header, its item follows as "Frites *" with empty
        // supplements, and a status shows in brackets after the product. Ticket 2's afterSeparator
        // puts "plus tard" in place of the bipper and colours the row gray; a null ingredient
        // leaves only the supplement.
        assertEquals(List.of("11|0 min|5|Menu|sans oignon, bacon|Caisse 1|white",
                "|||Frites *||Caisse 1|white",
                "|||Salade (urgent)|bacon|Caisse 1|white",
                "12|0 min|plus tard|Tiramisu|bacon|Caisse 2|gray"), rows());
        // The clock label must read as two digits, a colon and two digits.
        assertTrue(fx(() -> ((Label) stage.getScene().lookup("#label_time")).getText()).matches("\\d\\d:\\d\\d"));
    }

    @Test
    void finishingEveryLineFinishesTheOrder() throws Exception {
        register.addOrderKitchen(ticket(1, 5, line("Menu", "", "", null, false, new ItemLine("Frites", 1, "", "")),
                line("Salade", "", "", null, false)));
        rows();
        // ENTER on row 1, an item row, finishes nothing; finishLine on row 0 marks Menu and its
        // item row fini; ENTER on Salade, the last open line, finishes the order, which then drops
        // out of the table.
        assertEquals(List.of("11|0 min|5|Menu|bacon|Caisse 1|white", "|||Frites *||Caisse 1|white",
                "|||Salade|bacon|Caisse 1|white"), press(1, KeyCode.ENTER));
        assertEquals(List.of("11|0 min|5|Menu|bacon|Caisse 1|white|fini", "|||Frites *||Caisse 1|white|fini",
                "|||Salade|bacon|Caisse 1|white"), select(0, controller::finishLine));
        assertEquals(List.of(), press(2, KeyCode.ENTER));
    }

    @Test
    void cancellingAtTheKitchenRemovesTheOrder() throws Exception {
        register.addOrderKitchen(ticket(1, 5, line("Menu", "", "", null, false)));
        register.addOrderKitchen(ticket(2, 7, line("Pizza", "", "", null, false)));
        rows();
        // Cancelling from row 1, ticket 2's only line, removes that order and leaves ticket 1.
        assertEquals(List.of("11|0 min|5|Menu|bacon|Caisse 1|white"), select(1, controller::cancelOrder));
    }

    @Test
    void keypadMovesTheSelectionWithinTheRows() throws Exception {
        register.addOrderKitchen(ticket(1, 5, line("Menu", "", "", null, false), line("Salade", "", "", null, false)));
        rows();
        // NUMPAD2 moves the selection down and stops at the last row; NUMPAD8 moves up and stops
        // at the first, so two presses from row 1 end on row 0.
        press(0, KeyCode.NUMPAD2);
        assertEquals(1, fx(() -> table().getSelectionModel().getSelectedIndex()));
        press(-1, KeyCode.NUMPAD2);
        assertEquals(1, fx(() -> table().getSelectionModel().getSelectedIndex()));
        press(-1, KeyCode.NUMPAD8);
        press(-1, KeyCode.NUMPAD8);
        assertEquals(0, fx(() -> table().getSelectionModel().getSelectedIndex()));
    }

    @Test
    void exitShowsTheCaisseAndCuisineBringsTheDisplayBack() throws Exception {
        Scene kitchen = stage.getScene();
        // btn_exit switches to the caisse scene, whose only child is the Cuisine button, which
        // must restore the very same kitchen Scene object.
        fx(() -> { ((Button) kitchen.lookup("#btn_exit")).fire(); return null; });
        assertNotSame(kitchen, stage.getScene());
        fx(() -> { ((Button) stage.getScene().getRoot().getChildrenUnmodifiable().get(0)).fire(); return null; });
        assertSame(kitchen, stage.getScene());
    }

    @Test
    void registerAddsUpdatesAndCancelsAnOrder() throws Exception {
        register.addOrderKitchen(ticket(1, 5, line("Menu", "", "", null, false)));
        // The update replaces the bipper and every line: Menu disappears and the two new lines
        // show under bipper 9.
        register.updateOrderKitchen(ticket(1, 9, line("Pizza", "", "", null, false), line("Tarte", "", "", null, false)));
        assertEquals(List.of("11|0 min|9|Pizza|bacon|Caisse 1|white", "|||Tarte|bacon|Caisse 1|white"), rows());
        // Cancelling needs only the ticket ID, so the ticket is sent without lines.
        register.cancelOrderKitchen(ticket(1, 9));
        assertEquals(List.of(), rows());
    }

    @Test
    void finishingALabelLinePrintsItsLabelOrAsksForAPrinter() throws Exception {
        long started = System.currentTimeMillis();
        // Both lines are label lines, so finishing each one either prints a label or asks for a
        // printer.
        register.addOrderKitchen(ticket(4, 5, line("Crepe", "", "", null, true), line("Gaufre", "", "", null, true)));
        rows();
        select(0, controller::finishLine);
        File[] labels = {};
        // Polls for up to 60 seconds for a file in the home PDF folder modified since the test
        // started.
        for (int i = 0; i < 60 && labels.length == 0; i++) {
            Thread.sleep(1000);
            labels = new File(System.getProperty("user.home"), "PDF").listFiles(file -> file.lastModified() >= started);
        }
        String label = PdfTextExtractor.getTextFromPage(new PdfReader(labels[0].getPath()), 1);
        assertTrue(label.contains("Crepe") && label.contains("N° 14"), label);

        // An empty printer.label matches no print service, so the second finish should show the
        // notice window instead of printing.
        JRootApp.getProperties().setProperty("printer.label", "");
        select(1, controller::finishLine);
        boolean shown = false;
        // Polls for about five seconds for a showing JWindow whose first component is a label with
        // the notice text.
        for (int i = 0; i < 50 && !shown; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                shown |= window instanceof JWindow && window.isShowing() && ((JLabel) ((JWindow) window)
                        .getContentPane().getComponent(0)).getText().equals("Merci d'ajouter une imprimante etiquette.");
            }
        }
        // Restores the printer name before asserting so a failure leaves later tests with a
        // printer.
        JRootApp.getProperties().setProperty("printer.label", "PDF");
        assertTrue(shown);
    }
}

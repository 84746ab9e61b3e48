/*
 * Tests a kitchen display in slave mode against a master service that runs as a separate Java
 * process on port 9095 and is fed from a JSON orders file. The master starts once before all tests
 * and is polled until it answers; only then is the display started from the slave properties. The
 * master is destroyed after all tests. Each test checks the rows the display shows, or how long a
 * load takes.
 */
package com.telvozo.controllers.displayKitchen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SlaveDisplayTest extends DisplayTest {

    static Process master;

    @BeforeAll
    static void startMasterAndDisplay() throws Exception {
        master = new ProcessBuilder("java", "-cp", System.getProperty("surefire.test.class.path"),
                "stubs/MasterService.java", "stubs/orders.json").start();
        // Polls up to 60 times, 500 ms apart (about 30 s); if the master never answers, the loop
        // just ends and the display starts anyway.
        for (int i = 0; i < 60; i++) {
            try {
                new URL("http://127.0.0.1:9095/items/orders").openStream().close();
                break;
            } catch (IOException notYet) {
                Thread.sleep(500);
            }
        }
        start("src/test/resources/slave.properties");
    }

    @AfterAll
    static void stopMaster() {
        master.destroy();
    }

    /** The display reads the master off the JavaFX thread: waits until it shows the rows. */
    static List<String> awaitRows(List<String> expected) throws Exception {
        List<String> rows = select(-1, () -> { });
        // Retries up to 100 times, 200 ms apart (about 20 s), and returns the last rows even if
        // they never match, so assertEquals shows the difference.
        for (int i = 0; i < 100 && !rows.equals(expected); i++) {
            Thread.sleep(200);
            rows = select(-1, () -> { });
        }
        return rows;
    }

    @Test
    void showsFinishesAndCancelsTheMastersOrders() throws Exception {
        List<String> shown = List.of("21|0 min|4|Menu burger|sans oignon, bacon|Caisse 1|white", "|||Frites *||Caisse 1|white",
                "|||Coca *||Caisse 1|white", "|||Salade (urgent)||Caisse 1|white",
                "22|0 min|6|Pizza|olives|Caisse 2|gray", "||plus tard|Tiramisu||Caisse 2|gray");
        assertEquals(shown, awaitRows(shown));
        // Row 3 is order 21's Salade, which gets finished; row 4 is order 22's Pizza, whose cancel
        // removes all of order 22, leaving order 21 with Salade marked "fini".
        select(3, () -> {
            controller.finishLine();
            table().getSelectionModel().select(4);
            controller.cancelOrder();
        });
        List<String> left = List.of("21|0 min|4|Menu burger|sans oignon, bacon|Caisse 1|white", "|||Frites *||Caisse 1|white",
                "|||Coca *||Caisse 1|white", "|||Salade (urgent)||Caisse 1|white|fini");
        assertEquals(left, awaitRows(left));
    }

    @Test
    void aMasterThatDoesNotAnswerLeavesTheDisplayFree() throws Exception {
        // SIGSTOP freezes the master so it stops answering; loadOrders, run through fx, must then
        // return within 2 s.
        new ProcessBuilder("kill", "-STOP", String.valueOf(master.pid())).start().waitFor();
        try {
            long started = System.currentTimeMillis();
            fx(() -> { controller.loadOrders(); return null; });
            assertTrue(System.currentTimeMillis() - started < 2000);
        } finally {
            // Resumes the master even if the assertion fails, so the other test can still reach it
            // and the master can be destroyed after all tests.
            new ProcessBuilder("kill", "-CONT", String.valueOf(master.pid())).start().waitFor();
        }
    }
}

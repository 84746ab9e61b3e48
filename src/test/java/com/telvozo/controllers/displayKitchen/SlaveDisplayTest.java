package com.telvozo.controllers.displayKitchen;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

    @Test
    void showsFinishesAndCancelsTheMastersOrders() throws Exception {
        assertEquals(List.of("21|0 min|4|Menu burger|sans oignon, bacon|Caisse 1|white", "|||Frites *||Caisse 1|white",
                "|||Coca *||Caisse 1|white", "|||Salade (urgent)||Caisse 1|white",
                "22|0 min|6|Pizza|olives|Caisse 2|gray", "||plus tard|Tiramisu||Caisse 2|gray"), rows());
        assertEquals(List.of("21|0 min|4|Menu burger|sans oignon, bacon|Caisse 1|white", "|||Frites *||Caisse 1|white",
                "|||Coca *||Caisse 1|white", "|||Salade (urgent)||Caisse 1|white|fini"), select(3, () -> {
                    controller.finishLine();
                    table().getSelectionModel().select(4);
                    controller.cancelOrder();
                }));
    }
}

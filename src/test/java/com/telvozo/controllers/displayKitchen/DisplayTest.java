/*
 * Test base that starts the kitchen display inside the test JVM and lets tests act on and read its
 * table from outside the JavaFX thread. fx posts work to the FX thread as a FutureTask and blocks
 * for its result, so all UI access goes through it. select reduces the table to one string per row
 * for compact assertions.
 */
package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.OrderKitchenView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

/** Starts the display as JRootApp does, one a JVM, and reads its rows on the JavaFX thread. */
abstract class DisplayTest {

    static MainKitchenController controller;
    static Stage stage;

    static void start(String settings) throws Exception {
        // The toolkit is started with an empty task so that the display can then be built on the
        // FX thread through fx; Platform.startup may be called only once per JVM.
        Platform.startup(() -> { });
        JRootApp app = new JRootApp(settings);
        stage = fx(() -> {
            Stage stage = new Stage();
            controller = app.start(stage);
            return stage;
        });
    }

    static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        // Waits at most 20 seconds; an exception thrown on the FX thread comes back wrapped in an
        // ExecutionException.
        return task.get(20, TimeUnit.SECONDS);
    }

    static TableView<OrderKitchenView> table() {
        return (TableView<OrderKitchenView>) stage.getScene().lookup("#kitchenTable");
    }

    /** Selects a row (none when negative), runs the action, then answers the rows shown. */
    static List<String> select(int row, Runnable action) throws Exception {
        return fx(() -> {
            if (row >= 0) {
                table().getSelectionModel().select(row);
            }
            action.run();
            List<String> rows = new ArrayList<>();
            for (OrderKitchenView view : table().getItems()) {
                // Row format: num_order|time|bipper|item|supplements|caisse|color, with |fini
                // appended to finished rows.
                rows.add(view.getNum_order() + "|" + view.getRemaining_time() + "|" + view.getBipper() + "|"
                        + view.getItem() + "|" + view.getSupplements() + "|" + view.getCaisse() + "|"
                        + view.getColor() + (view.getFinished() ? "|fini" : ""));
            }
            return rows;
        });
    }

    static List<String> rows() throws Exception {
        // Reloads orders from the database and returns the rows without touching the selection.
        return select(-1, controller::loadOrders);
    }
}

/*
 * Runs a kitchen display that lists open kitchen order lines in a JavaFX table, redraws the clock
 * every second and reloads the orders every 8 seconds. Loaded tickets are held in ordersKitchen,
 * flattened by buildLines into lines, and turned by fillInTable into one OrderKitchenView row per
 * line in the same order, so a table row index can be used directly as an index into lines. In
 * master mode the tickets come from DataLogicDK, and finish or cancel actions write there. In
 * slave mode ("Esclave") the tickets come from the master over HTTP on port 9095, and status
 * changes are posted there. The object is also bound in an RMI registry so remote callers can add,
 * update or cancel orders, and init must run first because it creates the lists, timers and
 * registry.
 */
package com.telvozo.controllers.displayKitchen;

import com.itextpdf.text.DocumentException;
import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicDK;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.parser.OrdersParser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.ItemLine;
import com.telvozo.pos.ticket.LineKitchen;
import com.telvozo.pos.ticket.OrderKitchenView;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketKitchen;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.pos.util.PrinterUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

import javax.swing.JFrame;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Extending UnicastRemoteObject exports the instance for remote calls as soon as it is built,
 * which is why the constructor can throw RemoteException.
 */
public class MainKitchenController extends UnicastRemoteObject
        implements AddOrderInterface {

    /**
     * Source of configuration properties and of the DataLogicDK bean, and the target that exit
     * returns to.
     */
    private JRootApp app;
    /**
     * Flattened display lines, rebuilt by buildLines: for each kitchen line, one header line
     * followed by one line per item. Its indexes match the table rows one to one.
     */
    private List<LineKitchen> lines;
    /**
     * Tickets from the last load, read from the database in master mode or parsed from master JSON
     * in slave mode.
     */
    private List<TicketKitchen> ordersKitchen;
    /**
     * Row models built from lines by fillInTable. Its size bounds keyboard navigation and the
     * restored selection.
     */
    private List<OrderKitchenView> items;
    private ObservableList<OrderKitchenView> dataLines;
    private DataLogicDK dlDK;
    /**
     * The line at the selected row, the target of finishLine and cancelOrder. fillInTable resets
     * it to null on each rebuild until a row is selected again.
     */
    private LineKitchen currentLine;
    /**
     * Order numbers that already have a header row in the current build. buildLines clears it, and
     * fillInTable fills it.
     */
    private List<Integer> numeros_order;
    /**
     * Replaced by a new TableView on every fillInTable call, so selection state lives only on the
     * latest instance.
     */
    private TableView orders;
    private TableColumn num_order;
    private TableColumn time_order;
    private TableColumn type_order;
    private TableColumn bipper_order;
    private TableColumn items_order;
    private TableColumn options_order;
    private TableColumn source_order;
    /**
     * Clock timer (every 1 s) and order reload timer (every 8 s). Both run on Timer threads and
     * hand their work to the FX thread.
     */
    private Timer m_timer;
    private Timer m_timer_order;
    /**
     * Row selected before a reload, restored afterwards if still in range, or -1 when nothing was
     * shown.
     */
    private int index_selected;
    @FXML
    Button btn_exit;
    @FXML
    GridPane main_pane;
    @FXML
    GridPane right_pane;
    @FXML
    Label label_time;
    /**
     * True only when property model.caisse equals "Esclave". It switches both the data source and
     * the status writes between the database and the HTTP master.
     */
    private boolean slave;

    /**
     * Intentionally empty: state is set in init, and the superclass constructor does the RMI
     * export.
     */
    public MainKitchenController() throws RemoteException {
    }

    /**
     * Reads the mode, creates the collections, looks up the data bean, starts both timers and then
     * the RMI server. The collections must exist before the timers are scheduled, because the
     * first reload is queued immediately with a 0 delay.
     */
    public void init(JRootApp app, Scene scene) {
        this.app = app;

        // The null check comes first, so a missing property leaves the controller in master mode.
        if (app.getProperties().getProperty("model.caisse") != null
                && app.getProperties().getProperty("model.caisse").equals("Esclave")) {
            slave = true;
        } else {
            slave = false;
        }
        lines = new ArrayList<>();
        items = new ArrayList<>();
        numeros_order = new ArrayList<>();
        ordersKitchen = new ArrayList<>();
        // The bean is looked up by its fully qualified class name string and cast.
        dlDK = (DataLogicDK) this.app.getBean("com.telvozo.dao.DataLogicDK");

        m_timer = new Timer();
        m_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer threads are not the FX thread, so the label update goes through
                // Platform.runLater.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // The "HH:mm" pattern uses a 24-hour clock. Refreshing each second shows a
                        // minute change within about one second.
                        SimpleDateFormat dateFormattertime = new SimpleDateFormat("HH:mm");
                        Date now = new Date();
                        label_time.setText(dateFormattertime.format(now));
                    }
                });
            }
        }, 0, 1000);

        m_timer_order = new Timer();
        m_timer_order.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // In slave mode each tick starts a new HTTP worker thread through
                        // loadOrderWS.
                        loadOrders();
                    }
                });
            }
        }, 0, 8000);

        startRmiServer();
    }

    /**
     * Builds a complete new table: columns, cell factories, row styling, a selection listener, key
     * handling and sizes. It then replaces main_pane's children with this table in column 0 and
     * right_pane in column 1. It is called on every refresh from fillInTable.
     */
    private void createTableView() {
        orders = new TableView();
        // The four cell factories are identical. Each wraps the text in a Text node whose wrapping
        // width is bound to the column width minus 35, so long text wraps onto more lines instead
        // of being cut off. The number, bipper and source columns keep default cells.
        Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>> cellFactoryTime
                = new Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<OrderKitchenView, String> param) {
                        final TableCell<OrderKitchenView, String> cell = new TableCell<OrderKitchenView, String>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (item != null && !empty) {
                                    Text text = new Text(item);
                                    text.setStyle("-fx-padding: 5px 30px 5px 5px;"
                                            + "-fx-text-alignment:center;");
                                    text.wrappingWidthProperty().bind(getTableColumn().
                                            widthProperty().subtract(35));
                                    setGraphic(text);
                                } else {
                                    setGraphic(null);
                                }
                            }
                        };

                        return cell;
                    }
                };
        Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>> cellFactoryOptions
                = new Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<OrderKitchenView, String> param) {
                        final TableCell<OrderKitchenView, String> cell = new TableCell<OrderKitchenView, String>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (item != null && !empty) {
                                    Text text = new Text(item);
                                    text.setStyle("-fx-padding: 5px 30px 5px 5px;"
                                            + "-fx-text-alignment:center;");
                                    text.wrappingWidthProperty().bind(getTableColumn().
                                            widthProperty().subtract(35));
                                    setGraphic(text);
                                } else {
                                    setGraphic(null);
                                }
                            }
                        };

                        return cell;
                    }
                };
        Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>> cellFactoryType
                = new Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<OrderKitchenView, String> param) {
                        final TableCell<OrderKitchenView, String> cell = new TableCell<OrderKitchenView, String>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (item != null && !empty) {
                                    Text text = new Text(item);
                                    text.setStyle("-fx-padding: 5px 30px 5px 5px;"
                                            + "-fx-text-alignment:center;");
                                    text.wrappingWidthProperty().bind(getTableColumn().
                                            widthProperty().subtract(35));
                                    setGraphic(text);
                                } else {
                                    setGraphic(null);
                                }
                            }
                        };

                        return cell;
                    }
                };
        Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>> cellFactoryItem
                = new Callback<TableColumn<OrderKitchenView, String>, TableCell<OrderKitchenView, String>>() {
                    @Override
                    public TableCell call(final TableColumn<OrderKitchenView, String> param) {
                        final TableCell<OrderKitchenView, String> cell = new TableCell<OrderKitchenView, String>() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                if (item != null && !empty) {
                                    Text text = new Text(item);
                                    text.setStyle("-fx-padding: 5px 30px 5px 5px;"
                                            + "-fx-text-alignment:center;");
                                    text.wrappingWidthProperty().bind(getTableColumn().
                                            widthProperty().subtract(35));
                                    setGraphic(text);
                                } else {
                                    setGraphic(null);
                                }
                            }
                        };

                        return cell;
                    }
                };
        orders.setId("kitchenTable");
        num_order = new TableColumn("N°");
        time_order = new TableColumn("Temps ecoulé");
        type_order = new TableColumn("Type");
        bipper_order = new TableColumn("Bipper");
        items_order = new TableColumn("Designation");
        options_order = new TableColumn("Supplement");
        source_order = new TableColumn("Source");
        orders.getColumns().addAll(num_order, time_order, type_order,
                bipper_order, items_order, options_order, source_order);

        items_order.setCellFactory(cellFactoryItem);
        type_order.setCellFactory(cellFactoryType);
        time_order.setCellFactory(cellFactoryTime);
        options_order.setCellFactory(cellFactoryOptions);

        // PropertyValueFactory finds the value by property name on OrderKitchenView (a
        // nameProperty() method or a getName getter). For example, "remaining_time" reads
        // getRemaining_time. A name with no match leaves the cell empty.
        num_order.setCellValueFactory(new PropertyValueFactory<>("num_order"));
        time_order.setCellValueFactory(new PropertyValueFactory<>("remaining_time"));
        type_order.setCellValueFactory(new PropertyValueFactory<>("type_order"));
        bipper_order.setCellValueFactory(new PropertyValueFactory<>("bipper"));
        items_order.setCellValueFactory(new PropertyValueFactory<>("item"));
        options_order.setCellValueFactory(new PropertyValueFactory<>("supplements"));
        source_order.setCellValueFactory(new PropertyValueFactory<>("caisse"));

        // Styles each row by two facts: whether it is an order's first row (non-empty num_order)
        // and whether it is finished. A finished header gets the green background and top border.
        // An unfinished header gets the border and the order's alternating background. A finished
        // item row gets only green, and any other row gets only the alternating background.
        orders.setRowFactory(new Callback<TableView<OrderKitchenView>, TableRow<OrderKitchenView>>() {
            @Override
            public TableRow<OrderKitchenView> call(TableView<OrderKitchenView> param) {
                final TableRow<OrderKitchenView> row = new TableRow<OrderKitchenView>() {
                    @Override
                    public void updateItem(OrderKitchenView item, boolean empty) {
                        super.updateItem(item, empty);
                        // Rows are reused for different items while scrolling, so old style
                        // classes are removed first. Without this, classes from earlier items
                        // would build up.
                        getStyleClass().removeAll("bg_1bbc9b", "border_89d3d6", "top_border", "bg-white", "bg-ebeff2");
                        if (item != null) {
                            // Filled rows clear the inline white style that an empty row may have
                            // set earlier.
                            super.setStyle("");
                            if (!item.getNum_order().isEmpty() && item.getFinished()) {
                                getStyleClass().add("bg_1bbc9b");
                                getStyleClass().add("border_89d3d6");
                                getStyleClass().add("top_border");
                            } else if (!item.getNum_order().isEmpty() && !item.getFinished()) {
                                getStyleClass().add("border_89d3d6");
                                getStyleClass().add("top_border");
                                getStyleClass().add(getBackgroundRow(item.getColor()));
                            } else if (item.getNum_order().isEmpty() && item.getFinished()) {
                                getStyleClass().add("bg_1bbc9b");
                            } else {
                                getStyleClass().add(getBackgroundRow(item.getColor()));
                            }
                        } else {
                            setStyle("-fx-background-color: #ffffff;");
                        }
                    }
                };
                return row;
            }
        });

        // The selected index is used directly as an index into lines. This relies on fillInTable
        // adding exactly one view per line, in the same order.
        orders.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                if (orders.getSelectionModel().getSelectedIndex() != -1) {
                    int row = orders.getSelectionModel().getSelectedIndex();
                    if (row != -1) {
                        currentLine = lines.get(row);
                    }
                }
            }
        });

        // NUMPAD2 moves the selection down and stops at the last row. NUMPAD8 moves it up and
        // stops at row 0. ENTER finishes the selected line. Each key acts only while a row is
        // selected.
        orders.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                if (t.getCode() == KeyCode.NUMPAD2 && orders.getSelectionModel().getSelectedIndex() != -1) {
                    int row = orders.getSelectionModel().getSelectedIndex();
                    int selected = row + 1;
                    if (selected < items.size()) {
                        orders.getSelectionModel().select(selected);
                    }
                }
                if (t.getCode() == KeyCode.NUMPAD8 && orders.getSelectionModel().getSelectedIndex() != -1) {
                    int row = orders.getSelectionModel().getSelectedIndex();
                    int selected = row - 1;
                    if (selected != -1) {
                        orders.getSelectionModel().select(selected);
                    }
                }
                // currentLine is re-read from lines here so ENTER works on the row under the
                // selection even if the listener has not updated it yet.
                if (t.getCode() == KeyCode.ENTER && orders.getSelectionModel().getSelectedIndex() != -1) {
                    int row = orders.getSelectionModel().getSelectedIndex();
                    if (row != -1) {
                        currentLine = lines.get(row);
                        finishLine();
                    }
                }
            }
        });

        // The table takes 80% of the screen width. The column fractions add up to 1.0, so on a
        // 1920-pixel screen the table is 1536 wide and the Supplement column about 614.
        double widthTable = AppVarUtils.getScreenDimension().getWidth() * 0.8;
        orders.setPrefHeight(AppVarUtils.getScreenDimension().getHeight());
        orders.setPrefWidth(widthTable);

        num_order.setPrefWidth(widthTable * 0.06);
        time_order.setPrefWidth(widthTable * 0.1);
        type_order.setPrefWidth(widthTable * 0.1);
        bipper_order.setPrefWidth(widthTable * 0.14);
        items_order.setPrefWidth(widthTable * 0.1);
        options_order.setPrefWidth(widthTable * 0.4);
        source_order.setPrefWidth(widthTable * 0.1);
        orders.getStyleClass().add("table-dk");
        orders.getStyleClass().add("cell-border");
        orders.getStyleClass().add("table-dispaly");
        // Clearing first removes the table from the previous refresh before the new one is added.
        main_pane.getChildren().clear();
        main_pane.add(orders, 0, 0);
        main_pane.add(right_pane, 1, 0);
    }

    /**
     * Saves the selected row, then reloads. The items.size() check also guarantees orders already
     * exists, because items is only filled after createTableView. In slave mode the call returns
     * at once, and the table is rebuilt later on the FX thread. Database errors are logged and the
     * old table stays on screen.
     */
    final void loadOrders() {
        if (items.size() > 0) {
            index_selected = orders.getSelectionModel().getSelectedIndex();
        } else {
            index_selected = -1;
        }
        try {
            if (slave) {
                loadOrderWS();
            } else {
                ordersKitchen = dlDK.loadTicketsKitchen();
                buildLines();
                fillInTable();
            }
        } catch (BasicException ex) {
            Logger.getLogger(MainKitchenController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Hands control back to the application's till screen.
     */
    public void exit() {
        app.showCaisse();
    }

    /**
     * Returns whole minutes since a millisecond timestamp. toMinutes truncates, so a difference of
     * 150000 ms gives 2. A timestamp in the future gives a negative value.
     */
    private int getTimeByOrder(long time_order) {
        Date date = new Date();
        long diff = date.getTime() - time_order;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        return (int) minutes;
    }

    /**
     * Flattens tickets into display lines. Example: a ticket with two kitchen lines of one item
     * each yields four entries: header, item, header, item. Item lines take the finished flag of
     * their parent line as it was at load time.
     */
    private void buildLines() {
        lines.clear();
        numeros_order.clear();
        for (TicketKitchen order : ordersKitchen) {
            for (LineKitchen line : order.getLines()) {
                lines.add(getLine(line, order));
                for (ItemLine item : line.getItems()) {
                    lines.add(getLineItem(item, order, line.isFinished()));
                }
            }
        }
    }

    /**
     * Turns lines into table rows. It must run after buildLines, because it relies on
     * numeros_order having been cleared there. A line whose order number is already recorded
     * becomes a continuation row with blank number and time, while the first line of each order
     * becomes a header row.
     */
    private void fillInTable() {

        createTableView();
        currentLine = null;
        if (!orders.getItems().isEmpty()) {
            orders.getItems().clear();
            orders.setItems(null);
        }
        if (!items.isEmpty()) {
            items.clear();
        }
        // color switches only on each new order: "" or "gray" becomes "white", and "white" becomes
        // "gray". So the first order is white, the second gray, the third white, and continuation
        // rows reuse their order's color.
        String color = "";
        for (LineKitchen line : lines) {
            String remainingTime = String.valueOf(line.getTime()) + " min";

            if (numeros_order.contains(line.getNum_order())) {
                // When a status is present the name becomes product + " (" + status + ")";
                // otherwise it is the product alone.
                String name_item = (line.getStatus() != null && !line.getStatus().isEmpty()) ? line.getProduct() + " (" + line.getStatus() + ")" : line.getProduct();
                // On continuation rows the bipper column shows "plus tard" for deferred takeaway
                // lines and is otherwise blank.
                items.add(new OrderKitchenView("", "", line.getType_order(),
                        (line.getAfterSeparator() != null && line.getAfterSeparator().contains("Emporter plus tard")) ? "plus tard" : "",
                        name_item, line.getOptions(), line.getCaisse(), line.isFinished(), color));
            } else {
                if (!color.isEmpty() && !color.equals("gray")) {
                    color = "gray";
                } else {
                    color = "white";
                }
                String name_item = (line.getStatus() != null && !line.getStatus().isEmpty()) ? line.getProduct() + " (" + line.getStatus() + ")" : line.getProduct();
                numeros_order.add(line.getNum_order());
                // On a header row the bipper column shows "plus tard" when the separator text
                // contains "Emporter plus tard", otherwise the bipper number.
                items.add(new OrderKitchenView(String.valueOf(line.getNum_order()),
                        remainingTime, line.getType_order(), (line.getAfterSeparator() != null && line.getAfterSeparator().contains("Emporter plus tard")) ? "plus tard" : String.valueOf(line.getBipper()),
                        name_item, line.getOptions(), line.getCaisse(), line.isFinished(), color));
            }
        }
        // The table gets an observable list built from the items contents, so later changes to
        // items are not reflected until the next rebuild.
        dataLines = FXCollections.observableArrayList(items);
        orders.getStyleClass().add("");
        orders.setItems(dataLines);
        // Restores the previous row if it still exists, otherwise selects the first row. Example:
        // row 5 was selected and only 4 rows remain, so row 0 is selected.
        if (index_selected != -1 && index_selected < items.size()) {
            orders.getSelectionModel().select(index_selected);
        } else if (items.size() > 0) {
            orders.getSelectionModel().select(0);
        }
    }

    /**
     * Acts only on an unfinished header line; item rows and finished lines are ignored. A copy for
     * printing is taken before the flag is set. currentLine is marked finished before finishOrder
     * runs, so the scan over lines counts this line as done. In slave mode the master is told
     * asynchronously. In master mode the line is written, the ticket is closed if complete, and
     * the table reloads.
     */
    public void finishLine() {
        if (currentLine != null && !currentLine.isFinished() && !currentLine.isItem()) {
            final LineKitchen lineToPrinter = (LineKitchen) currentLine.clone();
            currentLine.setFinished(true);
            if (slave) {
                changeStatusWS(currentLine.getId(), "finish");
            } else {
                try {
                    dlDK.finishLine(currentLine.getId());
                    finishOrder(currentLine.getTicket());
                    loadOrders();
                } catch (BasicException ex) {
                    Logger.getLogger(MainKitchenController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Label printing runs on its own thread so printer I/O does not block the FX thread.
            if (lineToPrinter.isLabel()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        printLabel(lineToPrinter);
                    }
                }).start();
            }
        }
    }

    /**
     * Called on an RMI thread. The database write and table rebuild are queued on the FX thread,
     * so the remote call returns before they run, and errors are only logged, not sent back to the
     * caller.
     */
    @Override
    public void addOrderKitchen(TicketInfo ticket) throws RemoteException {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    dlDK.addOrderKitchen(ticket);
                    loadOrders();
                } catch (SQLException | BasicException ex) {
                    Logger.getLogger(MainKitchenController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /**
     * Header lines only. In slave mode the master receives the line id with status "cancel". In
     * master mode the whole ticket containing the line is cancelled, then the table reloads.
     */
    public void cancelOrder() {
        if (currentLine != null && !currentLine.isItem()) {
            try {
                if (slave) {
                    changeStatusWS(currentLine.getId(), "cancel");
                } else {
                    dlDK.cancelOrder(currentLine.getTicket());
                    loadOrders();
                }
            } catch (BasicException ex) {
                Logger.getLogger(MainKitchenController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Marks the ticket finished in the database only when no line in the in-memory lines with that
     * ticket number is still unfinished. The check uses what was last loaded plus the change just
     * made in finishLine.
     */
    private void finishOrder(int ticket) throws BasicException {
        boolean finished = true;
        for (LineKitchen line : lines) {
            if (line.getTicket() == ticket && !line.isFinished()) {
                finished = false;
            }
        }

        if (finished) {
            dlDK.finishOrder(ticket);
        }
    }

    /**
     * Same threading as addOrderKitchen: the cancel by ticket id and the reload run on the FX
     * thread, and failures are only logged.
     */
    @Override
    public void cancelOrderKitchen(TicketInfo ticket) throws RemoteException {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    dlDK.cancelOrder(ticket.getId());
                    loadOrders();
                } catch (BasicException ex) {
                    Logger.getLogger(MainKitchenController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /**
     * Same threading as addOrderKitchen: the update and the reload run on the FX thread, and
     * failures are only logged.
     */
    @Override
    public void updateOrderKitchen(TicketInfo ticket) throws RemoteException {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    dlDK.updateOrderKitchen(ticket);
                    loadOrders();
                } catch (SQLException | BasicException ex) {
                    Logger.getLogger(MainKitchenController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    /**
     * Maps the alternating color to a CSS class: "" or "white" gives bg-white, and any other
     * value, such as "gray", gives bg-ebeff2.
     */
    public String getBackgroundRow(String color) {
        if (color.isEmpty() || color.equals("white")) {
            return "bg-white";
        } else {
            return "bg-ebeff2";
        }
    }

    /**
     * Clones a kitchen line and adds order-level data: number, source till, elapsed minutes and
     * bipper. The type shown is the line's own place served. The timestamp comes from
     * getTime_order in slave mode and from the order date in master mode.
     */
    private LineKitchen getLine(LineKitchen line, TicketKitchen order) {
        LineKitchen newLine = (LineKitchen) line.clone();
        newLine.setNum_order(order.getNum_order());
        newLine.setCaisse(order.getCaisse());
        long time_order = slave ? order.getTime_order() : order.getDate_order().getTime();
        newLine.setTime(getTimeByOrder(time_order));
        newLine.setBipper(order.getBipper());
        newLine.setType_order(line.getPlace_served());
        newLine.setItem(false);
        return newLine;
    }

    /**
     * Builds a new line for one item. The product name gets a " *" suffix, and the finished flag
     * is copied from the parent line. Unlike a header line, its type comes from the order's type
     * rather than the line's place served. It is marked as an item, so finishLine and cancelOrder
     * ignore it.
     */
    private LineKitchen getLineItem(ItemLine item, TicketKitchen order, boolean finished) {
        LineKitchen newLine = new LineKitchen();
        newLine.setProduct(item.getProduct() + " *");
        newLine.setUnits(item.getUnits());
        newLine.setIngredients(item.getIngredients());
        newLine.setSupplements(item.getSupplements());
        newLine.setFinished(finished);
        newLine.setNum_order(order.getNum_order());
        newLine.setCaisse(order.getCaisse());
        long time_order = slave ? order.getTime_order() : order.getDate_order().getTime();
        newLine.setTime(getTimeByOrder(time_order));
        newLine.setBipper(order.getBipper());
        newLine.setType_order(order.getType_order());
        newLine.setItem(true);
        return newLine;
    }

    public void startRmiServer() {
        try {
            LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
            String url = "rmi://" + InetAddress.getLocalHost().
                    getHostAddress() + "/TestRMI";

            System.out.println("Enregistrement de l'objet avec l'url : "
                    + url);
            Naming.rebind(url, this);
            System.out.println("Serveur lancé");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (UnknownHostException | MalformedURLException ex) {
            Logger.getLogger(MainKitchenController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs on a background thread. It prints the line on the configured label printer, or shows a
     * notification asking for one when none is configured. Print errors are logged to the logger
     * and to the log file.
     */
    private void printLabel(LineKitchen line) {
        try {
            PrinterHelper printer = new PrinterHelper();
            PrinterInfo printerLabel = PrinterUtils.getPrinterLabel();
            if (printerLabel != null) {
                printer.printLabelKitchen(line, printerLabel);
            } else {
                new NotifyWindow(new JFrame(),
                        NotifyType.DEFAULT_NOTIFICATION,
                        "Merci d'ajouter une imprimante etiquette.",
                        1500,
                        NPosition.CENTER);
            }
        } catch (IOException | DocumentException ex) {
            Logger.getLogger(MainKitchenController.class.getName()).log(Level.SEVERE, null, ex);
            LogToFile.log("sever", null, ex);
        }
    }

    private void loadOrderWS() {
        String ip_address = app.getProperties().getProperty("ip.master");
        System.out.println("ip_address " + ip_address);
        if (ip_address != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    URL url;
                    try {
                        String url_base = "http://" + ip_address + ":9095/items/orders";
                        url = new URL(url_base);
                        URLConnection connection = url.openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        // try-with-resources closes the reader, and so the response stream, once
                        // the JSON has been read.
                        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                            JSONTokener tokener = new JSONTokener(reader);
                            JSONObject data = new JSONObject(tokener);
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    // Parsing and rebuilding run together on the FX thread, so the
                                    // shared lists are only changed on that thread.
                                    ordersKitchen = OrdersParser.parseOrders(data);
                                    buildLines();
                                    fillInTable();
                                }
                            });
                        }
                    } catch (MalformedURLException ex) {
                        LogToFile.log("sever", null, ex);
                    } catch (IOException ex) {
                        LogToFile.log("sever", null, ex);
                    }
                }
            }).start();
        }
    }

    /**
     * Posts {"line": id as a string, "status": status} as JSON to /items/change on the master, off
     * the FX thread. When the reply's "error" field equals "OK", its "data" object holds the fresh
     * orders used to rebuild the table. Any other reply leaves the screen unchanged until the next
     * 8-second reload. A missing key or a network failure throws, and the exception is logged.
     */
    private void changeStatusWS(int idLine, String status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip_address = app.getProperties().getProperty("ip.master");
                    if (ip_address != null && !ip_address.isEmpty()) {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);
                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 5000);
                        String url_base = "http://" + ip_address + ":9095/items/change";
                        HttpPost post = new HttpPost(url_base);
                        post.setHeader("Content-type", "application/json; charset=utf-8");
                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("line", String.valueOf(idLine));
                        jsonParams.put("status", status);
                        StringEntity params = new StringEntity(jsonParams.toString(), "UTF-8");
                        System.out.println("+++++++++++++++ params : " + params);
                        post.setEntity(params);
                        HttpResponse result = httpClient.execute(post);
                        String json = EntityUtils.toString(result.getEntity(), "UTF-8");
                        // The connection manager is shut down once the body has been read into a
                        // string, so the JSON below is parsed without holding the connection open.
                        httpClient.getConnectionManager().shutdown();

                        JSONObject jsonObject = new JSONObject(json);

                        String message = jsonObject.getString("error");

                        if (message.equals("OK")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            System.out.println("+++++++++++++ data : " + jsonData);
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    ordersKitchen = OrdersParser.parseOrders(jsonData);
                                    buildLines();
                                    fillInTable();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    LogToFile.log("sever", null, e);
                }
            }
        }).start();
    }

}

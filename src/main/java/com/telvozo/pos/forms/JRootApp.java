/*
 * Application entry point: loads a properties file, opens one JDBC connection from its db.url,
 * db.user and db.password keys, runs the kitchen schema script, then shows the FXML kitchen
 * display at screen size. The properties are static, so other classes such as PrinterUtils read
 * them through getProperties once the constructor has run. Controllers obtain data objects through
 * getBean, which builds each class once around the shared connection. showCaisse swaps in a
 * one-button scene whose button brings back the kitchen scene, so start must have run first.
 */
package com.telvozo.pos.forms;

import com.telvozo.controllers.displayKitchen.MainKitchenController;
import com.telvozo.pos.util.AppVarUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class JRootApp {

    /**
     * Static and filled by the constructor; creating a second JRootApp loads its file into this
     * same object.
     */
    private static final Properties PROPERTIES = new Properties();
    private final Connection connection;
    /**
     * Cache keyed by class name and never cleared, so each data class is instantiated at most once
     * per app.
     */
    private final Map<String, Object> beans = new HashMap<>();
    private Stage stage;
    private Scene kitchenScene;

    public JRootApp(String settings) throws IOException, SQLException {
        try (FileInputStream in = new FileInputStream(settings)) {
            PROPERTIES.load(in);
        }
        connection = DriverManager.getConnection(PROPERTIES.getProperty("db.url"),
                PROPERTIES.getProperty("db.user"), PROPERTIES.getProperty("db.password"));
        // RUNSCRIPT is an H2 command; the schema script is read from the classpath on every start.
        connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/com/telvozo/dao/kitchen.sql'");
    }

    public static void main(String[] args) throws IOException, SQLException {
        // The first argument names the settings file; with none, kitchen.properties in the working
        // directory is used.
        final JRootApp app = new JRootApp(args.length > 0 ? args[0] : "kitchen.properties");
        // Platform.startup starts the JavaFX toolkit and runs this task on its thread, where the
        // stage has to be built.
        Platform.startup(new Runnable() {
            @Override
            public void run() {
                try {
                    app.start(new Stage());
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
        });
    }

    /**
     * Must run on the JavaFX thread. The scene takes the primary screen's full size and is kept in
     * a field for showCaisse to return to.
     */
    public MainKitchenController start(Stage stage) throws IOException {
        this.stage = stage;
        FXMLLoader loader = new FXMLLoader(MainKitchenController.class.getResource("MainKitchen.fxml"));
        Rectangle2D screen = AppVarUtils.getScreenDimension();
        kitchenScene = new Scene(loader.load(), screen.getWidth(), screen.getHeight());
        kitchenScene.getStylesheets().add(MainKitchenController.class.getResource("kitchen.css").toExternalForm());
        MainKitchenController controller = loader.getController();
        controller.init(this, kitchenScene);
        stage.setTitle("Cuisine");
        stage.setScene(kitchenScene);
        stage.show();
        return controller;
    }

    public static Properties getProperties() {
        return PROPERTIES;
    }

    public Object getBean(String className) {
        Object bean = beans.get(className);
        if (bean == null) {
            try {
                // Each bean class needs a public constructor taking a Connection; a missing class
                // or constructor surfaces as IllegalArgumentException carrying the class name.
                bean = Class.forName(className).getConstructor(Connection.class).newInstance(connection);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException(className, ex);
            }
            beans.put(className, bean);
        }
        return bean;
    }

    public void showCaisse() {
        Button kitchen = new Button("Cuisine");
        kitchen.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                stage.setScene(kitchenScene);
            }
        });
        // Sized like the kitchen scene so switching scenes does not resize the window.
        stage.setScene(new Scene(new StackPane(kitchen), kitchenScene.getWidth(), kitchenScene.getHeight()));
    }
}

/*
 * Stand-in for the master caisse's web service, which a kitchen display in slave mode reads.
 * It holds the orders in memory, read at start from the JSON file named on its command line
 * ({"orders": [...]}, the format of OrdersParser), and listens on port 9095:
 *   GET  /items/orders  the orders
 *   POST /items/change  {"line": "<line id>", "status": "finish"|"cancel"}: finish marks that line
 *                       finished and drops its order once all its lines are; cancel drops its order.
 *                       The answer is {"error": "OK", "data": <the orders that remain>}.
 * An order without "time_order" is taken as ordered when the service starts.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MasterService {

    public static void main(String[] args) throws IOException {
        final JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        final JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (!orders.getJSONObject(i).has("time_order")) {
                orders.getJSONObject(i).put("time_order", System.currentTimeMillis());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(9095), 0);
        server.createContext("/items/orders", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, data);
            }
        });
        server.createContext("/items/change", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject change = new JSONObject(new JSONTokener(exchange.getRequestBody()));
                change(orders, change.getInt("line"), change.getString("status"));
                answer(exchange, new JSONObject().put("error", "OK").put("data", data));
            }
        });
        server.start();
        System.out.println("Service maitre sur le port 9095");
    }

    private static void change(JSONArray orders, int idLine, String status) {
        for (int i = 0; i < orders.length(); i++) {
            JSONArray lines = orders.getJSONObject(i).getJSONArray("lines");
            boolean found = false;
            boolean finished = true;
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                if (line.getInt("id") == idLine) {
                    found = true;
                    line.put("finished", true);
                }
                finished = finished && line.optBoolean("finished");
            }
            if (found && (finished || status.equals("cancel"))) {
                orders.remove(i);
            }
        }
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

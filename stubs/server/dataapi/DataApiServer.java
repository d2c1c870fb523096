// Stand-in for the hosted data API that the app downloads its prize lists and its house ad from,
// which can't be had here. It serves on loopback the JSON documents kept in a data folder, one file
// a document in <data>/<database>/<collection>/, and the files in <data>/files/ that documents point
// at; "{server}" in a document stands for this server's own root.
// Start: DataApiServer <port, 0 for a free one> <data folder>
package dataapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;

public class DataApiServer {
    private final HttpServer server;
    private final Path data;

    public DataApiServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        DataApiServer server = new DataApiServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("data API stand-in at " + server.root());
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "", "api", "1", "databases", db, "collections", collection [, id]
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        byte[] body = null;
        try {
            if (parts.length == 3 && parts[1].equals("files")) {
                Path file = data.resolve("files").resolve(parts[2]);
                body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            } else if ((parts.length == 7 || parts.length == 8) && parts[1].equals("api") && parts[2].equals("1")
                    && parts[3].equals("databases") && parts[5].equals("collections")
                    && query != null && query.startsWith("apiKey=")) {
                List<String> documents = documents(data.resolve(parts[4]).resolve(parts[6]));
                if (documents != null && parts.length == 7) {
                    // All documents come back in file-name order. Other query parameters are
                    // ignored here, while the hosted API uses them to filter and sort.
                    body = ("[" + String.join(",", documents) + "]").getBytes(StandardCharsets.UTF_8);
                } else if (documents != null) {
                    for (String document : documents) {
                        if (new JSONObject(document).getJSONObject("_id").getString("$oid").equals(parts[7])) {
                            body = document.getBytes(StandardCharsets.UTF_8);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private List<String> documents(Path collection) throws IOException {
        if (!Files.isDirectory(collection)) {
            return null;
        }
        List<String> documents = new ArrayList<>();
        try (Stream<Path> files = Files.list(collection)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                documents.add(Files.readString(file).trim().replace("{server}", root()));
            }
        }
        return documents;
    }
}

// Stand-in for the push registration server (CommonUtilities.SERVER_URL), which can't be had here.
// Start: java stubs/server/RegistrationServer.java [port]   (0 picks a free port)
// Listens on 127.0.0.1 and prints its URL. A form POST with regId registers it, one that also
// has unregister drops it; any other request is answered with the ids it holds, one a line.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RegistrationServer {
    private static final Set<String> ids = new LinkedHashSet<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", RegistrationServer::handle);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/register.php");
        System.out.flush();
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String regId = form.get("regId");
            if (regId == null || regId.isEmpty()) {
                status = 400;
            } else if (form.containsKey("unregister")) {
                ids.remove(regId);
            } else {
                ids.add(regId);
            }
            System.out.println("holds " + ids);
            System.out.flush();
        }
        byte[] body = (String.join("\n", ids) + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}

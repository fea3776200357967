/*
 * Stand-in for the collection server that the library posts to (see README): it listens on
 * loopback, prints each message it receives on one line (its type and JSON), and answers the
 * kill switch with the state it was started with.
 *
 * Run: java stubs/collector/Collector.java PORT on|off
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Collector {
    static final Pattern TYPE = Pattern.compile("\"type\":(\\d+)");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String killSwitch = args.length > 1 && "off".equals(args[1]) ? "0" : "1";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/collector", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (Collector.class) {
                for (String message : messages(body)) {
                    Matcher type = TYPE.matcher(message);
                    System.out.println("type " + (type.find() ? type.group(1) : "?") + ": " + message);
                }
                System.out.flush();
            }
            answer(exchange, "ok");
        });
        server.createContext("/killswitch", exchange -> answer(exchange, killSwitch));
        server.start();
        System.err.println("Collector listening on port " + port + ", kill switch " + (killSwitch.equals("1") ? "on" : "off"));
    }

    static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The objects of the body's "messages" array, split at depth one, outside strings.
     */
    static List<String> messages(String body) {
        List<String> result = new ArrayList<>();
        int start = body.indexOf("\"messages\":[");
        if (start < 0) {
            return result;
        }
        int depth = 0;
        int from = -1;
        boolean inString = false;
        for (int i = start + "\"messages\":[".length(); i < body.length(); i++) {
            char c = body.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (depth++ == 0) {
                    from = i;
                }
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    break;
                }
                if (--depth == 0) {
                    result.add(body.substring(from, i + 1));
                }
            }
        }
        return result;
    }
}

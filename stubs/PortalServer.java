/*
 * Stand-in for the company portal server, which can't be had here (see README).
 * It serves the two requests that the app sends, from the users in users.csv:
 *   POST rest/login/executeLogin.do          {"loginId","password","locale"} -> {"RESULT","ALLOW_CAPTURE","MNURL"}
 *   POST rest/smartpush/getSettingAndroid.do {"USER_ID"}                     -> {"IS_SOUND_A","IS_VIBRATE_A"}
 * Start: java stubs/PortalServer.java PORT [users.csv]; it listens on 127.0.0.1:PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalServer {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Map<String, String[]> USERS = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path users = Path.of(args.length > 1 ? args[1] : "stubs/users.csv");
        for (String line : Files.readAllLines(users, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] user = line.split(",", -1);
                USERS.put(user[0], user);
            }
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/login/executeLogin.do", exchange -> {
            Map<String, String> form = readJson(exchange);
            String[] user = USERS.get(form.get("loginId"));
            if (user != null && user[1].equals(form.get("password"))) {
                answer(exchange, "{\"RESULT\":\"0\",\"ALLOW_CAPTURE\":" + quote(user[4]) + ",\"MNURL\":" + quote(user[5]) + "}");
            } else {
                answer(exchange, "{\"RESULT\":\"1\"}");
            }
        });
        server.createContext("/rest/smartpush/getSettingAndroid.do", exchange -> {
            String[] user = USERS.get(readJson(exchange).get("USER_ID"));
            if (user == null) {
                answer(exchange, "{\"RESULT\":\"1\"}");
            } else {
                answer(exchange, "{\"IS_SOUND_A\":" + quote(user[2]) + ",\"IS_VIBRATE_A\":" + quote(user[3]) + "}");
            }
        });
        server.start();
        System.out.println("Portal stand-in on http://127.0.0.1:" + port + "/ with " + USERS.size() + " users");
    }

    /** The string fields of a flat JSON object, as the app sends them. */
    private static Map<String, String> readJson(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            fields.put(m.group(1), unescape(m.group(2)));
        }
        return fields;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(e);
            }
        }
        return out.toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

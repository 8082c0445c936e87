/*
 * Stands in for the maker's ad server. It serves one JSON file, read again on every request:
 *   {"ads": {"<position>": [AdItem...], ...}, "service": [{"positions": [AdGroup...]}, ...]}
 * GET /ads?pos=<position>  the position's ad items ([] when it has none)
 * GET /service             the service page array
 * GET /images/<file>       a file of the JSON file's folder
 * An AdItem is {"type": "<AdType name>", "order": n, "showCount": n, "ads": [ad...]}, an AdGroup
 * {"type": 1 or 2, "title", "subTitle", "order", "ads": [AdItem...]}, an ad holds the fields of
 * its model class (ad.model).
 */
package com.lormevio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdRoutes {

    public static void register(HttpServer server, final File json) {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body;
                if (path.startsWith("/images/")) {
                    File file = new File(json.getAbsoluteFile().getParentFile(), path.substring("/images/".length()));
                    body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                } else {
                    String root = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
                    String value;
                    if (path.equals("/service")) {
                        value = member(root, "service");
                    } else {
                        String query = exchange.getRequestURI().getQuery();
                        String ads = member(root, "ads");
                        value = ads == null || query == null || !query.startsWith("pos=") ? null
                                : member(ads, query.substring(4));
                    }
                    body = (value == null ? "[]" : value).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            }
        };
        server.createContext("/ads", handler);
        server.createContext("/service", handler);
        server.createContext("/images/", handler);
    }

    /** The text of the named member of a JSON object's text, or null. */
    static String member(String object, String name) {
        int i = skipSpace(object, object.indexOf('{') + 1);
        while (object.charAt(i) == '"') {
            int keyEnd = end(object, i);
            int valueStart = skipSpace(object, object.indexOf(':', keyEnd) + 1);
            int valueEnd = end(object, valueStart);
            if (object.substring(i + 1, keyEnd - 1).equals(name)) {
                return object.substring(valueStart, valueEnd);
            }
            i = skipSpace(object, valueEnd);
            i = skipSpace(object, object.charAt(i) == ',' ? i + 1 : i);
        }
        return null;
    }

    /** Index just past the JSON value that starts at i. */
    private static int end(String s, int i) {
        int depth = 0;
        for (int j = i; ; j++) {
            char c = s.charAt(j);
            if (c == '"') {
                for (j++; s.charAt(j) != '"'; j++) {
                    if (s.charAt(j) == '\\') {
                        j++;
                    }
                }
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    return j;
                }
                depth--;
            } else if (depth == 0 && (c == ',' || c <= ' ')) {
                return j;
            }
            if (depth == 0 && (c == '"' || c == '}' || c == ']')) {
                return j + 1;
            }
        }
    }

    private static int skipSpace(String s, int i) {
        while (s.charAt(i) <= ' ') {
            i++;
        }
        return i;
    }
}

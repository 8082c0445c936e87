/*
 * Stands in for the maker's account server: users by phone with their password hashes, verification
 * codes it generates and checks (printed to stdout instead of sent as a text message), the contact key
 * of the help text and the last sync time per user. Ad routes come from AdRoutes.
 */
package com.lormevio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    private final HttpServer server;
    private final String contactKey;
    /** phone -> {userId, password hash} */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final Set<String> mergePhones = ConcurrentHashMap.newKeySet();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> syncs = new ConcurrentHashMap<>();
    private final Random random = new SecureRandom();

    private StubServer(HttpServer server, String contactKey) {
        this.server = server;
        this.contactKey = contactKey;
    }

    /** Listens on 127.0.0.1:port (0: any free port); adJson, when given, is served by AdRoutes. */
    public static StubServer start(int port, String contactKey, File adJson) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final StubServer stub = new StubServer(http, contactKey);
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    stub.handle(exchange);
                }
            };
            http.createContext("/user/", handler);
            http.createContext("/app/", handler);
            if (adJson != null) {
                AdRoutes.register(http, adJson);
            }
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A registered user. */
    public void addUser(String phone, String userId, String pwdHash) {
        users.put(phone, new String[]{userId, pwdHash});
    }

    /** The registered phone's account must be merged when bound (code 3). */
    public void markMerge(String phone) {
        mergePhones.add(phone);
    }

    /** The code last sent to the phone and not yet used. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    public Long lastSync(String userId) {
        return syncs.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String json = route(exchange.getRequestURI().getPath(), p);
        byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String route(String path, Map<String, String> p) {
        String phone = p.get("phone");
        String[] user = phone == null ? null : users.get(phone);
        switch (path) {
            case "/user/queryByPhone":
                if (user == null) {
                    return reply(2, "该手机号未注册", null);
                }
                return reply(mergePhones.contains(phone) ? 3 : 0, "", userJson(phone, user[0]));
            case "/user/sendCode":
                StringBuilder code = new StringBuilder();
                for (int i = 4 + random.nextInt(3); i > 0; i--) {
                    code.append(random.nextInt(10));
                }
                codes.put(phone, code.toString());
                System.out.println("code for " + phone + ": " + code);
                return reply(0, "验证码已发送", null);
            case "/user/bindPhone":
                if (!useCode(phone, p.get("code"))) {
                    return reply(1, "验证码错误", null);
                }
                if (user != null) {
                    return reply(3, "该手机号已注册", null);
                }
                users.put(phone, new String[]{p.get("userId"), p.get("sign")});
                return reply(0, "绑定成功", null);
            case "/user/resetPwd":
                if (!useCode(phone, p.get("code"))) {
                    return reply(1, "验证码错误", null);
                }
                if (user == null) {
                    return reply(2, "该手机号未注册", null);
                }
                user[1] = p.get("sign");
                return reply(0, "密码已重置", null);
            case "/user/login":
                if (user == null || !user[1].equals(p.get("sign"))) {
                    return reply(1, "手机号或密码错误", null);
                }
                return reply(0, "", userJson(phone, user[0]));
            case "/user/sync":
                syncs.put(p.get("userId"), System.currentTimeMillis());
                return reply(0, "", null);
            case "/app/aboutUs":
                return reply(0, "", "{\"qqGroupKey\":" + str(contactKey) + "}");
            default:
                return null;
        }
    }

    /** True when the code is the one last sent to the phone; a code works once. */
    private boolean useCode(String phone, String code) {
        return phone != null && codes.remove(phone, code);
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String userJson(String phone, String userId) {
        return "{\"user\":{\"userId\":" + str(userId) + ",\"mobileNo\":" + str(phone) + "}}";
    }

    private static String reply(int code, String desc, String resultJson) {
        return "{\"code\":" + code + ",\"desc\":" + str(desc) + ",\"result\":" + resultJson + "}";
    }

    private static String str(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Args: [port (8321)] [contactKey] [adJsonFile] */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        String key = args.length > 1 ? args[1] : "stub-contact-key";
        File adJson = args.length > 2 ? new File(args[2]) : null;
        StubServer stub = start(port, key, adJson);
        System.out.println("StubServer listening on http://127.0.0.1:" + stub.port() + "/");
    }
}

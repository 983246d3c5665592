/*
 * Stand-in for the sign-in API server and the Graph API's /me, which cannot be had here: a plain
 * in-memory HTTP server on 127.0.0.1 at a free port, with the endpoints, headers and form fields
 * that the SDK's requests use. Unknown embryos get 401, sign-up registers them, Bearer tokens are
 * checked and a renewal replaces the one it renews, accounts are kept per user and app. It
 * answers 403 or 5xx only when failNext asks.
 */
package eu.welvador.sdk4game.stub;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through one synchronized handler, which logs it and then takes the first
 * route that matches, in a fixed order. A pending failNext answer therefore wins over every
 * endpoint and is used only once. User ids and account ids come from one shared counter, so they
 * never collide. Tokens and sign-in codes are random UUIDs.
 */
public final class SignInApiServer {
    public static final int TOKEN_LIFETIME = 3600;

    private static final Pattern USER_ACCOUNTS = Pattern.compile("/users/(\\d+)/accounts");
    private static final Pattern SIGN_IN_CODE = Pattern.compile("/accounts/(\\d+)/issue-sign-in-code");

    private final HttpServer server;
    private final JacksonFactory json = new JacksonFactory();
    private final Map<String, Long> embryoUsers = new HashMap<>();
    private final Map<String, Long> tokenUsers = new HashMap<>();
    private final Map<Long, long[]> accounts = new LinkedHashMap<>();
    private final Map<String, Long> signInCodes = new HashMap<>();
    private final Map<String, String[]> facebookUsers = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private long nextId = 1;
    private String failRequest;
    private int failStatus;
    private String failBody;

    public SignInApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The next request such as "POST /me/issue-token" is answered with this status and body. */
    public synchronized void failNext(String request, int status, String body) {
        failRequest = request;
        failStatus = status;
        failBody = body;
    }

    /** A user registered through the web page. */
    public synchronized long createUser() {
        return nextId++;
    }

    public synchronized String issueToken(long userId) {
        String token = UUID.randomUUID().toString();
        tokenUsers.put(token, userId);
        return token;
    }

    public synchronized void addFacebookUser(String token, String id, String email) {
        facebookUsers.put(token, new String[]{id, email});
    }

    /** The user id signed up for the embryo contact, such as "Android-" + device id, or null. */
    public synchronized Long getEmbryoUserId(String contactId) {
        return embryoUsers.get(contactId);
    }

    public synchronized Long getAccountIdForSignInCode(String signInCode) {
        return signInCodes.get(signInCode);
    }

    /** Each request as "METHOD path". */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring("Bearer ".length()) : null;
        Long bearerUser = bearer != null ? tokenUsers.get(bearer) : null;
        Matcher userAccounts = USER_ACCOUNTS.matcher(path);
        Matcher signInCode = SIGN_IN_CODE.matcher(path);

        if ((method + " " + path).equals(failRequest)) {
            send(exchange, failStatus, failBody);
            failRequest = null;
        } else if (method.equals("POST") && path.equals("/me/issue-token")) {
            Long userId = authorization != null && authorization.startsWith("Embryo ")
                    ? embryoUsers.get(authorization.substring("Embryo ".length())) : bearerUser;
            if (userId == null)
                send(exchange, 401, "{\"error\":\"unauthorized\"}");
            else {
                tokenUsers.remove(bearer);
                sendJson(exchange, token(userId));
            }
        } else if (method.equals("POST") && path.equals("/auth/sign-up") && "embryo".equals(form.get("contacts.provider"))) {
            long userId = nextId++;
            embryoUsers.put(form.get("contacts.id"), userId);
            sendJson(exchange, Map.of("userId", userId));
        } else if (userAccounts.matches() && bearerUser != null && bearerUser == Long.parseLong(userAccounts.group(1))) {
            if (method.equals("POST")) {
                long accountId = nextId++;
                accounts.put(accountId, new long[]{bearerUser, Long.parseLong(form.get("appId"))});
                sendJson(exchange, Map.of("accountId", accountId));
            } else {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map.Entry<Long, long[]> account : accounts.entrySet())
                    if (account.getValue()[0] == bearerUser && account.getValue()[1] == Long.parseLong(query.get("appId")))
                        found.add(Map.of("accountId", account.getKey(), "appId", account.getValue()[1]));
                sendJson(exchange, found);
            }
        } else if (method.equals("POST") && signInCode.matches() && bearerUser != null
                && accounts.containsKey(Long.parseLong(signInCode.group(1)))
                && accounts.get(Long.parseLong(signInCode.group(1)))[0] == bearerUser) {
            long accountId = Long.parseLong(signInCode.group(1));
            String code = UUID.randomUUID().toString();
            signInCodes.put(code, accountId);
            sendJson(exchange, Map.of("accountId", accountId, "signInCode", code, "expiresIn", 300));
        } else if (method.equals("GET") && path.equals("/me") && facebookUsers.containsKey(bearer)) {
            String[] user = facebookUsers.get(bearer);
            sendJson(exchange, Map.of("id", user[0], "email", user[1]));
        } else if (bearer != null && bearerUser == null) {
            send(exchange, 401, "{\"error\":\"unauthorized\"}");
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private Map<String, Object> token(long userId) {
        return Map.of("userId", userId, "accessToken", issueToken(userId), "expiresIn", TOKEN_LIFETIME);
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return fields;
        for (String pair : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, json.toString(body));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

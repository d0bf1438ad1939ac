/*
 * Stand-in for the app's news API server and for Pocket's OAuth pages, neither of which can be
 * had here. It runs in-process on 127.0.0.1 (com.sun.net.httpserver), serves every endpoint the
 * app calls under /api/v2/, keeps accounts, profiles, likes, quicklists, blocks, opinions, links,
 * short URLs and the event log in memory, and reads its catalog from catalog.json beside it.
 * Pictures are plain placeholders drawn at the size asked.
 */
package com.torvozo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class NewsServer {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD = 6;

    /** One user of the service and everything the service keeps for them, safe to read from a test's thread. */
    public static class Account {
        final String userId;
        final String accessToken;
        public String email;
        String password;
        String first;
        String last;
        boolean hasLaunched2;
        public final Set<String> likes = Collections.synchronizedSet(new LinkedHashSet<String>());
        public final List<String> bookmarks = new CopyOnWriteArrayList<String>();
        public final Set<String> blocks = Collections.synchronizedSet(new LinkedHashSet<String>());
        public final Map<String, Integer> opinions = new ConcurrentHashMap<String, Integer>();
        public final Map<String, String> links = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        public final List<String> notificationTokens = new CopyOnWriteArrayList<String>();

        Account(String userId, String accessToken) {
            this.userId = userId;
            this.accessToken = accessToken;
        }
    }

    private final Gson gson = new Gson();
    private final JsonObject catalog;
    private final Map<String, JsonObject> topics = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> documents = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Account> accountsByToken = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> shortUrls = new ConcurrentHashMap<String, String>();
    private final Map<String, String> pocketCodes = new ConcurrentHashMap<String, String>();
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<Map<String, String>>();
    private final long startTime = System.currentTimeMillis();
    private int nextUser = 1;
    private HttpServer http;
    private String baseUrl;

    public NewsServer() {
        catalog = gson.fromJson(new InputStreamReader(NewsServer.class.getResourceAsStream("catalog.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement topic : catalog.getAsJsonArray("topics")) {
            topics.put(topic.getAsJsonObject().get("id").getAsString(), topic.getAsJsonObject());
        }
        for (JsonElement document : catalog.getAsJsonArray("documents")) {
            documents.put(document.getAsJsonObject().get("id").getAsString(), document.getAsJsonObject());
        }
        for (JsonElement element : catalog.getAsJsonArray("accounts")) {
            JsonObject seed = element.getAsJsonObject();
            Account account = newAccount();
            account.email = seed.get("email").getAsString();
            account.password = seed.get("password").getAsString();
            account.first = seed.get("first").getAsString();
            account.last = seed.get("last").getAsString();
            account.hasLaunched2 = seed.get("haslaunched2").getAsBoolean();
        }
    }

    /** Starts on 127.0.0.1 at a free port. */
    public NewsServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (IOException e) {
                exchange.close(); // the client went away
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The events the app logged, oldest first, each with its query parameters. */
    public List<Map<String, String>> getEvents() {
        return events;
    }

    /** The account behind an access token, or null. */
    public Account getAccount(String accessToken) {
        return accountsByToken.get(accessToken);
    }

    private synchronized Account newAccount() {
        Account account = new Account("u_" + nextUser++, UUID.randomUUID().toString());
        accountsByToken.put(account.accessToken, account);
        return account;
    }

    private Account accountByEmail(String email) {
        for (Account account : accountsByToken.values()) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    // Requests

    private static class Request {
        final List<String> path;
        final Map<String, List<String>> params;
        /** What the request body carried; a password is read from here only. */
        final Map<String, List<String>> form;
        final Account account;

        Request(List<String> path, Map<String, List<String>> params, Map<String, List<String>> form, Account account) {
            this.path = path;
            this.params = params;
            this.form = form;
            this.account = account;
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String segment(int i) {
            return i < path.size() ? path.get(i) : null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange);
        Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
        if ("application/x-www-form-urlencoded".equals(contentType(exchange))) {
            form = parseQuery(new String(body, StandardCharsets.UTF_8));
            params.putAll(form);
        }
        List<String> path = new ArrayList<String>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                path.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }
        if (path.size() >= 2 && path.get(0).equals("api") && path.get(1).equals("v2")) {
            List<String> apiPath = path.subList(2, path.size());
            Account account = accountsByToken.get(String.valueOf(first(params, "accessToken")));
            if (account != null && !account.userId.equals(first(params, "userId"))) {
                account = null;
            }
            Request request = new Request(apiPath, params, form, account);
            Object[] answer = api(request);
            if (answer == null) {
                reader(exchange);
            } else {
                sendJson(exchange, (Integer) answer[0], answer[1]);
            }
        } else if (path.size() == 2 && path.get(0).equals("images")) {
            sendImage(exchange, path.get(1), params);
        } else if (path.size() == 2 && path.get(0).equals("s") && shortUrls.containsKey(path.get(1))) {
            exchange.getResponseHeaders().add("Location", shortUrls.get(path.get(1)));
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.size() >= 1 && (path.get(0).equals("v3") || path.get(0).equals("auth"))) {
            pocket(exchange, path, params);
        } else if (path.size() == 2 && path.get(0).equals("articles")) {
            JsonObject document = documents.get(path.get(1));
            String html = document == null ? "<html><body>Not found</body></html>" : articleHtml(document, 0);
            send(exchange, document == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            sendJson(exchange, 404, Collections.emptyMap());
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String contentType(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type == null ? null : type.split(";")[0].trim();
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, List<String>> parseQuery(String query) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
        }
        return params;
    }

    private static Object[] answer(int status, Object body) {
        return new Object[]{status, body};
    }

    private static final Object[] OK = answer(200, Collections.emptyMap());

    private synchronized Object[] api(Request r) {
        String area = r.segment(0);
        String action = r.segment(1);
        if ("account".equals(area) && "create".equals(action)) {
            Account account = newAccount();
            account.hasLaunched2 = true;
            return answer(200, credentials(account));
        }
        if ("account".equals(area) && "login".equals(action)) {
            Account account = accountByEmail(r.param("email"));
            if (account == null || account.password == null || !account.password.equals(first(r.form, "password"))) {
                return answer(401, error("The email or password is incorrect.", "email", false));
            }
            return answer(200, credentials(account));
        }
        if ("profiles".equals(area) && "reset".equals(action)) {
            String email = r.param("email");
            if (email == null || !EMAIL.matcher(email).matches()) {
                return answer(400, error("That is not an email address.", "email", false));
            }
            return accountByEmail(email) == null ? answer(404, Collections.emptyMap()) : OK;
        }
        Account account = r.account;
        if (account == null) {
            return answer(401, Collections.emptyMap());
        }
        if ("account".equals(area)) {
            if ("firstlaunch".equals(action)) {
                Map<String, Object> body = Collections.<String, Object>singletonMap("haslaunched2", account.hasLaunched2);
                account.hasLaunched2 = true;
                return answer(200, body);
            }
            if ("registernotificationtoken".equals(action)) {
                account.notificationTokens.add(r.param("token"));
                return OK;
            }
        }
        if ("profiles".equals(area)) {
            return profiles(r, account, action);
        }
        if ("log".equals(area) && "event".equals(action)) {
            Map<String, String> event = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> entry : r.params.entrySet()) {
                if (!entry.getKey().equals("accessToken")) {
                    event.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            events.add(event);
            return OK;
        }
        if ("doc".equals(area)) {
            return doc(r, account, action);
        }
        if ("news".equals(area)) {
            if ("reader".equals(action)) {
                return null;
            }
            return news(account, r.param("section"));
        }
        if ("topics".equals(area)) {
            return topics(r, account, action);
        }
        if ("services".equals(area) && "link".equals(action) && r.segment(2) != null) {
            account.links.put(r.segment(2), r.param("account"));
            return OK;
        }
        return answer(404, Collections.emptyMap());
    }

    private Object[] profiles(Request r, Account account, String action) {
        if ("get".equals(action)) {
            if (account.email == null) {
                return answer(404, Collections.emptyMap());
            }
            Map<String, Object> profile = new LinkedHashMap<String, Object>();
            profile.put("email", account.email);
            profile.put("first", account.first);
            profile.put("last", account.last);
            return answer(200, Collections.singletonMap("profile", profile));
        }
        if ("set".equals(action)) {
            String email = r.param("email");
            String password = first(r.form, "password");
            if (isBlank(r.param("first")) || isBlank(r.param("last"))) {
                return answer(400, error("Please enter your first and last name.", "first", false));
            }
            if (email == null || !EMAIL.matcher(email).matches()) {
                return answer(400, error("Please enter a valid email address.", "email", false));
            }
            Account owner = accountByEmail(email);
            if (owner != null && owner != account) {
                return answer(400, error("That email already has a Torvozo profile. Sign in instead?", "email", true));
            }
            if (password == null || password.length() < MIN_PASSWORD) {
                return answer(400, error("Your password needs at least " + MIN_PASSWORD + " characters.", "password", false));
            }
            account.email = email;
            account.password = password;
            account.first = r.param("first");
            account.last = r.param("last");
            return OK;
        }
        return answer(404, Collections.emptyMap());
    }

    private Object[] doc(Request r, Account account, String action) {
        String url = r.param("url");
        JsonObject document = documentForUrl(url);
        if ("get".equals(action)) {
            return document == null ? answer(404, Collections.emptyMap())
                    : answer(200, Collections.singletonMap("document", document(document, account)));
        }
        if ("shorten".equals(action)) {
            if (url == null) {
                return answer(400, Collections.emptyMap());
            }
            String key = null;
            for (Map.Entry<String, String> entry : shortUrls.entrySet()) {
                if (entry.getValue().equals(url)) {
                    key = entry.getKey();
                }
            }
            if (key == null) {
                key = Integer.toString(shortUrls.size() + 1, 36);
                shortUrls.put(key, url);
            }
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("shortUrl", baseUrl + "/s/" + key);
            body.put("longUrl", url);
            return answer(200, body);
        }
        if ("thumbs".equals(action) && document != null) {
            String opinion = r.segment(2);
            if ("like".equals(opinion)) {
                account.opinions.put(url, 1);
            } else if ("dislike".equals(opinion)) {
                account.opinions.put(url, -1);
            } else {
                account.opinions.remove(url);
            }
            return OK;
        }
        return answer(404, Collections.emptyMap());
    }

    private Object[] news(Account account, String section) {
        if (section == null) {
            return answer(400, Collections.emptyMap());
        }
        List<Object> list = new ArrayList<Object>();
        for (JsonObject document : documents.values()) {
            boolean inSection = false;
            for (JsonElement s : document.getAsJsonArray("sections")) {
                inSection |= s.getAsString().equals(section);
            }
            boolean fromSource = document.get("source").getAsString().equals(section);
            if ((inSection || fromSource) && !account.blocks.contains(document.get("source").getAsString())) {
                list.add(document(document, account));
            }
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("documents", list);
        body.put("user", Collections.singletonMap("hearts", account.likes.size()));
        return answer(200, body);
    }

    private Object[] topics(Request r, Account account, String action) {
        String verb = r.segment(2);
        if ("explore".equals(action)) {
            boolean coldStart = "true".equals(r.param("iscoldstart"));
            List<Object> categories = new ArrayList<Object>();
            Set<String> suggested = new LinkedHashSet<String>();
            JsonObject suggestions = catalog.getAsJsonObject("suggestions");
            // Once a service is linked, its suggestions the user doesn't like yet come first.
            for (String service : account.links.keySet()) {
                JsonArray ids = suggestions.getAsJsonArray(service);
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    if (!account.likes.contains(ids.get(i).getAsString())) {
                        suggested.add(ids.get(i).getAsString());
                    }
                }
            }
            if (!account.links.isEmpty()) {
                categories.add(category("linkedsuggested", "Suggested for you", !suggested.isEmpty(), suggested, account));
            }
            for (JsonElement element : catalog.getAsJsonArray("categories")) {
                JsonObject c = element.getAsJsonObject();
                if (coldStart && c.has("coldstart") && !c.get("coldstart").getAsBoolean()) {
                    continue;
                }
                List<String> ids = new ArrayList<String>();
                for (JsonElement id : c.getAsJsonArray("topics")) {
                    ids.add(id.getAsString());
                }
                categories.add(category(c.get("categoryid").getAsString(), c.get("title").getAsString(), false, ids, account));
            }
            return answer(200, Collections.singletonMap("categories", categories));
        }
        if ("search".equals(action)) {
            String q = r.param("q") == null ? "" : r.param("q").toLowerCase();
            List<Object> found = new ArrayList<Object>();
            for (String id : topics.keySet()) {
                if (!q.isEmpty() && topics.get(id).get("name").getAsString().toLowerCase().contains(q)) {
                    found.add(topic(id, account));
                }
            }
            return answer(200, Collections.singletonMap("topics", found));
        }
        if ("status".equals(action)) {
            String id = r.param("topic");
            return topics.containsKey(id) ? answer(200, Collections.singletonMap(id, topic(id, account)))
                    : answer(404, Collections.emptyMap());
        }
        if ("likes".equals(action)) {
            String id = r.segment(3);
            if ("add".equals(verb) && topics.containsKey(id)) {
                account.likes.add(id);
                return OK;
            }
            if ("remove".equals(verb)) {
                account.likes.remove(id);
                account.bookmarks.remove(id);
                return OK;
            }
            if ("list".equals(verb)) {
                return answer(200, Collections.singletonMap("topics", topicList(account.likes, account)));
            }
        }
        if ("bookmarks".equals(action)) {
            if ("add".equals(verb) && topics.containsKey(r.segment(3))) {
                if (!account.bookmarks.contains(r.segment(3))) {
                    account.bookmarks.add(r.segment(3));
                }
                return OK;
            }
            if ("remove".equals(verb)) {
                List<String> ids = r.params.get("topic");
                account.bookmarks.removeAll(ids == null ? Collections.<String>emptyList() : ids);
                return OK;
            }
            if ("reorder".equals(verb)) {
                List<String> order = new ArrayList<String>();
                for (String id : (r.param("order") == null ? "" : r.param("order")).split(",")) {
                    if (account.bookmarks.contains(id) && !order.contains(id)) {
                        order.add(id);
                    }
                }
                for (String id : account.bookmarks) {
                    if (!order.contains(id)) {
                        order.add(id);
                    }
                }
                account.bookmarks.clear();
                account.bookmarks.addAll(order);
                return OK;
            }
            if ("list".equals(verb)) {
                List<Object> list = new ArrayList<Object>();
                Map<String, Object> topStories = new LinkedHashMap<String, Object>();
                topStories.put("id", "topstories");
                topStories.put("name", "Top Stories");
                list.add(topStories);
                list.addAll(topicList(account.bookmarks, account));
                return answer(200, Collections.singletonMap("topics", list));
            }
        }
        if ("blocks".equals(action) && topics.containsKey(r.param("topic"))) {
            if ("add".equals(verb)) {
                account.blocks.add(r.param("topic"));
            } else {
                account.blocks.remove(r.param("topic"));
            }
            return OK;
        }
        return answer(404, Collections.emptyMap());
    }

    // JSON of the catalog as one user sees it

    private static Map<String, Object> credentials(Account account) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("accessToken", account.accessToken);
        body.put("userId", account.userId);
        return body;
    }

    private static Map<String, Object> error(String message, String argument, boolean signInPrompt) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("message", message);
        error.put("argument", argument);
        error.put("signinprompt", signInPrompt);
        return Collections.<String, Object>singletonMap("error", error);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private Map<String, Object> category(String id, String title, boolean newlyLinked, Iterable<String> ids, Account account) {
        Map<String, Object> category = new LinkedHashMap<String, Object>();
        category.put("categoryid", id);
        category.put("title", title);
        category.put("newlylinked", newlyLinked);
        category.put("topics", topicList(ids, account));
        return category;
    }

    private List<Object> topicList(Iterable<String> ids, Account account) {
        List<Object> list = new ArrayList<Object>();
        for (String id : ids) {
            list.add(topic(id, account));
        }
        return list;
    }

    private Map<String, Object> topic(String id, Account account) {
        JsonObject t = topics.get(id);
        Map<String, Object> topic = new LinkedHashMap<String, Object>();
        topic.put("id", id);
        topic.put("name", t.get("name").getAsString());
        topic.put("type", t.get("type").getAsString());
        topic.put("thumbnail", "/images/" + id + "?w=100&h=100");
        topic.put("thumbnail2x", "/images/" + id + "?w=200&h=200");
        topic.put("readers", t.get("readers").getAsInt());
        topic.put("source", t.has("source") && t.get("source").getAsBoolean());
        topic.put("liked", account.likes.contains(id));
        topic.put("bookmarked", account.bookmarks.contains(id));
        topic.put("blocked", account.blocks.contains(id));
        return topic;
    }

    private String documentUrl(JsonObject document) {
        return baseUrl + "/articles/" + document.get("id").getAsString();
    }

    private JsonObject documentForUrl(String url) {
        for (JsonObject document : documents.values()) {
            if (documentUrl(document).equals(url)) {
                return document;
            }
        }
        return null;
    }

    private Map<String, Object> document(JsonObject d, Account account) {
        String url = documentUrl(d);
        String source = d.get("source").getAsString();
        Map<String, Object> document = new LinkedHashMap<String, Object>();
        document.put("url", url);
        document.put("title", d.get("title").getAsString());
        document.put("summary", gson.fromJson(d.get("summary"), List.class));
        document.put("author", d.get("author").getAsString());
        document.put("source", topic(source, account));
        document.put("sourcename", topics.get(source).get("name").getAsString());
        document.put("favicon", baseUrl + "/images/" + source + "?w=32&h=32");
        document.put("timestamp", startTime - d.get("age").getAsLong() * 60000L);
        document.put("opinion", account.opinions.containsKey(url) ? account.opinions.get(url) : 0);
        List<String> related = new ArrayList<String>();
        for (JsonElement id : d.getAsJsonArray("related")) {
            related.add(id.getAsString());
        }
        document.put("relatedtopics", topicList(related, account));
        List<Object> images = new ArrayList<Object>();
        if (d.has("image")) {
            Map<String, Object> image = new LinkedHashMap<String, Object>();
            image.put("url", baseUrl + "/images/" + d.get("id").getAsString());
            image.put("width", d.getAsJsonArray("image").get(0).getAsInt());
            image.put("height", d.getAsJsonArray("image").get(1).getAsInt());
            images.add(image);
        }
        document.put("images", images);
        document.put("reader", d.get("reader").getAsBoolean());
        return document;
    }

    private String articleHtml(JsonObject document, int fontSize) {
        StringBuilder html = new StringBuilder("<html><body style=\"font-size:")
                .append(16 + 2 * fontSize).append("px\"><h1>").append(document.get("title").getAsString()).append("</h1>");
        for (JsonElement paragraph : document.getAsJsonArray("summary")) {
            html.append("<p>").append(paragraph.getAsString()).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    // Sending

    private void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void reader(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject document = documentForUrl(first(params, "url"));
        if (document == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int fontSize = Integer.parseInt(first(params, "initialFontSize"));
        send(exchange, 200, "text/html; charset=utf-8", articleHtml(document, fontSize).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A solid placeholder in a colour of the image's own, at the size asked (at most 2000 px). */
    private void sendImage(HttpExchange exchange, String name, Map<String, List<String>> params) throws IOException {
        int width = Math.min(2000, Math.max(1, Integer.parseInt(first(params, "w") == null ? "100" : first(params, "w"))));
        int height = Math.min(2000, Math.max(1, Integer.parseInt(first(params, "h") == null ? "100" : first(params, "h"))));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    /**
     * Pocket's OAuth: /v3/oauth/request hands out a request code, the browser page /auth/authorize
     * approves it and redirects back to the app, and /v3/oauth/authorize trades an approved code
     * for an access token.
     */
    private void pocket(HttpExchange exchange, List<String> path, Map<String, List<String>> params) throws IOException {
        String step = path.get(path.size() - 1);
        // Any known request token is approved at once, with no sign-in, unlike Pocket's page,
        // where the user logs in and grants access.
        if (path.get(0).equals("auth") && step.equals("authorize")) {
            String code = first(params, "request_token");
            if (code == null || !pocketCodes.containsKey(code)) {
                send(exchange, 403, "text/plain", "Unknown request token".getBytes(StandardCharsets.UTF_8));
                return;
            }
            pocketCodes.put(code, "reader" + Math.abs(code.hashCode() % 10000));
            exchange.getResponseHeaders().add("Location", first(params, "redirect_uri"));
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (step.equals("request") && first(params, "consumer_key") != null && first(params, "redirect_uri") != null) {
            String code = UUID.randomUUID().toString();
            pocketCodes.put(code, "");
            sendJson(exchange, 200, Collections.singletonMap("code", code));
        } else if (step.equals("authorize") && !pocketCodes.getOrDefault(String.valueOf(first(params, "code")), "").isEmpty()) {
            String username = pocketCodes.remove(first(params, "code"));
            Map<String, Object> body = new LinkedHashMap<String, Object>();
            body.put("access_token", UUID.randomUUID().toString());
            body.put("username", username);
            sendJson(exchange, 200, body);
        } else {
            // A bare 403 here, without the X-Error and X-Error-Code headers that Pocket sends.
            sendJson(exchange, 403, Collections.emptyMap());
        }
    }
}

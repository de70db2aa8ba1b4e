/*
 * Stand-in for the app's servers (registration and authentication, ping and profile endpoint,
 * archive upload, TPA login service, country-info service), which cannot be had here. A small JDK
 * HttpServer on localhost:8042 that does the work of each endpoint from stubs/backend/data.json.
 * Tests start it in-process with StubBackend.start(); main() runs it by hand.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubBackend {

    public static final int PORT = 8042;
    public static final String DATA_FILE = "stubs/backend/data.json";
    public static final String TOKEN_HEADER = "X-i42AccountToken";

    private static StubBackend running;

    /**
     * A file received by /upload.
     */
    public static class UploadedFile {
        public final String device;
        public final String name;
        public final byte[] bytes;

        UploadedFile(String device, String name, byte[] bytes) {
            this.device = device;
            this.name = name;
            this.bytes = bytes;
        }
    }

    private final JsonObject data;
    private HttpServer server;
    private ExecutorService executor;

    // device id -> customer id
    private final Map<String, String> devices = new HashMap<>();
    private final List<JsonObject> pings = new ArrayList<>();
    private final List<JsonObject> profiles = new ArrayList<>();
    private final List<UploadedFile> uploads = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final List<String> requests = new ArrayList<>();

    public StubBackend() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub backend on http://localhost:" + PORT + "/");
    }

    /**
     * Starts the shared backend, or returns it when it runs already.
     */
    public static synchronized StubBackend start() throws IOException {
        if (running == null) {
            StubBackend backend = new StubBackend();
            backend.startServer();
            running = backend;
        }
        return running;
    }

    /**
     * Stops the shared backend; does nothing when none runs.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.stopServer();
            running = null;
        }
    }

    /**
     * The running shared backend, or null.
     */
    public static synchronized StubBackend get() {
        return running;
    }

    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (RuntimeException e) {
                    sendError(exchange, 400, "bad request: " + e);
                } finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stopServer() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Forgets every device, ping, profile, upload, token and request kept so far.
     */
    public synchronized void reset() {
        devices.clear();
        pings.clear();
        profiles.clear();
        uploads.clear();
        tokens.clear();
        requests.clear();
    }

    public JsonObject getData() {
        return data;
    }

    /**
     * Registered devices: device id -> customer id.
     */
    public synchronized Map<String, String> getDevices() {
        return new HashMap<>(devices);
    }

    /**
     * Bodies of the RingRequests received from registered devices.
     */
    public synchronized List<JsonObject> getPings() {
        return new ArrayList<>(pings);
    }

    /**
     * Bodies of the ConfigRequests received from registered devices.
     */
    public synchronized List<JsonObject> getProfiles() {
        return new ArrayList<>(profiles);
    }

    public synchronized List<UploadedFile> getUploads() {
        return new ArrayList<>(uploads);
    }

    /**
     * TPA tokens handed out by /tpa/login and not yet dropped by /tpa/logout.
     */
    public synchronized Set<String> getTokens() {
        return new HashSet<>(tokens);
    }

    /**
     * Paths of all requests received, in order, refused ones included.
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(path);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (path.equals("/news") || path.equals("/videochat/appointment") || path.equals("/videochat/start")) {
            sendHtml(exchange, path);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "method not allowed");
            return;
        }
        if (path.equals("/upload")) {
            upload(exchange, body);
            return;
        }

        JsonObject json;
        try {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            sendError(exchange, 400, "body is no JSON object");
            return;
        }
        switch (path) {
            case "/auth":
                auth(exchange, json);
                break;
            case "/data":
                data(exchange, json);
                break;
            case "/tpa/login":
                login(exchange, json);
                break;
            case "/tpa/logout":
                logout(exchange);
                break;
            case "/tpa/data":
                tpaData(exchange);
                break;
            case "/countryinfo/list":
                countryList(exchange);
                break;
            case "/countryinfo/data":
                countryData(exchange, json);
                break;
            default:
                sendError(exchange, 404, "unknown path " + path);
        }
    }

    private void auth(HttpExchange exchange, JsonObject json) throws IOException {
        String device = string(json, "device");
        JsonObject parameter = json.has("parameter") ? json.getAsJsonObject("parameter") : new JsonObject();
        String groupId = string(parameter, "groupId");
        if (device.isEmpty()) {
            sendError(exchange, 400, "device missing");
            return;
        }
        for (JsonElement element : data.getAsJsonArray("customerGroups")) {
            JsonObject group = element.getAsJsonObject();
            if (string(group, "groupId").equals(groupId)) {
                synchronized (this) {
                    devices.put(device, string(group, "customer"));
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("customer", string(group, "customer"));
                answer.addProperty("newsUri", string(group, "newsUri"));
                answer.addProperty("emergencyNumber", string(group, "emergencyNumber"));
                send(exchange, 200, answer);
                return;
            }
        }
        sendError(exchange, 401, "unknown customer group");
    }

    private void data(HttpExchange exchange, JsonObject json) throws IOException {
        if (!isRegistered(string(json, "device"), string(json, "customer"))) {
            sendError(exchange, 403, "unknown device");
            return;
        }
        JsonObject answer = new JsonObject();
        if (json.has("ring")) {
            JsonObject ring = json.getAsJsonObject("ring");
            synchronized (this) {
                pings.add(json);
            }
            answer.addProperty("apiTimestamp", System.currentTimeMillis() / 1000);
            // An emergency id above 0 is an alarm; this server takes it over at once.
            answer.addProperty("reset", ring.has("emergency") && ring.get("emergency").getAsInt() > 0);
        } else if (json.has("config")) {
            synchronized (this) {
                profiles.add(json);
            }
            answer.addProperty("success", true);
        } else {
            sendError(exchange, 400, "neither ring nor config");
            return;
        }
        send(exchange, 200, answer);
    }

    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            sendError(exchange, 400, "no multipart boundary");
            return;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        JsonObject json = null;
        List<Part> files = new ArrayList<>();
        for (Part part : parseMultipart(body, boundary)) {
            if ("data".equals(part.name)) {
                json = JsonParser.parseString(new String(part.bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if ("file".equals(part.name)) {
                files.add(part);
            }
        }
        if (json == null || !isRegistered(string(json, "device"), string(json, "customer"))) {
            sendError(exchange, 403, "unknown device");
            return;
        }
        synchronized (this) {
            for (Part file : files) {
                uploads.add(new UploadedFile(string(json, "device"), file.filename, file.bytes));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("files", files.size());
        send(exchange, 200, answer);
    }

    private void login(HttpExchange exchange, JsonObject json) throws IOException {
        JsonObject login = json.has("data") ? json.getAsJsonObject("data") : new JsonObject();
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (string(account, "username").equals(string(login, "user"))
                    && string(account, "password").equals(string(login, "password"))) {
                String token = UUID.randomUUID().toString();
                synchronized (this) {
                    tokens.add(token);
                }
                JsonObject answerData = new JsonObject();
                answerData.addProperty("token", token);
                JsonObject answer = new JsonObject();
                answer.add("data", answerData);
                send(exchange, 200, answer);
                return;
            }
        }
        sendError(exchange, 401, "wrong user or password");
    }

    private void logout(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        boolean known;
        synchronized (this) {
            known = tokens.remove(token);
        }
        if (!known) {
            sendError(exchange, 401, "unknown token");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("data", new JsonObject());
        send(exchange, 200, answer);
    }

    private void tpaData(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        boolean known;
        synchronized (this) {
            known = tokens.contains(token);
        }
        if (!known) {
            sendError(exchange, 401, "unknown token");
            return;
        }
        JsonObject answerData = new JsonObject();
        answerData.add("insurantList", data.get("insurants"));
        answerData.add("typeList", data.get("documentTypes"));
        JsonObject answer = new JsonObject();
        answer.add("data", answerData);
        send(exchange, 200, answer);
    }

    private void countryList(HttpExchange exchange) throws IOException {
        JsonArray countryList = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("countries")) {
            JsonObject country = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("id", country.get("id"));
            entry.add("name", country.get("name"));
            countryList.add(entry);
        }
        JsonObject answerData = new JsonObject();
        answerData.add("countryList", countryList);
        JsonObject answer = new JsonObject();
        answer.add("data", answerData);
        send(exchange, 200, answer);
    }

    private void countryData(HttpExchange exchange, JsonObject json) throws IOException {
        JsonObject request = json.has("data") ? json.getAsJsonObject("data") : new JsonObject();
        if (!request.has("country") || !request.get("country").isJsonArray()) {
            sendError(exchange, 400, "no country list");
            return;
        }
        Set<Integer> countryIds = new HashSet<>();
        for (JsonElement id : request.getAsJsonArray("country")) {
            countryIds.add(id.getAsInt());
        }
        JsonArray bricks = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("bricks")) {
            if (countryIds.contains(element.getAsJsonObject().get("country_id").getAsInt())) {
                bricks.add(element);
            }
        }
        JsonObject answerData = new JsonObject();
        answerData.add("topic", data.get("topics"));
        answerData.add("section", data.get("sections"));
        answerData.add("subsection", data.get("subsections"));
        answerData.add("brick", bricks);
        JsonObject answer = new JsonObject();
        answer.add("data", answerData);
        send(exchange, 200, answer);
    }

    private synchronized boolean isRegistered(String device, String customer) {
        return devices.containsKey(device) && devices.get(device).equals(customer);
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static class Part {
        String name;
        String filename;
        byte[] bytes;
    }

    /**
     * Splits a multipart/form-data body at its boundary lines and reads each part's name, file
     * name and content.
     */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // "--" after the boundary closes the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, partStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                }
            }
            // the content ends with the CRLF before the next boundary line
            part.bytes = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String attribute(String line, String attribute) {
        for (String piece : line.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.startsWith(attribute + "=")) {
                return trimmed.substring(attribute.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static void sendHtml(HttpExchange exchange, String path) throws IOException {
        String title = path.equals("/news") ? "Neuigkeiten" : path.equals("/videochat/appointment") ? "Videochat-Termin" : "Videochat";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>Testseite des Stub-Servers.</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html);
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        send(exchange, status, answer);
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(answer));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

// Stand-in for Google Drive's REST server (www.googleapis.com, Drive API v3), written from the requests
// the google-api-services-drive v3 client sends for this project's calls; not Google's code.
package com.googleapis.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Keeps each file in a folder as two entries: {id} with its bytes and {id}.json with its metadata.
 * Answers files.create (metadata only, or with a resumable upload), files.list (q, spaces, orderBy,
 * fields), files.get (metadata, or the bytes with alt=media under /download/), files.update with a resumable upload,
 * and files.delete. A file whose parents hold "appDataFolder" is in that space, any other in "drive".
 * Requests are served one at a time.
 */
public class DriveServer implements HttpHandler {

    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(=|!=|contains)\\s*('((?:[^'\\\\]|\\\\.)*)'|true|false)\\s*");
    private static final String FILE_FIELDS = "kind,id,name,mimeType";

    private final File folder;
    /** Resumable uploads not yet complete, by upload_id: the metadata to apply and the bytes so far. */
    private final Map<String, JsonObject> uploadMetadata = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> uploadBytes = new HashMap<>();

    private DriveServer(File folder) {
        this.folder = folder;
    }

    /** Serves the files in folder on a free port of localhost; returns the root URL to give the client. */
    public static String start(File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new DriveServer(folder));
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // No Authorization header is checked, so every request is served; Google's Drive API
        // answers 401 to a request that lacks a valid OAuth token.
        try {
            // The client sends PATCH as a POST with this header (HttpURLConnection has no PATCH).
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) {
                method = exchange.getRequestMethod();
            }
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] body = in.readAllBytes();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            String id = path.replaceFirst("^(/upload|/download)?/drive/v3/files/?", "");

            if (path.startsWith("/upload/drive/v3/files") && query.containsKey("upload_id")) {
                receiveUpload(exchange, query.get("upload_id"), body);
            } else if (path.startsWith("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
                // Starts an upload: the file is created or changed when its last byte arrives.
                JsonObject metadata = json(body);
                if (!id.isEmpty()) {
                    read(id);
                    metadata.addProperty("id", id);
                }
                String uploadId = UUID.randomUUID().toString();
                uploadMetadata.put(uploadId, metadata);
                uploadBytes.put(uploadId, new ByteArrayOutputStream());
                exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + exchange.getRequestURI().getRawPath() + "?uploadType=resumable&upload_id=" + uploadId);
                send(exchange, 200, null, null);
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                JsonObject file = save(json(body), new byte[0]);
                sendJson(exchange, 200, select(file, query.getOrDefault("fields", FILE_FIELDS)));
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                // All matching files come back in one answer, and pageSize and pageToken are
                // ignored; Drive returns at most one page and a nextPageToken for the rest.
                sendJson(exchange, 200, list(query));
            } else if (!id.isEmpty() && method.equals("GET") && "media".equals(query.get("alt"))) {
                read(id);
                send(exchange, 200, Files.readAllBytes(new File(folder, id).toPath()), "application/octet-stream");
            } else if (!id.isEmpty() && method.equals("GET")) {
                sendJson(exchange, 200, select(read(id), query.getOrDefault("fields", FILE_FIELDS)));
            } else if (!id.isEmpty() && method.equals("DELETE")) {
                read(id);
                new File(folder, id).delete();
                new File(folder, id + ".json").delete();
                send(exchange, 204, null, null);
            } else {
                // A PATCH of metadata alone on /drive/v3/files/{id} ends here with 404, although
                // Drive's files.update accepts it; this server changes a file only through a
                // resumable upload.
                throw new DriveException(404, "Not found: " + method + " " + path);
            }
        } catch (DriveException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            sendJson(exchange, e.code, answer);
        }
    }

    /**
     * One chunk of a resumable upload, added to the bytes so far; the upload is done when they reach
     * the total in its Content-Range ("bytes first-last/total", or "bytes * /total" when empty).
     */
    private void receiveUpload(HttpExchange exchange, String uploadId, byte[] body) throws IOException, DriveException {
        ByteArrayOutputStream bytes = uploadBytes.get(uploadId);
        if (bytes == null) {
            throw new DriveException(404, "No upload " + uploadId);
        }
        bytes.write(body);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? String.valueOf(bytes.size()) : range.substring(range.indexOf('/') + 1);
        if (!total.equals(String.valueOf(bytes.size()))) {
            if (bytes.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (bytes.size() - 1));
            }
            send(exchange, 308, null, null);
            return;
        }
        JsonObject file = save(uploadMetadata.remove(uploadId), uploadBytes.remove(uploadId).toByteArray());
        sendJson(exchange, 200, select(file, query(exchange.getRequestURI().getRawQuery()).getOrDefault("fields", FILE_FIELDS)));
    }

    /** Writes a new file (metadata without id) or changes the file with that id; stamps the times. */
    private JsonObject save(JsonObject metadata, byte[] content) throws IOException, DriveException {
        String now = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(ZonedDateTime.now(ZoneOffset.UTC));
        JsonObject file;
        if (metadata.has("id")) {
            file = read(metadata.get("id").getAsString());
            for (Map.Entry<String, JsonElement> change : metadata.entrySet()) {
                file.add(change.getKey(), change.getValue());
            }
        } else {
            // A file created without parents keeps none here and so lists in the "drive" space;
            // Drive puts such a file in the My Drive root and reports that folder as its parent.
            file = metadata;
            file.addProperty("kind", "drive#file");
            file.addProperty("id", UUID.randomUUID().toString());
            if (!file.has("name")) {
                file.addProperty("name", "Untitled");
            }
            if (!file.has("mimeType")) {
                file.addProperty("mimeType", "application/octet-stream");
            }
            file.addProperty("createdTime", now);
        }
        file.addProperty("modifiedTime", now);
        file.addProperty("size", String.valueOf(content.length));
        String id = file.get("id").getAsString();
        Files.write(new File(folder, id).toPath(), content);
        Files.write(new File(folder, id + ".json").toPath(), file.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private JsonObject read(String id) throws IOException, DriveException {
        File metadata = new File(folder, id + ".json");
        if (!metadata.isFile()) {
            throw new DriveException(404, "File not found: " + id + ".");
        }
        return JsonParser.parseString(new String(Files.readAllBytes(metadata.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The folder's files in the asked spaces (default "drive") that match every term of q, in orderBy's order. */
    private JsonObject list(Map<String, String> query) throws IOException, DriveException {
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split("\\s*,\\s*"));
        List<JsonObject> files = new ArrayList<>();
        for (File entry : folder.listFiles()) {
            if (entry.getName().endsWith(".json")) {
                JsonObject file = read(entry.getName().substring(0, entry.getName().length() - 5));
                boolean inAppData = file.has("parents") && file.getAsJsonArray("parents").contains(new JsonPrimitive("appDataFolder"));
                String space = inAppData ? "appDataFolder" : "drive";
                if (spaces.contains(space) && matches(file, query.get("q"))) {
                    files.add(file);
                }
            }
        }
        if (query.containsKey("orderBy")) {
            Comparator<JsonObject> order = null;
            for (String key : query.get("orderBy").split("\\s*,\\s*")) {
                String[] words = key.trim().split("\\s+");
                Comparator<JsonObject> byKey = Comparator.comparing((JsonObject file) -> value(file, words[0]));
                byKey = words.length > 1 && words[1].equalsIgnoreCase("desc") ? byKey.reversed() : byKey;
                order = order == null ? byKey : order.thenComparing(byKey);
            }
            files.sort(order);
        }
        JsonArray array = new JsonArray();
        for (JsonObject file : files) {
            array.add(file);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "drive#fileList");
        answer.addProperty("incompleteSearch", false);
        answer.add("files", array);
        return select(answer, query.getOrDefault("fields", "kind,incompleteSearch,files(" + FILE_FIELDS + ")"));
    }

    /** q is terms joined by "and", each "field = value", "field != value" or "field contains 'text'". */
    private static boolean matches(JsonObject file, String q) throws DriveException {
        if (q == null) {
            return true;
        }
        for (String term : q.split("(?i)\\s+and\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) {
                // Only single "field op value" terms joined by "and" pass; Drive accepts "'id' in
                // parents", "or", "not", parentheses and "<" or ">" comparisons, all of which get
                // 400 here.
                throw new DriveException(400, "Invalid Value: q");
            }
            String actual = value(file, m.group(1));
            String wanted = m.group(4) != null ? m.group(4).replaceAll("\\\\(.)", "$1") : m.group(3);
            boolean match = m.group(2).equals("contains") ? actual.contains(wanted) : actual.equals(wanted) == m.group(2).equals("=");
            if (!match) {
                return false;
            }
        }
        return true;
    }

    /** A field's value as text; a field the file lacks (trashed, starred) reads "false". */
    private static String value(JsonObject file, String field) {
        return file.has(field) ? file.get(field).getAsString() : "false";
    }

    /** Keeps the fields named in a fields parameter such as "files(id, name, modifiedTime)". */
    private static JsonObject select(JsonObject object, String fields) {
        JsonObject selected = new JsonObject();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                String field = fields.substring(start, i).trim();
                int open = field.indexOf('(');
                String name = open < 0 ? field : field.substring(0, open).trim();
                JsonElement value = object.get(name);
                if (value != null && open >= 0) {
                    JsonArray picked = new JsonArray();
                    for (JsonElement element : value.getAsJsonArray()) {
                        picked.add(select(element.getAsJsonObject(), field.substring(open + 1, field.length() - 1)));
                    }
                    value = picked;
                }
                if (value != null) {
                    selected.add(name, value);
                }
                start = i + 1;
            }
        }
        return selected;
    }

    private static JsonObject json(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean empty = body == null || body.length == 0;
        exchange.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static class DriveException extends Exception {
        final int code;

        DriveException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

/*
 * Small working replacement of the formats API server (not available here):
 * `java stubs/ApiServer.java` listens on localhost:8080. POST /formats and
 * /check take {"q": pageUrl}, fetch the page and answer with the media files it links to,
 * {"title", "formats": [{"url", "ext", "quality"}]}, or {"error", "formats": []}.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.net.http.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class ApiServer {
    private static final Pattern QUERY = Pattern.compile("\"q\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern MEDIA_LINK = Pattern.compile(
            "(?:href|src)\\s*=\\s*[\"']([^\"']+?\\.(mp4|webm|3gp|mkv|flv|mp3|m4a|ogg|wav))(?:\\?[^\"']*)?[\"']",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern QUALITY = Pattern.compile("(\\d{3,4}p)");
    private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

    public static void main(String[] args) throws IOException {
        int port = 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/formats", ApiServer::answer);
        server.createContext("/check", ApiServer::answer);
        server.start();
        System.out.println("Formats API on http://localhost:" + port + "/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String json;
        try {
            Matcher query = QUERY.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!query.find()) {
                throw new IOException("The request has no \"q\"");
            }
            json = listMedia(query.group(1).replaceAll("\\\\([\"\\\\/])", "$1"));
        } catch (Exception e) {
            json = "{\"error\":" + quote(String.valueOf(e.getMessage())) + ",\"formats\":[]}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String listMedia(String pageUrl) throws Exception {
        HttpResponse<String> page = CLIENT.send(HttpRequest.newBuilder(URI.create(pageUrl)).build(),
                HttpResponse.BodyHandlers.ofString());
        if (page.statusCode() != 200) {
            throw new IOException("The page answered HTTP " + page.statusCode());
        }
        Set<String> seen = new LinkedHashSet<>();
        StringJoiner formats = new StringJoiner(",", "[", "]");
        Matcher link = MEDIA_LINK.matcher(page.body());
        while (link.find()) {
            String url = new URL(new URL(pageUrl), link.group(1)).toString();
            if (seen.add(url)) {
                String name = url.substring(url.lastIndexOf('/') + 1);
                Matcher quality = QUALITY.matcher(name);
                formats.add("{\"url\":" + quote(url) + ",\"ext\":" + quote(link.group(2).toLowerCase())
                        + ",\"quality\":" + quote(quality.find() ? quality.group(1) : name) + "}");
            }
        }
        if (seen.isEmpty()) {
            return "{\"error\":\"The page links no media files\",\"formats\":[]}";
        }
        Matcher title = TITLE.matcher(page.body());
        return "{\"title\":" + quote(title.find() ? title.group(1).trim() : pageUrl) + ",\"formats\":" + formats + "}";
    }

    private static String quote(String text) {
        return '"' + text.replaceAll("\\s+", " ").replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

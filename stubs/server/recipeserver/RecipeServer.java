/*
 * Stand-in for the app's recipe server (host api.recipes.example: categories, recipe lists,
 * bookmarks/web-hook lookups, search, images) and for the recipe website (host
 * recipe-site.example: HTML pages with rdtrecipe:* meta tags). It answers only from its own
 * data files (folder given by -Drecipeserver.data, default stubs/server/data) and is meant to be
 * used as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so the app keeps its
 * made-up hosts. Origin-form requests work too; the host then comes from the Host header.
 *
 * Run alone (JDK 17, no libraries), from /work/main:
 *   java stubs/server/recipeserver/RecipeServer.java [port]      (default port 18089)
 *   curl -s -x http://127.0.0.1:18089 'http://api.recipes.example/categories?lang=de'
 */
package recipeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipeServer {

    public static final String API_HOST = "api.recipes.example";
    public static final String SITE_HOST = "recipe-site.example";
    public static final int DEFAULT_PORT = 18089;

    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern PAGE_PATH = Pattern.compile("(/[A-Za-z0-9_-]+)*/?");

    private static HttpServer server;

    /** One recipe object of data/recipes.json: its JSON text (without "category") and the fields we select by. */
    private record Recipe(String json, String category, String id, String name, String ingredients, String type) {
    }

    /** Starts the server on 127.0.0.1:port; a second call in the same JVM returns the running server. */
    public static synchronized HttpServer start(int port) throws IOException {
        if (server != null) {
            return server;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", RecipeServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "recipeserver");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("RecipeServer listening on http://127.0.0.1:" + port + " (data: " + dataDir() + ")");
    }

    private static Path dataDir() {
        return Paths.get(System.getProperty("recipeserver.data", "stubs/server/data"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Map<String, List<String>> query = parseQuery(uri.getRawQuery());
            if (host.equals(API_HOST)) {
                handleApi(ex, path, query);
            } else if (host.equals(SITE_HOST) && PAGE_PATH.matcher(path).matches()) {
                String file = (path.endsWith("/") ? path + "index" : path) + ".html";
                sendFile(ex, dataDir().resolve("pages" + file), "text/html; charset=utf-8");
            } else {
                notFound(ex);
            }
        } catch (RuntimeException | IOException e) { // e.g. a missing data folder: say so instead of hanging up
            send(ex, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void handleApi(HttpExchange ex, String path, Map<String, List<String>> query) throws IOException {
        Matcher image = Pattern.compile("/images/(.+)\\.png").matcher(path);
        if (path.equals("/categories")) {
            String lang = first(query, "lang", "de");
            if (lang.equals("de") || lang.equals("en")) {
                sendFile(ex, dataDir().resolve("categories_" + lang + ".json"), JSON);
            } else {
                notFound(ex);
            }
        } else if (path.equals("/recipes")) {
            String category = first(query, "category", "");
            sendRecipes(ex, loadRecipes().stream().filter(r -> r.category().equals(category)).toList());
        } else if (path.equals("/get_recipes") || path.equals("/get_recipes_web_hook")) {
            Map<String, Recipe> byId = new HashMap<>();
            loadRecipes().forEach(r -> byId.putIfAbsent(r.id(), r));
            sendRecipes(ex, query.getOrDefault("ids[]", List.of()).stream()
                    .filter(byId::containsKey).map(byId::get).toList());
        } else if (path.equals("/search")) {
            String q = first(query, "q", "").trim().toLowerCase(Locale.ROOT);
            sendRecipes(ex, loadRecipes().stream().filter(r -> !q.isEmpty() && r.type().equals("recipe_type")
                    && (r.name() + "\n" + r.ingredients()).toLowerCase(Locale.ROOT).contains(q)).toList());
        } else if (image.matches() && NAME.matcher(image.group(1)).matches()) {
            sendFile(ex, dataDir().resolve("images").resolve(image.group(1) + ".png"), "image/png");
        } else {
            notFound(ex);
        }
    }

    /** Splits the top-level objects out of the JSON array in data/recipes.json (a flat object per recipe). */
    private static List<Recipe> loadRecipes() throws IOException {
        String text = Files.readString(dataDir().resolve("recipes.json"), StandardCharsets.UTF_8);
        List<Recipe> recipes = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                String obj = text.substring(start, i + 1);
                String json = obj.replaceFirst("\"category\"\\s*:\\s*\"(?:[^\"\\\\]|\\\\.)*\"\\s*,\\s*", "");
                recipes.add(new Recipe(json, field(obj, "category"), field(obj, "recipe_id"),
                        field(obj, "name"), field(obj, "ingredients"), field(obj, "type")));
            }
        }
        return recipes;
    }

    /** Unescaped value of a string field of a flat JSON object; "" if missing ("recipe_type" for "type"). */
    private static String field(String obj, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(obj);
        if (!m.find()) {
            return key.equals("type") ? "recipe_type" : "";
        }
        Matcher esc = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
        StringBuilder sb = new StringBuilder();
        while (esc.find()) {
            String e = esc.group(1);
            String r = switch (e.charAt(0)) {
                case 'n' -> "\n";
                case 't' -> "\t";
                case 'u' -> String.valueOf((char) Integer.parseInt(e.substring(1), 16));
                default -> e;
            };
            esc.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        esc.appendTail(sb);
        return sb.toString();
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String first(Map<String, List<String>> query, String key, String fallback) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    private static void sendRecipes(HttpExchange ex, List<Recipe> recipes) throws IOException {
        StringBuilder sb = new StringBuilder("{\"recipes\":[");
        for (int i = 0; i < recipes.size(); i++) {
            sb.append(i == 0 ? "\n" : ",\n").append(recipes.get(i).json());
        }
        sb.append("]}\n");
        send(ex, 200, JSON, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange ex, Path file, String contentType) throws IOException {
        if (Files.isRegularFile(file)) {
            send(ex, 200, contentType, Files.readAllBytes(file));
        } else {
            notFound(ex);
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

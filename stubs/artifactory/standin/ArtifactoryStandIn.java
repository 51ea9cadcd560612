package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Artifactory stand-in (stubs/), not the real server: a small replacement for the Artifactory REST
 * calls that the plug-in makes, on the JDK's HTTP server, bound to loopback. Repositories are
 * folders of the data folder: local/, remote/ and virtual/ hold one folder per repository key, and
 * the files inside are the artifacts. Every call needs the one configured user name and password
 * (HTTP Basic).
 * <p>
 * Usage: ArtifactoryStandIn &lt;port&gt; &lt;data folder&gt; &lt;user&gt; &lt;password&gt;
 */
public class ArtifactoryStandIn implements HttpHandler {
    private static final String[] TYPES = {"local", "remote", "virtual"};
    private static final String API = "/artifactory/api/";

    private final Path data;
    private final String user;
    private final String expectedAuthorization;

    private ArtifactoryStandIn(Path data, String user, String password) {
        this.data = data;
        this.user = user;
        byte[] credentials = (user + ":" + password).getBytes(StandardCharsets.UTF_8);
        this.expectedAuthorization = "Basic " + Base64.getEncoder().encodeToString(credentials);
    }

    public static HttpServer start(int port, Path data, String user, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/artifactory/", new ArtifactoryStandIn(data, user, password));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], args[3]);
        System.out.println("Artifactory stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + " serving " + Paths.get(args[1]).toAbsolutePath());
    }

    private static class ApiError extends Exception {
        private final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Object body;
        int status = 200;
        try {
            if (!expectedAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Artifactory\"");
                throw new ApiError(401, "Bad credentials");
            }
            body = route(exchange);
        } catch (ApiError e) {
            status = e.status;
            body = errors(status, e.getMessage());
        } catch (IOException | ParseException | RuntimeException e) {
            status = 500;
            body = errors(status, e.toString());
        }
        byte[] bytes = JSONValue.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }

    private Object route(HttpExchange exchange) throws ApiError, IOException, ParseException {
        String path = exchange.getRequestURI().getPath();
        String call = path.startsWith(API) ? path.substring(API.length()).replaceAll("/+$", "") : "";
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/artifactory";
        boolean get = "GET".equals(exchange.getRequestMethod()) || "HEAD".equals(exchange.getRequestMethod());
        boolean post = "POST".equals(exchange.getRequestMethod());

        if (get && call.equals("security/apiKey")) {
            return object("username", user);
        } else if (get && call.equals("repositories")) {
            return listRepositories(query.get("type"), base);
        } else if (get && call.startsWith("repositories/")) {
            String key = call.substring("repositories/".length());
            return object("key", key, "rclass", typeOf(key));
        } else if (get && call.startsWith("storage/")) {
            return storageInfo(call.substring("storage/".length()), base);
        } else if (get && call.equals("search/pattern")) {
            return searchByPattern(query.get("pattern"), base);
        } else if (post && call.startsWith("copy/")) {
            return copy(call.substring("copy/".length()), query.get("to"), "1".equals(query.get("dry")));
        } else if (post && call.equals("distribute")) {
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                return distribute((JSONObject) new JSONParser().parse(reader));
            }
        }
        throw new ApiError(404, "Not Found");
    }

    private List<Object> listRepositories(String type, String base) throws IOException {
        List<Object> repositories = new ArrayList<>();
        Path folder = data.resolve(type.toLowerCase());
        for (String key : names(folder)) {
            repositories.add(object("key", key, "type", type.toUpperCase(), "url", base + "/" + key,
                    "description", "Files of " + folder.resolve(key)));
        }
        return repositories;
    }

    private Map<String, Object> storageInfo(String repoPath, String base) throws ApiError, IOException {
        Path item = item(repoPath, true);
        String[] parts = split(repoPath);
        Map<String, Object> info = object("repo", parts[0], "path", "/" + parts[1],
                "uri", base + "/api/storage/" + repoPath);
        if (Files.isDirectory(item)) {
            List<Object> children = new ArrayList<>();
            for (String name : names(item)) {
                children.add(object("uri", "/" + name, "folder", Files.isDirectory(item.resolve(name))));
            }
            info.put("children", children);
        } else {
            info.put("size", String.valueOf(Files.size(item)));
            info.put("downloadUri", base + "/" + repoPath);
        }
        return info;
    }

    private Map<String, Object> searchByPattern(String pattern, String base) throws ApiError, IOException {
        String[] parts = pattern == null ? new String[0] : pattern.split(":", 2);
        if (parts.length != 2) {
            throw new ApiError(400, "Pattern must be <repository>:<path pattern>");
        }
        Path repo = item(parts[0], true);
        // '*' matches within one path element, '**' across elements.
        Pattern glob = Pattern.compile(Pattern.quote(parts[1]).replace("**", "\u0000")
                .replace("*", "\\E[^/]*\\Q").replace("\u0000", "\\E.*\\Q"));
        List<String> files = files(repo).stream()
                .map(file -> relative(repo, file))
                .filter(file -> glob.matcher(file).matches())
                .collect(Collectors.toList());
        return object("repoUri", base + "/" + parts[0], "sourcePattern", pattern, "files", files);
    }

    private Map<String, Object> copy(String source, String to, boolean dry) throws ApiError, IOException {
        if (to == null) {
            throw new ApiError(400, "Missing the 'to' parameter");
        }
        String target = to.startsWith("/") ? to.substring(1) : to;
        int count = copyTree(item(source, true), item(target, false), dry);
        String message = String.format("%s %s to %s completed successfully, %d artifacts %s copied",
                dry ? "dry run for copying" : "copying", source, target, count, dry ? "would be" : "were");
        return object("messages", Collections.singletonList(object("level", "INFO", "message", message)));
    }

    private Map<String, Object> distribute(JSONObject request) throws ApiError, IOException {
        String targetRepo = String.valueOf(request.get("targetRepo"));
        boolean dry = "true".equalsIgnoreCase(String.valueOf(request.get("dryRun")));
        List<?> repoPaths = (List<?>) request.get("packagesRepoPaths");
        if (repoPaths == null || repoPaths.isEmpty()) {
            throw new ApiError(400, "No packagesRepoPaths to distribute");
        }
        List<String> sources = repoPaths.stream().map(String::valueOf).collect(Collectors.toList());
        int count = 0;
        for (String source : sources) {
            count += copyTree(item(source, true), item(targetRepo + "/" + split(source)[1], false), dry);
        }
        return object("message", String.format("%s %s to %s, %d files", dry ? "Dry run, would distribute" : "Distributed",
                String.join(", ", sources), targetRepo, count));
    }

    /** Copies a file, or every file under a folder, to target; with dry set, only counts them. */
    private static int copyTree(Path source, Path target, boolean dry) throws IOException {
        List<Path> files = files(source);
        if (!dry) {
            for (Path file : files) {
                Path copy = target.resolve(source.relativize(file).toString());
                Files.createDirectories(copy.getParent());
                Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return files.size();
    }

    /** The file or folder at "repository/path"; the repository must exist, the path only when asked. */
    private Path item(String repoPath, boolean mustExist) throws ApiError {
        String[] parts = split(repoPath);
        String type = typeOf(parts[0]);
        Path item = data.resolve(type).resolve(parts[0]).resolve(parts[1]);
        if (mustExist && !Files.exists(item)) {
            throw new ApiError(404, "Unable to find item " + repoPath);
        }
        return item;
    }

    private String typeOf(String key) throws ApiError {
        for (String type : TYPES) {
            if (!key.isEmpty() && !key.contains("/") && Files.isDirectory(data.resolve(type).resolve(key))) {
                return type;
            }
        }
        throw new ApiError(404, "Repository " + key + " not found");
    }

    private static String[] split(String repoPath) {
        String[] parts = repoPath.split("/", 2);
        return new String[]{parts[0], parts.length > 1 ? parts[1] : ""};
    }

    private static List<String> names(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return Collections.emptyList();
        }
        try (Stream<Path> children = Files.list(folder)) {
            return children.map(child -> child.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    private static List<Path> files(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static String relative(Path root, Path file) {
        List<String> names = new ArrayList<>();
        root.relativize(file).forEach(name -> names.add(name.toString()));
        return String.join("/", names);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return query;
    }

    private static Map<String, Object> errors(int status, String message) {
        return object("errors", Collections.singletonList(object("status", status, "message", message)));
    }

    private static Map<String, Object> object(Object... namesAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }
}

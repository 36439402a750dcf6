/*
 * Stand-in (test replacement) for the backup cloud's REST API, written from what the app's own clients send
 * and read (see the project README). It is not the real service and is not compiled into the app: it runs
 * beside the app on this machine, at the address the app's api_* URL strings name, and does the real work on
 * what it is sent. It prints one line per call, so its output shows the app's calls.
 *
 *   java -cp <classes>:<gson.jar> backupcloud.CloudServer [--port 8080] [--data DIR] [--free-plan-mb N]
 *
 *        [--faces FILE]
 *
 * Without --data everything is kept in memory for one run.
 */
package backupcloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer {

    /** Settings of one run; the command line sets them. */
    public static final class Options {
        public int port = 8080;
        public File dataDir;
        /** Storage of the free plan, the only plan this replacement sells. */
        public long freePlanMb = 25600;
        /** Largest single file the plan takes. */
        public int fileSizeLimitMb = 2048;
        public long accessTokenSeconds = 3600;
        public long refreshTokenSeconds = 30L * 24 * 3600;
        /** Lifetime of the pre-signed byte-transfer URLs. */
        public long urlSeconds = 3600;
        /**
         * What the face-recognition stand-in knows: a text file, one face a line, "photo file name TAB person
         * TAB box" (box: left,top,right,bottom). Face recognition is not rebuilt; the server groups these.
         */
        public File facesFile;
        public PrintStream out = System.out;
    }

    interface Handler {
        void handle(Call call, Matcher path) throws IOException;
    }

    private record Route(String method, Pattern path, Handler handler) { }

    /** An error answer: the status and an optional JSON body. */
    static class Failure extends RuntimeException {
        final int status;
        final JsonElement body;

        Failure(int status, JsonElement body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Options options;
    final Store store;
    final String baseUrl;
    final SignIn signIn;
    final Blobs blobs;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private CloudServer(Options options) throws IOException {
        this.options = options;
        this.store = new Store(options.dataDir);
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", options.port), 50);
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        this.signIn = new SignIn(this);
        this.blobs = new Blobs(this);
        signIn.register();
        blobs.register();
        new FilesApi(this).register();
        new LibraryApi(this).register();
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
    }

    public static CloudServer start(Options options) throws IOException {
        CloudServer server = new CloudServer(options);
        server.http.start();
        options.out.println("[cloud] listening at " + server.baseUrl
                + (options.dataDir == null ? " (data in memory)" : " (data in " + options.dataDir + ")"));
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        options.out.println("[cloud] stopped");
    }

    public static void main(String[] args) throws IOException {
        Options options = new Options();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> options.port = Integer.parseInt(args[++i]);
                case "--data" -> options.dataDir = new File(args[++i]);
                case "--free-plan-mb" -> options.freePlanMb = Long.parseLong(args[++i]);
                case "--faces" -> options.facesFile = new File(args[++i]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (options.dataDir != null) {
            options.dataDir.mkdirs();
        }
        start(options);
    }

    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(this, exchange);
        try {
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(call.path);
                if (matcher.matches()) {
                    pathKnown = true;
                    if (route.method.equals(call.method)) {
                        synchronized (store) {
                            route.handler.handle(call, matcher);
                        }
                        return;
                    }
                }
            }
            throw new Failure(pathKnown ? 405 : 404, null);
        } catch (Blobs.XmlFailure failure) {
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            call.sendBytes(failure.status, failure.xml.getBytes(StandardCharsets.UTF_8));
        } catch (Failure failure) {
            call.send(failure.status, failure.body);
        } catch (RuntimeException e) {
            e.printStackTrace(options.out);
            call.send(500, error("server_error", e.toString()));
        } finally {
            options.out.println("[cloud] " + call.method + " " + call.path
                    + (call.rawQuery == null ? "" : "?" + call.rawQuery) + " -> " + call.status);
            exchange.close();
        }
    }

    static JsonObject error(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        body.addProperty("message", message);
        return body;
    }

    long now() {
        return System.currentTimeMillis();
    }

    /** One request and its answer. */
    static final class Call {
        final CloudServer server;
        final HttpExchange exchange;
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> query = new LinkedHashMap<>();
        int status;
        private byte[] body;

        Call(CloudServer server, HttpExchange exchange) {
            this.server = server;
            this.exchange = exchange;
            URI uri = exchange.getRequestURI();
            this.path = uri.getRawPath();
            this.rawQuery = uri.getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    query.put(name, value);
                }
            }
            // A client that cannot send PATCH sends POST with the method it means in this header.
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            this.method = "POST".equals(exchange.getRequestMethod()) && override != null
                    ? override.toUpperCase() : exchange.getRequestMethod();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        byte[] bytes() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            return body;
        }

        /** The request body as JSON; an empty or unreadable body is a 400. */
        JsonElement json() throws IOException {
            String text = new String(bytes(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                throw new Failure(400, error("bad_request", "a JSON body is required"));
            }
            try {
                return JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw new Failure(400, error("bad_request", "the body is not JSON"));
            }
        }

        JsonObject object() throws IOException {
            JsonElement json = json();
            if (!json.isJsonObject()) {
                throw new Failure(400, error("bad_request", "a JSON object is expected"));
            }
            return json.getAsJsonObject();
        }

        void send(int status, JsonElement json) throws IOException {
            byte[] bytes = json == null ? new byte[0] : GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            if (json != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            sendBytes(status, bytes);
        }

        void ok(JsonElement json) throws IOException {
            send(200, json);
        }

        void sendBytes(int status, byte[] bytes) throws IOException {
            this.status = status;
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }
}

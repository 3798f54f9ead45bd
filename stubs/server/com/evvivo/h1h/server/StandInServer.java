// Server stand-in: answers the app's v3 gateway and v1 paths from in-memory state, inside the test JVM.
package com.evvivo.h1h.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

/**
 * The server the DAOs talk to (HttpUtil sends every request here when "h1h.server" holds
 * {@link #baseUrl()}). {@code POST /v3/gateway.php} dispatches on the form field {@code method};
 * {@code /v1/...} dispatches on the path after "/v1" (GET query or POST form).
 *
 * <p>Adding a method: write (or extend) one class per domain in this package with
 * {@code static void register(StandInServer s)} that calls {@code s.gateway("cart.add", CartMethods::add)}
 * or {@code s.path("/drift/pub", DriftMethods::pub)} (the BaseDao constant's value), and add that class's
 * register to {@link #DOMAINS} (one line). A handler takes a {@link Req} (fields via {@code r.param},
 * files via {@code r.files}, the state via {@code r.state}) and returns an envelope:
 * {@link #ok(Object)} / {@link #ok(Object, JSONObject)} / {@link #fail(int, String)} for the gateway,
 * {@link #okV1(Object)} / {@link #failV1(String)} for /v1 ({@code s.image(path, ...)}: a /v1 path answered with
 * PNG bytes). The caller is resolved from the field the
 * request carries ("user_id" on the gateway, "userId" on /v1): {@code r.state.user(r.param("user_id"))}.
 * Calls are served one at a time, so handlers change the state freely. A multipart gateway POST
 * without a "method" field (HttpUtil.uploadAvatar) goes to the gateway name "upload".
 *
 * <p>State: {@link State} (add fields there; records are plain classes beside it), loaded by Gson
 * from {@code stubs/server/seed.json}; {@link #reset()} reloads it. SMS codes: {@link #sendSms}
 * makes one, tests read it with {@link #smsCode}. Everything is logged to stdout and {@link #log}.
 */
public class StandInServer {
    public interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    /** A /v1 path answered with a PNG image rather than an envelope. */
    public interface ImageHandler {
        byte[] handle(Req r) throws Exception;
    }

    /** Every domain's register, one line each. */
    static final List<Consumer<StandInServer>> DOMAINS = List.of(
            UserMethods::register,
            CampaignMethods::register,
            BookListMethods::register,
            AccountMethods::register,
            GroupMethods::register,
            DriftMethods::register,
            ShellMethods::register,
            LendingMethods::register,
            HomeMethods::register,
            SearchMethods::register,
            BookMethods::register,
            UploadMethods::register,
            ShopMethods::register,
            MarketMethods::register,
            CartMethods::register,
            AddressMethods::register,
            OrderMethods::register,
            WalletMethods::register);

    /** Relative to the project directory, where Maven runs the tests. */
    public static final String SEED = "stubs/server/seed.json";

    private final Map<String, Handler> gateway = new HashMap<>();
    private final Map<String, Handler> paths = new HashMap<>();
    private final Map<String, ImageHandler> images = new HashMap<>();
    private final Random random = new Random();
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public volatile State state = State.load(Paths.get(SEED));
    private HttpServer http;

    public StandInServer() {
        for (Consumer<StandInServer> domain : DOMAINS) domain.accept(this);
    }

    public void gateway(String method, Handler handler) {
        gateway.put(method, handler);
    }

    public void path(String path, Handler handler) {
        paths.put(path, handler);
    }

    public void image(String path, ImageHandler handler) {
        images.put(path, handler);
    }

    public StandInServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        log("started at " + baseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Fresh state from the seed file (the test base calls it before each test). */
    public synchronized void reset() {
        state = State.load(Paths.get(SEED));
        log.clear();
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    /** Makes a new code for the mobile, keeps it in the state and "sends" it to the log. */
    public String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        state.smsCodes.put(mobile, code);
        log("sms to " + mobile + ": " + code);
        return code;
    }

    public String smsCode(String mobile) {
        return state.smsCodes.get(mobile);
    }

    public static JSONObject ok(Object result) throws Exception {
        return ok(result, null);
    }

    public static JSONObject ok(Object result, JSONObject extend) throws Exception {
        return new JSONObject().put("status", "success").put("error", 0).put("info", "")
                .put("result", result).put("extend", extend);
    }

    public static JSONObject fail(int error, String info) throws Exception {
        return new JSONObject().put("status", "error").put("error", error).put("info", info);
    }

    public static JSONObject okV1(Object result) throws Exception {
        return new JSONObject().put("status", 1).put("info", "").put("result", result);
    }

    public static JSONObject failV1(String info) throws Exception {
        return new JSONObject().put("status", 0).put("info", info);
    }

    public interface ToJson<T> {
        JSONObject json(T item) throws Exception;
    }

    /** A JSON array of the items, each turned into JSON by the given function (e.g. Ad::json). */
    public static <T> JSONArray array(List<T> items, ToJson<T> json) throws Exception {
        JSONArray array = new JSONArray();
        for (T item : items) array.put(json.json(item));
        return array;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String body;
        byte[] image = null;
        synchronized (this) {
            try {
                Req r = new Req(this, ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
                boolean onGateway = path.equals("/v3/gateway.php");
                String name = !onGateway ? path.substring(path.startsWith("/v1/") ? 3 : 0)
                        : r.params.containsKey("method") || r.files.isEmpty() ? r.param("method") : "upload";
                Handler handler = (onGateway ? gateway : paths).get(name);
                log(ex.getRequestMethod() + " " + name + " " + r.params);
                if (!onGateway && images.containsKey(name)) {
                    image = images.get(name).handle(r);
                    body = "";
                } else if (handler == null) {
                    code = 404;
                    body = "no handler for " + name;
                } else {
                    body = handler.handle(r).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                body = e.toString();
            }
            if (code != 200) log(code + " " + body);
        }
        byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", image != null ? "image/png"
                : code == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Replacement of the app's backend (the real one cannot be had): a small working HTTP server on the
 * JDK's com.sun.net.httpserver, state in memory, seeded from seed.json. It routes by path and ignores
 * the host; replies use the app's envelope {"status":1|0,"msg":..,"data":..}.
 * Start it alone: see README.md. Tests start it in-process on a free port.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Answers one request; returns the reply to send. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    public static final String API = "/index.php/api/";

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    public final Store store;

    public StubServer(int port) throws IOException {
        store = Store.seeded();
        AuthApi.register(this);
        FileApi.register(this);
        HomeApi.register(this);
        LineApi.register(this);
        WalkApi.register(this);
        UserApi.register(this);
        FindApi.register(this);
        CouponApi.register(this);
        ScenicApi.register(this);
        TravelApi.register(this);
        MyApi.register(this);
        MessageApi.register(this);
        MyOrderApi.register(this);
        ReserveApi.register(this);
        DeliveryApi.register(this);
        ScoreApi.register(this);
        ProveApi.register(this);
        ToolApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Adds a route: method null for any method; path a regular expression over the whole path, its
     * groups handed to the handler as path parameters. Routes are tried in the order added.
     */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    /** A route under /index.php/api/. */
    public void api(String method, String path, Handler handler) {
        route(method, Pattern.quote(API) + path, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = Reply.status(404, "no such path");
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (m.matches() && (route.method == null || route.method.equals(exchange.getRequestMethod()))) {
                    reply = route.handler.handle(new Call(exchange, m, store));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + server.baseUrl());
    }
}

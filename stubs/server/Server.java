// The app's server stand-in: a JDK HTTP server on loopback that routes the app's API calls
// (api/ApiService.kt) to Store, which keeps the state in memory. Errors answer {"message": "..."}.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {

    private static final Gson GSON = new Gson();
    private static final Pattern SEATS = Pattern.compile("/api/journeys/(\\d+)/seats/");

    private final HttpServer http;
    private final Store store = new Store();

    private Server(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1 at that port (0 = a free one). */
    public static Server start(int port) {
        try {
            Server server = new Server(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
            server.http.createContext("/", server::handle);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The OTP last sent to that mobile, as the SMS gateway would deliver it. */
    public String otpFor(String mobile) {
        return store.otpFor(mobile);
    }

    public static void main(String[] args) {
        Server server = start(Integer.getInteger("prm.port", 8080));
        System.out.println("Server stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            answer = route(exchange);
        } catch (Store.Failure f) {
            status = f.status;
            answer = Store.message(f.getMessage());
        } catch (RuntimeException e) { // a body or query of the wrong shape
            status = 400;
            answer = Store.message("Bad request: " + e);
        }
        byte[] bytes = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonElement route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = exchange.getRequestMethod() + " " + path;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        if (body == null) body = new JsonObject();
        Matcher seats = SEATS.matcher(path);
        if (seats.matches() && call.startsWith("GET ")) {
            return store.seats(auth, Integer.parseInt(seats.group(1)), q.get("journey_date"));
        }
        switch (call) {
            case "POST /api/register/": return store.register(body);
            case "POST /api/verify-otp/": return store.verifyOtp(body);
            case "POST /api/forgot-password/": return store.forgotPassword(body);
            case "POST /api/set-password/": return store.setPassword(body);
            case "POST /api/login/": return store.login(body);
            case "POST /api/login/facebook/": return store.socialLogin("Facebook", body);
            case "POST /api/login/google/": return store.socialLogin("Google", body);
            case "POST /api/change-password/": store.changePassword(auth, body); return null;
            case "POST /api/logout/": store.logout(auth); return null;
            case "PUT /api/contact-info/": return store.updateContactInfo(auth, body);
            case "PUT /api/profile/": return store.updateProfile(auth, body);
            case "GET /api/cities/": return store.seed.get("cities");
            case "GET /api/corporate-locations/": return store.seed.get("corporate_locations");
            case "GET /api/packages/": return store.seed.get("packages");
            case "GET /api/journeys/": return store.search(Integer.parseInt(q.get("source")),
                    Integer.parseInt(q.get("destination")), q.get("journey_date"), Boolean.parseBoolean(q.get("is_corporate")));
            case "POST /api/bookings/domestic/": return store.createDomesticBooking(auth, body);
            case "GET /api/bookings/domestic/": return store.domesticBookings(auth, Boolean.parseBoolean(q.get("is_completed")));
            case "POST /api/corporate/check/": return store.checkCorporate(auth, body);
            case "POST /api/bookings/corporate/": return store.createCorporateBooking(auth, body);
            case "GET /api/bookings/corporate/": return store.corporateBookings(auth, Boolean.parseBoolean(q.get("is_completed")));
            case "POST /api/payments/": return store.pay(auth, body);
            default: throw new Store.Failure(404, "Not found: " + call);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}

// The app's server stand-in: its state in memory (users, tokens, orders and paid bookings, with the
// cities, routes, corporate locations, packages and rate cards of seed.json) and the work of each call.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class User {
        int id;
        String mobile, email, firstName, password, otp, gender, dateOfBirth, profilePic, referralCode;
        boolean active, updated;
    }

    /** An order made for a booking request; paying it makes it a booking (bookingId, code). */
    static class Order {
        String orderId, code;
        int userId, cost, bookingId;
        boolean domestic, paid;
        JsonObject request;
    }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] STATUS = {null, "Not available", "Booked", "Available", "Ladies"};

    final JsonObject seed;
    private final Map<Integer, JsonObject> cities = new HashMap<>(), routes = new LinkedHashMap<>(), seats = new HashMap<>(),
            locations = new HashMap<>(), packages = new HashMap<>();
    private final Map<Integer, Integer> seatRoute = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>(), socialUsers = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int bookings;

    Store() {
        seed = GSON.fromJson(new InputStreamReader(
                Store.class.getClassLoader().getResourceAsStream("server/seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        index("cities", cities);
        index("corporate_locations", locations);
        index("packages", packages);
        index("routes", routes);
        for (JsonObject route : routes.values()) { // each deck's seats, row by row
            int total = 0;
            for (JsonElement d : route.getAsJsonArray("decks")) {
                JsonObject deck = d.getAsJsonObject();
                int perRow = deck.get("row_count").getAsInt(), count = perRow * deck.get("column_count").getAsInt();
                JsonArray list = new JsonArray();
                for (int n = 1; n <= count; n++) {
                    int fare = deck.get("base_fare").getAsInt() + deck.get("service_charge").getAsInt() + deck.get("service_tax").getAsInt();
                    JsonObject seat = obj("id", deck.get("id").getAsInt() * 100 + n, "type", deck.get("type"),
                            "row", (n - 1) / perRow, "column", (n - 1) % perRow, "number", str(deck, "prefix") + n, "index", str(deck, "prefix") + n,
                            "base_fare", deck.get("base_fare"), "service_charge", deck.get("service_charge"), "service_tax", deck.get("service_tax"),
                            "seat_fare", fare, "is_window", (n - 1) % perRow == 0 || n % perRow == 0, "type_id", deck.get("type_id"),
                            "status", status(deck.getAsJsonArray("not_available").contains(new JsonPrimitive(n)) ? 1
                                    : deck.getAsJsonArray("ladies").contains(new JsonPrimitive(n)) ? 4 : 3));
                    list.add(seat);
                    seats.put(seat.get("id").getAsInt(), seat);
                    seatRoute.put(seat.get("id").getAsInt(), route.get("id").getAsInt());
                }
                deck.add("bus_seats", list);
                total += count;
            }
            route.getAsJsonObject("bus").addProperty("total_seats", total);
        }
    }

    private void index(String key, Map<Integer, JsonObject> map) {
        for (JsonElement e : seed.getAsJsonArray(key)) map.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    // ---- accounts

    synchronized JsonElement register(JsonObject b) {
        String mobile = need(b, "username");
        if (byMobile(mobile) != null) throw new Failure(400, "A user with that mobile number already exists.");
        User u = newUser(mobile, need(b, "email"), need(b, "first_name"));
        u.password = need(b, "password");
        sendOtp(u);
        return user(u, null);
    }

    synchronized JsonElement verifyOtp(JsonObject b) {
        User u = users.get(b.get("id").getAsInt());
        if (u == null) throw new Failure(404, "User not found.");
        if (u.otp == null || !u.otp.equals(str(b, "otp"))) throw new Failure(400, "Invalid OTP.");
        u.otp = null;
        u.active = true;
        return logIn(u);
    }

    synchronized JsonElement forgotPassword(JsonObject b) {
        User u = byMobile(need(b, "mobile"));
        if (u == null) throw new Failure(404, "No user with that mobile number.");
        sendOtp(u);
        return obj("id", u.id);
    }

    synchronized JsonElement setPassword(JsonObject b) {
        User u = users.get(b.get("id").getAsInt());
        if (u == null) throw new Failure(404, "User not found.");
        if (!u.mobile.equals(str(b, "mobile_number")) || u.otp == null || !u.otp.equals(str(b, "otp"))) {
            throw new Failure(400, "Invalid OTP.");
        }
        u.password = need(b, "password");
        u.otp = null;
        u.active = true;
        return logIn(u);
    }

    synchronized JsonElement login(JsonObject b) {
        User u = byMobile(need(b, "username"));
        if (u == null || !u.active || !need(b, "password").equals(u.password)) {
            throw new Failure(400, "Invalid mobile number or password.");
        }
        return logIn(u);
    }

    /** The provider's access token is the identity: its first use makes the user. */
    synchronized JsonElement socialLogin(String provider, JsonObject b) {
        String key = provider + ":" + need(b, "access_token");
        Integer id = socialUsers.get(key);
        User u = id != null ? users.get(id) : newUser("", "", provider + " user");
        u.active = true;
        socialUsers.put(key, u.id);
        return logIn(u);
    }

    synchronized void changePassword(String auth, JsonObject b) {
        User u = user(auth);
        if (!need(b, "old_password").equals(u.password)) throw new Failure(400, "The old password is wrong.");
        String password = need(b, "new_password");
        if (!password.equals(str(b, "re_new_password"))) throw new Failure(400, "The new passwords do not match.");
        u.password = password;
    }

    synchronized void logout(String auth) {
        user(auth);
        tokens.remove(auth.substring("Token ".length()));
    }

    synchronized JsonElement updateContactInfo(String auth, JsonObject b) {
        User u = user(auth);
        u.mobile = freeMobile(u, need(b, "username"));
        u.email = need(b, "email");
        u.updated = true;
        return user(u, auth.substring("Token ".length()));
    }

    synchronized JsonElement updateProfile(String auth, JsonObject b) {
        User u = user(auth);
        u.mobile = freeMobile(u, need(b, "username"));
        u.email = need(b, "email");
        u.firstName = need(b, "first_name");
        JsonObject p = b.has("userprofile") ? b.getAsJsonObject("userprofile") : new JsonObject();
        u.gender = or(str(p, "gender"), u.gender);
        u.dateOfBirth = or(str(p, "date_of_birth"), u.dateOfBirth);
        u.profilePic = or(str(p, "profile_pic"), u.profilePic);
        u.referralCode = or(str(p, "referral_code"), u.referralCode);
        return user(u, auth.substring("Token ".length()));
    }

    synchronized String otpFor(String mobile) {
        return sms.get(mobile);
    }

    private User newUser(String mobile, String email, String firstName) {
        User u = new User();
        u.id = users.size() + 1;
        u.mobile = mobile;
        u.email = email;
        u.firstName = firstName;
        u.referralCode = "PRM" + (1000 + u.id);
        users.put(u.id, u);
        return u;
    }

    private void sendOtp(User u) {
        u.otp = String.format("%06d", random.nextInt(1000000));
        sms.put(u.mobile, u.otp);
        System.out.println("SMS to " + u.mobile + ": your OTP is " + u.otp);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private String freeMobile(User u, String mobile) {
        User other = byMobile(mobile);
        if (other != null && other != u) throw new Failure(400, "That mobile number belongs to another user.");
        return mobile;
    }

    private JsonElement logIn(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return user(u, token);
    }

    /** The user of an "Authorization: Token ..." header; 401 when it is missing or unknown. */
    private User user(String auth) {
        Integer id = auth == null || !auth.startsWith("Token ") ? null : tokens.get(auth.substring("Token ".length()));
        if (id == null) throw new Failure(401, "Invalid or missing token.");
        return users.get(id);
    }

    private static JsonObject user(User u, String token) {
        return obj("id", u.id, "username", u.mobile, "email", u.email, "first_name", u.firstName, "last_name", "", "token", token,
                "userprofile", obj("id", u.id, "gender", u.gender, "date_of_birth", u.dateOfBirth, "profile_pic", u.profilePic,
                        "is_updated", u.updated, "referral_code", u.referralCode));
    }

    // ---- domestic

    synchronized JsonElement search(int source, int destination, String journeyDate, boolean corporate) {
        LocalDate date = date(journeyDate);
        JsonArray results = new JsonArray();
        for (JsonObject route : routes.values()) {
            if (route.get("source").getAsInt() != source || route.get("destination").getAsInt() != destination
                    || (route.has("is_corporate") && route.get("is_corporate").getAsBoolean()) != corporate
                    || date.isBefore(LocalDate.now())) continue; // no journeys on past dates
            int id = route.get("id").getAsInt(), min = Integer.MAX_VALUE, max = 0, remaining = 0;
            Set<Integer> booked = booked(id, date);
            for (Map.Entry<Integer, Integer> e : seatRoute.entrySet()) {
                if (e.getValue() != id) continue;
                JsonObject seat = seats.get(e.getKey());
                int fare = seat.get("seat_fare").getAsInt(), status = seat.getAsJsonObject("status").get("id").getAsInt();
                min = Math.min(min, fare);
                max = Math.max(max, fare);
                if (status != 1 && !booked.contains(e.getKey())) remaining++;
            }
            JsonObject j = obj("id", id, "bus", route.get("bus"), "source", cities.get(source), "destination", cities.get(destination),
                    "journey_date", date.toString(), "pickup_points", route.get("pickup_points"), "drop_points", route.get("drop_points"),
                    "cancel_policy", seed.get("cancel_policy"), "refund_policy", seed.get("refund_policy"),
                    "terms_conditions", seed.get("terms_conditions"), "price_range", obj("min", min, "max", max),
                    "remaining_seats", remaining, "is_active", true);
            times(j, route, date);
            results.add(j);
        }
        return page(results);
    }

    synchronized JsonElement seats(String auth, int journeyId, String journeyDate) {
        user(auth);
        JsonObject route = routes.get(journeyId);
        if (route == null) throw new Failure(404, "Journey not found.");
        Set<Integer> booked = booked(journeyId, date(journeyDate));
        JsonArray decks = new JsonArray();
        for (JsonElement d : route.getAsJsonArray("decks")) {
            JsonObject deck = d.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement s : deck.getAsJsonArray("bus_seats")) {
                JsonObject seat = s.getAsJsonObject().deepCopy();
                if (booked.contains(seat.get("id").getAsInt())) seat.add("status", status(2));
                list.add(seat);
            }
            decks.add(obj("id", deck.get("id"), "deck_type", deck.get("deck_type"), "total_seat", list.size(),
                    "row_count", deck.get("row_count"), "column_count", deck.get("column_count"), "bus_seats", list,
                    "bus", route.getAsJsonObject("bus").get("id")));
        }
        return decks;
    }

    synchronized JsonElement createDomesticBooking(String auth, JsonObject b) {
        User u = user(auth);
        JsonObject route = routes.get(b.get("journey_id").getAsInt());
        if (route == null) throw new Failure(400, "Unknown journey.");
        LocalDate date = bookableDate(str(b, "journey_date"));
        JsonArray passengers = b.getAsJsonArray("passenger");
        if (passengers == null || passengers.size() == 0 || passengers.size() != b.get("no_of_passenger").getAsInt()) {
            throw new Failure(400, "The number of passengers does not match the passenger list.");
        }
        point(route, "pickup_points", b.get("boarding_point_id"));
        point(route, "drop_points", b.get("dropping_point_id"));
        return order(u, true, b, fare(route, date, passengers));
    }

    synchronized JsonElement domesticBookings(String auth, boolean completed) {
        User u = user(auth);
        JsonArray results = new JsonArray();
        for (Order o : orders.values()) {
            if (!o.paid || !o.domestic || o.userId != u.id) continue;
            JsonObject r = o.request, route = routes.get(r.get("journey_id").getAsInt()), bus = route.getAsJsonObject("bus");
            LocalDate date = LocalDate.parse(str(r, "journey_date"));
            if (date.isBefore(LocalDate.now()) != completed) continue;
            int minutes = route.get("minutes").getAsInt();
            JsonObject journey = obj("id", route.get("id"), "source", cities.get(route.get("source").getAsInt()).get("title"),
                    "destination", cities.get(route.get("destination").getAsInt()).get("title"),
                    "duration", String.format(Locale.US, "%dh %02dm", minutes / 60, minutes % 60),
                    "bus", obj("id", bus.get("id"), "title", bus.get("title"), "rating", bus.get("rating")));
            times(journey, route, date);
            JsonArray passengers = new JsonArray();
            for (JsonElement p : r.getAsJsonArray("passenger")) {
                JsonObject in = p.getAsJsonObject(), seat = seats.get(in.get("seat_id").getAsInt()).deepCopy();
                seat.add("status", status(2));
                passengers.add(obj("name", in.get("name"), "gender", in.get("gender"), "age", in.get("age"), "seat_id", in.get("seat_id"), "seat", seat));
            }
            results.add(obj("id", o.bookingId, "booking_code", o.code, "no_of_passenger", passengers.size(), "total_cost", o.cost,
                    "journey", journey, "passenger", passengers, "booking_status", true, "is_completed", completed,
                    "journey_date", date.toString(),
                    "boarding_point", str(point(route, "pickup_points", r.get("boarding_point_id")), "address"),
                    "dropping_point", str(point(route, "drop_points", r.get("dropping_point_id")), "address"),
                    "email", r.get("email"), "mobile_number", r.get("mobile_number")));
        }
        return page(results);
    }

    /** The paid seats of a journey on a date. */
    private Set<Integer> booked(int journeyId, LocalDate date) {
        Set<Integer> booked = new HashSet<>();
        for (Order o : orders.values()) {
            if (o.paid && o.domestic && o.request.get("journey_id").getAsInt() == journeyId && date.toString().equals(str(o.request, "journey_date"))) {
                for (JsonElement p : o.request.getAsJsonArray("passenger")) booked.add(p.getAsJsonObject().get("seat_id").getAsInt());
            }
        }
        return booked;
    }

    /** The sum of the seat fares, once each seat is known to be a free seat of that journey. */
    private int fare(JsonObject route, LocalDate date, JsonArray passengers) {
        int journeyId = route.get("id").getAsInt(), total = 0;
        Set<Integer> taken = booked(journeyId, date);
        for (JsonElement p : passengers) {
            int id = p.getAsJsonObject().get("seat_id").getAsInt();
            JsonObject seat = seats.get(id);
            if (seat == null || seatRoute.get(id) != journeyId || seat.getAsJsonObject("status").get("id").getAsInt() == 1 || !taken.add(id)) {
                throw new Failure(400, "Seat " + (seat == null ? id : str(seat, "index")) + " is not available.");
            }
            total += seat.get("seat_fare").getAsInt();
        }
        return total;
    }

    /** The route's pickup or drop point of that id (none when no id is sent). */
    private static JsonObject point(JsonObject route, String key, JsonElement id) {
        if (id == null || id.isJsonNull()) return null;
        for (JsonElement p : route.getAsJsonArray(key)) if (p.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) return p.getAsJsonObject();
        throw new Failure(400, "Unknown boarding or dropping point.");
    }

    private static void times(JsonObject j, JsonObject route, LocalDate date) {
        LocalDateTime depart = date.atTime(LocalTime.parse(str(route, "depart")));
        j.addProperty("depart_time", depart.format(DATE_TIME));
        j.addProperty("arrive_time", depart.plusMinutes(route.get("minutes").getAsInt()).format(DATE_TIME));
    }

    // ---- corporate

    synchronized JsonElement checkCorporate(String auth, JsonObject b) {
        user(auth);
        int[] quote = quote(b);
        return obj("total_distance", quote[0], "total_cost", quote[1]);
    }

    synchronized JsonElement createCorporateBooking(String auth, JsonObject b) {
        User u = user(auth);
        bookableDate(str(b, "journey_date"));
        return order(u, false, b, quote(b)[1]);
    }

    synchronized JsonElement corporateBookings(String auth, boolean completed) {
        User u = user(auth);
        JsonArray results = new JsonArray();
        for (Order o : orders.values()) {
            if (!o.paid || o.domestic || o.userId != u.id) continue;
            JsonObject r = o.request, pack = packages.get(r.get("package").getAsInt()), location = locations.get(r.get("destination").getAsInt());
            LocalDate date = LocalDate.parse(str(r, "journey_date"));
            if (date.plusDays(pack.get("valid_days").getAsInt()).isBefore(LocalDate.now()) != completed) continue;
            results.add(obj("id", o.bookingId, "total_cost", o.cost, "package", pack, "booking_status", "Confirmed",
                    "journey_date", date.toString(), "pickup_address",
                    String.format(Locale.US, "%.5f, %.5f", r.get("pickup_lat").getAsDouble(), r.get("pickup_long").getAsDouble()),
                    "destination_name", location.get("title"), "booking_code", o.code, "pickup_lat", r.get("pickup_lat"),
                    "pickup_long", r.get("pickup_long"), "destination", location));
        }
        return page(results);
    }

    /** {great-circle km from the pickup to the destination location, cost of the package's rate card for it}. */
    private int[] quote(JsonObject b) {
        JsonObject location = locations.get(b.get("destination").getAsInt());
        if (location == null) throw new Failure(400, "Unknown destination.");
        if (!packages.containsKey(b.get("package").getAsInt())) throw new Failure(400, "Unknown package.");
        if (str(b, "pickup_lat") == null || str(b, "pickup_long") == null) throw new Failure(400, "The pickup location is missing.");
        double lat1 = Math.toRadians(b.get("pickup_lat").getAsDouble()), lat2 = Math.toRadians(location.get("lat").getAsDouble());
        double dLng = Math.toRadians(location.get("long").getAsDouble() - b.get("pickup_long").getAsDouble());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        int km = (int) Math.round(2 * 6371 * Math.asin(Math.sqrt(h)));
        for (JsonElement e : seed.getAsJsonArray("rate_cards")) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("package").getAsInt() == b.get("package").getAsInt()
                    && card.get("min_km").getAsInt() <= km && km <= card.get("max_km").getAsInt()) {
                return new int[]{km, card.get("rate").getAsInt()};
            }
        }
        throw new Failure(400, "No rate for " + km + " km with that package.");
    }

    // ---- orders and payments

    private JsonElement order(User u, boolean domestic, JsonObject request, int cost) {
        Order o = new Order();
        o.orderId = "order_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
        o.userId = u.id;
        o.domestic = domestic;
        o.request = request;
        o.cost = cost;
        orders.put(o.orderId, o);
        return obj("amount", cost * 100, "order_id", o.orderId);
    }

    synchronized JsonElement pay(String auth, JsonObject b) {
        User u = user(auth);
        Order o = orders.get(str(b, "razorpay_order_id"));
        if (o == null || o.userId != u.id || o.paid) throw new Failure(400, "No unpaid order with that id.");
        need(b, "razorpay_payment_id");
        need(b, "razorpay_signature");
        if (o.domestic) { // the seats may have been paid for by another order since
            fare(routes.get(o.request.get("journey_id").getAsInt()), LocalDate.parse(str(o.request, "journey_date")), o.request.getAsJsonArray("passenger"));
        }
        o.paid = true;
        o.bookingId = ++bookings;
        o.code = (o.domestic ? "PRMD" : "PRMC") + (1000 + o.bookingId);
        return obj("id", o.bookingId, "booking_code", o.code);
    }

    // ---- helpers

    /** A JSON object of key, value pairs (a null value is left out of the answer). */
    private static JsonObject obj(Object... pairs) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) j.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return j;
    }

    private static JsonObject page(JsonArray results) {
        return obj("count", results.size(), "next", null, "previous", null, "results", results);
    }

    private static JsonObject status(int id) {
        return obj("id", id, "status", STATUS[id]);
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (RuntimeException e) {
            throw new Failure(400, "journey_date must be a date as yyyy-MM-dd.");
        }
    }

    private static LocalDate bookableDate(String text) {
        LocalDate date = date(text);
        if (date.isBefore(LocalDate.now())) throw new Failure(400, "journey_date is in the past.");
        return date;
    }

    static JsonObject message(String message) {
        return obj("message", message);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        String value = str(o, key);
        if (value == null || value.isEmpty()) throw new Failure(400, key + " is required.");
        return value;
    }

    private static String or(String value, String old) {
        return value != null ? value : old;
    }
}

/*
 * Stand-in for the company's server, for development and tests. It is not the real service: it answers the
 * URLs the app calls (see stubs/API.md) over HTTPS with its records kept in memory, loaded at start from a
 * plain data file (stubs/server/data.json). Requests that change data really change the records, and every
 * reply is built from them. It also keeps a log of the requests: GET /__log gives it, GET /__records gives
 * the whole current data.
 *
 * Run (Java 17, single-file source; org.json on the class path):
 *   java -cp json-20240303.jar stubs/server/StandInServer.java <keystore.p12> <password> <data.json> [port] [address]
 * It listens on <address>:<port> (default 127.0.0.1:443) with the key in the PKCS12 file, and stops on SIGTERM.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

    static final int PAGE_SIZE = 10;
    static JSONObject db;
    static final JSONArray requestLog = new JSONArray();
    static long lastId;

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: StandInServer <keystore.p12> <password> <data.json> [port] [address]");
            System.exit(2);
        }
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        db = new JSONObject(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
        for (String key : new String[]{"companies", "customers", "coupons", "quotes", "order_deliveries", "notes", "feed_backs", "reports"}) {
            if (!db.has(key)) db.put(key, new JSONArray());
        }
        lastId = maxId(db);

        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(args.length > 4 ? args[4] : "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
        server.start();
        System.out.println("stand-in server listening on https://" + server.getAddress().getHostString() + ":" + port);
    }

    // ---------------------------------------------------------------- request handling

    static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    static Reply ok(Object body) {
        return new Reply(200, body);
    }

    static Reply message(int status, String text) {
        return new Reply(status, new JSONObject().put("message", text));
    }

    static Reply error(String text) {
        return ok(new JSONObject().put("status", "error").put("message", text));
    }

    static void handle(HttpExchange ex) {
        Reply reply;
        byte[] bytes;
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String host = ex.getRequestHeaders().getFirst("Host");
            String text = readBody(ex.getRequestBody());
            Object body = parseJson(text);
            synchronized (db) {
                if (!path.startsWith("/__")) {
                    requestLog.put(new JSONObject().put("method", method).put("host", host == null ? "" : host)
                            .put("path", path).put("query", rawQuery == null ? "" : rawQuery).put("body", body));
                }
                System.out.println(method + " " + path);
                reply = route(method, path, query(rawQuery), body);
                bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = message(500, "Server error: " + e);
            bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Bodies are read as UTF-8, as JSON is sent; bytes that are not UTF-8 read as U+FFFD. */
    static String readBody(InputStream in) throws Exception {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static Object parseJson(String text) {
        String t = text.trim();
        try {
            if (t.startsWith("{")) return new JSONObject(t);
            if (t.startsWith("[")) return new JSONArray(t);
        } catch (Exception ignored) {
            // kept as text below
        }
        return t.isEmpty() ? JSONObject.NULL : t;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static final String C = "/companies/([^/]+)";
    static final Pattern COMPANY_DETAILS = Pattern.compile(C + "/company_details");
    static final Pattern SIGN_IN = Pattern.compile(C + "/customers/sign_in");
    static final Pattern CUSTOMER = Pattern.compile(C + "/customers/([^/]+)");
    static final Pattern ADDRESSES = Pattern.compile(C + "/customers/([^/]+)/delivery_addresses");
    static final Pattern ADDRESS = Pattern.compile(C + "/customers/([^/]+)/delivery_addresses/([^/]+)");
    static final Pattern CYLINDERS = Pattern.compile("/api/v1" + C + "/propane_cylinders");
    static final Pattern COUPONS = Pattern.compile("/api/v1" + C + "/coupons");
    static final Pattern COUPON_APPLY = Pattern.compile("/api/v1" + C + "/coupons/apply");
    static final Pattern PROPORTIONAL = Pattern.compile(C + "/propotional_fuel_prices");
    static final Pattern RANGES = Pattern.compile(C + "/fuel_types/range_fuel_prices");
    static final Pattern QUOTE_POST = Pattern.compile(C + "/quotes");
    static final Pattern ORDER_POST = Pattern.compile(C + "/order_deliveries");
    static final Pattern FEEDBACK_POST = Pattern.compile(C + "/feed_backs/fuel_feedback");
    static final Pattern NOTE_POST = Pattern.compile(C + "/notes");

    static Reply route(String method, String path, Map<String, String> q, Object body) {
        JSONObject in = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Matcher m;
        if (path.equals("/__log")) return "GET".equals(method) ? ok(requestLog) : wrongMethod();
        if (path.equals("/__records")) return "GET".equals(method) ? ok(db) : wrongMethod();
        if (path.equals("/reports")) return "POST".equals(method) ? postReport(body) : wrongMethod();
        if (path.equals("/api/v1/quotes")) return "GET".equals(method) ? getQuotes(q, true) : wrongMethod();
        if (path.equals("/quotes/customer_quotes")) return "GET".equals(method) ? getQuotes(q, false) : wrongMethod();
        if (path.equals("/api/v1/order_deliveries")) return "GET".equals(method) ? getOrders(q) : wrongMethod();
        if (path.equals("/api/v1/notes")) return "GET".equals(method) ? getNotes(q) : wrongMethod();

        JSONObject company = null;
        m = Pattern.compile("(?:/api/v1)?" + C + "(/.*)?").matcher(path);
        if (m.matches()) {
            company = byId(db.getJSONArray("companies"), m.group(1));
            if (company == null) return message(404, "Company not found");
        }
        if ((m = COMPANY_DETAILS.matcher(path)).matches()) return "GET".equals(method) ? companyDetails(company) : wrongMethod();
        if ((m = SIGN_IN.matcher(path)).matches()) return "POST".equals(method) ? signIn(company, in) : wrongMethod();
        if ((m = CUSTOMER.matcher(path)).matches()) return "GET".equals(method) ? getCustomer(company, m.group(2)) : wrongMethod();
        if ((m = ADDRESSES.matcher(path)).matches()) return "POST".equals(method) ? saveAddress(company, m.group(2), null, in) : wrongMethod();
        if ((m = ADDRESS.matcher(path)).matches()) {
            if ("PUT".equals(method)) return saveAddress(company, m.group(2), m.group(3), in);
            if ("DELETE".equals(method)) return deleteAddress(company, m.group(2), m.group(3));
            return wrongMethod();
        }
        if ((m = CYLINDERS.matcher(path)).matches()) return "GET".equals(method) ? list(company, "propane_cylinders") : wrongMethod();
        if ((m = COUPONS.matcher(path)).matches()) return "GET".equals(method) ? getCoupons(company, q.get("customer_id")) : wrongMethod();
        if ((m = COUPON_APPLY.matcher(path)).matches()) return "POST".equals(method) ? applyCoupon(company, in) : wrongMethod();
        if ((m = PROPORTIONAL.matcher(path)).matches()) return "GET".equals(method) ? list(company, "propotional_fuel_prices") : wrongMethod();
        if ((m = RANGES.matcher(path)).matches()) return "GET".equals(method) ? list(company, "range_fuel_prices") : wrongMethod();
        if ((m = QUOTE_POST.matcher(path)).matches()) return "POST".equals(method) ? postQuote(company, in) : wrongMethod();
        if ((m = ORDER_POST.matcher(path)).matches()) return "POST".equals(method) ? postOrder(company, in) : wrongMethod();
        if ((m = FEEDBACK_POST.matcher(path)).matches()) return "POST".equals(method) ? postFeedback(company, in) : wrongMethod();
        if ((m = NOTE_POST.matcher(path)).matches()) return "POST".equals(method) ? postNote(company, in) : wrongMethod();
        return message(404, "Not found: " + path);
    }

    static Reply wrongMethod() {
        return message(405, "Method not allowed");
    }

    // ---------------------------------------------------------------- record helpers

    static long maxId(Object node) {
        long max = 0;
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (String key : o.keySet()) {
                Object v = o.get(key);
                if (key.equals("id") && v instanceof Number) max = Math.max(max, ((Number) v).longValue());
                else max = Math.max(max, maxId(v));
            }
        } else if (node instanceof JSONArray) {
            for (Object v : (JSONArray) node) max = Math.max(max, maxId(v));
        }
        return max;
    }

    static long newId() {
        return ++lastId;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    /** A number or numeric text; 0 for anything else (null, "", "null"). */
    static long num(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : (long) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double money(Object v) {
        String s = v == null ? "" : v.toString().replace("$", "").replace(",", "").replace("gal.", "").trim();
        try {
            return s.isEmpty() || s.equals("null") ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String text(Object v) {
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    static JSONObject byId(JSONArray array, Object id) {
        long want = num(id);
        if (want == 0) return null;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (num(o.opt("id")) == want) return o;
        }
        return null;
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** Attribute maps arrive keyed "0", "1", ... (gaps allowed); an array is taken too. */
    static List<JSONObject> attributes(Object attrs) {
        List<JSONObject> list = new ArrayList<>();
        if (attrs instanceof JSONArray) return objects((JSONArray) attrs);
        if (attrs instanceof JSONObject) {
            JSONObject map = (JSONObject) attrs;
            List<String> keys = new ArrayList<>(map.keySet());
            keys.sort((a, b) -> Long.compare(num(a), num(b)));
            for (String key : keys) if (map.get(key) instanceof JSONObject) list.add(map.getJSONObject(key));
        }
        return list;
    }

    static boolean destroy(JSONObject attr) {
        Object d = attr.opt("_destroy");
        return d != null && (Boolean.TRUE.equals(d) || num(d) == 1 || "true".equalsIgnoreCase(d.toString()));
    }

    static JSONObject customerOf(JSONObject company, Object customerId) {
        JSONObject customer = byId(db.getJSONArray("customers"), customerId);
        return customer != null && num(customer.opt("company_id")) == num(company.opt("id")) ? customer : null;
    }

    static JSONObject companyOfCustomer(JSONObject customer) {
        return byId(db.getJSONArray("companies"), customer.opt("company_id"));
    }

    static String setting(JSONObject company, String name) {
        for (JSONObject s : objects(company.getJSONArray("company_settings"))) {
            if (name.equals(s.optString("name"))) return s.optString("value");
        }
        return "";
    }

    static JSONObject copy(JSONObject o, String... without) {
        JSONObject c = new JSONObject(o.toString());
        for (String key : without) c.remove(key);
        return c;
    }

    /** An address as replied: each cylinder tank carries its propane cylinder's size and price. */
    static JSONObject addressOut(JSONObject company, JSONObject address) {
        JSONObject out = copy(address);
        JSONArray cylinders = out.optJSONArray("cylinder_tanks");
        for (int i = 0; cylinders != null && i < cylinders.length(); i++) {
            JSONObject tank = cylinders.getJSONObject(i);
            JSONObject cylinder = byId(company.getJSONArray("propane_cylinders"), tank.opt("propane_cylinder_id"));
            tank.put("tank_size", cylinder != null ? cylinder.optString("tank_size") : "");
            tank.put("price", cylinder != null ? cylinder.optString("price") : "");
        }
        return out;
    }

    static JSONObject customerOut(JSONObject customer) {
        JSONObject company = companyOfCustomer(customer);
        JSONObject out = copy(customer, "company_id", "delivery_addresses");
        JSONArray addresses = new JSONArray();
        for (JSONObject a : objects(customer.getJSONArray("delivery_addresses"))) addresses.put(addressOut(company, a));
        return out.put("delivery_addresses", addresses);
    }

    static JSONObject page(String key, List<JSONObject> all, Map<String, String> q) {
        int page = (int) Math.max(1, num(q.get("page")));
        int totalPages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) items.put(all.get(i));
        return new JSONObject().put(key, items).put("page", page).put("total_pages", totalPages);
    }

    /** Newest first by created_at, then by id. */
    static void newestFirst(List<JSONObject> list) {
        list.sort((a, b) -> {
            int c = b.optString("created_at").compareTo(a.optString("created_at"));
            return c != 0 ? c : Long.compare(num(b.opt("id")), num(a.opt("id")));
        });
    }

    // ---------------------------------------------------------------- endpoints

    static Reply companyDetails(JSONObject company) {
        JSONArray subs = new JSONArray();
        for (JSONObject s : objects(company.getJSONArray("sub_companies"))) subs.put(copy(s));
        return ok(new JSONObject()
                .put("company", copy(company, "sub_companies", "company_settings", "fuel_types", "delivery_zips",
                        "propane_cylinders", "propotional_fuel_prices", "range_fuel_prices"))
                .put("sub_companies", subs)
                .put("company_settings", company.getJSONArray("company_settings"))
                .put("fuel_types", company.getJSONArray("fuel_types"))
                .put("delivery_zips", company.getJSONArray("delivery_zips")));
    }

    static Reply list(JSONObject company, String key) {
        return ok(new JSONObject().put(key, company.getJSONArray(key)));
    }

    static Reply signIn(JSONObject company, JSONObject in) {
        String email = in.optString("email").trim();
        String account = in.optString("account_number").trim();
        if (email.isEmpty() || account.isEmpty()) return error("Please enter your e-mail and account number");
        for (JSONObject c : objects(db.getJSONArray("customers"))) {
            if (num(c.opt("company_id")) == num(company.opt("id")) && c.optString("email").equalsIgnoreCase(email)
                    && c.optString("account_number").equals(account)) {
                return ok(new JSONObject().put("status", "ok").put("customer_id", c.get("id")));
            }
        }
        return error("No customer with this e-mail and account number");
    }

    static Reply getCustomer(JSONObject company, String customerId) {
        JSONObject customer = customerOf(company, customerId);
        if (customer == null) return message(404, "Customer not found");
        return ok(new JSONObject().put("customer", customerOut(customer)));
    }

    /** POST (addressId null) or PUT of a delivery address with its fuel tanks and cylinder tanks. */
    static Reply saveAddress(JSONObject company, String customerId, String addressId, JSONObject in) {
        JSONObject customer = customerOf(company, customerId);
        if (customer == null) return message(200, "Customer not found");
        JSONArray addresses = customer.getJSONArray("delivery_addresses");
        JSONObject address = null;
        if (addressId != null) {
            address = byId(addresses, addressId);
            if (address == null) return message(200, "Delivery address not found");
        }
        JSONObject attrs = in.optJSONObject("delivery_address");
        if (attrs == null) return message(200, "delivery_address is missing");
        JSONObject fields = new JSONObject();
        for (String key : new String[]{"street", "city", "state", "zip_code", "sub_account_number"}) {
            if (attrs.has(key)) fields.put(key, text(attrs.get(key)).trim());
            else if (address == null) fields.put(key, "");
        }
        if (address == null) {
            for (String key : new String[]{"street", "city", "state", "zip_code"}) {
                if (fields.optString(key).isEmpty()) return message(200, "Please fill " + key.replace("_code", "").replace('_', ' '));
            }
        }
        if (fields.has("zip_code") && "true".equals(setting(company, "zip_enabled"))) {
            boolean served = false;
            for (JSONObject z : objects(company.getJSONArray("delivery_zips"))) served |= z.optString("zip_code").equals(fields.getString("zip_code"));
            if (!served) return message(200, "We do not deliver to zip code " + fields.getString("zip_code"));
        }
        List<JSONObject> fuelAttrs = attributes(attrs.opt("fuel_tanks_attributes"));
        List<JSONObject> cylinderAttrs = attributes(attrs.opt("cylinder_tanks_attributes"));
        for (JSONObject a : fuelAttrs) {
            if (!destroy(a) && byId(company.getJSONArray("fuel_types"), a.opt("fuel_type_id")) == null) {
                return message(200, "Unknown fuel type " + text(a.opt("fuel_type_id")));
            }
        }
        for (JSONObject a : cylinderAttrs) {
            if (!destroy(a) && byId(company.getJSONArray("propane_cylinders"), a.opt("propane_cylinder_id")) == null) {
                return message(200, "Unknown propane cylinder " + text(a.opt("propane_cylinder_id")));
            }
        }

        String time = now();
        if (address == null) {
            address = new JSONObject().put("id", newId()).put("fuel_tanks", new JSONArray()).put("cylinder_tanks", new JSONArray())
                    .put("created_at", time);
            addresses.put(address);
        }
        for (String key : fields.keySet()) address.put(key, fields.get(key));
        address.put("updated_at", time);

        JSONArray fuelTanks = address.getJSONArray("fuel_tanks");
        for (JSONObject a : fuelAttrs) {
            JSONObject tank = byId(fuelTanks, a.opt("id"));
            if (tank != null && destroy(a)) {
                fuelTanks.remove(indexOf(fuelTanks, tank));
            } else if (!destroy(a)) {
                if (tank == null) {
                    tank = new JSONObject().put("id", newId()).put("created_at", time);
                    fuelTanks.put(tank);
                }
                if (a.has("tank_size")) tank.put("tank_size", text(a.get("tank_size")));
                if (a.has("fuel_type_id")) tank.put("fuel_type_id", num(a.get("fuel_type_id")));
                tank.put("updated_at", time);
            }
        }
        JSONArray cylinderTanks = address.getJSONArray("cylinder_tanks");
        for (JSONObject a : cylinderAttrs) {
            JSONObject tank = byId(cylinderTanks, a.opt("id"));
            if (tank == null && num(a.opt("id")) == 0) {
                for (JSONObject t : objects(cylinderTanks)) {
                    if (num(t.opt("propane_cylinder_id")) == num(a.opt("propane_cylinder_id"))) tank = t;
                }
            }
            if (tank != null && destroy(a)) {
                cylinderTanks.remove(indexOf(cylinderTanks, tank));
            } else if (!destroy(a)) {
                if (tank == null) {
                    tank = new JSONObject().put("id", newId()).put("created_at", time);
                    cylinderTanks.put(tank);
                }
                if (a.has("quantity")) tank.put("quantity", text(a.get("quantity")));
                if (a.has("propane_cylinder_id")) tank.put("propane_cylinder_id", num(a.get("propane_cylinder_id")));
                tank.put("updated_at", time);
            }
        }
        return ok(new JSONObject().put("status", "ok").put("delivery_address", addressOut(company, address)));
    }

    static int indexOf(JSONArray array, JSONObject o) {
        for (int i = 0; i < array.length(); i++) if (array.get(i) == o) return i;
        return -1;
    }

    static Reply deleteAddress(JSONObject company, String customerId, String addressId) {
        JSONObject customer = customerOf(company, customerId);
        if (customer == null) return message(404, "Customer not found");
        JSONArray addresses = customer.getJSONArray("delivery_addresses");
        JSONObject address = byId(addresses, addressId);
        if (address == null) return message(404, "Delivery address not found");
        addresses.remove(indexOf(addresses, address));
        return ok(new JSONObject().put("status", "ok").put("message", "Delivery address deleted").put("id", address.get("id")));
    }

    /** Why the customer may not use the coupon now, or null when it may. */
    static String couponProblem(JSONObject company, JSONObject coupon, long customerId) {
        if (num(coupon.opt("company_id")) != num(company.opt("id"))) return "Coupon not found";
        Object owner = coupon.opt("customer_id");
        if (owner != null && owner != JSONObject.NULL && num(owner) != customerId) return "This coupon is not for you";
        String until = coupon.optString("valid_until");
        if (!until.isEmpty() && until.substring(0, Math.min(10, until.length())).compareTo(LocalDate.now().toString()) < 0) {
            return "This coupon has expired";
        }
        long limit = num(coupon.opt("redemption_limit"));
        if (limit > 0) {
            int used = 0;
            for (JSONObject o : objects(db.getJSONArray("order_deliveries"))) {
                if (num(o.opt("coupon_id")) == num(coupon.opt("id")) && num(o.opt("customer_id")) == customerId) used++;
            }
            if (used >= limit) return "This coupon has already been used";
        }
        return null;
    }

    static Reply getCoupons(JSONObject company, String customerId) {
        JSONArray out = new JSONArray();
        for (JSONObject c : objects(db.getJSONArray("coupons"))) {
            if (couponProblem(company, c, num(customerId)) != null) continue;
            JSONObject o = new JSONObject();
            for (String key : new String[]{"id", "name", "code", "description", "amount", "redemption_limit", "valid_until", "maximum_amount", "type"}) {
                o.put(key, c.opt(key) == null ? "" : c.get(key));
            }
            out.put(o);
        }
        return ok(out);
    }

    static Reply applyCoupon(JSONObject company, JSONObject in) {
        JSONObject coupon = null;
        if (num(in.opt("coupon_id")) > 0) {
            coupon = byId(db.getJSONArray("coupons"), in.opt("coupon_id"));
        } else {
            for (JSONObject c : objects(db.getJSONArray("coupons"))) {
                if (!in.optString("code").trim().isEmpty() && c.optString("code").equalsIgnoreCase(in.optString("code").trim())) coupon = c;
            }
        }
        if (coupon == null) return error("Coupon not found");
        String problem = couponProblem(company, coupon, num(in.opt("customer_id")));
        if (problem != null) return error(problem);
        double amount = money(in.opt("amount"));
        if (amount <= 0) return error("The order amount is not valid");
        double value = money(coupon.opt("amount"));
        double discount;
        boolean percentage = "percentage".equalsIgnoreCase(coupon.optString("type"));
        if (percentage) {
            discount = amount * value / 100.0;
            double cap = money(coupon.opt("maximum_amount"));
            if (cap > 0) discount = Math.min(discount, cap);
        } else {
            if (amount < value) return error("Amount is not sufficient for Coupon");
            discount = value;
        }
        return ok(new JSONObject().put("status", "ok").put("coupon_id", coupon.get("id")).put("code", coupon.optString("code"))
                .put("type", percentage ? "percentage" : "amount")
                .put("percentage_value", percentage ? coupon.optString("amount") : "0")
                .put("discount", String.format(Locale.US, "%.2f", Math.round(discount * 100) / 100.0)));
    }

    static Reply getQuotes(Map<String, String> q, boolean paged) {
        List<JSONObject> mine = new ArrayList<>();
        long customerId = num(q.get("customer_id"));
        for (JSONObject o : objects(db.getJSONArray("quotes"))) {
            if (customerId != 0 && num(o.opt("customer_id")) == customerId) mine.add(copy(o, "company_id"));
        }
        newestFirst(mine);
        return ok(paged ? page("quotes", mine, q) : new JSONObject().put("quotes", new JSONArray(mine)));
    }

    static Reply postQuote(JSONObject company, JSONObject in) {
        JSONObject attrs = in.optJSONObject("quote");
        if (attrs == null) return error("quote is missing");
        String time = now();
        JSONObject quote = copy(attrs).put("id", newId()).put("company_id", company.get("id")).put("status", "Open").put("price", "")
                .put("created_at", time).put("updated_at", time);
        db.getJSONArray("quotes").put(quote);
        return ok(new JSONObject().put("status", "ok").put("quote", copy(quote, "company_id")));
    }

    static Reply postOrder(JSONObject company, JSONObject in) {
        JSONObject attrs = in.optJSONObject("order_delivery");
        if (attrs == null) return error("order_delivery is missing");
        long customerId = num(attrs.opt("customer_id"));
        if (customerId != 0 && customerOf(company, customerId) == null) return error("Customer not found");
        String time = now();
        JSONObject order = copy(attrs, "line_items_attributes").put("id", newId()).put("company_id", company.get("id"))
                .put("orderid", in.opt("orderid") == null ? JSONObject.NULL : in.get("orderid"))
                .put("coupon_id", num(in.opt("coupon_id"))).put("retref", text(in.opt("retref")));
        JSONArray items = new JSONArray();
        for (JSONObject a : attributes(attrs.opt("line_items_attributes"))) items.put(copy(a).put("id", newId()));
        order.put("line_items", items)
                .put("reference_type", items.length() > 0 ? items.getJSONObject(0).optString("reference_type") : "")
                .put("status", "Open").put("created_at", time).put("updated_at", time);
        db.getJSONArray("order_deliveries").put(order);
        return ok(new JSONObject().put("status", "ok").put("order_delivery", copy(order, "company_id")));
    }

    static Reply postFeedback(JSONObject company, JSONObject in) {
        JSONObject attrs = in.optJSONObject("feed_back");
        if (attrs == null) return error("feed_back is missing");
        JSONObject feedback = copy(attrs).put("id", newId()).put("company_id", company.get("id")).put("created_at", now());
        db.getJSONArray("feed_backs").put(feedback);
        return ok(new JSONObject().put("status", "ok").put("feed_back", copy(feedback, "company_id")));
    }

    static Reply getOrders(Map<String, String> q) {
        List<JSONObject> mine = new ArrayList<>();
        long customerId = num(q.get("customer_id"));
        for (JSONObject o : objects(db.getJSONArray("order_deliveries"))) {
            if (customerId != 0 && num(o.opt("customer_id")) == customerId) {
                mine.add(copy(o, "company_id"));
            }
        }
        newestFirst(mine);
        return ok(page("order_deliveries", mine, q));
    }

    static Reply getNotes(Map<String, String> q) {
        long customerId = num(q.get("customer_id"));
        List<Long> orderIds = new ArrayList<>();
        for (JSONObject o : objects(db.getJSONArray("order_deliveries"))) {
            if (customerId != 0 && num(o.opt("customer_id")) == customerId) orderIds.add(num(o.opt("id")));
        }
        List<JSONObject> notes = new ArrayList<>();
        for (JSONObject n : objects(db.getJSONArray("notes"))) {
            if ("OrderDelivery".equals(n.optString("commentable_type")) && orderIds.contains(num(n.opt("commentable_id")))) notes.add(n);
        }
        newestFirst(notes);
        java.util.Collections.reverse(notes);
        return ok(new JSONObject().put("notes", new JSONArray(notes)));
    }

    static Reply postNote(JSONObject company, JSONObject in) {
        JSONObject attrs = in.optJSONObject("note");
        if (attrs == null) return message(404, "note is missing");
        JSONObject customer = customerOf(company, attrs.opt("customer_id"));
        JSONObject order = byId(db.getJSONArray("order_deliveries"), attrs.opt("commentable_id"));
        if (customer == null || order == null || num(order.opt("customer_id")) != num(customer.opt("id"))) {
            return message(404, "Order not found");
        }
        String message = attrs.optString("message").trim();
        if (message.isEmpty()) return message(404, "The message is empty");
        JSONObject note = new JSONObject().put("id", newId()).put("commentable_id", order.get("id"))
                .put("commentable_type", "OrderDelivery").put("customer_id", customer.get("id")).put("message", message)
                .put("user_name", customer.optString("name")).put("created_at", now());
        db.getJSONArray("notes").put(note);
        return ok(new JSONObject().put("status", "ok").put("note", note));
    }

    static Reply postReport(Object body) {
        long id = newId();
        db.getJSONArray("reports").put(new JSONObject().put("id", id).put("received_at", now()).put("report", body));
        return ok(new JSONObject().put("status", "ok").put("id", id));
    }
}

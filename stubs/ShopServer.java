/*
 * Stand-in for the shop's REST server, which can't be had here. It serves the five API paths the
 * app calls on port 32780 (/shop/api, /store/api, /shophub/api, /shopspot/api, /storefront/api),
 * answering from stubs/data.json: it filters and searches that data, stores what is posted
 * (users, ratings, server keys, orders) for as long as it runs, and draws each image it hands out
 * as one solid square. The card-payment gateway itself is not rebuilt: orders paid by card only
 * get the key and the fields the payment page posts, and stay unpaid.
 * Start: java stubs/ShopServer.java   (the app finds it through the hosts file stubs/hosts)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;

public class ShopServer {
    public static final int PORT = 32780;
    static final String BASE = "http://api.shop.example:" + PORT;

    public final Map<String, Object> data;
    final KeyPair paymentKeys;
    final List<Map<String, Object>> ratings = new ArrayList<>();
    final List<Map<String, Object>> serverKeys = new ArrayList<>();
    HttpServer server;

    public ShopServer(String dataFile) throws IOException, NoSuchAlgorithmException {
        data = asMap(new Json(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).value());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        paymentKeys = generator.generateKeyPair();
    }

    public static void main(String[] args) throws Exception {
        new ShopServer(args.length > 0 ? args[0] : "stubs/data.json").start();
        System.out.println("Shop server stand-in on port " + PORT);
    }

    public ShopServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Decrypts what the app encrypted with the payment key, as the gateway would. */
    public String decryptPayment(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, paymentKeys.getPrivate());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    public String termsText() {
        return String.valueOf(data.get("terms"));
    }

    public synchronized List<Map<String, Object>> ratings() {
        return new ArrayList<>(ratings);
    }

    public synchronized List<Map<String, Object>> serverKeys() {
        return new ArrayList<>(serverKeys);
    }

    public synchronized List<Object> orders() {
        return new ArrayList<>(list("orders"));
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = readAll(exchange);
        int status = 200;
        Object answer;
        try {
            String[] p = path.split("/");
            for (int i = 0; i < p.length; i++) {
                p[i] = URLDecoder.decode(p[i], "UTF-8");
            }
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", image(path));
                return;
            }
            synchronized (this) {
                answer = route(path, p, new String(body, StandardCharsets.UTF_8), exchange);
            }
            if (answer instanceof Object[]) {
                status = (Integer) ((Object[]) answer)[0];
                answer = ((Object[]) answer)[1];
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = obj("success", false, "error", String.valueOf(e));
        }
        if (answer == null) {
            status = 404;
            answer = obj("success", false, "error", "Not found: " + path);
        }
        String text = answer instanceof String ? (String) answer : Json.write(answer);
        send(exchange, status, answer instanceof String ? "text/plain" : "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    Object route(String path, String[] p, String body, HttpExchange exchange) {
        if (path.equals("/storefront/api/tc/1")) {
            return obj("success", "true", "tc", data.get("terms"));
        }
        if (path.equals("/storefront/api/register")) {
            Map<String, Object> user = asMap(new Json(body).value());
            for (Object known : list("users")) {
                if (String.valueOf(asMap(known).get("Emailid")).equalsIgnoreCase(String.valueOf(user.get("Emailid")))) {
                    return new Object[]{522, obj("success", "false", "error", "Email id already registered")};
                }
            }
            list("users").add(user);
            return obj("success", "true", "msg", " Welcome " + user.get("Emailid"));
        }
        if (path.equals("/shophub/api/merchant/mid/0") || path.equals("/store/api/merchant/mid/0")) {
            return list("merchants");
        }
        if (path.equals("/store/api/deals/all")) {
            return list("deals");
        }
        if (path.equals("/store/api/sale/all")) {
            return list("sales");
        }
        if (path.equals("/shop/api/coupons/all")) {
            return list("coupons");
        }
        if (path.equals("/shop/api/merchant/unitsmeasure/all")) {
            return list("units");
        }
        if (path.startsWith("/shopspot/api/product/mid/0/prodname/") || path.matches("/shop/api/product/mid/\\d+/prodname/.*")) {
            int mid = Integer.parseInt(p[5]);
            String query = p.length > 7 ? p[7].toLowerCase() : "";
            List<Object> found = new ArrayList<>();
            for (Object product : list("products")) {
                Map<String, Object> m = asMap(product);
                boolean merchantMatches = mid == 0 || num(m.get("merchant_id")) == mid;
                if (merchantMatches && String.valueOf(m.get("product_name")).toLowerCase().contains(query)) {
                    found.add(m);
                }
            }
            return found;
        }
        if (path.matches("/shop/api/product/mid/\\d+/cat/\\d+/subcat/\\d+")) {
            List<Object> found = new ArrayList<>();
            for (Object product : list("products")) {
                Map<String, Object> m = asMap(product);
                if (num(m.get("merchant_id")) == Integer.parseInt(p[5]) && num(m.get("category_id")) == Integer.parseInt(p[7])
                        && num(m.get("sub_category_id")) == Integer.parseInt(p[9])) {
                    found.add(m);
                }
            }
            return found;
        }
        if (path.matches("/store/api/product/newarrivals/mid/\\d+/type/\\d+")) {
            List<Object> found = new ArrayList<>();
            for (Object product : list("products")) {
                Map<String, Object> m = asMap(product);
                if (num(m.get("merchant_id")) == Integer.parseInt(p[6])) {
                    found.add(m);
                }
            }
            return found;
        }
        if (path.matches("/shop/api/product/images/\\d+")) {
            List<Object> images = new ArrayList<>();
            Object urls = asMap(data.get("product_images")).get(p[5]);
            if (urls != null) {
                for (Object url : (List<?>) urls) {
                    images.add(obj("image_url", url));
                }
            }
            return images;
        }
        if (path.matches("/store/api/ads/adtype/[MS]/mid/\\d+/(running|location/la/[-.\\d]+/lo/[-.\\d]+)")) {
            List<Object> found = new ArrayList<>();
            for (Object ad : list("ads")) {
                Map<String, Object> m = asMap(ad);
                boolean near = !p[8].equals("location") || (Math.abs(num(m.get("lat")) - Double.parseDouble(p[10])) <= 1
                        && Math.abs(num(m.get("lon")) - Double.parseDouble(p[12])) <= 1);
                if (m.get("ad_type").equals(p[5]) && num(m.get("mid")) == Integer.parseInt(p[7]) && near) {
                    found.add(m);
                }
            }
            return found;
        }
        if (path.startsWith("/shop/api/login/email/")) {
            for (Object known : list("users")) {
                Map<String, Object> user = asMap(known);
                if (String.valueOf(user.get("Emailid")).equalsIgnoreCase(p[5]) && p.length > 7 && p[7].equals(user.get("Pwd"))) {
                    return obj("success", "true");
                }
            }
            return obj("success", "false");
        }
        if (path.equals("/shop/api/rating/merchant") || path.equals("/shop/api/merchant/serverkey")) {
            Map<String, Object> posted = asMap(new Json(multipartJson(body)).value());
            (path.endsWith("rating/merchant") ? ratings : serverKeys).add(posted);
            return obj("status", true);
        }
        if (path.matches("/shop/api/customers/search/datewise/mid/\\d+/mob/[^/]+/fromdt/[-\\d]+/todt/[-\\d]+")) {
            List<Object> found = new ArrayList<>();
            for (Object order : list("orders")) {
                Map<String, Object> m = asMap(order);
                String day = String.valueOf(m.get("order_date")).substring(0, 10);
                if (isCustomerOrder(m, p[7], p[9]) && day.compareTo(p[11]) >= 0 && day.compareTo(p[13]) <= 0) {
                    found.add(m);
                }
            }
            return found;
        }
        if (path.matches("/shop/api/customers/search/order/mid/\\d+/mob/[^/]+/orderno/.+")) {
            List<Object> found = new ArrayList<>();
            for (Object order : list("orders")) {
                Map<String, Object> m = asMap(order);
                if (isCustomerOrder(m, p[7], p[9])
                        && (String.valueOf((long) num(m.get("order_id"))).equals(p[11]) || p[11].equals(m.get("order_reference_no")))) {
                    found.add(m);
                }
            }
            return found;
        }
        if (path.equals("/shop/api/customers/order")) {
            return placeOrder(asMap(new Json(body).value()));
        }
        if (path.equals("/shop/api/payment/rsakey")) {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? decode(kv[1]) : "");
            }
            for (Object order : list("orders")) {
                Map<String, Object> m = asMap(order);
                if (String.valueOf((long) num(m.get("order_id"))).equals(form.get("order_id")) && form.get("access_code") != null
                        && form.get("access_code").equals(m.get("access_code"))) {
                    return Base64.getEncoder().encodeToString(paymentKeys.getPublic().getEncoded());
                }
            }
            return new Object[]{403, "ERROR: unknown order or access code"};
        }
        return null;
    }

    boolean isCustomerOrder(Map<String, Object> order, String mid, String mobile) {
        return num(order.get("merchant_id")) == Integer.parseInt(mid) && mobile.equals(String.valueOf(order.get("customer_id")));
    }

    Object placeOrder(Map<String, Object> posted) {
        int mid = (int) num(posted.get("mid"));
        Map<String, Object> merchant = null;
        for (Object m : list("merchants")) {
            if (num(asMap(m).get("mid")) == mid) {
                merchant = asMap(m);
            }
        }
        if (merchant == null) {
            return new Object[]{400, obj("success", "false", "error", "Unknown merchant")};
        }
        int orderId = 501;
        for (Object order : list("orders")) {
            orderId = Math.max(orderId, (int) num(asMap(order).get("order_id")) + 1);
        }
        List<Object> items = new ArrayList<>();
        double billed = 0;
        int itemId = 1;
        for (Object o : (List<?>) posted.get("items")) {
            Map<String, Object> item = new LinkedHashMap<>(asMap(o));
            item.put("item_id", itemId++);
            item.put("order_id", orderId);
            item.put("inStock", "Y");
            billed += Double.parseDouble(String.valueOf(item.get("item_billed_amount")));
            items.add(item);
        }
        String mode = String.valueOf(posted.get("payment_mode"));
        boolean card = !mode.startsWith("COD");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        String amount = String.format("%.2f", billed);
        Map<String, Object> order = obj("order_id", orderId, "merchant_id", mid, "order_date", format.format(now), "billed_amt", amount,
                "no_of_billed_item", items.size(), "customer_id", posted.get("mobile"),
                "shipping_address", posted.get("shipping_address"), "shipping_to", posted.get("shipping_to"), "shipping_pincode", posted.get("shipping_pincode"),
                "billed_address", posted.get("shipping_address"), "billed_to", posted.get("shipping_to"), "billed_pincode", posted.get("shipping_pincode"),
                "order_reference_no", "REF" + orderId, "order_status", card ? "Payment pending" : "Placed",
                "payment_mode", card ? "PG Unpaid - " + mode : mode, "merchant_comments", "", "merchant_name", merchant.get("displayName"),
                "base_currency", posted.get("base_currency"), "final_billed_amt", amount, "final_billed_item_count", items.size(),
                "expected_deliveryDt", format.format(new Date(now.getTime() + 2L * 24 * 3600 * 1000)), "orderitems", items);
        Map<String, Object> answer = obj("success", "true", "order_id", orderId, "order_reference_no", "REF" + orderId);
        if (card) {
            String accessCode = "AC" + Long.toHexString(now.getTime()) + orderId;
            order.put("access_code", accessCode);
            answer.putAll(obj("access_code", accessCode, "merchant_id", String.valueOf(mid), "rsa_key_url", BASE + "/shop/api/payment/rsakey",
                    "redirect_url", BASE + "/shop/api/payment/response", "cancel_url", BASE + "/shop/api/payment/cancel",
                    "amount", amount, "currency", posted.get("base_currency")));
        }
        list("orders").add(order);
        return answer;
    }

    static String multipartJson(String body) {
        int start = body.indexOf("\r\n\r\n");
        int end = body.lastIndexOf("\r\n--");
        return start >= 0 && end > start ? body.substring(start + 4, end).trim() : body.trim();
    }

    /** A 32x32 PNG of one solid colour, the colour taken from the path. */
    static byte[] image(String path) throws IOException {
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[32 * (1 + 32 * 3)];
        for (int y = 0, i = 0; y < 32; y++) {
            raw[i++] = 0;
            for (int x = 0; x < 32; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        byte[] compressed = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", compressed);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(t);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String key) {
        return (List<Object>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small JSON reader (to Map, List, String, Double, Boolean, null) and writer. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null : (Object) Double.valueOf(word);
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static String write(Object o) {
            if (o == null) {
                return "null";
            }
            if (o instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (o instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object v : (List<?>) o) {
                    b.append(b.length() > 1 ? "," : "").append(write(v));
                }
                return b.append(']').toString();
            }
            if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
                return String.valueOf(((Double) o).longValue());
            }
            if (o instanceof Number || o instanceof Boolean) {
                return String.valueOf(o);
            }
            return '"' + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
        }
    }
}

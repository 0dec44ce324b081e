// Stand-in for the app's server (the seller back end the app calls over HTTP/HTTPS). It answers the
// paths the app calls, whatever the host, from an in-memory state seeded from stubs/server/seed.json.
// HTTP on port 80 and HTTPS on 443 (key store target/test.p12), bound to the address that
// www.seller-app.example resolves to (the JVM gets -Djdk.net.hosts.file=stubs/hosts).
// Tests: SellerServer.start() inside the test method (after Robolectric's setup), stop() at the end.
package sellerserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SellerServer implements HttpHandler {

    // The state; field names are the JSON keys of the seed file and of the answers.
    public static class Fee { public String small, medium, large; }
    public static class Item { public String id, name, image, category, selling_type, description; public Map<String, Fee> fee; }
    public static class Region { public String id, name; public double lat_min, lat_max, lng_min, lng_max; public List<String> sobh, asr; public int capacity; }
    public static class Bank { public String bank, saheb_hesab, shaba; }
    public static class Seller { public String id, phonenumber, f_name = "", l_name = "", mode = "0", fixnumber = "", fix_address = "", register_date; public int wallet_credit; public Bank bank; }
    public static class Address { public String id, user_id, title, address, lat; @SerializedName("long") public String lng; public String pelak, vahed, help, status, region; }
    public static class Card { public String id, stuff_id, stuff_name, price, weight, approximate_volume, approximate_weight; }
    public static class Invoice {
        public String id, seller_id, region, date, timing, selling_type, payment_type = "", status, total_price = "0", is_paid = "false", poll_grade = "", comment,
                delivery_address, latitude, longitude, driver_id, service_id;
        public List<Card> selling_card = new ArrayList<>();
    }
    public static class Transaction { public String id, seller_id, receipt_number = "", holder_name, bank_name, cart_number, cash_amount, deposit_date = "", request_date, deposit_status; }
    public static class Timing { public String id, user_id, address, lat; @SerializedName("long") public String lng; public String times, date_created; }
    public static class Ticket { public String id, seller_id, title, text, date, new_message, sender; }
    public static class Reply { public String id, ticket_id, date, text, new_message, sender; }
    public static class Note { public String id, type, title; } // subnotfs: notices to the admins
    public static class Gift { public String seller_id, amount, date; } // taskin: credit given to the charity

    public static class State {
        public List<Region> regions = new ArrayList<>();
        public List<Item> items = new ArrayList<>();
        public List<Seller> sellers = new ArrayList<>();
        public List<Address> addresses = new ArrayList<>();
        public List<Invoice> invoices = new ArrayList<>();
        public List<Transaction> transactions = new ArrayList<>();
        public List<Timing> timings = new ArrayList<>();
        public List<Ticket> tickets = new ArrayList<>();
        public List<Reply> responses = new ArrayList<>();
        public List<Note> notes = new ArrayList<>();
        public List<Gift> taskin = new ArrayList<>();
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static SellerServer current;

    public final State state;
    /** Paths asked over plain HTTP, where anyone on the way can read them (the app asks none). */
    public final List<String> plainPaths = new ArrayList<>();
    /** Replies that replace a path's answer, as a broken server or an error page would (tests). */
    public final Map<String, String> replies = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // phone -> SMS code not used yet
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private HttpServer http;
    private HttpsServer https;

    private SellerServer(State state) {
        this.state = state;
    }

    /** Stops any running instance, then starts one with fresh state from the seed file. */
    public static synchronized SellerServer start() throws Exception {
        if (current != null) current.stop();
        SellerServer server;
        try (Reader r = new InputStreamReader(new FileInputStream("stubs/server/seed.json"), UTF_8)) {
            server = new SellerServer(new Gson().fromJson(r, State.class));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/test.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress host = InetAddress.getByName("www.seller-app.example");
        server.http = HttpServer.create(new InetSocketAddress(host, 80), 0);
        server.https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer h : new HttpServer[]{server.http, server.https}) {
            h.createContext("/", server);
            h.start();
        }
        current = server;
        return server;
    }

    public void stop() {
        synchronized (SellerServer.class) {
            http.stop(0);
            https.stop(0);
            if (current == this) current = null;
        }
    }

    /** The code of the last SMS "sent" to this phone and not used yet, or null. */
    public synchronized String lastSmsCode(String phone) {
        return codes.get(phone);
    }

    public synchronized Seller seller(String id) {
        return first(state.sellers, s -> s.id.equals(id));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Server stand-in on " + InetAddress.getByName("www.seller-app.example").getHostAddress()
                + ", ports 80 and 443 (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String answer;
        try {
            Map<String, String> p = params(ex);
            synchronized (this) {
                String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
                if (!(ex instanceof HttpsExchange)) plainPaths.add(path);
                answer = replies.containsKey(path) ? replies.get(path) : answer(path, p);
            }
            if (answer == null) {
                code = 404;
                answer = "not found";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = "server error";
        }
        byte[] out = answer.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, Map<String, String> p) {
        switch (path) {
            case "/SellerApp/Seller/login.php": return login(p);
            case "/SellerApp/Seller/get_vrifycode.php": return verify(p);
            case "/SellerApp/Seller/register.php": return profile(p, false);
            case "/SellerApp/Seller/edit_profile.php": return profile(p, true);
            case "/SellerApp/Seller/get_main.php": return home(p);
            case "/SellerApp/Seller/survey.php":
            case "/App/Seller/survey.php": return survey(p);
            case "/SellerApp/Seller/taskin.php": return taskin(p);
            case "/api/seller/ChnageTypeAc": return changeMode(p);
            case "/App/Seller/cash_request.php": return cashRequest(p);
            case "/App/Seller/get_cash_request.php": return list(where(state.transactions, t -> t.seller_id.equals(get(p, "seller_id"))), "transaction");
            case "/api/seller/CancelCash": return cancelCash(p);
            case "/api/System/subnotfs": return note(p);
            case "/api/seller/getaddresses": return json("status", "true", "data", where(state.addresses, a -> a.user_id.equals(get(p, "user_id"))));
            case "/api/seller/subaddress": return saveAddress(p);
            case "/api/seller/deletead": return deleteAddress(p);
            case "/api/seller/selectad": return selectAddress(p);
            case "/api/seller/gettimings": return json("status", "true", "data", where(state.timings, t -> t.user_id.equals(get(p, "user_id"))));
            case "/api/seller/deletetiming": return deleteTiming(p);
            case "/api/seller/bankinfo": return bankInfo(p);
            case "/api/seller/subbankinfo": return saveBankInfo(p);
            case "/App/Seller/get_stuff.php": return stuff(p);
            case "/App/Seller/send_request.php": return sendRequest(p);
            case "/App/Seller/get_selling_card_list.php": return list(where(state.invoices, i -> i.seller_id.equals(get(p, "seller_id"))), "invoice");
            case "/App/Seller/request_cancel.php": return cancelInvoice(p);
            case "/App/Seller/get_price_list.php": return priceList(p);
            case "/App/Seller/get_receive_time.php": return receiveTimes(p);
            case "/App/Seller/ticket/ticket_list.php": return list(where(state.tickets, t -> t.seller_id.equals(get(p, "seller_id"))), "ticket");
            case "/App/Seller/ticket/new_ticket.php": return newTicket(p);
            case "/App/Seller/ticket/response_list.php": return replies(p);
            case "/App/Seller/ticket/new_response.php": return newReply(p);
            default: return null;
        }
    }

    // ---- login, profile, home

    private String login(Map<String, String> p) {
        String phone = digits(get(p, "phonenumber"));
        if (phone.isEmpty()) return "error";
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        Seller s = first(state.sellers, x -> x.phonenumber.equals(phone));
        return s != null && !s.f_name.isEmpty() ? "register" : "new";
    }

    private String verify(Map<String, String> p) {
        String phone = digits(get(p, "phonenumber"));
        if (phone.isEmpty() || !digits(get(p, "verifycode")).equals(codes.get(phone))) return "no";
        codes.remove(phone);
        Seller s = first(state.sellers, x -> x.phonenumber.equals(phone));
        if (s == null) {
            s = new Seller();
            s.id = nextId(state.sellers, x -> x.id);
            s.phonenumber = phone;
            s.register_date = now();
            state.sellers.add(s);
        }
        return "ok☺" + s.id;
    }

    private String profile(Map<String, String> p, boolean edit) {
        Seller s = seller(get(p, "seller_id"));
        if (s == null || get(p, "f_name").isEmpty() || get(p, "l_name").isEmpty()) return "error";
        s.f_name = get(p, "f_name");
        s.l_name = get(p, "l_name");
        s.mode = get(p, "mode").equals("1") ? "1" : "0";
        if (edit) {
            s.fixnumber = get(p, "fixnumber");
            s.fix_address = get(p, "fix_address");
        }
        return "ok";
    }

    private String home(Map<String, String> p) {
        Seller s = seller(get(p, "seller_id"));
        if (s == null) return "NoUser";
        List<Invoice> bought = where(state.invoices, i -> i.seller_id.equals(s.id) && i.status.equals("bought"));
        BigDecimal sum = BigDecimal.ZERO;
        Invoice poll = null; // the newest bought invoice without a poll
        for (Invoice i : bought) {
            sum = sum.add(new BigDecimal(i.total_price));
            if (i.poll_grade.isEmpty()) poll = i;
        }
        Address a = selected(s.id);
        JsonObject r = new JsonObject();
        r.addProperty("f_name", s.f_name);
        r.addProperty("l_name", s.l_name);
        r.addProperty("mode", s.mode);
        r.addProperty("fixnumber", s.fixnumber);
        r.addProperty("fix_address", s.fix_address);
        r.addProperty("latitude", a == null ? "" : a.lat);
        r.addProperty("longitude", a == null ? "" : a.lng);
        r.addProperty("register_date", jalali(s.register_date).substring(0, 10));
        r.addProperty("wallet_credit", String.valueOf(s.wallet_credit));
        r.addProperty("sum", bought.isEmpty() ? null : sum.toPlainString());
        r.addProperty("poll_state", poll == null ? "false" : "true");
        r.addProperty("invoice_id", poll == null ? null : poll.id);
        JsonArray result = new JsonArray();
        result.add(r);
        return json("result", result);
    }

    private String survey(Map<String, String> p) {
        Invoice i = first(state.invoices, x -> x.id.equals(get(p, "invoice_id")));
        if (i == null || !i.status.equals("bought") || get(p, "poll").isEmpty()) return "error";
        i.poll_grade = get(p, "poll");
        i.comment = get(p, "comment");
        return "ok";
    }

    private String changeMode(Map<String, String> p) {
        Seller s = seller(get(p, "id"));
        String mode = get(p, "mode");
        if (s == null || !(mode.equals("0") || mode.equals("1"))) return fail("کاربر یافت نشد");
        s.mode = mode;
        return json("status", "true");
    }

    // ---- wallet

    private String cashRequest(Map<String, String> p) {
        Seller s = seller(get(p, "seller_id"));
        int amount = amount(get(p, "cash_amount"));
        if (s == null || amount <= 0) return "error";
        if (amount > s.wallet_credit) return "noCash";
        s.wallet_credit -= amount;
        Transaction t = new Transaction();
        t.id = nextId(state.transactions, x -> x.id);
        t.seller_id = s.id;
        t.holder_name = get(p, "holder_name");
        t.bank_name = get(p, "bank_name");
        t.cart_number = get(p, "cart_number");
        t.cash_amount = String.valueOf(amount);
        t.request_date = orNow(get(p, "date"));
        t.deposit_status = "registered";
        state.transactions.add(t);
        return "ok";
    }

    private String cancelCash(Map<String, String> p) {
        Seller s = seller(get(p, "id"));
        Transaction t = first(state.transactions, x -> x.id.equals(get(p, "id_pay")) && x.seller_id.equals(get(p, "id")));
        if (s == null || t == null) return fail("درخواست یافت نشد");
        if (!t.deposit_status.equals("registered")) return fail("این درخواست قابل لغو نیست");
        t.deposit_status = "canceled";
        int money = Integer.parseInt(t.cash_amount);
        s.wallet_credit += money;
        return json("status", "true", "money", money);
    }

    private String taskin(Map<String, String> p) {
        Seller s = seller(get(p, "seller_id"));
        int amount = amount(get(p, "amount"));
        if (s == null || amount <= 0) return "error";
        if (amount > s.wallet_credit) return "noCash";
        s.wallet_credit -= amount;
        Gift g = new Gift();
        g.seller_id = s.id;
        g.amount = String.valueOf(amount);
        g.date = orNow(get(p, "date"));
        state.taskin.add(g);
        return "ok";
    }

    private String bankInfo(Map<String, String> p) {
        Seller s = seller(get(p, "user_id"));
        if (s == null) return fail("کاربر یافت نشد");
        if (s.bank == null) return fail("مشخصات بانکی ثبت نشده است");
        return json("status", "true", "data", s.bank);
    }

    private String saveBankInfo(Map<String, String> p) {
        Seller s = seller(get(p, "user_id"));
        if (s == null) return fail("کاربر یافت نشد");
        if (get(p, "bank").isEmpty() || get(p, "saheb_hesab").isEmpty() || get(p, "shaba").isEmpty()) return fail("مشخصات بانکی را کامل وارد کنید");
        s.bank = new Bank();
        s.bank.bank = get(p, "bank");
        s.bank.saheb_hesab = get(p, "saheb_hesab");
        s.bank.shaba = get(p, "shaba");
        return json("status", "true");
    }

    private String note(Map<String, String> p) {
        Note n = new Note();
        n.id = get(p, "id");
        n.type = get(p, "type");
        n.title = get(p, "title");
        state.notes.add(n);
        return json("status", "true");
    }

    // ---- addresses and timings

    private Address selected(String user) {
        return first(state.addresses, a -> a.user_id.equals(user) && "1".equals(a.status));
    }

    private String saveAddress(Map<String, String> p) {
        String user = get(p, "user_id");
        if (seller(user) == null) return fail("کاربر یافت نشد");
        if (get(p, "title").isEmpty() || get(p, "address").isEmpty()) return fail("عنوان و آدرس را وارد کنید");
        Address a;
        if (p.containsKey("EditId")) {
            a = first(state.addresses, x -> x.id.equals(get(p, "EditId")) && x.user_id.equals(user));
            if (a == null) return fail("آدرس یافت نشد");
        } else {
            a = new Address();
            a.id = nextId(state.addresses, x -> x.id);
            a.user_id = user;
            a.status = selected(user) == null ? "1" : "0"; // the first address becomes the selected one
            state.addresses.add(a);
        }
        a.title = get(p, "title");
        a.address = get(p, "address");
        a.lat = get(p, "lat");
        a.lng = get(p, "long");
        a.pelak = orNull(get(p, "pelak")); // the app shows the text "null" as no value
        a.vahed = orNull(get(p, "vahed"));
        a.help = orNull(get(p, "help"));
        Region r = regionAt(a.lat, a.lng);
        a.region = r == null ? "0" : r.id;
        return json("status", "true");
    }

    private String deleteAddress(Map<String, String> p) {
        Address a = first(state.addresses, x -> x.id.equals(get(p, "address_id")) && x.user_id.equals(get(p, "user_id")));
        if (a == null) return fail("آدرس یافت نشد");
        state.addresses.remove(a);
        return json("status", "true");
    }

    private String selectAddress(Map<String, String> p) {
        String user = get(p, "user_id");
        Address a = first(state.addresses, x -> x.id.equals(get(p, "address_id")) && x.user_id.equals(user));
        if (a != null) {
            for (Address y : where(state.addresses, x -> x.user_id.equals(user))) y.status = y == a ? "1" : "0";
        }
        Address now = selected(user);
        return json("change", now == null ? "" : now.id);
    }

    private String deleteTiming(Map<String, String> p) {
        Timing t = first(state.timings, x -> x.id.equals(get(p, "time_id")) && x.user_id.equals(get(p, "user_id")));
        if (t == null) return fail("زمان بندی یافت نشد");
        state.timings.remove(t);
        return json("status", "true");
    }

    private Region regionAt(String lat, String lng) {
        try {
            double y = Double.parseDouble(lat), x = Double.parseDouble(lng);
            return first(state.regions, r -> y >= r.lat_min && y < r.lat_max && x >= r.lng_min && x < r.lng_max);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- items, prices, requests

    /** The items with the fee of the mode ("shop" = asnaf), then ☺ the selected address ☺ its region. */
    private String stuff(Map<String, String> p) {
        String mode = get(p, "mode").equals("shop") ? "1" : "0";
        JsonArray result = new JsonArray();
        for (Item i : state.items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i.id);
            o.addProperty("name", i.name);
            o.addProperty("image", i.image);
            o.addProperty("fee", i.fee.get(mode).small);
            o.addProperty("selling_type", i.selling_type);
            o.addProperty("category", i.category);
            o.addProperty("description", i.description);
            result.add(o);
        }
        String phone = digits(get(p, "phonenumber"));
        Seller s = first(state.sellers, x -> x.phonenumber.equals(phone));
        Address a = s == null ? null : selected(s.id);
        // the app splits on ☺ (empty parts would be dropped), so no address still sends text
        return json("result", result) + "☺" + (a == null ? "آدرسی انتخاب نشده است" : a.address) + "☺" + (a == null ? "0" : a.region);
    }

    private String priceList(Map<String, String> p) {
        String mode = get(p, "mode").equals("1") || get(p, "mode").equals("shop") ? "1" : "0";
        JsonArray data = new JsonArray();
        for (Item i : state.items) {
            JsonObject o = new JsonObject();
            o.addProperty("stuff_name", i.name);
            o.addProperty("stuff_description", i.description);
            o.addProperty("category", i.category);
            o.add("fee", gson.toJsonTree(i.fee.get(mode)));
            data.add(o);
        }
        return json("status", "true", "data", data);
    }

    /** The next five days but Fridays; each hour slot id is region-yyyyMMdd-sobh|asr-index. */
    private String receiveTimes(Map<String, String> p) {
        Region r = first(state.regions, x -> x.id.equals(get(p, "region")));
        if (r == null) return fail("در این منطقه سرویس دهی انجام نمی شود");
        JsonArray days = new JsonArray();
        for (LocalDate d = LocalDate.now().plusDays(1); days.size() < 5; d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.FRIDAY) continue;
            JsonObject day = new JsonObject(), nobat = new JsonObject();
            day.addProperty("jdate", jalali(d.toString()));
            day.addProperty("date", d.toString());
            nobat.add("sobh", slots(r, d, "sobh"));
            nobat.add("asr", slots(r, d, "asr"));
            day.add("nobat", nobat);
            days.add(day);
        }
        return json("status", "true", "data", days);
    }

    private JsonObject slots(Region r, LocalDate d, String part) {
        List<String> hours = part.equals("sobh") ? r.sobh : r.asr;
        JsonArray ids = new JsonArray();
        for (int k = 0; k < hours.size(); k++) {
            String id = r.id + "-" + d.format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + part + "-" + k;
            if (booked(id) >= r.capacity) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("saat", hours.get(k));
            ids.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", ids.size() > 0 ? "true" : "false");
        o.addProperty("ServiceId", ids.size() > 0 ? ids.get(0).getAsJsonObject().get("id").getAsString() : "");
        o.add("ServiceIds", ids);
        return o;
    }

    private int booked(String serviceId) {
        return where(state.invoices, i -> serviceId.equals(i.service_id) && !i.status.equals("cancel_purchase")).size();
    }

    /** invoice: JSON list of one InvoiceModel; sc: JSON list of SellingCardModel; service_id: a slot of get_receive_time. */
    private String sendRequest(Map<String, String> p) {
        JsonObject inv;
        JsonArray sc;
        try {
            inv = JsonParser.parseString(get(p, "invoice")).getAsJsonArray().get(0).getAsJsonObject();
            sc = JsonParser.parseString(get(p, "sc")).getAsJsonArray();
        } catch (RuntimeException e) {
            return "error";
        }
        Seller s = seller(str(inv, "seller_id", "sellerId"));
        if (s == null || sc.size() == 0) return "error";
        Address a = selected(s.id);
        Invoice i = new Invoice();
        i.id = nextId(state.invoices, x -> x.id);
        i.seller_id = s.id;
        i.region = str(inv, "region");
        i.date = orNow(str(inv, "date"));
        i.selling_type = str(inv, "selling_type", "sellingType");
        i.status = "registered";
        i.latitude = str(inv, "latitude");
        i.longitude = str(inv, "longitude");
        String delivery = str(inv, "delivery_address", "deliveryAddress");
        // "null" = the seller's registered (selected) address
        i.delivery_address = delivery.isEmpty() || delivery.equals("null") ? (a == null ? "" : a.address) : delivery;
        i.timing = "";
        String sid = get(p, "service_id");
        if (!sid.isEmpty()) {
            String[] id = sid.split("-");
            Region r = id.length == 4 ? first(state.regions, x -> x.id.equals(id[0])) : null;
            if (r == null) return "error";
            if (booked(sid) >= r.capacity) return "full";
            List<String> hours = id[2].equals("sobh") ? r.sobh : r.asr;
            i.timing = jalali(LocalDate.parse(id[1], DateTimeFormatter.BASIC_ISO_DATE).toString())
                    + (id[2].equals("sobh") ? " صبح " : " عصر ") + hours.get(Integer.parseInt(id[3]));
            i.service_id = sid;
        }
        int card = 0;
        for (Invoice x : state.invoices) for (Card c : x.selling_card) card = Math.max(card, Integer.parseInt(c.id));
        for (JsonElement e : sc) {
            JsonObject c = e.getAsJsonObject();
            Item item = first(state.items, x -> x.id.equals(str(c, "stuffId", "stuff_id")));
            if (item == null) return "error";
            Card k = new Card();
            k.id = String.valueOf(++card);
            k.stuff_id = item.id;
            k.stuff_name = item.name;
            k.price = "0"; // price and weight are set when the items are bought
            k.weight = "0";
            k.approximate_volume = str(c, "approximateVolume");
            k.approximate_weight = str(c, "approximateWeight");
            i.selling_card.add(k);
        }
        if (s.mode.equals("1")) { // asnaf: the request is also kept as a timing
            Timing t = new Timing();
            t.id = nextId(state.timings, x -> x.id);
            t.user_id = s.id;
            t.address = i.delivery_address;
            t.lat = !i.latitude.isEmpty() || a == null ? i.latitude : a.lat;
            t.lng = !i.longitude.isEmpty() || a == null ? i.longitude : a.lng;
            t.times = i.timing;
            t.date_created = now();
            state.timings.add(t);
        }
        state.invoices.add(i);
        return "ok";
    }

    private String cancelInvoice(Map<String, String> p) {
        Invoice i = first(state.invoices, x -> x.id.equals(get(p, "id")));
        if (i == null || !(i.status.equals("registered") || i.status.equals("assigned"))) return "error";
        i.status = "cancel_purchase";
        return "ok";
    }

    // ---- tickets

    private String newTicket(Map<String, String> p) {
        Seller s = seller(get(p, "seller_id"));
        if (s == null || get(p, "title").isEmpty() || get(p, "text").isEmpty()) return "error";
        Ticket t = new Ticket();
        t.id = nextId(state.tickets, x -> x.id);
        t.seller_id = s.id;
        t.title = get(p, "title");
        t.text = get(p, "text");
        t.date = orNow(get(p, "date"));
        t.new_message = "false";
        t.sender = "s";
        state.tickets.add(t);
        return t.id;
    }

    /** The replies of a ticket (dates in Jalali, as the app shows them); reading them clears the ticket's new mark. */
    private String replies(Map<String, String> p) {
        Ticket t = first(state.tickets, x -> x.id.equals(get(p, "ticket_id")));
        if (t == null) return "empty";
        t.new_message = "false";
        JsonArray list = new JsonArray();
        for (Reply r : where(state.responses, x -> x.ticket_id.equals(t.id))) {
            JsonObject o = gson.toJsonTree(r).getAsJsonObject();
            o.addProperty("date", jalali(r.date));
            list.add(o);
        }
        return list.size() == 0 ? "empty" : json("response", list);
    }

    private String newReply(Map<String, String> p) {
        Ticket t = first(state.tickets, x -> x.id.equals(get(p, "ticket_id")));
        if (t == null || get(p, "text").isEmpty()) return "error";
        Reply r = new Reply();
        r.id = nextId(state.responses, x -> x.id);
        r.ticket_id = t.id;
        r.date = orNow(get(p, "date"));
        r.text = get(p, "text");
        r.new_message = "f";
        r.sender = "s";
        state.responses.add(r);
        return "ok";
    }

    // ---- helpers

    /** Form fields (Volley's body ends with '&'), or a JSON object body, plus the query string. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            form(body, p);
        }
        form(ex.getRequestURI().getRawQuery(), p);
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.getAsString();
        }
        return "";
    }

    private String json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        return o.toString();
    }

    private String fail(String error) {
        return json("status", "false", "error", error);
    }

    private String list(List<?> rows, String key) {
        return rows.isEmpty() ? "empty" : json(key, rows);
    }

    private static <T> List<T> where(List<T> list, Predicate<T> test) {
        List<T> out = new ArrayList<>();
        for (T t : list) if (test.test(t)) out.add(t);
        return out;
    }

    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T t : list) if (test.test(t)) return t;
        return null;
    }

    private static <T> String nextId(List<T> list, Function<T, String> id) {
        int max = 0;
        for (T t : list) max = Math.max(max, Integer.parseInt(id.apply(t)));
        return String.valueOf(max + 1);
    }

    /** Persian and Arabic-Indic digits to ASCII. */
    static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= '\u06f0' && c <= '\u06f9') c = (char) ('0' + c - '\u06f0');
            else if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
            b.append(c);
        }
        return b.toString();
    }

    private static int amount(String s) {
        try {
            return Integer.parseInt(digits(s).replaceAll("[,٬\\s]", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String orNow(String date) {
        return date.isEmpty() ? now() : date;
    }

    private static String orNull(String s) {
        return s.isEmpty() ? "null" : s;
    }

    /** "yyyy-MM-dd[ time]" (Gregorian) to "yyyy/MM/dd[ time]" (Jalali). */
    static String jalali(String gregorian) {
        LocalDate d = LocalDate.parse(gregorian.substring(0, 10));
        int gy = d.getYear(), gm = d.getMonthValue();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + d.getDayOfMonth() + before[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format(Locale.ROOT, "%04d/%02d/%02d", jy, jm, jd) + gregorian.substring(10);
    }
}

// Stand-in for the site's API server (the real one cannot be had here): a JDK HTTP server answering /api/v2/* from its own in-memory state (one seeded user and data), plus images and plain pages.
package siteapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

import static siteapi.Json.obj;

/**
 * Start with {@code java -cp target/classes siteapi.SiteApiServer [port]} (default 8765), or from a test with
 * {@link #start(int)} (0 picks a free port), {@link #stop()}, {@link #reset()} and {@link #lastOtpCode(String)}.
 * Binds the loopback address only. All state is guarded by this object's lock.
 */
public final class SiteApiServer {
    public static final int DEFAULT_PORT = 8765;
    private static final String BAD_SESSION = "Sesi tidak valid, silakan login kembali";
    private static final Set<String> SESSION_CALLS = Set.of("get", "change-password", "update-security",
            "change-pin", "notifications-mark-as-read", "delete-notifications", "purchase");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    record Category(String id, String name, String customerIdLabel, String providerLabel, String voucherLabel, boolean requiresPhone) {}
    record Voucher(int id, String category, String name, int price, int providerId, int status) {}

    static final class User {
        int id;
        String username, password, name, email, gender, phone, address, status, type, regDate, otp, orderVerify, pin;
        int balance;
        boolean loginNotify;
    }
    record Row(int id, int debet, int kredit, int saldo, String keterangan, String tanggal) {}
    static final class Note {
        int id;
        String title, message, link, date;
        boolean read, feedback;
    }
    record Trx(int id, int voucherId, String target, int price, String status, String date) {}

    private final HttpServer http;
    private final ExecutorService pool;
    private final String site;
    private final SecureRandom random = new SecureRandom();

    // State (guarded by this)
    private final Map<Integer, String> providers = new LinkedHashMap<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<Voucher> vouchers = new ArrayList<>();
    private User user;
    private final List<Row> history = new ArrayList<>();      // oldest first
    private final List<Note> notes = new ArrayList<>();       // oldest first
    private final List<Trx> transactions = new ArrayList<>(); // oldest first
    private final Map<String, String> tokens = new HashMap<>();   // token -> username
    private final Map<String, String> otpCodes = new HashMap<>(); // username -> pending code
    private int nextRowId, nextTrxId;

    private SiteApiServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        site = "http://localhost:" + http.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        reset();
    }

    public static SiteApiServer start(int port) {
        try {
            SiteApiServer s = new SiteApiServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The OTP code waiting for this user (also printed on the console), or null. */
    public synchronized String lastOtpCode(String username) {
        return otpCodes.get(username.toLowerCase());
    }

    public static void main(String[] args) {
        SiteApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Site API stub listening on " + s.site + " (user budi / rahasia1)");
    }

    // ------------------------------------------------------------------ seed

    /** Throws away every change and seeds the state afresh. */
    public synchronized void reset() {
        providers.clear();
        categories.clear();
        vouchers.clear();
        history.clear();
        notes.clear();
        transactions.clear();
        tokens.clear();
        otpCodes.clear();

        providers.put(1, "Telkomsel");
        providers.put(2, "Indosat");
        providers.put(3, "XL");
        providers.put(4, "PLN");
        providers.put(5, "Free Fire");
        providers.put(6, "Mobile Legends");

        categories.add(new Category("pulsa", "Pulsa", null, "Operator", "Pilih Nominal Pulsa", true));
        categories.add(new Category("data", "Paket Data", null, "Operator", "Pilih Paket Data", true));
        categories.add(new Category("pln", "Token PLN", "Nomor Meter/ID Pelanggan", "Penyedia", "Pilih Nominal Token", true));
        categories.add(new Category("game", "Voucher Game", "ID Pemain", "Game", "Pilih Nominal", false));

        String[] pulsa = {"Pulsa 5.000", "Pulsa 10.000", "Pulsa 25.000", "Pulsa 50.000", "Pulsa 100.000"};
        int[][] pulsaPrices = {{5700, 10650, 25300, 49900, 98500}, {5900, 10800, 25500, 50200, 99000}, {5800, 10700, 25400, 50100, 99500}};
        for (int p = 1; p <= 3; p++) {
            for (int i = 0; i < pulsa.length; i++) {
                int id = 100 + (p - 1) * 10 + i + 1;
                // Indosat 50.000 (114) and XL 5.000 (121) are disturbed
                vouchers.add(new Voucher(id, "pulsa", pulsa[i], pulsaPrices[p - 1][i], p, id == 114 || id == 121 ? 1 : 0));
            }
        }
        vouchers.add(new Voucher(201, "data", "Data 1 GB", 15000, 1, 0));
        vouchers.add(new Voucher(202, "data", "Data 10 GB", 85000, 1, 0));
        vouchers.add(new Voucher(203, "data", "Data 3 GB", 35000, 1, 0));
        vouchers.add(new Voucher(211, "data", "Data 2 GB", 20000, 2, 0));
        vouchers.add(new Voucher(212, "data", "Data 15 GB", 95000, 2, 0));
        vouchers.add(new Voucher(213, "data", "Data 5 GB", 45000, 2, 0));
        vouchers.add(new Voucher(221, "data", "Data 10 GB", 80000, 3, 0));
        vouchers.add(new Voucher(222, "data", "Data 3 GB", 30000, 3, 0));
        vouchers.add(new Voucher(223, "data", "Data 6 GB", 55000, 3, 1));
        vouchers.add(new Voucher(301, "pln", "Token PLN 20.000", 20500, 4, 0));
        vouchers.add(new Voucher(302, "pln", "Token PLN 50.000", 50500, 4, 0));
        vouchers.add(new Voucher(303, "pln", "Token PLN 100.000", 100500, 4, 0));
        vouchers.add(new Voucher(304, "pln", "Token PLN 500.000", 500500, 4, 0));
        vouchers.add(new Voucher(401, "game", "140 Diamond", 19000, 5, 0));
        vouchers.add(new Voucher(402, "game", "70 Diamond", 9500, 5, 0));
        vouchers.add(new Voucher(411, "game", "86 Diamond", 23000, 6, 0));

        user = new User();
        user.id = 1001;
        user.username = "budi";
        user.password = "rahasia1";
        user.name = "Budi Santoso";
        user.email = "budi@example.com";
        user.gender = "Laki-laki";
        user.phone = "081234567890";
        user.address = "Jl. Merdeka No. 17, Bandung, Jawa Barat";
        user.status = "Terverifikasi";
        user.type = "Reseller";
        user.regDate = "2024-04-20 08:30:00";
        user.otp = "";
        user.loginNotify = true;
        user.orderVerify = "";
        user.pin = "";

        // Twelve balance rows, oldest first; the last deposit brings the balance to exactly 500000.
        nextRowId = 1;
        nextTrxId = 1;
        LocalDateTime t = LocalDateTime.of(2024, 5, 1, 9, 15);
        Object[][] seed = {{300000, "Transfer Bank BCA"}, {103, "081234567890"}, {211, "085612345678"},
                {100000, "QRIS"}, {302, "14123456789"}, {122, "081787654321"}, {200000, "Transfer Bank Mandiri"},
                {202, "081234567890"}, {5000, null}, {401, "123456789"}, {104, "081398765432"}, {0, "Transfer Bank BCA"}};
        int balance = 0;
        for (int i = 0; i < seed.length; i++, t = t.plusDays(2).plusMinutes(37)) {
            int n = (Integer) seed[i][0];
            String s = (String) seed[i][1];
            if (n >= 1000 || i == seed.length - 1) {
                int amount = i == seed.length - 1 ? 500000 - balance : n;
                balance += amount;
                history.add(new Row(nextRowId++, 0, amount, balance,
                        s == null ? "Komisi referral" : "Deposit saldo via " + s, t.format(TIME)));
            } else {
                Voucher v = voucher(n);
                balance -= v.price;
                transactions.add(new Trx(nextTrxId++, v.id, s, v.price, "Sukses", t.format(TIME)));
                history.add(new Row(nextRowId++, v.price, 0, balance, purchaseText(v, s), t.format(TIME)));
            }
        }
        user.balance = balance;

        String[][] n = {
                {"Selamat Datang", "Selamat datang! Akun Anda telah aktif dan siap bertransaksi.", "/"},
                {"Deposit Diterima", "Deposit Rp 300.000 via Transfer Bank BCA telah masuk ke saldo Anda.", "/akun/riwayat-saldo"},
                {"Akun Terverifikasi", "Akun Anda telah terverifikasi. Nikmati harga khusus reseller.", "/akun/verifikasi"},
                {"Promo Pulsa Telkomsel", "Diskon pulsa Telkomsel hingga Rp 500 per transaksi minggu ini.", "/promo"},
                {"Gangguan Indosat", "Pulsa Indosat 50.000 sedang gangguan. Silakan pilih nominal lain.", "/"},
                {"Deposit Diterima", "Deposit Rp 100.000 via QRIS telah masuk ke saldo Anda.", "/akun/riwayat-saldo"},
                {"Jadwal Pemeliharaan", "Sistem menjalani pemeliharaan hari Minggu pukul 00.00-02.00 WIB.", "/"},
                {"Deposit Diterima", "Deposit Rp 200.000 via Transfer Bank Mandiri telah masuk ke saldo Anda.", "/akun/riwayat-saldo"},
                {"Bagaimana Layanan Kami?", "Berikan penilaian Anda agar kami dapat melayani lebih baik.", "/testimoni"},
                {"Komisi Referral", "Anda mendapat komisi Rp 5.000 dari referral.", "/akun/riwayat-saldo"},
                {"Harga Baru Paket Data", "Harga paket data XL dan Indosat telah diperbarui.", "/harga"},
                {"Deposit Diterima", "Deposit via Transfer Bank BCA telah masuk ke saldo Anda.", "/akun/riwayat-saldo"}};
        t = LocalDateTime.of(2024, 5, 1, 8, 0);
        for (int i = 0; i < n.length; i++, t = t.plusDays(2).plusHours(3)) {
            Note note = new Note();
            note.id = i + 1;
            note.title = n[i][0];
            note.message = n[i][1];
            note.link = site + n[i][2];
            note.date = t.format(TIME);
            note.read = Set.of(1, 2, 3, 4, 6).contains(note.id); // 5 read, 7 unread
            note.feedback = note.id == 9;
            notes.add(note);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            try {
                if (path.equals("/api/v2/autologin")) {
                    Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery(), new LinkedHashMap<>());
                    ex.getResponseHeaders().set("Location", autologin(q));
                    ex.sendResponseHeaders(302, -1);
                } else if (path.startsWith("/api/v2/")) {
                    Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery(), new LinkedHashMap<>());
                    parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                    Map<String, Object> answer = api(path.substring("/api/v2/".length()), p);
                    if (answer == null) send(ex, 404, "application/json", json(fail("Halaman API tidak ditemukan: " + path)));
                    else send(ex, 200, "application/json", json(answer));
                } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                    send(ex, 200, "image/png", png(path));
                } else {
                    String p = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    send(ex, 200, "text/html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p
                            + "</title></head><body><h1>Halaman situs</h1><p>" + p + "</p></body></html>")
                            .getBytes(StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "application/json", json(fail("Kesalahan server: " + e)));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] json(Map<String, Object> m) {
        return Json.write(m).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return into;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return into;
    }

    private static byte[] png(String path) {
        String name = path.substring("/images/".length(), path.length() - 4);
        BufferedImage img = new BufferedImage(640, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private synchronized String autologin(Map<String, String> q) {
        if (session(q) == null) return site + "/user/login";
        String url = q.getOrDefault("url", "");
        if (url.isEmpty()) return site + "/";
        return url.startsWith("http://") || url.startsWith("https://") ? url : site + (url.startsWith("/") ? "" : "/") + url;
    }

    // ------------------------------------------------------------------ API

    /** The answer to one call, or null for an unknown endpoint. */
    synchronized Map<String, Object> api(String name, Map<String, String> p) {
        if (name.equals("login")) return login(p);
        if (name.equals("forgot-password")) return forgotPassword(p);
        if (!SESSION_CALLS.contains(name)) return null;
        User u = session(p);
        if (u == null) return fail(BAD_SESSION);
        return switch (name) {
            case "get" -> get(u, p);
            case "change-password" -> changePassword(u, p);
            case "update-security" -> updateSecurity(u, p);
            case "change-pin" -> changePin(u, p);
            case "notifications-mark-as-read" -> markAsRead(p);
            case "delete-notifications" -> deleteNotifications(p);
            default -> purchase(u, p);
        };
    }

    private static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> m = obj("success", true, "message", message);
        m.putAll(obj(more));
        return m;
    }

    private static Map<String, Object> fail(String message) {
        return obj("success", false, "message", message);
    }

    private User findUser(String name) {
        return name != null && (name.equalsIgnoreCase(user.username) || name.equalsIgnoreCase(user.email)) ? user : null;
    }

    private User session(Map<String, String> p) {
        String owner = tokens.get(p.getOrDefault("auth_token", ""));
        return owner != null && owner.equalsIgnoreCase(p.getOrDefault("auth_username", "")) ? findUser(owner) : null;
    }

    private Map<String, Object> login(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        String password = p.getOrDefault("password", "");
        User u = username.equalsIgnoreCase(user.username) ? user : null;
        if (u == null) return fail("Username atau password salah");
        String key = u.username.toLowerCase();
        String pending = otpCodes.get(key);
        if (pending != null && pending.equals(password) || u.otp.isEmpty() && u.password.equals(password)) {
            otpCodes.remove(key);
            String token = hex(16);
            tokens.put(token, u.username);
            return ok("Login berhasil", "results", obj("otp", "", "token", token));
        }
        if (u.password.equals(password)) {
            String code = String.format("%05d", random.nextInt(100000));
            otpCodes.put(key, code);
            String dest = u.otp.equals("sms") ? maskPhone(u.phone) : maskEmail(u.email);
            System.out.println("[" + u.otp.toUpperCase() + " ke " + dest + "] Kode OTP untuk " + u.username + ": " + code);
            return ok("Kode OTP telah dikirim ke " + dest, "results", obj("otp", u.otp, "otp_value", dest));
        }
        if (pending != null && password.matches("\\d{5}")) return fail("Kode OTP salah");
        return fail("Username atau password salah");
    }

    private Map<String, Object> forgotPassword(Map<String, String> p) {
        User u = findUser(p.getOrDefault("user", "").trim());
        if (u == null) return fail("Pengguna tidak ditemukan");
        return ok("Tautan untuk mengatur ulang password telah dikirim ke email " + maskEmail(u.email));
    }

    private Map<String, Object> changePassword(User u, Map<String, String> p) {
        String current = p.getOrDefault("current_password", "");
        String next = p.getOrDefault("new_password", "");
        if (!u.password.equals(current)) return fail("Password saat ini salah");
        if (next.length() < 6) return fail("Password baru minimal 6 karakter");
        u.password = next;
        return ok("Password berhasil diubah");
    }

    private Map<String, Object> updateSecurity(User u, Map<String, String> p) {
        String otp = p.getOrDefault("otp", "");
        String notify = p.getOrDefault("login_notify", "");
        String verify = p.getOrDefault("password_verify", "");
        if (!Set.of("none", "sms", "email").contains(otp)) return fail("Pilihan OTP tidak valid");
        if (!Set.of("1", "0").contains(notify)) return fail("Pilihan notifikasi login tidak valid");
        if (!Set.of("yes", "no").contains(verify)) return fail("Pilihan verifikasi pesanan tidak valid");
        u.otp = otp.equals("none") ? "" : otp;
        u.loginNotify = notify.equals("1");
        u.orderVerify = verify.equals("yes") ? "yes" : "";
        otpCodes.remove(u.username.toLowerCase());
        return ok("Pengaturan keamanan berhasil disimpan");
    }

    private Map<String, Object> changePin(User u, Map<String, String> p) {
        String pin = p.getOrDefault("pin_sms", "");
        if (!pin.matches("\\d{4,6}")) return fail("PIN harus terdiri dari 4 sampai 6 angka");
        u.pin = pin;
        return ok("PIN transaksi berhasil diubah");
    }

    private Map<String, Object> markAsRead(Map<String, String> p) {
        String id = p.getOrDefault("id", "").trim();
        if (id.isEmpty()) {
            int n = 0;
            for (Note note : notes) if (!note.read) { note.read = true; n++; }
            return ok(n + " notifikasi ditandai sudah dibaca");
        }
        for (Note note : notes) {
            if (String.valueOf(note.id).equals(id)) {
                note.read = true;
                return ok("Notifikasi ditandai sudah dibaca");
            }
        }
        return fail("Notifikasi tidak ditemukan");
    }

    private Map<String, Object> deleteNotifications(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!type.equals("all") && !type.equals("already_read")) return fail("Jenis penghapusan tidak valid");
        int before = notes.size();
        notes.removeIf(note -> type.equals("all") || note.read);
        return ok((before - notes.size()) + " notifikasi dihapus");
    }

    private Map<String, Object> purchase(User u, Map<String, String> p) {
        Voucher v;
        try {
            v = voucher(Integer.parseInt(p.getOrDefault("voucher_id", "").trim()));
        } catch (NumberFormatException e) {
            v = null;
        }
        if (v == null) return fail("Produk tidak ditemukan");
        if (v.status != 0) return fail("Produk " + v.name + " sedang gangguan, silakan pilih produk lain");
        Category c = category(v.category);
        String phone = p.getOrDefault("phone", "").trim();
        String customerId = p.getOrDefault("customer_id", "").trim();
        if (c.customerIdLabel != null && customerId.isEmpty()) return fail(c.customerIdLabel + " wajib diisi");
        if (c.requiresPhone) {
            if (phone.isEmpty()) return fail("Nomor HP wajib diisi");
            if (!phone.matches("\\+?[0-9]{8,15}")) return fail("Nomor HP tidak valid");
        }
        if (u.balance < v.price) return fail("Saldo tidak mencukupi");
        String target = c.customerIdLabel == null ? phone : customerId + (c.requiresPhone ? " (" + phone + ")" : "");
        String now = LocalDateTime.now().format(TIME);
        u.balance -= v.price;
        Trx trx = new Trx(nextTrxId++, v.id, target, v.price, "Diproses", now);
        transactions.add(trx);
        history.add(new Row(nextRowId++, v.price, 0, u.balance, purchaseText(v, target), now));
        return ok("Transaksi #" + trx.id + " " + providers.get(v.providerId) + " " + v.name + " ke " + target
                + " sedang diproses", "results", obj("id", trx.id));
    }

    // ------------------------------------------------------------------ get

    private Map<String, Object> get(User u, Map<String, String> p) {
        Map<String, Map<String, String>> asked = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            int close = k.indexOf(']');
            if (!k.startsWith("requests[") || close < 0) continue;
            String first = k.substring("requests[".length(), close);
            String rest = k.substring(close + 1);
            if (rest.isEmpty() && first.matches("\\d+")) {
                asked.computeIfAbsent(e.getValue().trim(), x -> new HashMap<>());
            } else if (rest.startsWith("[") && rest.endsWith("]")) {
                asked.computeIfAbsent(first, x -> new HashMap<>()).put(rest.substring(1, rest.length() - 1), e.getValue());
            }
        }
        if (asked.isEmpty()) return fail("Tidak ada data yang diminta");
        Map<String, Object> answer = ok("OK");
        for (Map.Entry<String, Map<String, String>> e : asked.entrySet()) {
            Object section = section(u, e.getKey(), e.getValue());
            if (section instanceof String error) return fail(error);
            answer.put(e.getKey(), section);
        }
        return answer;
    }

    /** One section's object, or a String naming what went wrong. */
    private Object section(User u, String name, Map<String, String> q) {
        switch (name) {
            case "account":
                return obj("results", obj("name", u.name, "balance_str", rupiah(u.balance)));
            case "navigation_menu":
                return obj("results", List.of(obj("label", "Daftar Harga", "url", "harga"),
                        obj("label", "Cara Deposit", "url", "cara-deposit"),
                        obj("label", "Hubungi Kami", "url", "hubungi-kami")));
            case "unread_notification_count":
                return obj("result", notes.stream().filter(n -> !n.read).count());
            case "payments":
                return obj("results", List.of(obj("id", 1, "name", "Transfer Bank BCA"),
                        obj("id", 2, "name", "Transfer Bank Mandiri"), obj("id", 3, "name", "QRIS")));
            case "balance":
                return obj("results", obj("balance", u.balance, "balance_str", rupiah(u.balance)));
            case "validators":
                return obj("results", List.of(
                        obj("regex", "^08(11|12|13|21|22|23|51|52|53)", "providers", List.of(1)),
                        obj("regex", "^08(14|15|16|55|56|57|58)", "providers", List.of(2)),
                        obj("regex", "^08(17|18|19|59|77|78)", "providers", List.of(3)),
                        // any mobile number: the buyer's contact for PLN tokens
                        obj("regex", "^08", "providers", List.of(4))));
            case "vouchers": {
                String product = q.getOrDefault("product", "");
                if (category(product) == null) return "Produk tidak ditemukan: " + product;
                List<Object> list = new ArrayList<>();
                for (Voucher v : vouchers) {
                    if (v.category.equals(product)) {
                        list.add(obj("id", v.id, "name", v.name, "price", v.price, "provider_id", v.providerId,
                                "provider_name", providers.get(v.providerId), "status", v.status));
                    }
                }
                return obj("results", list);
            }
            case "categories": {
                List<Object> list = new ArrayList<>();
                for (Category c : categories) {
                    list.add(obj("id", c.id, "name", c.name, "customer_id_label", c.customerIdLabel,
                            "provider_label", c.providerLabel, "voucher_label", c.voucherLabel,
                            "requires_phone", c.requiresPhone));
                }
                return obj("results", list);
            }
            case "page_layout":
                return obj("results", List.of(
                        obj("id", "banner", "data", List.of(obj("image", site + "/images/banner1.png", "url", site + "/promo"),
                                obj("image", site + "/images/banner2.png", "url", ""))),
                        obj("id", "category")));
            case "account_details":
                return obj("results", obj("id", u.id, "username", u.username, "name", u.name, "email", u.email,
                        "gender", u.gender, "phone", u.phone, "address", u.address, "balance", u.balance,
                        "balance_str", rupiah(u.balance), "status", u.status, "type", u.type,
                        "data", obj("phone_verified", true, "email_verified", true, "ktp_verified", false,
                                "otp", u.otp, "login_notify", u.loginNotify, "order_verify_password", u.orderVerify),
                        "total_trx", transactions.size(), "reg_date", u.regDate));
            case "account_menu":
                return obj("results", List.of(obj("label", "Verifikasi Akun", "url", "akun/verifikasi"),
                        obj("label", "Riwayat Transaksi", "url", "akun/riwayat-transaksi"),
                        obj("label", "Upgrade Reseller", "url", "akun/reseller")));
            case "balance_history": {
                String kind = q.getOrDefault("jenis", "all");
                List<Row> rows = new ArrayList<>();
                for (Row r : history) {
                    if (kind.equals("debet") ? r.debet > 0 : !kind.equals("kredit") || r.kredit > 0) rows.add(r);
                }
                return page(rows, q.get("page"), r -> obj("id", r.id, "debet", String.valueOf(r.debet),
                        "kredit", String.valueOf(r.kredit), "saldo_akhir", String.valueOf(r.saldo),
                        "keterangan", r.keterangan, "tanggal", r.tanggal));
            }
            case "notifications": {
                String status = q.getOrDefault("status", "2");
                List<Note> rows = new ArrayList<>();
                for (Note n : notes) {
                    if (status.equals("0") ? !n.read : !status.equals("1") || n.read) rows.add(n);
                }
                return page(rows, q.get("page"), n -> obj("id", n.id, "title", n.title, "message", n.message,
                        "link", n.link, "is_already_read", n.read, "is_feedback", n.feedback, "is_for_admin", false,
                        "date", n.date));
            }
            default:
                return "Permintaan data tidak dikenal: " + name;
        }
    }

    /** Rows (oldest first in the state) listed newest first, ten a page. */
    private static <T> Map<String, Object> page(List<T> rows, String pageParam, Function<T, Object> view) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageParam == null ? "1" : pageParam.trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<T> newest = new ArrayList<>(rows);
        Collections.reverse(newest);
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * 10; i < Math.min(page * 10, newest.size()); i++) out.add(view.apply(newest.get(i)));
        return obj("pages", (rows.size() + 9) / 10, "page", page, "results", out);
    }

    // ------------------------------------------------------------------ helpers

    private Voucher voucher(int id) {
        for (Voucher v : vouchers) if (v.id == id) return v;
        return null;
    }

    private Category category(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c;
        return null;
    }

    private String purchaseText(Voucher v, String target) {
        return "Pembelian " + providers.get(v.providerId) + " " + v.name + " ke " + target;
    }

    static String rupiah(long amount) {
        return "Rp " + String.format(java.util.Locale.ROOT, "%,d", amount).replace(',', '.');
    }

    private static String maskPhone(String phone) {
        return phone.length() < 8 ? "****" : phone.substring(0, 4) + "****" + phone.substring(phone.length() - 4);
    }

    private static String maskEmail(String email) {
        int at = email.indexOf('@');
        return at < 1 ? "***" : email.charAt(0) + "***" + email.substring(at);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}

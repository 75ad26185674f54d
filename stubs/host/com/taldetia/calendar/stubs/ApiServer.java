// Stands in for the app's API server (BuildConfig.ApiDomain), which can't be had here: serves the paths
// of ProjectInfo from memory seeded by api_seed.json (stubs/data); a sign-in code is printed, not sent.
package com.taldetia.calendar.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    private static ApiServer running;
    private static final int PAGE_SIZE = 10;
    private static final Pattern PUZZLE = Pattern.compile("/api/puzzles/(\\d+)/");
    private static final Pattern STORY = Pattern.compile("/api/(stories|postal-cards)/(\\d+)/");
    private static final Pattern LOTTERY = Pattern.compile("/api/lottery/(\\d+)/(ticket|winners)/");
    private static final Pattern MEDIA = Pattern.compile("/media/([\\w.-]+)");

    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final byte[] png = makePng(), wav = makeWav();

    private JsonObject config;
    private JsonArray walls, posts, puzzles;
    private final Map<Long, JsonObject> questions = new HashMap<>();
    private final Map<Long, JsonObject> lotteries = new LinkedHashMap<>();
    private final Map<String, Member> members = new HashMap<>(), keys = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), devices = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();

    private static class Member {
        String phone, passCode = "";
        boolean premium;
        int score;
        final Set<Long> answered = new HashSet<>(), scored = new HashSet<>(), tickets = new HashSet<>();
        final List<JsonObject> points = new ArrayList<>();
    }

    private ApiServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        load();
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server once per JVM on a free loopback port and points api.domain at it. */
    public static synchronized String ensureStarted() {
        if (running == null) {
            try {
                running = new ApiServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("api.domain", running.base);
        return running.base;
    }

    public static void main(String[] args) throws IOException {
        running = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + running.base);
    }

    /** The last code sent to this phone number by a registration, or null. */
    public static String lastCodeFor(String phone) {
        synchronized (running) {
            return running.codes.get(phone);
        }
    }

    /** Sets the config's minimum and last version codes. */
    public static void setVersions(int minVersion, int lastVersion) {
        synchronized (running) {
            running.config.add("min_version", ints(minVersion));
            running.config.add("last_version", ints(lastVersion));
        }
    }

    /** Back to the seeded state: members, codes, tickets, points, feedback and devices are dropped. */
    public static void reset() {
        synchronized (running) {
            running.load();
        }
    }

    /**
     * Until the next reset, answers every request whose path starts with the prefix with this status and
     * no body; status 0 drops the connection unanswered, as a lost network does.
     */
    public static void fail(String pathPrefix, int status) {
        synchronized (running) {
            running.failures.put(pathPrefix, status);
        }
    }

    /** The texts of the feedback received, oldest first. */
    public static List<String> feedbackTexts() {
        synchronized (running) {
            List<String> texts = new ArrayList<>();
            for (JsonObject f : running.feedbacks) texts.add(f.get("text").getAsString());
            return texts;
        }
    }

    /** The push token each registered device id gave. */
    public static Map<String, String> deviceTokens() {
        synchronized (running) {
            return new HashMap<>(running.devices);
        }
    }

    private void load() {
        // Each bare media file name of the seed ("x.png") becomes a URL on this server.
        String text = new String(read(ApiServer.class.getResourceAsStream("/api_seed.json")), StandardCharsets.UTF_8)
                .replaceAll("\"([\\w.-]+\\.(png|wav|apk))\"", "\"" + base + "/media/$1\"");
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        config = seed.getAsJsonObject("config");
        walls = seed.getAsJsonArray("walls");
        posts = seed.getAsJsonArray("posts");
        puzzles = seed.getAsJsonArray("puzzles");
        questions.clear();
        for (JsonElement p : puzzles) {
            for (JsonElement q : p.getAsJsonObject().getAsJsonArray("questions")) {
                questions.put(q.getAsJsonObject().get("id").getAsLong(), q.getAsJsonObject());
            }
        }
        lotteries.clear();
        for (JsonElement l : seed.getAsJsonArray("lotteries")) {
            JsonObject lottery = l.getAsJsonObject();
            lottery.addProperty("start_timestamp", time(lottery.get("start_day").getAsInt(), "00:00"));
            lottery.addProperty("end_timestamp", time(lottery.get("end_day").getAsInt(), "23:59"));
            lotteries.put(lottery.get("id").getAsLong(), lottery);
        }
        members.clear();
        keys.clear();
        codes.clear();
        devices.clear();
        feedbacks.clear();
        failures.clear();
    }

    private static long time(int day, String clock) {
        return LocalDate.now().plusDays(day).atTime(LocalTime.parse(clock))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long time(JsonObject seed) {
        return time(seed.get("day").getAsInt(), seed.get("time").getAsString());
    }

    private static JsonArray ints(int value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Object[] reply;
            synchronized (this) {
                reply = route(ex);
            }
            byte[] body = reply[1] instanceof byte[] ? (byte[]) reply[1]
                    : reply[1].toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (String) reply[2]);
            ex.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            ex.close();
        }
    }

    private Object[] route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Map<String, String> form = form(method.equals("POST") ? new String(read(ex.getRequestBody()), StandardCharsets.UTF_8) : null);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Member member = auth != null && auth.startsWith("Token ") ? keys.get(auth.substring(6).trim()) : null;
        boolean post = method.equals("POST");
        Matcher m;

        for (Map.Entry<String, Integer> failure : failures.entrySet()) {
            if (!path.startsWith(failure.getKey())) continue;
            if (failure.getValue() == 0) throw new IOException("dropped: " + path);
            return new Object[]{failure.getValue(), "", "text/plain"};
        }
        if (path.equals("/api/devices/register/") && post) {
            devices.put(form.get("device_id"), form.get("token"));
            return json(200, status("ok"));
        } else if (path.equals("/api/config/")) {
            return json(200, config);
        } else if (path.equals("/api/walls/")) {
            return json(200, one("result", walls));
        } else if (path.equals("/api/posts/")) {
            return timedPosts(query.get("start"), query.get("end"), member);
        } else if ((m = STORY.matcher(path)).matches()) {
            return page(m.group(1).equals("stories") ? "text_story" : "postal_card", Long.parseLong(m.group(2)));
        } else if (path.equals("/api/puzzles/")) {
            return puzzleList(query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1, member);
        } else if (path.equals("/api/puzzles/try/") && post) {
            return member == null ? unauthorized() : tryQuestion(member, form.get("question_id"), form.get("answer"));
        } else if ((m = PUZZLE.matcher(path)).matches()) {
            return member == null ? unauthorized() : puzzle(member, Long.parseLong(m.group(1)));
        } else if (path.equals("/api/members/register/") && post) {
            return register(form.get("phone_number"));
        } else if (path.equals("/api/members/login/") && post) {
            return login(form.get("phone_number"), form.get("pass_code"));
        } else if (path.equals("/api/members/premium/")) {
            if (member == null) return unauthorized();
            member.premium = true;
            return json(200, profile(member, auth.substring(6).trim()));
        } else if (path.equals("/api/feedback/") && post) {
            return feedback(form);
        } else if (path.equals("/api/lottery/score/")) {
            if (member == null) return unauthorized();
            return json(200, one("total_score", new JsonPrimitive(member.score)));
        } else if (path.equals("/api/lottery/")) {
            return member == null ? unauthorized() : lotteryList(member);
        } else if (path.equals("/api/lottery/done/")) {
            if (member == null) return unauthorized();
            JsonArray done = new JsonArray();
            for (JsonObject lottery : lotteries.values()) {
                if (lottery.get("is_done").getAsBoolean()) done.add(lottery(lottery, member));
            }
            return json(200, done);
        } else if (path.equals("/api/lottery/points/")) {
            if (member == null) return unauthorized();
            JsonArray results = new JsonArray();
            for (int i = member.points.size() - 1; i >= 0; i--) results.add(member.points.get(i));
            return json(200, one("results", results));
        } else if ((m = LOTTERY.matcher(path)).matches()) {
            JsonObject lottery = lotteries.get(Long.parseLong(m.group(1)));
            if (lottery == null) return json(404, detail("Not found."));
            if (m.group(2).equals("winners")) return json(200, winners(lottery));
            return member == null ? unauthorized() : ticket(member, lottery);
        } else if ((m = MEDIA.matcher(path)).matches()) {
            String name = m.group(1);
            if (name.endsWith(".png")) return new Object[]{200, png, "image/png"};
            if (name.endsWith(".wav")) return new Object[]{200, wav, "audio/wav"};
        }
        return json(404, detail("Not found."));
    }

    private Object[] timedPosts(String start, String end, Member member) {
        LocalDate from, to;
        try {
            from = civil(start);
            to = civil(end);
        } catch (RuntimeException e) {
            return json(400, detail("start and end must be dates as yyyy-M-d."));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonArray list : new JsonArray[]{posts, puzzles}) {
            for (JsonElement e : list) {
                JsonObject p = e.getAsJsonObject();
                LocalDate date = LocalDate.now().plusDays(p.get("day").getAsInt());
                // The app walks back in time: from start (kept) to end (left out), in either order.
                if (from.isAfter(to) ? !date.isAfter(to) || date.isAfter(from) : date.isBefore(from) || !date.isBefore(to)) continue;
                JsonObject post = new JsonObject();
                post.addProperty("type", list == posts ? p.get("type").getAsString() : "puzzle");
                post.addProperty("timestamp", time(p));
                post.add("data", list == posts ? p.get("data") : puzzleItem(p, member));
                found.add(post);
            }
        }
        Collections.sort(found, by("timestamp", 1));
        JsonArray results = new JsonArray();
        for (JsonObject p : found) results.add(p);
        return json(200, one("results", results));
    }

    private static LocalDate civil(String date) {
        String[] parts = date.split("-");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private Object[] page(String type, long id) {
        for (JsonElement e : posts) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("type").getAsString().equals(type)) continue;
            JsonObject data = p.getAsJsonObject("data");
            if (data.get("id").getAsLong() != id) continue;
            String title = html(data.get("title").getAsString());
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body dir=\"rtl\"><h1>" + title + "</h1><img src=\""
                    + html(data.get("thumbnail").getAsString()) + "\" alt=\"\"><p>"
                    + html(data.get("brief").getAsString()) + "</p></body></html>";
            return new Object[]{200, html, "text/html; charset=utf-8"};
        }
        return json(404, detail("Not found."));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A puzzle as the list and the feed show it; user_has_completed is null without a member. */
    private JsonObject puzzleItem(JsonObject p, Member member) {
        JsonObject item = p.deepCopy();
        item.remove("questions");
        item.remove("day");
        item.remove("time");
        item.addProperty("timestamp", time(p));
        item.add("user_has_completed", member == null ? JsonNull.INSTANCE : new JsonPrimitive(completed(p, member)));
        return item;
    }

    private static boolean completed(JsonObject p, Member member) {
        for (JsonElement q : p.getAsJsonArray("questions")) {
            if (!member.answered.contains(q.getAsJsonObject().get("id").getAsLong())) return false;
        }
        return true;
    }

    private Object[] puzzleList(int page, Member member) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : puzzles) sorted.add(puzzleItem(e.getAsJsonObject(), member));
        Collections.sort(sorted, by("timestamp", -1));
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || (from >= sorted.size() && page > 1)) return json(404, detail("Invalid page."));
        JsonArray results = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, sorted.size()); i++) results.add(sorted.get(i));
        JsonObject result = new JsonObject();
        result.add("next", from + PAGE_SIZE < sorted.size()
                ? new JsonPrimitive(base + "/api/puzzles/?page=" + (page + 1)) : JsonNull.INSTANCE);
        result.add("results", results);
        return json(200, result);
    }

    private Object[] puzzle(Member member, long id) {
        for (JsonElement e : puzzles) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsLong() != id) continue;
            JsonArray set = new JsonArray();
            for (JsonElement qe : p.getAsJsonArray("questions")) {
                JsonObject q = qe.getAsJsonObject().deepCopy();
                q.addProperty("user_has_answered", member.answered.contains(q.get("id").getAsLong()));
                set.add(q);
            }
            JsonObject result = new JsonObject();
            result.addProperty("user_has_completed", completed(p, member));
            result.add("question_set", set);
            return json(200, result);
        }
        return json(404, detail("Not found."));
    }

    private Object[] tryQuestion(Member member, String questionId, String answer) {
        JsonObject q;
        int chosen;
        try {
            q = questions.get(Long.parseLong(questionId));
            chosen = Integer.parseInt(answer);
        } catch (RuntimeException e) {
            return json(400, detail("question_id and answer must be numbers."));
        }
        if (q == null) return json(404, detail("Not found."));
        long id = q.get("id").getAsLong();
        boolean correct = q.get("answer").getAsInt() == chosen;
        int gained = 0;
        member.answered.add(id);
        if (correct && member.scored.add(id)) {
            gained = q.get("score").getAsInt();
            member.score += gained;
            member.points.add(point("puzzle", gained));
        }
        JsonObject result = status("ok");
        result.addProperty("is_correct", correct);
        result.addProperty("question_score", gained);
        result.addProperty("total_score", member.score);
        return json(200, result);
    }

    private Object[] register(String phone) {
        if (phone == null || phone.trim().isEmpty()) return json(400, detail("phone_number is required."));
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return json(200, status("ok"));
    }

    private Object[] login(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return json(400, detail("The pass code is not valid."));
        }
        codes.remove(phone);
        Member member = members.get(phone);
        if (member == null) {
            member = new Member();
            member.phone = phone;
            members.put(phone, member);
        }
        member.passCode = code;
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) key.append(String.format("%02x", b & 0xff));
        keys.put(key.toString(), member);
        return json(200, profile(member, key.toString()));
    }

    private JsonObject profile(Member member, String key) {
        JsonObject profile = new JsonObject();
        profile.addProperty("first_name", "");
        profile.addProperty("last_name", "");
        profile.addProperty("email", "");
        profile.addProperty("profile_picture", base + "/media/avatar.png");
        profile.addProperty("phone_number", member.phone);
        profile.addProperty("key", key);
        profile.addProperty("pass_code", member.passCode);
        profile.addProperty("is_premium", member.premium);
        return profile;
    }

    private Object[] feedback(Map<String, String> form) {
        String text = form.get("text");
        if (text == null || text.trim().isEmpty()) return json(400, detail("text is required."));
        JsonObject feedback = new JsonObject();
        feedback.addProperty("feedbacker", form.get("feedbacker"));
        feedback.addProperty("text", text);
        feedback.addProperty("type", form.get("type"));
        feedbacks.add(feedback);
        return json(201, feedback);
    }

    private Object[] lotteryList(Member member) {
        List<JsonObject> sorted = new ArrayList<>(lotteries.values());
        Collections.sort(sorted, by("end_timestamp", -1));
        JsonArray list = new JsonArray();
        for (JsonObject lottery : sorted) list.add(lottery(lottery, member));
        JsonObject result = new JsonObject();
        result.addProperty("score", member.score);
        result.add("lotteries", list);
        return json(200, result);
    }

    private JsonObject lottery(JsonObject l, Member member) {
        JsonObject lottery = l.deepCopy();
        lottery.remove("start_day");
        lottery.remove("end_day");
        boolean won = false;
        if (lottery.has("winners")) {
            for (JsonElement w : lottery.remove("winners").getAsJsonArray()) {
                won |= w.getAsJsonObject().get("phone").getAsString().equals(member.phone);
            }
        }
        lottery.addProperty("user_has_won", won);
        lottery.addProperty("user_has_tried", won || member.tickets.contains(l.get("id").getAsLong()));
        return lottery;
    }

    private static JsonArray winners(JsonObject lottery) {
        JsonArray winners = new JsonArray();
        if (!lottery.has("winners")) return winners;
        for (JsonElement e : lottery.getAsJsonArray("winners")) {
            JsonObject winner = e.getAsJsonObject().deepCopy();
            String phone = winner.remove("phone").getAsString();
            winner.addProperty("masked_number", phone.substring(0, 4) + "***" + phone.substring(phone.length() - 4));
            winners.add(winner);
        }
        return winners;
    }

    /** ok: the price is paid once; duplicate: a ticket is held; closed: the lottery is over; low_score. */
    private Object[] ticket(Member member, JsonObject lottery) {
        long id = lottery.get("id").getAsLong();
        int price = lottery.get("price").getAsInt();
        JsonObject result;
        if (member.tickets.contains(id)) {
            result = status("duplicate");
        } else if (lottery.get("is_done").getAsBoolean()
                || lottery.get("end_timestamp").getAsLong() < System.currentTimeMillis()) {
            result = status("closed");
        } else if (member.score < price) {
            result = status("low_score");
        } else {
            member.tickets.add(id);
            member.score -= price;
            member.points.add(point("buy_ticket", -price));
            result = status("ok");
        }
        result.addProperty("total_score", member.score);
        return json(200, result);
    }

    /** Orders by a long field, ascending for sign 1, descending for -1. */
    private static Comparator<JsonObject> by(final String field, final int sign) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return sign * Long.compare(a.get(field).getAsLong(), b.get(field).getAsLong());
            }
        };
    }

    private static JsonObject point(String type, int points) {
        JsonObject point = new JsonObject();
        point.addProperty("type", type);
        point.addProperty("time", System.currentTimeMillis());
        point.addProperty("points", points);
        return point;
    }

    private static JsonObject one(String name, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(name, value);
        return result;
    }

    private static JsonObject status(String status) {
        return one("status", new JsonPrimitive(status));
    }

    private static JsonObject detail(String detail) {
        return one("detail", new JsonPrimitive(detail));
    }

    private static Object[] unauthorized() {
        return json(401, detail("Authentication credentials were not provided or are not valid."));
    }

    private static Object[] json(int status, JsonElement body) {
        return new Object[]{status, body.toString(), "application/json; charset=utf-8"};
    }

    private static byte[] read(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            values.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    /** A 32x32 solid teal PNG. */
    private static byte[] makePng() {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x209090));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** One second of silence: 8 kHz, 8-bit mono PCM. */
    private static byte[] makeWav() {
        int samples = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }
}

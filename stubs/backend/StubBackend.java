// A stand-in for the app's backend server, which cannot be had: a small HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver) that answers the REST calls of network/api/* that RestClient makes,
// computed from an in-memory state seeded at start from seed.json beside this file (one
// kindergarten), and serves the photo, video and upload files it names. Days are relative to today.
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves each request by parsing it into a Req (query fields, JSON or multipart form fields, and
 * one uploaded file), then routing it under the instance lock, so handlers read and change the
 * seeded accounts, threads and messages one request at a time. Calls other than sign-in, sign-up,
 * pin, password change and GET or HEAD of media need an Authorization header of "Token " plus a
 * token that mTokens maps to an account. A handler's map or list answer is written as JSON, while
 * a byte array from the media store is written raw, and an open-ended "bytes=N-" Range header
 * turns it into a 206 from that offset. An Http thrown by a handler becomes its status with a
 * detail message, and any other runtime exception becomes a 400. The static pin and pushTokens
 * read the instance that start made last, so start must run before them.
 */
public class StubBackend {

    private static final int THREADS_PAGE = 5, MESSAGES_PAGE = 10, PHOTOS_PAGE = 6;
    private static final int VIDEO_PIECE = 256, VIDEO_PIECE_MS = 40;
    private static final List<String> LANGUAGES = Arrays.asList("en", "lv", "pl", "de", "nb", "ru", "lt");
    private static final List<String> FLAGS = Arrays.asList("allow_write", "allow_view_contacts",
            "allow_read_admin_replies", "allow_read_parents_replies", "allow_read_creator_replies",
            "allow_read_educators_replies");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static StubBackend sCurrent;

    private final HttpServer mServer;
    private final String mUrl;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Seed mSeed;
    private final LocalDate mToday = LocalDate.now();
    private final Map<String, Long> mTokens = new HashMap<>();
    private final Map<String, String> mPins = new HashMap<>();
    private final Map<String, byte[]> mMedia = new HashMap<>();
    private long mNextId = 1000;

    // --- state, read from seed.json (snake_case keys) ---
    static class Seed {
        Map<String, String> kindergarden;
        List<Account> accounts;
        List<Child> children;
        List<Competence> competences;
        List<Day> days;
        List<Skill> skills;
        List<Achievement> achievements;
        Map<String, Map<String, Boolean>> permissions;
        List<Thread> threads;
    }

    static class Account {
        long id;
        String email, password, firstName, lastName, phone, role, language, photo;
        Set<String> push = new LinkedHashSet<>();
    }

    static class Child {
        long id, parent;
        int born;
        String firstName, lastName, birthDay, address, additional, gardenGroup, gardenGroupName, photo;
        List<Long> staff;
    }

    static class Day {
        long child;
        int offset, outdoors, sleep;
        String theme, comment;
        List<Dish> food;
        List<Mark> competencies;
        List<Photo> photos;
    }

    static class Dish {
        String typeName, comment;
        int percent;
    }

    static class Mark {
        String competence, type, name;
        int rate;
    }

    static class Photo {
        long id;
        String comment, photo, small, medium, video360p;
        boolean video;
        transient LocalDate date;
    }

    static class Competence {
        String id, name;
        boolean extended;
        int maxRate;
    }

    static class Skill {
        long id;
        String name, group, groupDisplay;
        int age;
        boolean skillRated;
    }

    static class Achievement {
        long child, skill;
        int offset, rate, lastRate;
    }

    static class Thread {
        long id, creator;
        String title;
        List<Long> members;
        Map<Long, Boolean> active = new LinkedHashMap<>();
        Map<String, Map<String, Boolean>> perms = new LinkedHashMap<>();
        List<Message> messages;
        Date updated;
    }

    static class Message {
        long id, sender, parent;
        int ago;
        boolean read, changed;
        String body, attachment, parentText;
        Date created, updated;
        List<Message> forwarded = new ArrayList<>();
        Map<Long, Date> readBy = new HashMap<>();
    }

    static class Http extends RuntimeException {
        final int code;

        Http(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    /** The request as the handlers read it: query and form fields (JSON or multipart) and one file. */
    static class Req {
        String method, path;
        Map<String, String> q = new HashMap<>(), f = new HashMap<>();
        String fileName, auth;
        byte[] file;
    }

    // --- start, stop, and what the mail and push service would see ---

    public static synchronized StubBackend start() {
        try {
            sCurrent = new StubBackend();
            return sCurrent;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return mUrl;
    }

    public void stop() {
        mServer.stop(0);
        if (sCurrent == this) sCurrent = null;
    }

    /** The last pin made for this email, as the mail to its owner would carry it. */
    public static String pin(String email) {
        synchronized (sCurrent) {
            return sCurrent.mPins.get(email.toLowerCase());
        }
    }

    /** The push tokens the server keeps for this email. */
    public static Set<String> pushTokens(String email) {
        synchronized (sCurrent) {
            return new HashSet<>(sCurrent.byEmail(email).push);
        }
    }

    private StubBackend() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        InputStream in = StubBackend.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream("stubs/backend/seed.json");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            mSeed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(r, Seed.class);
        }
        for (Account a : mSeed.accounts) a.photo = image("avatars/a" + a.id + ".png", 32, a.id * 7919);
        for (Child c : mSeed.children) {
            c.photo = image("avatars/c" + c.id + ".png", 32, c.id * 104729);
            c.birthDay = mToday.plusDays(c.born).toString();
        }
        for (Day d : mSeed.days) {
            for (Photo p : d.photos) {
                p.id = ++mNextId;
                p.date = mToday.plusDays(d.offset);
                p.small = image("photos/" + p.id + "_s.png", 12, p.id * 31337);
                p.medium = image("photos/" + p.id + "_m.png", 24, p.id * 31337);
                p.photo = p.video ? media("videos/" + p.id + ".mp4", mp4(4096)) : image("photos/" + p.id + ".png", 48, p.id * 31337);
                p.video360p = p.video ? media("videos/" + p.id + "_360p.mp4", mp4(1024)) : null;
            }
        }
        for (Thread t : mSeed.threads) {
            for (long m : t.members) t.active.put(m, true);
            t.perms = copyPerms();
            for (Message m : t.messages) {
                m.created = new Date(new Date().getTime() - m.ago * 60000L);
                m.updated = m.created;
                if (m.read) for (long r : t.members) if (r != m.sender) m.readBy.put(r, new Date(m.created.getTime() + 60000));
                if (m.attachment != null) m.attachment = media("posts/" + m.id + "_" + m.attachment, ("file " + m.attachment).getBytes(StandardCharsets.UTF_8));
                if (m.parent != 0) m.parentText = message(t, m.parent).body;
                t.updated = t.updated == null || m.created.after(t.updated) ? m.created : t.updated;
            }
            t.messages.sort(Comparator.comparing((Message m) -> m.created));
        }
        mServer.createContext("/", this::handle);
        // A thread per exchange, so a video on its way holds up no other request.
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            java.lang.Thread t = new java.lang.Thread(r);
            t.setDaemon(true);
            return t;
        }));
        mServer.start();
    }

    // --- HTTP ---

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            Req r = read(ex);
            synchronized (this) {
                answer = route(r);
            }
        } catch (Http e) {
            code = e.code;
            answer = map("detail", e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = map("detail", String.valueOf(e));
        }
        byte[] out;
        int from = 0;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            String path = ex.getRequestURI().getPath();
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                    : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-")) {
                from = Math.min(out.length, Integer.parseInt(range.replaceAll("\\D", "")));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (out.length - 1) + "/" + out.length);
                code = 206;
            }
        } else {
            out = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length - from));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, out.length - from);
            // A video comes a piece at a time, as over a slow network, so that a download of it runs a while.
            int piece = ex.getRequestURI().getPath().endsWith(".mp4") ? VIDEO_PIECE : Math.max(1, out.length - from);
            try {
                for (int i = from; i < out.length; i += piece) {
                    if (i > from) java.lang.Thread.sleep(VIDEO_PIECE_MS);
                    ex.getResponseBody().write(out, i, Math.min(piece, out.length - i));
                    ex.getResponseBody().flush();
                }
            } catch (IOException | InterruptedException e) {
                // The client stopped reading, as a paused or cancelled download does.
            }
        }
        ex.close();
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!name.find()) continue;
                String data = part.substring(h + 4, part.length() - 2);
                Matcher file = FILE.matcher(part.substring(0, h));
                if (file.find()) {
                    r.fileName = file.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                    r.file = data.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    r.f.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (type.startsWith("application/json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.f.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return r;
    }

    private Object route(Req r) {
        String p = r.path.endsWith("/") ? r.path : r.path + "/";
        String call = r.method + " " + p;
        if (p.startsWith("/media/") && (r.method.equals("GET") || r.method.equals("HEAD"))) {
            byte[] file = mMedia.get(p.substring(7, p.length() - 1));
            if (file == null) throw new Http(404, "Not found.");
            return file;
        }
        switch (call) {
            case "POST /api/account/token/": return signIn(r);
            case "POST /api/account/create/": return signUp(r);
            case "POST /api/account/pin/": return pin(r);
            case "PUT /api/account/change_password/": return changePassword(r);
        }
        Account me = me(r);
        switch (call) {
            case "GET /api/account/": return account(me);
            case "PUT /api/account/": return updateAccount(me, r);
            case "GET /api/account/logout/":
                me.push.remove(r.q.get("pnt"));
                return map("pnt", r.q.get("pnt"));
            case "GET /api/child/list/": return childList(me);
            case "GET /api/child/skills/": return skills(child(me, r.q.get("pk")), r.q.get("group"));
            case "GET /api/activity/day/": return day(child(me, r.q.get("child_pk")), LocalDate.parse(need(r.q, "date")));
            case "GET /api/reports/child/": return report(child(me, r.q.get("child_pk")), Integer.parseInt(need(r.q, "days")));
            case "GET /api/photos/child/": return photos(child(me, r.q.get("child_pk")), page(r.q.get("page")));
            case "GET /api/posts/threads/": return threads(me, r);
            case "GET /api/posts/messages/": return messages(me, thread(me, r.q.get("thread_id")), page(r.q.get("page")));
            case "POST /api/posts/send/": return send(me, r);
            case "POST /api/posts/delete/": return deleteMessage(me, r);
            case "POST /api/posts/msg_change/": return changeMessage(me, r);
            case "POST /api/posts/msg_private_reply/": return privateReply(me, r);
            case "GET /api/posts/msg_info/": return messageInfo(me, r);
            case "GET /api/posts/contacts/": return contactsJson(me);
            case "GET /api/posts/thread/settings/": return settings(thread(me, r.q.get("thread_id")));
            case "POST /api/posts/thread/title/": return title(me, r);
            case "POST /api/posts/thread/useradd/": return addUser(me, r);
            case "POST /api/posts/thread/delete/": return deleteThread(me, r);
        }
        if (r.method.equals("GET") && p.matches("/api/posts/\\d+/")) {
            long id = Long.parseLong(p.replaceAll("\\D", ""));
            for (Thread t : threadsOf(me)) {
                for (Message m : t.messages) if (m.id == id && canRead(me, t, m)) return markRead(me, t, List.of(m)).get(0);
            }
            throw new Http(404, "Not found.");
        }
        throw new Http(404, "No such call: " + call);
    }

    // --- account ---

    private Object signIn(Req r) {
        Account a = find(need(r.f, "email"));
        if (a == null || !a.password.equals(need(r.f, "password"))) throw new Http(400, "Unable to log in with provided credentials.");
        String token = hex(20);
        mTokens.put(token, a.id);
        if (r.f.get("pntold") != null) a.push.remove(r.f.get("pntold"));
        if (r.f.get("pntnew") != null && !r.f.get("pntnew").isEmpty()) a.push.add(r.f.get("pntnew"));
        return map("token", token);
    }

    private Object signUp(Req r) {
        String email = need(r.f, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Http(400, "Enter a valid email address.");
        if (find(email) != null) throw new Http(400, "A user with that email already exists.");
        Account a = new Account();
        a.id = mSeed.accounts.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        a.email = email;
        a.password = need(r.f, "password");
        a.firstName = a.lastName = a.phone = "";
        a.role = "PARENT";
        a.language = "en";
        a.photo = r.file != null ? media("avatars/" + ++mNextId + "_" + r.fileName, r.file) : image("avatars/a" + a.id + ".png", 32, a.id * 7919);
        mSeed.accounts.add(a);
        return map("id", a.id, "email", a.email);
    }

    private Object pin(Req r) {
        Account a = find(need(r.f, "email"));
        if (a == null) throw new Http(404, "No account with this email.");
        String pin = String.format("%04d", RANDOM.nextInt(10000));
        mPins.put(a.email.toLowerCase(), pin);
        return map("detail", "The pin was sent to " + a.email + ".");
    }

    private Object changePassword(Req r) {
        Account a = find(need(r.f, "email"));
        if (a == null) throw new Http(404, "No account with this email.");
        if (!need(r.f, "pin").equals(mPins.get(a.email.toLowerCase()))) throw new Http(400, "Wrong pin.");
        a.password = need(r.f, "password");
        mPins.remove(a.email.toLowerCase());
        return map("detail", "The password was changed.");
    }

    private Object account(Account a) {
        return map("id", a.id, "email", a.email, "first_name", a.firstName, "last_name", a.lastName, "phone", a.phone,
                "role", a.role, "language", a.language, "photo", a.photo);
    }

    private Object updateAccount(Account a, Req r) {
        String language = r.f.getOrDefault("language", a.language);
        if (!LANGUAGES.contains(language)) throw new Http(400, "Unknown language: " + language);
        a.firstName = need(r.f, "first_name");
        a.lastName = need(r.f, "last_name");
        a.phone = need(r.f, "phone");
        a.language = language;
        if (r.file != null) a.photo = media("avatars/" + ++mNextId + "_" + r.fileName, r.file);
        return account(a);
    }

    // --- children, day, skills, reports, photos ---

    private Object childList(Account me) {
        List<Object> children = mSeed.children.stream().filter(c -> sees(me, c)).map(this::childJson).collect(Collectors.toList());
        return map("count", children.size(), "next", null, "previous", null, "results", children);
    }

    private Object childJson(Child c) {
        List<Object> staff = new ArrayList<>();
        for (long id : c.staff) {
            Account s = byId(id);
            staff.add(map("id", s.id, "first_name", s.firstName, "last_name", s.lastName, "email", s.email,
                    "phone", s.phone, "photo", s.photo, "icon", s.photo));
        }
        return map("id", c.id, "first_name", c.firstName, "last_name", c.lastName, "photo", c.photo,
                "additional", c.additional, "address", c.address, "birth_day", c.birthDay, "staff", staff,
                "kindergarden", mSeed.kindergarden, "garden_group", c.gardenGroup, "garden_group_name", c.gardenGroupName);
    }

    private Object day(Child c, LocalDate date) {
        Day d = mSeed.days.stream().filter(x -> x.child == c.id && mToday.plusDays(x.offset).equals(date)).findFirst().orElse(null);
        if (d == null) {
            return map("food", 0, "outdoors", 0, "sleep", 0, "theme", "", "comment", "", "photos", List.of(),
                    "food_activity", List.of(), "competencies", List.of());
        }
        List<Object> competencies = d.competencies.stream().map(x -> map("type_id", x.type, "name", x.name)).collect(Collectors.toList());
        List<Object> food = d.food.stream().map(x -> map("type_name", x.typeName, "percent", x.percent, "comment", x.comment)).collect(Collectors.toList());
        List<Object> photos = d.photos.stream().map(this::photoJson).collect(Collectors.toList());
        return map("food", food(d), "outdoors", d.outdoors, "sleep", d.sleep, "theme", d.theme, "comment", d.comment,
                "photos", photos, "food_activity", food, "competencies", competencies);
    }

    /** The day's eating: the mean of the dishes that were rated; 0 when only the menu was given. */
    private static int food(Day d) {
        return (int) Math.round(d.food.stream().mapToInt(x -> x.percent).filter(x -> x > 0).average().orElse(0));
    }

    private Object photoJson(Photo p) {
        return map("photo", p.photo, "photo_small", p.small, "photo_medium", p.medium, "video_360p", p.video360p,
                "date", p.date.toString(), "comment", p.comment, "type", p.video ? "video" : "photo");
    }

    private Object skills(Child c, String group) {
        int age = Period.between(LocalDate.parse(c.birthDay), mToday).getYears();
        List<Object> items = new ArrayList<>();
        for (Skill s : mSeed.skills) {
            if (group != null && !group.equals(s.group)) continue;
            Achievement a = mSeed.achievements.stream().filter(x -> x.child == c.id && x.skill == s.id).findFirst().orElse(null);
            items.add(map("id", s.id, "name", s.name, "group", s.group, "group_display", s.groupDisplay, "age", s.age,
                    "age_display", s.age + "-" + (s.age + 1) + " years",
                    "has", a != null, "has_date", a != null ? mToday.plusDays(a.offset).toString() : null,
                    "is_current", s.age == age, "rate", a != null ? a.rate : 0, "last_rate", a != null ? a.lastRate : 0,
                    "skill_rated", s.skillRated));
        }
        return items;
    }

    private Object report(Child c, int days) {
        if (days < 1) throw new Http(400, "days must be positive.");
        List<Day> ds = mSeed.days.stream().filter(d -> d.child == c.id && d.offset <= 0 && d.offset > -days).collect(Collectors.toList());
        List<Object> competences = new ArrayList<>();
        for (Competence k : mSeed.competences) {
            Map<String, int[]> pos = new LinkedHashMap<>(), neg = new LinkedHashMap<>();
            for (Day d : ds) {
                for (Mark x : d.competencies) {
                    if (!k.id.equals(x.competence)) continue;
                    int[] n = ("POSITIVE".equals(x.type) ? pos : neg).computeIfAbsent(x.name, key -> new int[2]);
                    n[0]++;
                    n[1] += x.rate;
                }
            }
            int p = pos.values().stream().mapToInt(n -> n[0]).sum(), all = p + neg.values().stream().mapToInt(n -> n[0]).sum();
            if (all == 0) continue;
            competences.add(map("id", k.id, "name", k.name, "percentage", 100 * p / all, "is_extended_skills", k.extended,
                    "max_skill_rate", k.maxRate,
                    "positives", pos.entrySet().stream().map(e -> map("name", e.getKey(), "count", e.getValue()[0], "rate", e.getValue()[1] / e.getValue()[0])).collect(Collectors.toList()),
                    "negatives", neg.entrySet().stream().map(e -> map("name", e.getKey(), "count", e.getValue()[0])).collect(Collectors.toList())));
        }
        return map("food_avg", average(ds.stream().mapToInt(StubBackend::food).toArray()),
                "outdoors_avg", average(ds.stream().mapToInt(d -> d.outdoors).toArray()),
                "sleep_avg", average(ds.stream().mapToInt(d -> d.sleep).toArray()), "competencies", competences);
    }

    /** The mean over the days that have the value. */
    private static int average(int[] values) {
        return (int) Math.round(Arrays.stream(values).filter(v -> v > 0).average().orElse(0));
    }

    private Object photos(Child c, int page) {
        List<Photo> all = mSeed.days.stream().filter(d -> d.child == c.id && d.offset <= 0).flatMap(d -> d.photos.stream())
                .sorted(Comparator.comparing((Photo p) -> p.date).thenComparing(p -> p.id).reversed()).collect(Collectors.toList());
        return paged(all.stream().map(this::photoJson).collect(Collectors.toList()), page, PHOTOS_PAGE, "/api/photos/child/?child_pk=" + c.id + "&page=");
    }

    // --- posts ---

    // thread_id filters the list: a thread that is not among the caller's gives an empty page.
    private Object threads(Account me, Req r) {
        String id = r.q.get("thread_id");
        List<Object> items = threadsOf(me).stream().filter(t -> id == null || String.valueOf(t.id).equals(id))
                .sorted(Comparator.comparing((Thread t) -> t.updated).reversed())
                .map(t -> threadJson(me, t)).collect(Collectors.toList());
        return paged(items, page(r.q.get("page")), THREADS_PAGE, "/api/posts/threads/?page=");
    }

    private Object threadJson(Account me, Thread t) {
        List<Object> members = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (Map.Entry<Long, Boolean> e : t.active.entrySet()) {
            Account a = byId(e.getKey());
            members.add(map("id", a.id, "first_name", a.firstName, "last_name", a.lastName, "active", e.getValue(),
                    "photo", a.photo, "children", childNames(a), "phone", a.phone));
            if (e.getValue() && a.id != me.id) others.add((a.firstName + " " + a.lastName).trim());
        }
        long unread = t.messages.stream().filter(m -> m.sender != me.id && !m.readBy.containsKey(me.id) && canRead(me, t, m)).count();
        return map("id", t.id, "title", t.title != null ? t.title : String.join(", ", others), "sub_title", String.join(", ", others),
                "creator_id", t.creator, "member_chats", members, "update_at", dateTime(t.updated), "new_msg_count", unread);
    }

    private Object messages(Account me, Thread t, int page) {
        List<Message> visible = new ArrayList<>();
        for (int i = t.messages.size() - 1; i >= 0; i--) if (canRead(me, t, t.messages.get(i))) visible.add(t.messages.get(i));
        int from = Math.min((page - 1) * MESSAGES_PAGE, visible.size());
        List<Message> slice = visible.subList(from, Math.min(from + MESSAGES_PAGE, visible.size()));
        String next = from + MESSAGES_PAGE < visible.size() ? "/api/posts/messages/?thread_id=" + t.id + "&page=" + (page + 1) : null;
        return map("count", visible.size(), "next", next, "previous", page > 1 ? "/api/posts/messages/?thread_id=" + t.id + "&page=" + (page - 1) : null,
                "results", markRead(me, t, slice));
    }

    /** The messages as this account sees them; from now on they count as read by it. */
    private List<Object> markRead(Account me, Thread t, List<Message> ms) {
        List<Object> out = ms.stream().map(m -> messageJson(me, t, m)).collect(Collectors.toList());
        for (Message m : ms) if (m.sender != me.id) m.readBy.putIfAbsent(me.id, new Date());
        return out;
    }

    private Object messageJson(Account me, Thread t, Message m) {
        Account s = byId(m.sender);
        boolean read = m.sender == me.id
                ? t.active.entrySet().stream().allMatch(e -> !e.getValue() || e.getKey() == me.id || m.readBy.containsKey(e.getKey()))
                : m.readBy.containsKey(me.id);
        return map("id", m.id, "body", m.body, "created_at", dateTime(m.created), "updated_at", dateTime(m.updated),
                "sender", m.sender, "sender_name", (s.firstName + " " + s.lastName).trim(), "sender_photo", s.photo,
                "parent_id", m.parent, "parent_message_text", m.parentText, "attachment", m.attachment, "changed", m.changed,
                "status", read ? "read" : "new",
                "forwarded_messages", m.forwarded.stream().map(f -> messageJson(me, t, f)).collect(Collectors.toList()));
    }

    private Object send(Account me, Req r) {
        Thread t = r.f.get("thread") != null ? thread(me, r.f.get("thread")) : null;
        if (t != null && !t.perms.get(me.role).get("allow_write")) throw new Http(403, "Writing is not allowed in this thread.");
        Message m = new Message();
        m.body = r.f.getOrDefault("text", "");
        if (r.f.get("parent_id") != null) {
            m.parent = Long.parseLong(r.f.get("parent_id"));
            m.parentText = message(t, m.parent).body;
        }
        if ("true".equals(r.f.get("is_forwarded"))) {
            for (long id : ids(need(r.f, "forwarded_msg"))) m.forwarded.add(readable(me, id));
        }
        if (m.body.isEmpty() && m.forwarded.isEmpty() && r.file == null) throw new Http(400, "An empty message.");
        if (t == null) {
            Set<Long> contacts = contacts(me).values().stream().flatMap(List::stream).map(a -> a.id).collect(Collectors.toSet());
            List<Long> to = ids(need(r.f, "recipients"));
            if (to.isEmpty() || !contacts.containsAll(to)) throw new Http(400, "Unknown recipients.");
            t = newThread(me, to);
        }
        add(me, t, m);
        if (r.file != null) m.attachment = media("posts/" + m.id + "_" + r.fileName, r.file);
        return r.f.get("thread") != null ? messageJson(me, t, m) : map("thread_id", t.id, "details", "created");
    }

    private Object deleteMessage(Account me, Req r) {
        Message m = own(me, need(r.f, "message_id"));
        threadsOf(me).forEach(t -> t.messages.remove(m));
        return map("message_id", m.id);
    }

    private Object changeMessage(Account me, Req r) {
        Message m = own(me, need(r.f, "message_id"));
        m.body = need(r.f, "new_body");
        m.changed = true;
        m.updated = new Date();
        return map("message_id", m.id, "body", m.body);
    }

    private Object privateReply(Account me, Req r) {
        Message m = readable(me, Long.parseLong(need(r.f, "message_id")));
        if (m.sender == me.id) throw new Http(400, "A private reply goes to another member's message.");
        Thread t = newThread(me, List.of(m.sender));
        Message reply = new Message();
        reply.body = need(r.f, "reply_text");
        reply.parent = m.id;
        reply.parentText = m.body;
        add(me, t, reply);
        return map("thread_id", t.id);
    }

    private Object messageInfo(Account me, Req r) {
        long id = Long.parseLong(need(r.q, "message_id"));
        for (Thread t : threadsOf(me)) {
            for (Message m : t.messages) {
                if (m.id != id || !canRead(me, t, m)) continue;
                List<Object> out = new ArrayList<>();
                for (Map.Entry<Long, Boolean> e : t.active.entrySet()) {
                    if (!e.getValue() || e.getKey() == m.sender) continue;
                    Account a = byId(e.getKey());
                    Date read = m.readBy.get(a.id);
                    out.add(map("user_name", (a.firstName + " " + a.lastName).trim(), "status", read != null ? "read" : "new",
                            "updated_at", dateTime(read != null ? read : m.created)));
                }
                return out;
            }
        }
        throw new Http(404, "Not found.");
    }

    private Object contactsJson(Account me) {
        List<Object> groups = new ArrayList<>();
        contacts(me).forEach((name, list) -> groups.add(map("name", name, "member_contact_groups", list.stream()
                .map(a -> map("id", a.id, "first_name", a.firstName, "last_name", a.lastName, "photo", a.photo, "children", childNames(a)))
                .collect(Collectors.toList()))));
        return map("id", me.id, "group", groups);
    }

    /** Whom this account may write to, by group: a parent its children's staff and the administration, staff everyone. */
    private Map<String, List<Account>> contacts(Account me) {
        Set<Long> staff = mSeed.children.stream().filter(c -> c.parent == me.id).flatMap(c -> c.staff.stream()).collect(Collectors.toSet());
        Map<String, List<Account>> groups = new LinkedHashMap<>();
        for (String role : List.of("ADMINISTRATION", "NANNY", "PARENT")) {
            List<Account> list = mSeed.accounts.stream().filter(a -> a.id != me.id && a.role.equals(role))
                    .filter(a -> !me.role.equals("PARENT") || a.role.equals("ADMINISTRATION") || staff.contains(a.id))
                    .collect(Collectors.toList());
            if (!list.isEmpty()) groups.put(role.equals("ADMINISTRATION") ? "Administration" : role.equals("NANNY") ? "Educators" : "Parents", list);
        }
        return groups;
    }

    private Object settings(Thread t) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, Map<String, Boolean>> e : t.perms.entrySet()) {
            Map<String, Object> p = new LinkedHashMap<>(e.getValue());
            p.put("id", t.id * 10 + ++i);
            p.put("thread", t.id);
            p.put("role", e.getKey());
            out.add(p);
        }
        return out;
    }

    private Object title(Account me, Req r) {
        Thread t = thread(me, need(r.f, "thread_id"));
        t.title = need(r.f, "title");
        return map("thread_id", t.id);
    }

    private Object addUser(Account me, Req r) {
        Thread t = thread(me, need(r.f, "thread_id"));
        t.active.put(byId(Long.parseLong(need(r.f, "user_id"))).id, true);
        return map("thread_id", t.id);
    }

    private Object deleteThread(Account me, Req r) {
        Thread t = thread(me, need(r.f, "thread_id"));
        if (r.f.get("user_id") != null) {
            long user = Long.parseLong(r.f.get("user_id"));
            if (!t.active.containsKey(user)) throw new Http(404, "Not a member.");
            if (user != me.id && t.creator != me.id && !me.role.equals("ADMINISTRATION")) throw new Http(403, "Only the creator removes members.");
            t.active.put(user, false);
        } else if ("true".equals(need(r.f, "drop"))) {
            if (t.creator != me.id) throw new Http(403, "Only the creator deletes a thread for everyone.");
            mSeed.threads.remove(t);
        } else {
            t.active.put(me.id, false);
        }
        return map("thread_id", t.id);
    }

    // --- helpers ---

    private Account me(Req r) {
        Long id = r.auth != null && r.auth.startsWith("Token ") ? mTokens.get(r.auth.substring(6)) : null;
        if (id == null) throw new Http(401, "Invalid token.");
        return byId(id);
    }

    private Account find(String email) {
        return mSeed.accounts.stream().filter(a -> a.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private Account byEmail(String email) {
        Account a = find(email);
        if (a == null) throw new Http(404, "No account with this email.");
        return a;
    }

    private Account byId(long id) {
        return mSeed.accounts.stream().filter(a -> a.id == id).findFirst().orElseThrow(() -> new Http(404, "No such account."));
    }

    private boolean sees(Account me, Child c) {
        return me.role.equals("ADMINISTRATION") || c.parent == me.id || c.staff.contains(me.id);
    }

    private Child child(Account me, String pk) {
        long id = Long.parseLong(String.valueOf(pk));
        return mSeed.children.stream().filter(c -> c.id == id && sees(me, c)).findFirst().orElseThrow(() -> new Http(404, "No such child."));
    }

    private List<String> childNames(Account a) {
        return mSeed.children.stream().filter(c -> c.parent == a.id).map(c -> c.firstName + " " + c.lastName).collect(Collectors.toList());
    }

    private List<Thread> threadsOf(Account me) {
        return mSeed.threads.stream().filter(t -> Boolean.TRUE.equals(t.active.get(me.id))).collect(Collectors.toList());
    }

    private Thread thread(Account me, String id) {
        long tid = Long.parseLong(String.valueOf(id));
        return threadsOf(me).stream().filter(t -> t.id == tid).findFirst().orElseThrow(() -> new Http(404, "No such thread."));
    }

    private Thread newThread(Account me, List<Long> to) {
        Thread t = new Thread();
        t.id = ++mNextId;
        t.creator = me.id;
        t.active.put(me.id, true);
        for (long id : to) t.active.put(byId(id).id, true);
        t.perms = copyPerms();
        t.messages = new ArrayList<>();
        mSeed.threads.add(t);
        return t;
    }

    private Map<String, Map<String, Boolean>> copyPerms() {
        Map<String, Map<String, Boolean>> perms = new LinkedHashMap<>();
        mSeed.permissions.forEach((role, flags) -> {
            Map<String, Boolean> copy = new LinkedHashMap<>();
            for (String f : FLAGS) copy.put(f, Boolean.TRUE.equals(flags.get(f)));
            perms.put(role, copy);
        });
        return perms;
    }

    private void add(Account me, Thread t, Message m) {
        m.id = ++mNextId;
        m.sender = me.id;
        m.created = m.updated = t.updated = new Date();
        t.messages.add(m);
    }

    /** Whether this account reads the message, by the thread's permissions for its role. */
    private boolean canRead(Account me, Thread t, Message m) {
        if (m.sender == me.id) return true;
        Map<String, Boolean> p = t.perms.get(me.role);
        String role = byId(m.sender).role;
        return p.get(m.sender == t.creator ? "allow_read_creator_replies" : role.equals("ADMINISTRATION") ? "allow_read_admin_replies"
                : role.equals("NANNY") ? "allow_read_educators_replies" : "allow_read_parents_replies");
    }

    private Message readable(Account me, long id) {
        for (Thread t : threadsOf(me)) for (Message m : t.messages) if (m.id == id && canRead(me, t, m)) return m;
        throw new Http(400, "No such message: " + id);
    }

    private Message own(Account me, String id) {
        Message m = readable(me, Long.parseLong(id));
        if (m.sender != me.id) throw new Http(403, "Not your message.");
        return m;
    }

    private static Message message(Thread t, long id) {
        return t.messages.stream().filter(m -> m.id == id).findFirst().orElseThrow(() -> new Http(400, "No such message: " + id));
    }

    private static List<Long> ids(String list) {
        return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(Long::parseLong).collect(Collectors.toList());
    }

    private static int page(String page) {
        int p = page == null ? 1 : Integer.parseInt(page);
        if (p < 1) throw new Http(400, "Invalid page.");
        return p;
    }

    private static Object paged(List<Object> all, int page, int size, String link) {
        int from = Math.min((page - 1) * size, all.size());
        return map("count", all.size(), "next", from + size < all.size() ? link + (page + 1) : null,
                "previous", page > 1 ? link + (page - 1) : null, "results", all.subList(from, Math.min(from + size, all.size())));
    }

    private static String need(Map<String, String> fields, String key) {
        String v = fields.get(key);
        if (v == null || v.trim().isEmpty()) throw new Http(400, key + ": this field is required.");
        return v;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The form RestClient's date-time Gson reads. */
    private static String dateTime(Date d) {
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS").format(d);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String media(String name, byte[] data) {
        mMedia.put(name, data);
        return mUrl + "media/" + name;
    }

    private String image(String name, int size, long seed) {
        return media(name, png(size, (int) (seed & 0xffffff) | 0x404040));
    }

    /** A solid-colour PNG of size x size. */
    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** An MP4 file of an ftyp box and padding: bytes to fetch, not a film. */
    static byte[] mp4(int size) {
        ByteBuffer b = ByteBuffer.allocate(size);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.ISO_8859_1)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(size - 24).put("free".getBytes(StandardCharsets.ISO_8859_1));
        return b.array();
    }
}

// Stands in for the app's PHP backend (https://go.service.example/api/webinterface/*.php): an in-memory HTTPS server on 127.0.0.1:443.
package com.pelsanix.consumer.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start()} (reads stubs/ under the working directory) or {@link #start(File)}; every start
 * begins from an empty store. Calls are dispatched on (script, method), the method being the api_method_* key's
 * suffix, compared case-insensitively. Units of the pod data it parses (SESSION-FILE.md and the 32-byte snapshot):
 * distances in metres, snapshot topSpeed in cm/s, bleDuration in seconds, record speed in cm/s.
 */
public final class BackendStub {

    public static final String DOMAIN = "https://go.service.example", API_FOLDER = "api", KEY_STORE_PASSWORD = "changeit";
    /** NotificationType.FRIEND_INVITE's value. */
    public static final int FRIEND_INVITE = 1;
    static final double SPRINT_SPEED = 6.5; // m/s, as SESSION-FILE.md; a run at it or faster is a sprint (power play)
    static final long EPOCH = 1483142400000L; // 2016-12-31T00:00Z, the pod's time origin
    static final long DAY = 86400000L;
    static final int ALL = 1, FIRST_HALF = 2, SECOND_HALF = 3, GAME = 4;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The running server is kept in a system property so that a start in another Robolectric sandbox (class loader) can stop it. */
    private static final String RUNNING = "pelsanix.backend.stub";
    private static BackendStub db;

    // reference data
    final JsonArray nationalities, positions, genders, units, locales, pitchTypes, surveys;
    final JsonObject offer;
    final File dataDir;
    // store
    int nextId = 1;
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Integer> lastFolder = new HashMap<>();
    final List<Sess> sessions = new ArrayList<>();
    final List<Split> splits = new ArrayList<>();
    final List<Pitch> pitches = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final Set<String> answered = new HashSet<>();
    final Map<String, Long> skipped = new HashMap<>();
    final Map<String, Handler> table = new HashMap<>();

    static class User {
        int userID, playerID, genderID, positionID, nationalityID, localeID = 10, minHR, maxHR, proPlayerID, weight;
        int distanceUnit = 1, sprintUnit = 3, speedUnit = 5;
        String email, password, externalToken, firstName, surname, displayName, parentalEmail;
        long dob, created = now(), npsHiddenUntil;
        boolean agreedTC, marketing, isPrivate, adClicked, adDismissed, npsAnswered;
        byte[] avatar;
        final Set<Integer> friends = new HashSet<>(), tutorials = new HashSet<>();
    }

    static class Device { String uuid, bleAddress; int playerID; }

    static class Sess {
        int id, playerID, sessionNumber, sessionType, resultType = -1, isIndoor, pitchID = -1, hasBeenSetup, powerPlays;
        String uuid, firmware, title, pitch;
        String[] tags = new String[0];
        long start, duration, firstHalfStartTime, firstHalfDuration, secondHalfStartTime, secondHalfDuration;
        double distance, sprintDistance, topSpeed, lat, lon; // metres, m/s, degrees
        int[] t = new int[0]; // tenths of a second since start
        float[] x = new float[0], y = new float[0], v = new float[0]; // metres east/north of lat/lon, m/s
        boolean pristine = true, liked, expanded;
    }

    static class Split { int id, sessionID, type; long start, end; String title; }

    static class Pitch {
        int pitchID, userID, pitchTypeID, length, width;
        String title;
        float rotation;
        double lat, lon; // the centre
    }

    static class Note { int id, from, to; long created; boolean clicked; }

    /** Window totals over a session's records (or its snapshot pro rata when the file holds none). */
    static class Totals { double distance, sprintDistance, topSpeed; int sprints; long ms; final List<int[]> runs = new ArrayList<>(); }

    static class Fail extends RuntimeException { Fail(String key) { super(key); } }

    interface Handler { Object call(Req r) throws Exception; }

    class Req {
        final JsonObject p;
        final HttpExchange ex;
        byte[] file;
        Req(JsonObject p, HttpExchange ex) { this.p = p; this.ex = ex; }
        boolean has(String k) { return p.has(k) && !p.get(k).isJsonNull(); }
        String s(String k) { return has(k) ? p.get(k).getAsString() : null; }
        int i(String k, int d) { return has(k) ? p.get(k).getAsInt() : d; }
        long l(String k) { return has(k) ? p.get(k).getAsLong() : 0; }
        boolean b(String k) { return has(k) && (p.get(k).getAsJsonPrimitive().isBoolean() ? p.get(k).getAsBoolean() : p.get(k).getAsInt() != 0); }
        String header(String k) { return ex.getRequestHeaders().getFirst(k); }
        User user() {
            String token = header("X-XSRF-TOKEN");
            User u = token == null ? null : tokens.get(token);
            if (u == null) throw new Fail("server.error.access.denied");
            return u;
        }
    }

    // ---------------------------------------------------------------- lifecycle

    public static void start() { start(new File("stubs")); }

    /** stubsDir holds go.service.example.p12 and backend/data/. */
    public static synchronized void start(File stubsDir) {
        stop();
        try {
            db = new BackendStub(new File(stubsDir, "backend/data"));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(stubsDir, "go.service.example.p12"))) { ks.load(in, KEY_STORE_PASSWORD.toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            BackendStub store = db;
            server.createContext("/", ex -> store.serve(ex));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            System.getProperties().put(RUNNING, server);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static synchronized void stop() {
        Object running = System.getProperties().remove(RUNNING);
        if (running instanceof HttpsServer) {
            ((HttpsServer) running).stop(0);
            ((ExecutorService) ((HttpsServer) running).getExecutor()).shutdownNow();
        }
        db = null;
    }

    public static void main(String[] args) { start(new File(args.length > 0 ? args[0] : "stubs")); }

    BackendStub(File dataDir) throws IOException {
        this.dataDir = dataDir;
        nationalities = load("nationalities.json").getAsJsonArray();
        positions = load("positions.json").getAsJsonArray();
        genders = load("genders.json").getAsJsonArray();
        units = load("units.json").getAsJsonArray();
        locales = load("locales.json").getAsJsonArray();
        pitchTypes = load("pitch_types.json").getAsJsonArray();
        surveys = load("surveys.json").getAsJsonArray();
        offer = load("offers.json").getAsJsonObject();
        routes();
    }

    JsonElement load(String name) throws IOException {
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r); // lenient: skips the first line's // comment
        }
    }

    // ---------------------------------------------------------------- HTTP

    void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            if ("GET".equals(ex.getRequestMethod())) { get(ex, script); return; }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject root, params;
            byte[] file = null;
            String method;
            if (type != null && type.startsWith("multipart/")) {
                params = root = new JsonObject();
                method = ex.getRequestHeaders().getFirst("method");
                file = part(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                JsonElement e = body.length == 0 ? new JsonObject() : new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                root = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                params = root.has("parameters") && root.get("parameters").isJsonObject() ? root.getAsJsonObject("parameters") : root;
                method = root.has("method") && !root.get("method").isJsonNull() ? root.get("method").getAsString() : "";
            }
            Handler h = table.get((script + "#" + method).toLowerCase(Locale.ROOT));
            JsonObject env = new JsonObject();
            synchronized (this) {
                try {
                    if (h == null) throw new Fail("server.error.parameters.format");
                    Req r = new Req(params, ex);
                    r.file = file;
                    env.add("data", GSON.toJsonTree(h.call(r)));
                    env.addProperty("status", 1);
                } catch (Fail f) {
                    env.addProperty("status", 0);
                    env.addProperty("data", f.getMessage());
                } catch (RuntimeException re) {
                    re.printStackTrace();
                    env.addProperty("status", 0);
                    env.addProperty("data", "server.error.parameters.format");
                }
            }
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server.error.internal".getBytes(StandardCharsets.UTF_8));
        }
    }

    void get(HttpExchange ex, String script) throws IOException {
        if (script.equalsIgnoreCase("PlayerService.php")) {
            String q = ex.getRequestURI().getQuery();
            byte[] img = null;
            synchronized (this) {
                for (String kv : q == null ? new String[0] : q.split("&"))
                    if (kv.startsWith("playerID=")) {
                        User u = byPlayer(Integer.parseInt(kv.substring(9)));
                        img = u == null ? null : u.avatar;
                    }
            }
            if (img == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, img.length > 3 && img[1] == 'P' && img[2] == 'N' ? "image/png" : "image/jpeg", img);
        } else if (script.equals("terms.html") || script.equals("privacy.html")) {
            send(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(new File(dataDir, script).toPath()));
        } else send(ex, 404, "text/plain", new byte[0]);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The bytes of the first part of a multipart body (the app sends one: temp.dat). */
    static byte[] part(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), head);
        if (start < 0 || head < 4 || end < 0) throw new Fail("server.error.parameters.format");
        return Arrays.copyOfRange(body, head, end);
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- routes

    void on(String script, String methods, Handler h) {
        for (String m : methods.split(",")) table.put((script + "#" + m).toLowerCase(Locale.ROOT), h);
    }

    void routes() {
        String acc = "AccountService.php", util = "UtilService.php", dash = "DashboardManager.php", lg = "LeagueManager.php",
                mob = "MobileAppService.php", sum = "SessionSummaryManager.php", us = "UserService.php", pm = "ProfileManager.php";
        // accounts and login
        on(util, "getUserServer", r -> m("userHomeServer", m("domain", DOMAIN, "apiFolder", API_FOLDER)));
        on("Login.php", "", this::login);
        on(acc, "validateUserEmail", r -> { if (byEmail(r.s("email")) != null) throw new Fail("server.error.email.already.used"); return true; });
        on(acc, "validateExternalSignin", r -> {
            String t = r.s("token");
            if (t == null || t.isEmpty()) return "server.error.invalid.user";
            if (byExternal(t) != null) throw new Fail("server.error.email.already.used");
            return "server.success.valid";
        });
        on(acc, "registerNewUser", this::register);
        on(acc, "requestReset", r -> { if (byEmail(r.s("email")) == null) throw new Fail("server.error.invalid.credentials"); return true; });
        on("UserAgreementsService.php", "getAgreementState", r -> gdpr(r.user()));
        on("UserAgreementsService.php", "agreeToLatest", r -> {
            User u = r.user();
            if (r.has("parentalEmail")) u.parentalEmail = r.s("parentalEmail");
            if (r.has("agreedMarketing")) u.marketing = r.b("agreedMarketing");
            u.agreedTC = true;
            return true;
        });
        // settings and profile
        on(pm, "getProfileData", r -> profile(self(r)));
        on(pm, "setProfileData", r -> {
            User u = self(r);
            if (r.has("displayName")) u.displayName = r.s("displayName");
            if (r.has("firstName")) u.firstName = r.s("firstName");
            if (r.has("surname")) u.surname = r.s("surname");
            if (r.has("dob")) u.dob = r.l("dob");
            u.weight = r.i("weight", u.weight);
            u.positionID = ref(positions, "positionID", r.i("positionID", u.positionID));
            u.genderID = ref(genders, "ID", r.i("genderID", u.genderID));
            u.nationalityID = ref(nationalities, "nationalityID", r.i("nationalityID", u.nationalityID));
            u.minHR = r.i("minHR", u.minHR);
            u.maxHR = r.i("maxHR", u.maxHR);
            u.proPlayerID = r.i("proPlayerID", u.proPlayerID);
            return true;
        });
        on(pm, "setProfileImage", r -> {
            User u = self(r);
            String img = r.s("encodedImage");
            if (img == null) throw new Fail("server.error.parameters.format");
            u.avatar = Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1));
            return "server.success.save";
        });
        on(util, "getTermsConditions", r -> terms());
        on(us, "getUserAccountDetails", r -> {
            User u = r.user();
            return m("email", u.email, "firstName", u.firstName, "lastName", u.surname, "displayName", u.displayName,
                    "isPrivate", u.isPrivate ? 1 : 0, "canSelectMetrics", 1);
        });
        on(us, "updateUserAccountDetails", r -> {
            User u = r.user();
            if (r.has("firstName")) u.firstName = r.s("firstName");
            if (r.has("lastName")) u.surname = r.s("lastName");
            if (r.has("displayName")) u.displayName = r.s("displayName");
            return true;
        });
        on(us, "setPassword", r -> {
            User u = r.user();
            if (u.password == null || !u.password.equals(r.s("oldPassword")) || r.s("newPassword") == null || r.s("newPassword").isEmpty())
                throw new Fail("server.error.invalid.credentials");
            u.password = r.s("newPassword");
            return true;
        });
        on(us, "getUserMetricUnits", r -> {
            User u = r.user();
            return m("units", units, "selectedUnits", List.of(unit(u, 1), unit(u, 3), unit(u, 6)));
        });
        on(us, "setUserMetricUnits", r -> {
            User u = r.user();
            for (JsonElement e : r.p.getAsJsonArray("metricUnits")) {
                int metric = e.getAsJsonObject().get("metricID").getAsInt(), id = e.getAsJsonObject().get("unitID").getAsInt();
                if (unitRow(metric, id) == null) throw new Fail("server.error.parameters.format");
                if (metric == 1) u.distanceUnit = id; else if (metric == 3) u.sprintUnit = id; else if (metric == 6) u.speedUnit = id;
            }
            return true;
        });
        on(us, "setUserPrivacy", r -> { r.user().isPrivate = r.b("isPrivate"); return true; });
        on(mob, "setUserLocale", r -> { r.user().localeID = ref(locales, "localeID", r.i("localeID", 0)); return true; });
        on(util, "getNationalities", r -> nationalities);
        on(util, "getPositions", r -> filter(positions, "sport_sportID", r.i("sportID", 1)));
        on(util, "getAvailableLocales", r -> m("availableLocales", locales));
        // dashboard
        on(dash, "getPlayerOverview", r -> {
            List<Sess> mine = sessionsOf(self(r).playerID);
            List<Map<String, Object>> games = mine.stream().filter(s -> s.sessionType == 1).limit(10)
                    .map(s -> m("deviceSessionID", s.id, "timestampStart", s.start, "resultType", s.resultType)).collect(Collectors.toList());
            return m("sessionCounts", m("gameCount", mine.stream().filter(s -> s.sessionType == 1).count(),
                    "trainingCount", mine.stream().filter(s -> s.sessionType != 1).count()), "lastTenGames", games);
        });
        on(dash, "getPersonalBestData", r -> {
            User u = self(r);
            double d = 0, ts = 0, sd = 0; int sp = 0, score = 0;
            for (Sess s : sessionsOf(u.playerID)) {
                Totals t = totals(s, s.start, s.start + s.duration);
                d = Math.max(d, t.distance); ts = Math.max(ts, t.topSpeed); sd = Math.max(sd, t.sprintDistance);
                sp = Math.max(sp, t.sprints); score = Math.max(score, score(s));
            }
            return m("personalBestDistance", conv(u, 1, d), "personalBestTopSpeed", conv(u, 6, ts), "personalBestSprintDistance", conv(u, 3, sd),
                    "personalBestSprints", sp, "personalBestPowerPlays", sp, "personalBestSessionScore", score, "units", unitNames(u));
        });
        on("TrendManager.php", "getDistanceTrendData", r -> {
            User u = self(r);
            List<Sess> last = sessionsOf(u.playerID).stream().limit(10).collect(Collectors.toList()); // newest first: index 0 is drawn rightmost
            Map<String, Object> out = m("metrics", List.of("distance", "topSpeed", "sprints", "sprintDistance"), "units", unitNames(u));
            List<Totals> ts = last.stream().map(s -> totals(s, s.start, s.start + s.duration)).collect(Collectors.toList());
            out.put("sessionDistance", ts.stream().map(t -> conv(u, 1, t.distance)).collect(Collectors.toList()));
            out.put("sessionTopSpeed", ts.stream().map(t -> conv(u, 6, t.topSpeed)).collect(Collectors.toList()));
            out.put("sessionSprints", ts.stream().map(t -> t.sprints).collect(Collectors.toList()));
            out.put("sessionSprintDistance", ts.stream().map(t -> conv(u, 3, t.sprintDistance)).collect(Collectors.toList()));
            out.put("sessionTypes", last.stream().map(s -> s.sessionType).collect(Collectors.toList()));
            return out;
        });
        on("TutorialService.php", "doTutorial", r -> r.user().tutorials.add(r.i("tutorialID", 1)));
        on("PlayrAdService.php", "canShowPlayrAd", r -> {
            User u = r.user();
            Map<String, Object> ad = GSON.fromJson(offer, Map.class);
            ad.put("canShow", !u.adClicked && !u.adDismissed && !sessionsOf(u.playerID).isEmpty());
            return ad;
        });
        on("PlayrAdService.php", "setAdvertDismissed", r -> r.user().adDismissed = true);
        on("PlayrAdService.php", "setAdvertClicked", r -> r.user().adClicked = true);
        on("NPSSurveyService.php", "canShowSurvey", r -> {
            User u = r.user();
            return !u.npsAnswered && u.npsHiddenUntil < now() && !sessionsOf(u.playerID).isEmpty();
        });
        on("NPSSurveyService.php", "saveAnswers", r -> { if (!r.p.has("answers")) throw new Fail("server.error.parameters.format"); return r.user().npsAnswered = true; });
        on("NPSSurveyService.php", "setSurveySkipped", r -> {
            User u = r.user();
            long until = r.b("canShowAgain") ? now() + DAY : Long.MAX_VALUE;
            u.npsHiddenUntil = until;
            List<JsonObject> pending = pendingSurveys(u, null);
            if (!pending.isEmpty()) skipped.put(u.playerID + ":" + pending.get(0).get("surveyID").getAsInt(), until);
            return true;
        });
        on("SurveyService.php", "getPendingSurveys", r -> pendingSurveys(self(r), r.has("sessionID") ? r.i("sessionID", 0) : null));
        on("SurveyService.php", "saveAnswers", r -> {
            User u = self(r);
            int id = r.i("surveyID", 0);
            if (filter(surveys, "surveyID", id).size() == 0) throw new Fail("server.error.invalid.id");
            answered.add(u.playerID + ":" + id + ":" + r.s("sessionID"));
            return true;
        });
        // leagues and friends
        on("NotificationService.php", "getNotifications", r -> notifications(r.user()));
        on("NotificationService.php", "performed", r -> {
            User u = r.user();
            Note n = notes.stream().filter(x -> x.id == r.i("notificationID", 0) && x.to == u.userID).findFirst()
                    .orElseThrow(() -> new Fail("server.error.invalid.id"));
            notes.remove(n);
            if (r.b("confirmed")) { u.friends.add(n.from); byUser(n.from).friends.add(u.userID); }
            return true;
        });
        on("FriendshipService.php", "searchUsers", r -> search(r.user(), r.s("filter")));
        on("FriendshipService.php", "sendFriendRequest", r -> {
            User u = r.user(), to = byUser(r.i("userID", 0));
            if (to == null || to == u || u.friends.contains(to.userID)) throw new Fail("server.error.invalid.id");
            Note n = notes.stream().filter(x -> x.from == u.userID && x.to == to.userID).findFirst().orElse(null);
            if (n == null) { notes.add(n = new Note()); n.id = nextId++; n.from = u.userID; n.to = to.userID; n.created = now(); }
            return m("notificationID", n.id);
        });
        on("FriendshipService.php", "removeFriend", r -> {
            User u = r.user(), f = byUser(r.i("friendID", 0));
            if (f == null || !u.friends.remove(f.userID)) throw new Fail("server.error.invalid.id");
            f.friends.remove(u.userID);
            return true;
        });
        on(lg, "getLeagueData", r -> league(self(r), r.b("friendRankings"), r.i("leagueType", 1)));
        on(lg, "getPercentile", r -> percentiles(self(r), r.i("leagueType", 1)));
        on(lg, "getSmartCoachMessage", r -> {
            Map<String, Object> p = percentiles(self(r), 1);
            return m("message", ((Map<?, ?>) p.get("distance")).get("message"));
        });
        on(lg, "getLeaguePosition", r -> {
            User u = self(r);
            List<Map<String, Object>> rows = ranking(players(u, false), "distance", 1, now());
            Map<String, Object> me = rows.stream().filter(x -> x.get("playerID").equals(u.playerID)).findFirst().orElse(null);
            return m("leagueID", 1, "rank", me == null ? 0 : me.get("rank"), "changeRank", me == null ? 0 : me.get("changeRank"),
                    "leagueSize", rows.size(), "title", leagueTitle(1), "leagueType", 1, "teamSize", 0);
        });
        on(lg, "getTeamOfTheWeek", r -> totw(r.user()));
        // pods and uploads
        on(mob, "pairUnit", r -> {
            User u = r.user();
            String id = r.s("deviceUID");
            if (id == null || id.isEmpty()) throw new Fail("server.error.parameters.format");
            Device d = devices.get(id);
            if (d != null && d.playerID != u.playerID) throw new Fail("server.error.device.owned");
            if (d == null) devices.put(id, d = new Device());
            d.uuid = id; d.playerID = u.playerID; d.bleAddress = r.s("bleAddress");
            return device(d);
        });
        on(mob, "unpairUnit", r -> {
            Device d = devices.get(r.s("deviceUID"));
            if (d == null || d.playerID != r.user().playerID) throw new Fail("server.error.invalid.id");
            devices.remove(d.uuid);
            return true;
        });
        on(mob, "getListOfPairedUnits", r -> {
            int pid = r.user().playerID;
            return devices.values().stream().filter(d -> d.playerID == pid).map(this::device).collect(Collectors.toList());
        });
        on(mob, "getLastBluetoothSessionFolder", r -> { r.user(); return lastFolder.getOrDefault(r.s("deviceUUID"), 0); });
        on(mob, "uploadBluetoothFile,sendData", this::upload);
        // sessions
        on(sum, "getSessionCards", r -> {
            User u = self(r);
            return m("cards", sessionsOf(u.playerID).stream().map(s -> card(u, s)).collect(Collectors.toList()),
                    "units", m("distance", unit(u, 1).get("unit").getAsString(), "topSpeed", unit(u, 6).get("unit").getAsString()));
        });
        on(sum, "getLatestSessionCard", r -> {
            User u = self(r);
            return sessionsOf(u.playerID).stream().findFirst().map(s -> card(u, s)).orElseThrow(() -> new Fail("no.sessions"));
        });
        on(sum, "getSessionSplits", r -> splitsOf(mine(r, r.i("sessionID", 0)).id).stream().map(this::split).collect(Collectors.toList()));
        on(sum, "deleteSession", r -> {
            Sess s = mine(r, r.i("sessionID", 0));
            sessions.remove(s);
            splits.removeIf(x -> x.sessionID == s.id);
            return true;
        });
        on(sum, "getPositionalData", r -> positional(r.user(), mine(r, r.i("sessionID", 0))));
        on(sum, "savePitchData", this::savePitch);
        on(sum, "getSessionMetrics", r -> metrics(r));
        on(sum, "getFiveMinuteTrend", r -> fiveMinutes(r));
        on(sum, "getHalfSplitMetrics", r -> halves(r));
        on(sum, "getHeatMapData", r -> heatmap(r));
        on(sum, "getSprintsData", r -> sprints(r));
        on("SessionGroupsService.php", "setSessionDetails", this::setSessionDetails);
        on("SessionGroupsService.php", "getSessionDetails", r -> sessionDetails(mine(r, r.i("sessionID", 0))));
        on("SmartCoachService.php", "getFeedback", r -> {
            Sess s = mine(r, r.i("sessionID", 0));
            return m("isPristine", s.pristine, "liked", s.liked);
        });
        on("SmartCoachService.php", "setFeedback", r -> { Sess s = mine(r, r.i("sessionID", 0)); s.pristine = false; return s.liked = r.b("liked"); });
        on("SmartCoachService.php", "resetFeedback", r -> { Sess s = mine(r, r.i("sessionID", 0)); s.liked = false; return s.pristine = true; });
        on("SmartCoachService.php", "setExpanded", r -> mine(r, r.i("sessionID", 0)).expanded = true);
    }

    // ---------------------------------------------------------------- accounts

    Object login(Req r) {
        User u;
        String token;
        if (r.has("facebookIDToken") || r.has("googleIDToken")) {
            u = byExternal(r.has("facebookIDToken") ? r.s("facebookIDToken") : r.s("googleIDToken"));
            if (u == null) throw new Fail("server.error.invalid.credentials");
            token = UUID.randomUUID().toString();
        } else if (r.has("userName")) {
            u = byEmail(r.s("userName"));
            if (u == null || u.password == null) throw new Fail("server.error.invalid.credentials");
            if (!u.password.equals(r.s("password"))) throw new Fail("server.error.login.incorrect");
            token = UUID.randomUUID().toString();
        } else {
            token = r.header("X-XSRF-TOKEN");
            u = token == null ? null : tokens.get(token);
            if (u == null) throw new Fail("server.error.invalid.credentials");
        }
        tokens.put(token, u);
        String ext = String.valueOf(u.externalToken != null);
        return m("sessionToken", token, "userID", u.userID, "playerID", u.playerID, "isTeam", "false", "isSubUser", "false",
                "locale", find(locales, "localeID", u.localeID), "userDisplayName", u.displayName, "displayName", u.displayName,
                "isExternalSignin", ext, "isConsumer", "true", "isPremium", "false", "squadID", "0");
    }

    Object register(Req r) {
        String email = r.s("email"), ext = r.s("externalToken");
        if (email == null || email.isEmpty()) throw new Fail("server.error.parameters.format");
        if (byEmail(email) != null || (ext != null && byExternal(ext) != null)) throw new Fail("server.error.email.already.used");
        if (ext == null && (r.s("password") == null || r.s("password").isEmpty())) throw new Fail("server.error.parameters.format");
        User u = new User();
        u.userID = nextId++;
        u.playerID = nextId++;
        u.email = email;
        u.password = ext == null ? r.s("password") : null;
        u.externalToken = ext;
        u.firstName = r.s("userFirstName");
        u.surname = r.s("userLastName");
        u.displayName = r.has("displayName") ? r.s("displayName") : u.firstName;
        u.dob = r.l("dob");
        u.weight = r.i("weight", 0);
        u.positionID = ref(positions, "positionID", r.i("positionID", positions.get(0).getAsJsonObject().get("positionID").getAsInt()));
        u.nationalityID = ref(nationalities, "nationalityID", r.i("nationalityID", 2));
        u.genderID = ref(genders, "ID", r.i("genderID", 1));
        u.localeID = r.i("localeID", 0) > 0 ? ref(locales, "localeID", r.i("localeID", 0)) : 10;
        u.agreedTC = r.b("agreedTC");
        u.marketing = r.b("optedInMarketing");
        users.add(u);
        return true;
    }

    Map<String, Object> gdpr(User u) {
        boolean child = ageOn(u, now()) < 16;
        Map<String, Object> t = terms();
        // a player under 16 needs a parent's agreement, which the stand-in only records as awaited once the parent's email is given
        return m("hasAgreedToLatestTC", u.agreedTC && !child, "isSubAccount", false,
                "requiresParentalConsent", child, "awaitingParentalAgreement", child && u.parentalEmail != null,
                "termsURL", t.get("termsURL"), "privacyURL", t.get("privacyURL"));
    }

    Map<String, Object> terms() {
        return m("termsURL", DOMAIN + "/" + API_FOLDER + "/webinterface/terms.html", "privacyURL", DOMAIN + "/" + API_FOLDER + "/webinterface/privacy.html");
    }

    Map<String, Object> profile(User u) {
        return m("playerID", u.playerID, "displayName", u.displayName, "firstName", u.firstName, "surname", u.surname, "dob", u.dob,
                "weight", u.weight, "genderID", u.genderID, "genderList", genders, "positionID", u.positionID, "primarySportID", 1,
                "positionList", List.of(m("sportID", 1, "positions", list(positions, "positionID"))),
                "nationalityID", u.nationalityID, "nationalityList", list(nationalities, "nationalityID"),
                "minHR", u.minHR, "maxHR", u.maxHR, "proPlayerID", u.proPlayerID, "defaultPitchID", 8, "targetPercentage", 100,
                "isUS", u.distanceUnit == 2 ? 1 : 0, "image", imageUrl(u.playerID), "sportList", List.of(m("name", "Football", "ID", 1)),
                "playerCompareTypeID", 1);
    }

    static int ageOn(User u, long when) {
        Calendar b = Calendar.getInstance(TimeZone.getTimeZone("UTC")), n = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        b.setTimeInMillis(u.dob * 1000);
        n.setTimeInMillis(when);
        int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        return n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
    }

    static String imageUrl(int playerID) { return DOMAIN + "/" + API_FOLDER + "/webinterface/PlayerService.php?playerID=" + playerID + "&isApp=1"; }

    /** The caller, who may only ask about their own player. */
    User self(Req r) {
        User u = r.user();
        if (r.has("playerID") && r.i("playerID", 0) != u.playerID) throw new Fail("server.error.access.denied");
        return u;
    }

    User byEmail(String e) { return e == null ? null : users.stream().filter(u -> u.email.equalsIgnoreCase(e.trim())).findFirst().orElse(null); }
    User byExternal(String t) { return t == null ? null : users.stream().filter(u -> t.equals(u.externalToken)).findFirst().orElse(null); }
    User byUser(int id) { return users.stream().filter(u -> u.userID == id).findFirst().orElse(null); }
    User byPlayer(int id) { return users.stream().filter(u -> u.playerID == id).findFirst().orElse(null); }

    // ---------------------------------------------------------------- reference data and units

    static JsonObject find(JsonArray a, String key, int id) {
        for (JsonElement e : a) if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static JsonArray filter(JsonArray a, String key, int id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) if (e.getAsJsonObject().get(key).getAsInt() == id) out.add(e);
        return out;
    }

    /** An id that must be in the table. */
    static int ref(JsonArray a, String key, int id) {
        if (find(a, key, id) == null) throw new Fail("server.error.parameters.format");
        return id;
    }

    static String name(JsonArray a, String key, int id) { JsonObject o = find(a, key, id); return o == null ? "" : o.get("name").getAsString(); }

    static List<Map<String, Object>> list(JsonArray a, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : a) out.add(m("name", e.getAsJsonObject().get("name").getAsString(), "ID", e.getAsJsonObject().get(key).getAsInt()));
        return out;
    }

    JsonObject unitRow(int metric, int id) {
        for (JsonElement e : units) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("metricID").getAsInt() == metric && o.get("unitID").getAsInt() == id) return o;
        }
        return null;
    }

    JsonObject unit(User u, int metric) { return unitRow(metric, metric == 1 ? u.distanceUnit : metric == 3 ? u.sprintUnit : u.speedUnit); }

    /** A value in metres (1, 3) or m/s (6) in the user's unit, to 2 decimals. */
    double conv(User u, int metric, double v) { return Math.round(v * unit(u, metric).get("scalar").getAsDouble() * 100) / 100.0; }

    Map<String, Object> unitNames(User u) {
        String d = unit(u, 1).get("unit").getAsString(), sd = unit(u, 3).get("unit").getAsString(), ts = unit(u, 6).get("unit").getAsString();
        return m("distance", d, "topSpeed", ts, "sprintDistance", sd, "sprints", "", "powerPlays", "", "energy", "kcal");
    }

    // ---------------------------------------------------------------- pods, uploads, metrics

    Map<String, Object> device(Device d) {
        return m("uuid", d.uuid, "friendlyName", "Pod " + d.uuid.substring(Math.max(0, d.uuid.length() - 4)), "players_playerID", d.playerID, "bleAddress", d.bleAddress);
    }

    Object upload(Req r) {
        User u = r.user();
        String uuid = r.header("deviceuuid"), snap = r.header("snapshot");
        if (uuid == null || snap == null || r.file == null) throw new Fail("server.error.parameters.format");
        Device d = devices.get(uuid);
        if (d != null && d.playerID != u.playerID) throw new Fail("server.error.device.owned");
        ByteBuffer h = ByteBuffer.wrap(Base64.getDecoder().decode(snap)).order(ByteOrder.LITTLE_ENDIAN);
        if (h.capacity() < 32) throw new Fail("server.error.parameters.format");
        int number = ((h.get(0) & 0xff) << 8) | (h.get(1) & 0xff);
        if (r.header("sessionnumber") != null) number = Integer.parseInt(r.header("sessionnumber").trim());
        for (Sess s : sessions) if (uuid.equals(s.uuid) && s.sessionNumber == number) return m("sessionId", s.id);
        Sess s = new Sess();
        s.id = nextId++;
        s.playerID = u.playerID;
        s.uuid = uuid;
        s.sessionNumber = number;
        s.distance = h.getShort(2) & 0xffff;
        s.sprintDistance = h.getShort(4) & 0xffff;
        s.topSpeed = (h.getShort(8) & 0xffff) / 100.0;
        s.start = EPOCH + (h.getInt(14) & 0xffffffffL) * 100;
        s.lat = h.getInt(18) / 1e7;
        s.lon = h.getInt(22) / 1e7;
        s.duration = (h.getInt(26) & 0xffffffffL) * 1000;
        s.powerPlays = h.getShort(30) & 0xffff;
        s.firmware = r.header("firmwareversion");
        readRecords(s, r.file);
        SimpleDateFormat f = new SimpleDateFormat("EEE d MMM yyyy HH:mm", Locale.UK);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        s.title = f.format(new Date(s.start));
        sessions.add(s);
        addSplit(s, ALL, s.start, s.start + s.duration, "All");
        lastFolder.merge(uuid, number, Math::max);
        return m("sessionId", s.id);
    }

    /** Parses temp.dat as SESSION-FILE.md lays it out; the records, when present, are the session's data. */
    static void readRecords(Sess s, byte[] file) {
        if (file.length < 40) return;
        ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        if (s.start <= EPOCH) s.start = EPOCH + (b.getInt(2) & 0xffffffffL) * 100;
        String fw = new String(file, 20, 20, StandardCharsets.US_ASCII).replace("\0", "").trim();
        if (s.firmware == null && !fw.isEmpty()) s.firmware = fw;
        int n = Math.min(((file[8] & 0xff) << 8) | (file[9] & 0xff), (file.length - 40) / 16);
        if (n < 2) return;
        s.t = new int[n]; s.x = new float[n]; s.y = new float[n]; s.v = new float[n];
        for (int i = 0; i < n; i++) {
            int o = 40 + 16 * i;
            s.t[i] = b.getInt(o);
            s.x[i] = b.getInt(o + 4) / 100f;
            s.y[i] = b.getInt(o + 8) / 100f;
            s.v[i] = (b.getShort(o + 12) & 0xffff) / 100f;
        }
        s.duration = (2L * s.t[n - 1] - s.t[n - 2]) * 100; // the last record's interval counts too
        Totals t = totals(s, s.start, s.start + s.duration);
        s.distance = t.distance; s.sprintDistance = t.sprintDistance; s.topSpeed = t.topSpeed; s.powerPlays = t.sprints;
    }

    static Totals totals(Sess s, long from, long to) {
        Totals t = new Totals();
        t.ms = Math.max(0, Math.min(to, s.start + s.duration) - Math.max(from, s.start));
        if (s.t.length < 2) {
            double f = s.duration <= 0 ? 0 : (double) t.ms / s.duration;
            t.distance = s.distance * f; t.sprintDistance = s.sprintDistance * f; t.topSpeed = t.ms > 0 ? s.topSpeed : 0;
            t.sprints = (int) Math.round(s.powerPlays * f);
            return t;
        }
        int runStart = -1;
        for (int i = 0; i < s.t.length; i++) {
            long at = s.start + s.t[i] * 100L;
            boolean in = at >= from && at <= to;
            if (in) t.topSpeed = Math.max(t.topSpeed, s.v[i]);
            if (in && i > 0 && at > from) {
                double d = Math.hypot(s.x[i] - s.x[i - 1], s.y[i] - s.y[i - 1]);
                t.distance += d;
                if (s.v[i] >= SPRINT_SPEED) t.sprintDistance += d;
            }
            boolean fast = in && s.v[i] >= SPRINT_SPEED;
            if (fast && runStart < 0) runStart = i;
            if (!fast && runStart >= 0) { t.runs.add(new int[]{runStart, i - 1}); runStart = -1; }
        }
        if (runStart >= 0) t.runs.add(new int[]{runStart, s.t.length - 1});
        t.sprints = t.runs.size();
        return t;
    }

    List<Sess> sessionsOf(int playerID) {
        return sessions.stream().filter(s -> s.playerID == playerID).sorted(Comparator.comparingLong((Sess s) -> s.start).reversed()).collect(Collectors.toList());
    }

    Sess mine(Req r, int id) {
        User u = r.user();
        return sessions.stream().filter(s -> s.id == id && s.playerID == u.playerID).findFirst().orElseThrow(() -> new Fail("server.error.invalid.id"));
    }

    Split addSplit(Sess s, int type, long start, long end, String title) {
        Split x = new Split();
        x.id = nextId++; x.sessionID = s.id; x.type = type; x.start = start; x.end = end; x.title = title;
        splits.add(x);
        return x;
    }

    List<Split> splitsOf(int sessionID) { return splits.stream().filter(x -> x.sessionID == sessionID).collect(Collectors.toList()); }

    Split splitOf(Sess s, int type) { return splitsOf(s.id).stream().filter(x -> x.type == type).findFirst().orElse(null); }

    int splitId(Sess s, int type) { Split x = splitOf(s, type); return x == null ? 0 : x.id; }

    Map<String, Object> split(Split x) {
        return m("deviceSessionActivityID", x.id, "deviceSessionID", x.sessionID, "start", x.start, "end", x.end,
                "duration", x.end - x.start, "type", x.type, "title", x.title);
    }

    /** The caller's split (activity) and its session. */
    Split activity(Req r, String key) {
        int id = r.i(key, 0);
        Split x = splits.stream().filter(a -> a.id == id).findFirst().orElseThrow(() -> new Fail("server.error.invalid.id"));
        mine(r, x.sessionID);
        return x;
    }

    Sess sessionOf(Split x) { return sessions.stream().filter(s -> s.id == x.sessionID).findFirst().get(); }

    /** 0-100 relative to the player's best distance, top speed and sprint distance. */
    int score(Sess s) {
        double bd = 0, bt = 0, bs = 0;
        for (Sess o : sessionsOf(s.playerID)) { bd = Math.max(bd, o.distance); bt = Math.max(bt, o.topSpeed); bs = Math.max(bs, o.sprintDistance); }
        return (int) Math.round(100 * (0.5 * ratio(s.distance, bd) + 0.25 * ratio(s.topSpeed, bt) + 0.25 * ratio(s.sprintDistance, bs)));
    }

    static double ratio(double v, double best) { return best <= 0 ? 0 : Math.min(1, v / best); }

    Map<String, Object> card(User u, Sess s) {
        return m("sessionID", s.id, "sessionActivityID", splitId(s, ALL), "gameSplitID", splitId(s, GAME), "firstHalfSplitID", splitId(s, FIRST_HALF),
                "secondHalfSplitID", splitId(s, SECOND_HALF), "hasBeenSetup", s.hasBeenSetup, "sessionType", s.sessionType, "sessionScore", score(s),
                "startTime", s.start, "endTime", s.start + s.duration, "title", s.title, "tags", s.tags,
                "splits", splitsOf(s.id).stream().map(x -> x.title).collect(Collectors.toList()),
                "totalDistance", conv(u, 1, s.distance), "topSpeed", conv(u, 6, s.topSpeed), "powerPlays", s.powerPlays, "sprints", s.powerPlays);
    }

    /** Each metric's value in user units and its percentage of the player's best session value. */
    Map<String, Object> metricKVP(User u, Totals t, Sess s) {
        double bd = 0, bt = 0, bs = 0, bp = 0;
        for (Sess o : sessionsOf(s.playerID)) { bd = Math.max(bd, o.distance); bt = Math.max(bt, o.topSpeed); bs = Math.max(bs, o.sprintDistance); bp = Math.max(bp, o.powerPlays); }
        double energy = t.distance / 1000 * Math.max(u.weight, 50); // kcal, about 1 kcal per kg per km
        return m("distance", kv(1, conv(u, 1, t.distance), ratio(t.distance, bd)), "sprintDistance", kv(2, conv(u, 3, t.sprintDistance), ratio(t.sprintDistance, bs)),
                "powerPlays", kv(3, t.sprints, ratio(t.sprints, bp)), "sprints", kv(4, t.sprints, ratio(t.sprints, bp)),
                "topSpeed", kv(5, conv(u, 6, t.topSpeed), ratio(t.topSpeed, bt)), "energy", kv(6, Math.round(energy), ratio(t.distance, bd)));
    }

    static Map<String, Object> kv(int order, double value, double ratio) { return m("order", order, "value", value, "percentage", (int) Math.round(ratio * 100)); }

    static String[] feedback(double ratio) {
        if (ratio >= 0.9) return new String[]{"Outstanding effort", "This is one of your best sessions: you covered close to your best distance."};
        if (ratio >= 0.6) return new String[]{"Solid session", "You covered " + Math.round(ratio * 100) + "% of your best distance. Push a little more next time."};
        return new String[]{"Room to improve", "You covered " + Math.round(ratio * 100) + "% of your best distance. Try to stay involved for longer."};
    }

    Object metrics(Req r) {
        User u = self(r);
        Split x = activity(r, "activityID");
        Sess s = sessionOf(x);
        Totals t = totals(s, x.start, x.end);
        double avg = sessionsOf(u.playerID).stream().mapToDouble(o -> o.distance).average().orElse(0);
        String[] fb = feedback(ratio(t.distance, sessionsOf(u.playerID).stream().mapToDouble(o -> o.distance).max().orElse(0)));
        return m("metricsKVP", metricKVP(u, t, s), "targetPercentage", String.valueOf(avg <= 0 ? 0 : Math.round(100 * t.distance / avg)),
                "feedbackTitle", fb[0], "feedback", fb[1], "units", unitNames(u), "smartCoachMessage", null);
    }

    Object fiveMinutes(Req r) {
        User u = self(r);
        Split x = activity(r, "activityID");
        Sess s = sessionOf(x);
        int n = (int) Math.max(1, (x.end - x.start + 299999) / 300000);
        float[] d = new float[n], sd = new float[n], sp = new float[n], ts = new float[n];
        for (int i = 0; i < n; i++) {
            Totals t = totals(s, x.start + i * 300000L, Math.min(x.end, x.start + (i + 1) * 300000L));
            d[i] = (float) conv(u, 1, t.distance); sd[i] = (float) conv(u, 3, t.sprintDistance); sp[i] = t.sprints; ts[i] = (float) conv(u, 6, t.topSpeed);
        }
        return m("defaultMetric", "distance", "metricsKVP", m("distance", d, "sprintDistance", sd, "powerPlays", sp, "sprints", sp, "topSpeed", ts),
                "metricAverages", m("distance", avg(d), "sprintDistance", avg(sd), "powerPlays", avg(sp), "sprints", avg(sp), "topSpeed", avg(ts)),
                "units", unitNames(u));
    }

    static float avg(float[] a) { float sum = 0; for (float f : a) sum += f; return a.length == 0 ? 0 : Math.round(sum / a.length * 100) / 100f; }

    Object halves(Req r) {
        User u = r.user();
        Sess s = mine(r, r.i("deviceSessionID", 0));
        Split a = splitOf(s, FIRST_HALF), b = splitOf(s, SECOND_HALF);
        if (a == null || b == null) throw new Fail("server.error.invalid.id");
        Totals ta = totals(s, a.start, a.end), tb = totals(s, b.start, b.end);
        double ra = ta.ms == 0 ? 0 : ta.distance / ta.ms, rb = tb.ms == 0 ? 0 : tb.distance / tb.ms, best = Math.max(ra, rb);
        Map<String, Object> first = metricKVP(u, ta, s), second = metricKVP(u, tb, s);
        first.put("gameEffort", (int) Math.round(100 * ratio(ra, best)));
        second.put("gameEffort", (int) Math.round(100 * ratio(rb, best)));
        String[] fb = ra >= rb ? new String[]{"Strong start", "You covered more ground per minute in the first half."}
                : new String[]{"Strong finish", "You covered more ground per minute in the second half."};
        return m("halves", m("first", first, "second", second), "feedbackTitle", fb[0], "feedback", fb[1], "units", unitNames(u));
    }

    // ---------------------------------------------------------------- positions, pitches, heat maps

    Pitch pitch(int id) { return pitches.stream().filter(p -> p.pitchID == id).findFirst().orElse(null); }

    /** [east, north] metres of a point relative to an origin. */
    static double[] metres(double lat0, double lon0, double lat, double lon) {
        return new double[]{(lon - lon0) * 111320 * Math.cos(Math.toRadians(lat0)), (lat - lat0) * 110540};
    }

    Map<String, Object> userPitch(Pitch p, Sess s) {
        double[] c = metres(s.lat, s.lon, p.lat, p.lon);
        JsonObject type = find(pitchTypes, "pitchTypeID", p.pitchTypeID);
        return m("pitchID", p.pitchID, "title", p.title, "length", p.length, "width", p.width, "rotation", p.rotation,
                "centreXPosition", c[0], "centreYPosition", c[1], "url", type == null ? null : type.get("url").getAsString(), "pitchTypeID", p.pitchTypeID);
    }

    Object positional(User u, Sess s) {
        List<Pitch> own = pitches.stream().filter(p -> p.userID == u.userID).collect(Collectors.toList());
        int step = Math.max(1, s.t.length / 600);
        List<float[]> pts = new ArrayList<>();
        for (int i = 0; i < s.t.length; i += step) pts.add(new float[]{s.x[i], s.y[i]});
        List<String> titles = new ArrayList<>();
        Pitch sel = pitch(s.pitchID);
        if (sel != null) titles.add(sel.title);
        // nearest stored pitches first, then a new name
        own.stream().sorted(Comparator.comparingDouble(p -> { double[] c = metres(s.lat, s.lon, p.lat, p.lon); return Math.hypot(c[0], c[1]); }))
                .map(p -> p.title).filter(t -> !titles.contains(t)).forEach(titles::add);
        titles.add("Pitch " + (own.size() + 1));
        return m("longLatDataMetres", pts, "scaleFactor", 1, "pitchTitleSuggestions", titles, "selectedPitchID", sel == null ? -1 : sel.pitchID,
                "originLatLon", m("latitude", s.lat, "longitude", s.lon), "playerSportPitchTypeID", 1,
                "userPitches", own.stream().map(p -> userPitch(p, s)).collect(Collectors.toList()), "pitchTypes", pitchTypes, "sessionID", s.id);
    }

    Object savePitch(Req r) {
        User u = r.user();
        if (r.has("userID") && r.i("userID", 0) != u.userID) throw new Fail("server.error.access.denied");
        Sess s = mine(r, r.i("sessionID", 0));
        Pitch p = pitch(r.i("pitchID", -1));
        if (p != null && p.userID != u.userID) throw new Fail("server.error.invalid.id");
        if (p == null) { pitches.add(p = new Pitch()); p.pitchID = nextId++; p.userID = u.userID; }
        p.title = r.s("title");
        p.pitchTypeID = ref(pitchTypes, "pitchTypeID", r.i("pitchTypeID", 1));
        p.length = r.i("length", 105);
        p.width = r.i("width", 68);
        p.rotation = r.has("rotation") ? r.p.get("rotation").getAsFloat() : 0;
        double cx = r.has("centreXPosition") ? r.p.get("centreXPosition").getAsDouble() : 0, cy = r.has("centreYPosition") ? r.p.get("centreYPosition").getAsDouble() : 0;
        p.lat = s.lat + cy / 110540;
        p.lon = s.lon + cx / (111320 * Math.cos(Math.toRadians(s.lat)));
        return m("pitchID", p.pitchID);
    }

    /** Maps a session's points in [from,to] to pitch fractions (u along the length, v along the width), dropping those off the pitch. */
    List<double[]> normalised(Sess s, long from, long to) {
        List<double[]> out = new ArrayList<>();
        Pitch p = pitch(s.pitchID);
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < s.t.length; i++) {
            minX = Math.min(minX, s.x[i]); maxX = Math.max(maxX, s.x[i]); minY = Math.min(minY, s.y[i]); maxY = Math.max(maxY, s.y[i]);
        }
        double[] c = p == null ? null : metres(s.lat, s.lon, p.lat, p.lon);
        boolean wide = maxX - minX >= maxY - minY; // without a pitch the longer extent is the length
        for (int i = 0; i < s.t.length; i++) {
            long at = s.start + s.t[i] * 100L;
            if (at < from || at > to) continue;
            double uu, vv;
            if (p != null) {
                double dx = s.x[i] - c[0], dy = s.y[i] - c[1], cos = Math.cos(-p.rotation), sin = Math.sin(-p.rotation);
                uu = (dx * cos - dy * sin) / p.length + 0.5;
                vv = (dx * sin + dy * cos) / p.width + 0.5;
            } else {
                double fx = maxX > minX ? (s.x[i] - minX) / (maxX - minX) : 0.5, fy = maxY > minY ? (s.y[i] - minY) / (maxY - minY) : 0.5;
                uu = wide ? fx : fy;
                vv = wide ? fy : fx;
            }
            if (uu >= 0 && uu <= 1 && vv >= 0 && vv <= 1) out.add(new double[]{uu, vv, i});
        }
        return out;
    }

    JsonObject pitchTypeOf(Sess s) {
        Pitch p = pitch(s.pitchID);
        JsonObject t = new JsonParser().parse(find(pitchTypes, "pitchTypeID", p == null ? 1 : p.pitchTypeID).toString()).getAsJsonObject();
        if (p != null) { t.addProperty("length", p.length); t.addProperty("width", p.width); }
        return t;
    }

    Object heatmap(Req r) {
        Split x = activity(r, "activityID");
        Sess s = sessionOf(x);
        List<double[]> pts = normalised(s, x.start, x.end);
        int gx = 24, gy = 16;
        int[][] grid = new int[gx][gy];
        float[] zonal = new float[3];
        int max = 0;
        for (double[] q : pts) {
            int i = Math.min(gx - 1, (int) (q[0] * gx)), j = Math.min(gy - 1, (int) (q[1] * gy));
            max = Math.max(max, ++grid[i][j]);
            zonal[Math.min(2, (int) (q[0] * 3))]++;
        }
        List<double[]> heat = new ArrayList<>();
        for (int i = 0; i < gx; i++)
            for (int j = 0; j < gy; j++)
                if (grid[i][j] > 0) heat.add(new double[]{(i + 0.5) / gx, (j + 0.5) / gy, Math.round(100.0 * grid[i][j] / max) / 100.0});
        for (int z = 0; z < 3; z++) zonal[z] = pts.isEmpty() ? 0 : Math.round(1000f * zonal[z] / pts.size()) / 10f;
        return m("pitchType", pitchTypeOf(s), "isIndoor", s.isIndoor != 0, "playerSportID", 1, "zonal", zonal, "heatMapData", heat, "pitchIsSet", pitch(s.pitchID) != null);
    }

    Object sprints(Req r) {
        User u = r.user();
        Split x = activity(r, "activityID");
        Sess s = sessionOf(x);
        JsonObject type = pitchTypeOf(s);
        float len = type.get("length").getAsFloat(), wid = type.get("width").getAsFloat();
        Map<Integer, double[]> at = new HashMap<>();
        for (double[] q : normalised(s, x.start, x.end)) at.put((int) q[2], q);
        List<Map<String, Object>> plays = new ArrayList<>();
        for (int[] run : totals(s, x.start, x.end).runs) {
            double[] a = at.get(run[0]), b = at.get(run[1]);
            if (a == null || b == null) continue;
            float top = 0;
            for (int i = run[0]; i <= run[1]; i++) top = Math.max(top, s.v[i]);
            plays.add(m("start", m("timestamp", s.start + s.t[run[0]] * 100L, "x", a[0] * len, "y", a[1] * wid),
                    "end", m("timestamp", s.start + s.t[run[1]] * 100L, "x", b[0] * len, "y", b[1] * wid), "speed", (int) Math.round(conv(u, 6, top))));
        }
        return m("pitch", type, "powerPlays", plays);
    }

    // ---------------------------------------------------------------- session admin

    Object setSessionDetails(Req r) {
        Sess s = mine(r, r.i("sessionID", 0));
        if (r.s("sessionTitle") == null || r.s("sessionTitle").trim().isEmpty()) throw new Fail("server.error.parameters.format");
        s.title = r.s("sessionTitle");
        s.sessionType = r.i("sessionType", 0);
        s.resultType = r.i("resultType", -1);
        s.isIndoor = r.i("isIndoor", 0);
        s.pitchID = r.i("selectedPitchID", -1);
        s.pitch = r.s("pitch");
        if (r.has("tags")) s.tags = GSON.fromJson(r.p.get("tags"), String[].class);
        s.hasBeenSetup = 1;
        splits.removeIf(x -> x.sessionID == s.id && x.type >= FIRST_HALF);
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(m("deviceSessionActivityID", splitId(s, ALL), "type", ALL));
        if (s.sessionType == 1) {
            s.firstHalfStartTime = r.l("firstHalfStartTime") > 0 ? r.l("firstHalfStartTime") : s.start;
            s.firstHalfDuration = r.l("firstHalfDuration") > 0 ? r.l("firstHalfDuration") : s.duration / 2;
            s.secondHalfStartTime = r.l("secondHalfStartTime") > 0 ? r.l("secondHalfStartTime") : s.firstHalfStartTime + s.firstHalfDuration;
            s.secondHalfDuration = r.l("secondHalfDuration") > 0 ? r.l("secondHalfDuration") : s.start + s.duration - s.secondHalfStartTime;
            Split g = addSplit(s, GAME, s.firstHalfStartTime, s.secondHalfStartTime + s.secondHalfDuration, "Game");
            Split a = addSplit(s, FIRST_HALF, s.firstHalfStartTime, s.firstHalfStartTime + s.firstHalfDuration, "First half");
            Split b = addSplit(s, SECOND_HALF, s.secondHalfStartTime, s.secondHalfStartTime + s.secondHalfDuration, "Second half");
            for (Split x : List.of(g, a, b)) out.add(m("deviceSessionActivityID", x.id, "type", x.type));
        } else {
            s.firstHalfStartTime = s.firstHalfDuration = s.secondHalfStartTime = s.secondHalfDuration = 0;
        }
        return out;
    }

    Object sessionDetails(Sess s) {
        User u = byPlayer(s.playerID);
        Split g = splitOf(s, GAME);
        long game = g == null ? 0 : g.end - g.start;
        Pitch p = pitch(s.pitchID);
        return m("player", m("playerID", u.playerID, "name", u.displayName), "sessionID", s.id, "selectedPitchID", s.pitchID,
                "resultType", s.resultType, "sessionTitle", s.title, "sessionGroupID", 0, "gameDuration", game,
                "pitch", p != null ? p.title : s.pitch, "firstHalfDuration", s.firstHalfDuration, "secondHalfDuration", s.secondHalfDuration,
                "firstHalfStartTime", s.firstHalfStartTime, "secondHalfStartTime", s.secondHalfStartTime,
                "splits", splitsOf(s.id).stream().map(this::split).collect(Collectors.toList()), "tags", s.tags,
                "sessionType", s.sessionType, "isIndoor", s.isIndoor, "gameSplitDuration", (int) (game / 60000));
    }

    // ---------------------------------------------------------------- surveys

    List<JsonObject> pendingSurveys(User u, Integer sessionID) {
        List<JsonObject> out = new ArrayList<>();
        long now = now();
        for (JsonElement e : surveys) {
            JsonObject sv = e.getAsJsonObject();
            int id = sv.get("surveyID").getAsInt();
            boolean sessionLevel = "session".equals(sv.get("surveyLevel").getAsString());
            if (sessionLevel != (sessionID != null) || answered.contains(u.playerID + ":" + id + ":" + sessionID)) continue;
            if (skipped.getOrDefault(u.playerID + ":" + id, 0L) > now) continue;
            out.add(sv);
        }
        return out;
    }

    // ---------------------------------------------------------------- friends and leagues

    Object notifications(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Note n : notes) {
            if (n.to != u.userID) continue;
            User f = byUser(n.from);
            list.add(m("notificationID", n.id, "notificationType", FRIEND_INVITE, "hasBeenClicked", n.clicked, "social", true, "dateCreated", n.created,
                    "title", "Friend request", "desc", "%s wants to be your friend", "descParameters", new String[]{f.displayName},
                    "cancel", "Decline", "confirm", "Accept", "nationality", name(nationalities, "nationalityID", f.nationalityID),
                    "position", name(positions, "positionID", f.positionID), "sourcePlayerID", f.playerID, "redirectPath", "leagues"));
        }
        return m("unseenNotificationsCount", list.stream().filter(x -> !(Boolean) x.get("hasBeenClicked")).count(), "notifications", list);
    }

    Object search(User me, String text) {
        String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : users) {
            if (u == me || u.isPrivate || me.friends.contains(u.userID) || q.isEmpty()) continue;
            String hay = (u.displayName + " " + u.firstName + " " + u.surname + " " + u.email).toLowerCase(Locale.ROOT);
            if (!hay.contains(q)) continue;
            JsonObject nat = find(nationalities, "nationalityID", u.nationalityID);
            out.add(m("displayName", u.displayName, "playerID", u.playerID, "userID", u.userID,
                    "isPending", notes.stream().anyMatch(n -> n.from == me.userID && n.to == u.userID),
                    "nationalityName", nat == null ? "" : nat.get("name").getAsString(), "nationalityURL", nat == null ? null : nat.get("flag").getAsString(),
                    "nationalityCode", nat == null ? "" : nat.get("code").getAsString(), "nationalityID", u.nationalityID));
        }
        return out;
    }

    List<User> players(User me, boolean friends) {
        return users.stream().filter(u -> u == me || (friends ? me.friends.contains(u.userID) : !u.isPrivate)).collect(Collectors.toList());
    }

    /** Wall-clock time; java.time's clock is not redirected to Robolectric's paused clock as System.currentTimeMillis() call sites are. */
    static long now() { return Clock.systemUTC().millis(); }

    static long windowStart(int leagueType, long end) {
        if (leagueType == 2) return end - 28 * DAY;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(end);
        c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        return c.getTimeInMillis();
    }

    static String leagueTitle(int leagueType) { return leagueType == 2 ? "Rolling 4 weeks" : "Season"; }

    /** A player's raw score (metres, m/s or count) for a metric over the sessions that started in [from, to). */
    double rawScore(User u, String metric, long from, long to) {
        double v = 0;
        for (Sess s : sessions) {
            if (s.playerID != u.playerID || s.start < from || s.start >= to) continue;
            switch (metric) {
                case "distance": v += s.distance; break;
                case "sprintDistance": v += s.sprintDistance; break;
                case "sprints": v += s.powerPlays; break;
                default: v = Math.max(v, s.topSpeed);
            }
        }
        return v;
    }

    /** Ranked rows of the players who have sessions in the window ending at {@code end}; changeRank compares with a week earlier. */
    List<Map<String, Object>> ranking(List<User> who, String metric, int leagueType, long end) {
        Map<User, Integer> now = ranks(who, metric, leagueType, end), before = ranks(who, metric, leagueType, end - 7 * DAY);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<User, Integer> e : now.entrySet()) {
            User u = e.getKey();
            long from = windowStart(leagueType, end);
            int last = before.getOrDefault(u, 0);
            rows.add(m("userID", u.userID, "playerID", u.playerID, "positionID", u.positionID, "position", name(positions, "positionID", u.positionID),
                    "name", u.displayName, "distance", rawScore(u, "distance", from, end), "topSpeed", rawScore(u, "topSpeed", from, end),
                    "sprints", (int) rawScore(u, "sprints", from, end), "powerPlays", (int) rawScore(u, "sprints", from, end),
                    "rank", e.getValue(), "lastWeek", last, "changeRank", last == 0 ? 0 : last - e.getValue(),
                    "score", rawScore(u, metric, from, end), "percentile", 100.0 * (now.size() - e.getValue() + 1) / now.size()));
        }
        return rows;
    }

    Map<User, Integer> ranks(List<User> who, String metric, int leagueType, long end) {
        long from = windowStart(leagueType, end);
        List<User> ranked = who.stream().filter(u -> sessions.stream().anyMatch(s -> s.playerID == u.playerID && s.start >= from && s.start < end))
                .sorted(Comparator.comparingDouble((User u) -> -rawScore(u, metric, from, end))).collect(Collectors.toList());
        Map<User, Integer> out = new LinkedHashMap<>();
        for (int i = 0; i < ranked.size(); i++) // equal scores share a rank
            out.put(ranked.get(i), i > 0 && rawScore(ranked.get(i), metric, from, end) == rawScore(ranked.get(i - 1), metric, from, end) ? out.get(ranked.get(i - 1)) : i + 1);
        return out;
    }

    /** Converts a ranking row's values into the viewer's units. */
    Map<String, Object> inUnits(User viewer, Map<String, Object> row, String metric) {
        row.put("distance", conv(viewer, 1, (Double) row.get("distance")));
        row.put("topSpeed", conv(viewer, 6, (Double) row.get("topSpeed")));
        double score = (Double) row.get("score");
        row.put("score", metric.equals("distance") ? conv(viewer, 1, score) : metric.equals("topSpeed") ? conv(viewer, 6, score)
                : metric.equals("sprintDistance") ? conv(viewer, 3, score) : score);
        return row;
    }

    Object league(User me, boolean friends, int leagueType) {
        long now = now();
        Map<String, Object> rankings = new LinkedHashMap<>(), mine = new LinkedHashMap<>();
        for (String metric : List.of("distance", "sprintDistance", "sprints", "topSpeed")) {
            List<Map<String, Object>> rows = ranking(players(me, friends), metric, leagueType, now);
            rows.forEach(row -> inUnits(me, row, metric));
            rankings.put(metric, rows);
            Map<String, Object> own = rows.stream().filter(x -> x.get("playerID").equals(me.playerID)).findFirst().orElse(null);
            mine.put(metric, own != null ? own : m("userID", me.userID, "playerID", me.playerID, "positionID", me.positionID,
                    "position", name(positions, "positionID", me.positionID), "name", me.displayName, "rank", 0, "changeRank", 0, "score", 0, "percentile", 0));
        }
        return m("units", unitNames(me), "playerData", mine, "rankings", rankings);
    }

    Map<String, Object> percentiles(User me, int leagueType) {
        long now = now();
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, String> label = Map.of("distance", "distance", "sprintDistance", "sprint distance", "sprints", "sprints", "topSpeed", "top speed");
        for (String metric : List.of("distance", "sprintDistance", "sprints", "topSpeed")) {
            List<Map<String, Object>> rows = ranking(players(me, false), metric, leagueType, now);
            Map<String, Object> own = rows.stream().filter(x -> x.get("playerID").equals(me.playerID)).findFirst().orElse(null);
            double pct = own == null ? 0 : Math.round((Double) own.get("percentile"));
            int ahead = own == null ? 0 : 100 * (rows.size() - (Integer) own.get("rank")) / rows.size();
            String msg = own == null ? "Upload a session to join the " + leagueTitle(leagueType).toLowerCase(Locale.ROOT) + " league."
                    : pct >= 75 ? "You are in the top " + (int) Math.ceil(100.0 * (Integer) own.get("rank") / rows.size()) + "% of players for " + label.get(metric) + ". Keep it up!"
                    : pct >= 50 ? "You are ahead of " + ahead + "% of players for " + label.get(metric) + ". A push gets you into the top quarter."
                    : "You are ahead of " + ahead + "% of players for " + label.get(metric) + ". More sessions will lift you up the table.";
            out.put(metric, m("message", msg, "actual", own == null ? 0 : inUnits(me, own, metric).get("score"), "percentile", pct));
        }
        return out;
    }

    Object totw(User me) {
        long now = now();
        List<Map<String, Object>> team = new ArrayList<>();
        List<Map<String, Object>> rows = ranking(players(me, false), "distance", 2, now).stream()
                .filter(x -> sessions.stream().anyMatch(s -> s.playerID == (Integer) x.get("playerID") && s.start >= now - 7 * DAY)).collect(Collectors.toList());
        Map<String, Integer> room = new HashMap<>(Map.of("Attacker", 2, "Midfielder", 4, "Defender", 4));
        Function<Map<String, Object>, Double> week = x -> rawScore(byPlayer((Integer) x.get("playerID")), "distance", now - 7 * DAY, now);
        rows.sort(Comparator.comparing(week).reversed());
        for (Map<String, Object> x : rows) {
            String pos = (String) x.get("position");
            if (room.getOrDefault(pos, 0) == 0) continue;
            room.merge(pos, -1, Integer::sum);
            User u = byPlayer((Integer) x.get("playerID"));
            team.add(m("playerID", u.playerID, "name", u.displayName, "position", pos, "image", imageUrl(u.playerID),
                    "distance", conv(me, 1, week.apply(x)), "topSpeed", conv(me, 6, rawScore(u, "topSpeed", now - 7 * DAY, now)),
                    "powerPlays", (int) rawScore(u, "sprints", now - 7 * DAY, now), "rowOrder", team.size() + 1, "rank", team.size() + 1,
                    "leagueSize", rows.size(), "score", conv(me, 1, week.apply(x)), "changeRank", x.get("changeRank"), "age", ageOn(u, now),
                    "nationality", name(nationalities, "nationalityID", u.nationalityID)));
        }
        return m("clientPlayers", team, "leagueID", 0, "leagueType", 2, "sportID", 1, "title", "Team of the Week");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }
}

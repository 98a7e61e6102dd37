package com.weltanor.gcon.csarim2019.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the conference backend of the gCon CSARIM 2019 app, used by the tests and by the start command.
 * It is NOT the real server. One HTTPS server (com.sun.net.httpserver) answers for all six https hosts of the app
 * (they all resolve to 127.0.0.1); requests are routed by path only, following the API inventory (sections 3-5).
 * The conference data (programme, people, posters, Q&A groups, surveys, votings, news) is read from one JSON file;
 * everything else (users, PINs, passwords, tokens, networking flags, messages, questions, votes, answers, ratings)
 * is kept in memory and computed per request.
 */
public class ConferenceBackend {

    /** The 14 tables of tables.php, in the client's processing order. */
    private static final String[] TABLES = {"prog_day", "prog_day_hall", "prog_hall", "prog_presentation",
            "prog_presentation_participant", "prog_session", "prog_session_participant", "prog_timeline", "poster",
            "poster_topic", "institution", "participant", "participant_institution", "poster_poster_participant"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JSON = "application/json; charset=utf-8";

    /** A chat message; sender or receiver 0 is the organisers' help desk. */
    public static final class Message {
        public final long sender, receiver;
        public final String text, time;
        boolean read;

        Message(long sender, long receiver, String text, String time) {
            this.sender = sender;
            this.receiver = receiver;
            this.text = text;
            this.time = time;
        }

        public boolean isRead() {
            return read;
        }

        @Override
        public String toString() {
            return sender + "->" + receiver + " " + time + " " + text;
        }
    }

    private static final class User {
        final long id;
        final String password;
        String token;
        Integer networking;

        User(long id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private static final class Question {
        long id, group, seq;
        String text, translate, author;
        int likes, dislikes;
        final Set<String> voters = new HashSet<>();
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Map<String, Object> data;
    private final Map<Long, Map<String, Object>> participants = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Long> anonymousByUid = new HashMap<>();
    private long nextAnonymousId = 1000;
    private final Map<String, String> pins = new HashMap<>();               // lower-case e-mail -> PIN

    private final Map<Long, List<Message>> support = new HashMap<>();       // user id -> help-desk thread
    private final List<Message> messages = new ArrayList<>();               // between participants, oldest first
    private LocalDateTime lastMessageTime;

    private final Map<Long, Long> currentVotingQuestion = new HashMap<>();  // voting id -> question id (0 = none)
    private final Map<Long, Map<Long, Set<Long>>> votes = new HashMap<>();  // question id -> user id -> option ids
    private final Map<String, Integer> voteVersion = new HashMap<>();       // "user/question" -> change counter
    private final Map<String, String> voteDelivered = new HashMap<>();      // "user/voting" -> state last sent

    private final Map<String, List<String>> surveyAnswers = new HashMap<>(); // "user/question" -> answers
    private final List<Question> questions = new ArrayList<>();
    private long questionSeq;
    private final Map<String, String> ratings = new HashMap<>();            // "what/id/participant" -> value
    private final List<Map<String, Object>> news = new ArrayList<>();
    private final Map<String, Integer> requests = new HashMap<>();          // "path?action" -> requests that came in

    private HttpsServer server;
    private ExecutorService executor;

    /** Loads the conference data, e.g. {@code new ConferenceBackend(new File("stubs/conference.json"))}. */
    @SuppressWarnings("unchecked")
    public ConferenceBackend(File dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8));
        for (Object p : list(data.get("participant"))) participants.put(num(map(p).get("id")), map(p));
        for (Object v : list(data.get("votings"))) currentVotingQuestion.put(num(map(v).get("id")), num(map(v).get("current")));
        for (Object g : list(data.get("question_groups"))) {
            for (Object o : list(map(g).get("questions"))) {
                Map<String, Object> q = map(o);
                long asker = num(q.get("id_participant"));
                addQuestion(num(q.get("id")), num(map(g).get("id")), (String) q.get("text"), (String) q.get("translate"),
                        asker == 0 ? "Anonymous" : name(asker), (int) num(q.get("likes")), (int) num(q.get("dislikes")));
            }
        }
        for (Object n : list(data.get("news"))) news.add(map(n));
    }

    // ---------------------------------------------------------------- server

    /** Starts on 127.0.0.1:port (443 in production use, 0 = any free port) and returns the bound port. */
    public synchronized int start(int port, String keyStorePath, String keyStorePassword) throws Exception {
        char[] pw = keyStorePassword.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        // Under Robolectric Conscrypt is installed first and the JDK's own TLS engine breaks, so use Conscrypt
        // when it is around; a plain JVM falls back to the JDK default.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt == null) {
            try {
                conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
            } catch (ClassNotFoundException e) {
                conscrypt = null;
            }
        }
        SSLContext ssl = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "conference-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    /** Starts with the key store named by the System properties test.tls.keystore / test.tls.password. */
    public int start(int port) throws Exception {
        return start(port, System.getProperty("test.tls.keystore"), System.getProperty("test.tls.password"));
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = JSON;
        byte[] out;
        try {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object reply;
            synchronized (this) {
                reply = route(ex.getRequestURI().getPath(), p);
            }
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "image/png";
            } else {
                out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = Json.write(obj("error", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = Json.write(obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String path, Map<String, String> p) {
        if (!Set.of("/tables.php", "/legacy/appRegistration.php", "/registration.php", "/networking.php", "/voting.php",
                "/survey.php", "/news.php", "/legacy/getQuestionsGroup.php", "/legacy/getQuestions.php",
                "/legacy/getQuestionsInfo.php", "/legacy/manageQuestion.php", "/legacy/sendRating.php",
                "/legacy/getLogo.php").contains(path)) {
            throw new Fail(404, "no such script: " + path);
        }
        String db = p.getOrDefault("database", p.getOrDefault("dbconnect", p.get("db")));
        if (db == null || !db.equalsIgnoreCase((String) data.get("database"))) throw new Fail(400, "missing or unknown database");
        String action = p.getOrDefault("action", "");
        requests.merge(path + "?" + action, 1, Integer::sum);
        switch (path) {
            case "/tables.php": return tables(p);
            case "/legacy/appRegistration.php": return appRegistration(p);
            case "/registration.php": return registration(action, p);
            case "/networking.php": return networking(action, auth(p), p);
            case "/voting.php": return voting(action, auth(p), p);
            case "/survey.php": return survey(action, auth(p), p);
            case "/news.php":
                auth(p);
                if (!action.equals("getNews")) throw new Fail(400, "unknown action: " + action);
                return obj("news", new ArrayList<>(news));
            case "/legacy/getQuestionsGroup.php": {
                auth(p);
                List<Object> groups = new ArrayList<>();
                for (Object g : list(data.get("question_groups"))) {
                    groups.add(obj("id", map(g).get("id"), "name", map(g).get("name"), "type", map(g).get("type")));
                }
                return obj("question", groups);
            }
            case "/legacy/getQuestions.php": return getQuestions(auth(p), p);
            case "/legacy/getQuestionsInfo.php": {
                Question q = question(num(p, "id"));
                return obj("original", q.text, "translate", q.translate, "author", q.author,
                        "voted", q.voters.contains(p.getOrDefault("id_participant", "")),
                        "likes", q.likes, "dislikes", q.dislikes);
            }
            case "/legacy/manageQuestion.php": return manageQuestion(p);
            case "/legacy/sendRating.php": return sendRating(p);
            default: return logo(p);
        }
    }

    // ---------------------------------------------------------------- registration and sync

    private Object tables(Map<String, String> p) {
        Object client = null;
        try {
            client = Json.parse(p.getOrDefault("versions", ""));
        } catch (RuntimeException ignored) {
            // not JSON: send everything
        }
        Object versions = data.get("versions");
        if (versions.equals(client)) return obj("update", false);
        Map<String, Object> r = obj("update", true);
        for (String t : TABLES) {
            List<Object> rows = list(data.get(t));
            if (t.equals("prog_day")) {
                List<Object> days = new ArrayList<>();
                for (Object o : rows) {
                    String day = LocalDate.now().plusDays(num(map(o).get("in_days"))).toString(); // yyyy-MM-dd
                    days.add(obj("id", map(o).get("id"), "day", day));
                }
                rows = days;
            }
            r.put(t, rows);
        }
        r.put("versions", versions);
        return r;
    }

    private Object appRegistration(Map<String, String> p) {
        if (!"anonymous".equals(p.get("newRegistration"))) throw new Fail(400, "newRegistration must be anonymous");
        String uid = p.getOrDefault("uid", "");
        Long id = anonymousByUid.get(uid);
        if (id == null) {
            id = nextAnonymousId++;
            users.put(id, new User(id, ""));
            if (!uid.isEmpty()) anonymousByUid.put(uid, id);
        }
        if (p.containsKey("token")) users.get(id).token = p.get("token");
        return obj("id", id);
    }

    private Object registration(String action, Map<String, String> p) {
        switch (action) {
            case "isEmail": {
                String email = str(p, "email").trim().toLowerCase();
                if (participantByEmail(email) == null) return obj("isEmail", false);
                String pin = String.format("%04d", random.nextInt(10000));
                pins.put(email, pin);
                System.out.println("PIN for " + email + ": " + pin);
                return obj("isEmail", true);
            }
            case "checkEmail": {
                String email = str(p, "email").trim().toLowerCase();
                String pin = pins.get(email);
                if (pin == null || !pin.equals(p.get("password"))) return obj("access", false);
                pins.remove(email);
                long id = num(participantByEmail(email).get("id"));
                User u = new User(id, new java.math.BigInteger(64, random).toString(16));
                u.networking = "1".equals(p.get("networking")) ? 1 : 0;
                u.token = p.get("token");
                users.put(id, u);
                return obj("access", true, "id_participant", id, "password", u.password);
            }
            case "updateToken": {
                User u = auth(p);
                u.token = str(p, "token");
                return obj("status", "ok");
            }
            default:
                throw new Fail(400, "unknown action: " + action);
        }
    }

    // ---------------------------------------------------------------- networking (help desk and chat)

    private Object networking(String action, User u, Map<String, String> p) {
        switch (action) {
            case "getSupportMessages": {
                List<Message> thread = support.getOrDefault(u.id, List.of());
                return obj("messages", p.containsKey("datetime") ? newer(thread, p.get("datetime"))
                        : newestFirst(thread, p));
            }
            case "saveSupportMessage":
                support.computeIfAbsent(u.id, k -> new ArrayList<>()).add(new Message(u.id, 0, str(p, "text"), nextTime()));
                return obj("status", "ok");
            case "getConversations": {
                Map<Long, Message> last = new LinkedHashMap<>();
                Map<Long, Integer> unread = new HashMap<>();
                for (Message m : messages) {
                    if (m.sender != u.id && m.receiver != u.id) continue;
                    long other = m.sender == u.id ? m.receiver : m.sender;
                    last.put(other, m);
                    unread.merge(other, m.receiver == u.id && m.sender == other && !m.read ? 1 : 0, Integer::sum);
                }
                List<Long> order = new ArrayList<>(last.keySet());
                order.sort(Comparator.comparing((Long k) -> last.get(k).time).reversed());
                List<Object> out = new ArrayList<>();
                for (Long k : order) out.add(obj("id", k, "name", name(k), "time", last.get(k).time, "unread", unread.get(k)));
                return obj("conversations", out);
            }
            case "setNetworking":
                String flag = p.getOrDefault("networking", "");
                if (!flag.equals("0") && !flag.equals("1")) throw new Fail(400, "networking must be 0 or 1");
                u.networking = Integer.parseInt(flag);
                return obj("status", "ok");
            case "getConversation":
            case "getNewMessages": {
                long other = num(p, "id_receiver");
                List<Message> thread = messages(u.id, other);
                for (Message m : thread) if (m.sender == other && m.receiver == u.id) m.read = true;
                return obj("messages", action.equals("getNewMessages") ? newer(thread, p.get("datetime"))
                        : newestFirst(thread, p));
            }
            case "saveMessage": {
                long other = num(p, "id_receiver");
                if (!participants.containsKey(other) && !users.containsKey(other)) throw new Fail(400, "unknown receiver");
                messages.add(new Message(u.id, other, str(p, "text"), nextTime()));
                return obj("status", "ok");
            }
            default:
                throw new Fail(400, "unknown action: " + action);
        }
    }

    /** Now, but strictly later than the previous message so that "newer than" never drops one. */
    private String nextTime() {
        LocalDateTime t = LocalDateTime.now().withNano(0);
        if (lastMessageTime != null && !t.isAfter(lastMessageTime)) t = lastMessageTime.plusSeconds(1);
        lastMessageTime = t;
        return t.format(TIME);
    }

    private static List<Object> newestFirst(List<Message> thread, Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        int skip = p.containsKey("offset") ? (int) num(p, "offset") : 0;
        for (int i = thread.size() - 1 - skip; i >= 0; i--) out.add(json(thread.get(i)));
        return out;
    }

    private static List<Object> newer(List<Message> thread, String since) {
        if (since == null || !since.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) since = "";
        List<Object> out = new ArrayList<>();
        for (Message m : thread) if (m.time.compareTo(since) > 0) out.add(json(m));
        return out;
    }

    private static Map<String, Object> json(Message m) {
        return obj("id_sender", m.sender, "text", m.text, "time", m.time);
    }

    // ---------------------------------------------------------------- voting

    private Object voting(String action, User u, Map<String, String> p) {
        switch (action) {
            case "getVotingList": {
                List<Object> out = new ArrayList<>();
                for (Object o : list(data.get("votings"))) {
                    Map<String, Object> v = map(o);
                    if (Boolean.TRUE.equals(v.get("open"))) {
                        out.add(obj("id", v.get("id"), "name", v.get("name"), "anonymous", v.get("anonymous"), "ssid", v.get("ssid")));
                    }
                }
                return obj("votings", out);
            }
            case "isStillRunning": {
                long group = num(p, "id_group");
                Long current = currentVotingQuestion.get(group);
                if (current == null) throw new Fail(400, "unknown voting");
                String key = u.id + "/" + group;
                if (current == 0) {
                    voteDelivered.put(key, "none");
                    return obj("running", false, "data", null);
                }
                String state = current + ":" + voteVersion.getOrDefault(u.id + "/" + current, 0);
                if (String.valueOf(current).equals(p.get("id_question")) && state.equals(voteDelivered.get(key))) {
                    return obj("running", true);
                }
                voteDelivered.put(key, state);
                Map<String, Object> q = votingQuestion(current);
                List<Object> options = new ArrayList<>();
                for (Object o : list(q.get("options"))) options.add(obj("id", map(o).get("id"), "text", map(o).get("text")));
                List<Object> answers = new ArrayList<>(myVotes(u.id, current));
                return obj("running", false, "data",
                        obj("id", current, "maximum", q.get("maximum"), "options", options, "answers", answers));
            }
            case "setAnswer": {
                long qid = num(p, "id_question"), option = num(p, "id_option");
                Map<String, Object> q = votingQuestion(qid);
                if (!currentVotingQuestion.containsValue(qid)) throw new Fail(400, "question is closed");
                if (find(list(q.get("options")), option) == null) throw new Fail(400, "unknown option");
                Set<Long> mine = myVotes(u.id, qid);
                if (!mine.contains(option)) {
                    if (mine.size() >= num(q.get("maximum"))) throw new Fail(400, "maximum reached");
                    mine.add(option);
                    voteVersion.merge(u.id + "/" + qid, 1, Integer::sum);
                }
                return obj("status", "ok");
            }
            case "deleteAnswer": {
                long qid = num(p, "id_question");
                votingQuestion(qid);
                Set<Long> mine = myVotes(u.id, qid);
                if ("true".equals(p.get("deleteAll"))) mine.clear();
                else mine.remove(num(p, "id_option"));
                voteVersion.merge(u.id + "/" + qid, 1, Integer::sum);
                return obj("status", "ok");
            }
            default:
                throw new Fail(400, "unknown action: " + action);
        }
    }

    private Map<String, Object> votingQuestion(long id) {
        for (Object v : list(data.get("votings"))) {
            Map<String, Object> q = find(list(map(v).get("questions")), id);
            if (q != null) return q;
        }
        throw new Fail(400, "unknown voting question");
    }

    private Set<Long> myVotes(long user, long question) {
        return votes.computeIfAbsent(question, k -> new HashMap<>()).computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    // ---------------------------------------------------------------- survey

    private Object survey(String action, User u, Map<String, String> p) {
        if (action.equals("getSurveys")) {
            List<Object> out = new ArrayList<>();
            for (Object s : list(data.get("surveys"))) {
                out.add(obj("id", map(s).get("id"), "name", map(s).get("name"), "anonymous", map(s).get("anonymous")));
            }
            return obj("surveys", out);
        }
        if (action.equals("setAnswer") || action.equals("deleteAnswer")) {
            long qid = num(p, "id_question");
            Map<String, Object> q = surveyQuestion(qid);
            List<String> mine = surveyAnswers.computeIfAbsent(u.id + "/" + qid, k -> new ArrayList<>());
            String answer = action.equals("setAnswer") || !"true".equals(p.get("deleteAll")) ? str(p, "answer") : null;
            if (answer == null) {
                mine.clear();
            } else if (action.equals("deleteAnswer")) {
                mine.remove(answer);
            } else if ("text".equals(q.get("type"))) {
                mine.clear();
                if (!answer.isEmpty()) mine.add(answer);
            } else {
                if (find(list(q.get("options")), num(p, "answer")) == null) throw new Fail(400, "unknown option");
                if (!mine.contains(answer)) {
                    if (mine.size() >= num(q.get("maximum"))) throw new Fail(400, "maximum reached");
                    mine.add(answer);
                }
            }
            return obj("status", "ok");
        }
        if (!action.equals("continue") && !action.equals("getQuestion")) throw new Fail(400, "unknown action: " + action);
        Map<String, Object> s = find(list(data.get("surveys")), num(p, "id_survey"));
        if (s == null) throw new Fail(400, "unknown survey");
        List<Object> qs = list(s.get("questions"));
        int n = qs.size();
        if (action.equals("continue")) {
            int first = -1;
            boolean any = false;
            for (int i = 0; i < n; i++) {
                boolean answered = !answers(u.id, num(map(qs.get(i)).get("id"))).isEmpty();
                any |= answered;
                if (!answered && first < 0) first = i;
            }
            return obj("firstUnanswered", !any ? -1 : first < 0 ? n : first);
        }
        long pos = num(p, "question");
        String total = String.valueOf(n);
        if (pos == -1 || pos == n) {
            String html = (String) s.get(pos == -1 ? "welcome" : "goodbye");
            return html.isEmpty() ? obj("html", false, "totalQuestions", total) : obj("html", true, "content", html);
        }
        if (pos < -1 || pos > n) return obj("html", false, "totalQuestions", total);
        Map<String, Object> q = map(qs.get((int) pos));
        boolean choice = !"text".equals(q.get("type"));
        Map<String, Object> r = obj("html", false, "id", q.get("id"), "order", String.valueOf(pos + 1),
                "totalQuestions", total, "question", q.get("question"), "type", choice ? "choice" : "text",
                "answers", new ArrayList<Object>(answers(u.id, num(q.get("id")))),
                "maximum", choice ? q.get("maximum") : 1);
        if (choice) r.put("options", q.get("options"));
        r.put("prev", pos > 0);
        r.put("next", pos < n - 1);
        return r;
    }

    private Map<String, Object> surveyQuestion(long id) {
        for (Object s : list(data.get("surveys"))) {
            Map<String, Object> q = find(list(map(s).get("questions")), id);
            if (q != null) return q;
        }
        throw new Fail(400, "unknown survey question");
    }

    private List<String> answers(long user, long question) {
        return surveyAnswers.getOrDefault(user + "/" + question, List.of());
    }

    // ---------------------------------------------------------------- Q&A, ratings, logo

    private Object getQuestions(User u, Map<String, String> p) {
        long group = num(p, "id");
        Map<String, Object> g = find(list(data.get("question_groups")), group);
        if (g == null) throw new Fail(400, "unknown group");
        List<Question> qs = new ArrayList<>();
        for (Question q : questions) if (q.group == group) qs.add(q);
        qs.sort(Comparator.comparingLong((Question q) -> q.seq).reversed());               // newest approval first
        if (!"date_approved".equals(p.get("sorting"))) qs.sort(Comparator.comparingInt((Question q) -> -q.likes));
        List<Object> out = new ArrayList<>();
        for (Question q : qs) out.add(obj("id", q.id, "original", q.text, "likes", q.likes, "dislikes", q.dislikes));
        return obj("likes", 1, "type", num(g.get("type")) == 1 ? 1 : 0, "playing", 2, "questions", out);
    }

    private Object manageQuestion(Map<String, String> p) {
        String who = p.getOrDefault("id_participant", "");
        if (p.containsKey("value")) {
            Question q = question(num(p, "id"));
            String value = p.get("value");
            if (!value.equals("1") && !value.equals("-1")) throw new Fail(400, "value must be 1 or -1");
            if (q.voters.add(who)) {
                if (value.equals("1")) q.likes++;
                else q.dislikes++;
            }
            return obj("status", "ok");
        }
        if (p.containsKey("question")) {
            long group = num(p, "id");
            if (find(list(data.get("question_groups")), group) == null) throw new Fail(400, "unknown group");
            String text = p.get("question").trim();
            if (text.isEmpty()) throw new Fail(400, "empty question");
            long asker = who.matches("\\d+") ? Long.parseLong(who) : -1;
            String author = participants.containsKey(asker) ? name(asker) : users.containsKey(asker) ? "Anonymous" : "";
            long id = 1;
            for (Question q : questions) id = Math.max(id, q.id + 1);
            addQuestion(id, group, text, "", author, 0, 0);
            return obj("status", "ok");
        }
        throw new Fail(400, "value or question required");
    }

    private void addQuestion(long id, long group, String text, String translate, String author, int likes, int dislikes) {
        Question q = new Question();
        q.id = id;
        q.group = group;
        q.text = text;
        q.translate = translate;
        q.author = author;
        q.likes = likes;
        q.dislikes = dislikes;
        q.seq = ++questionSeq;
        questions.add(q);
    }

    private Question question(long id) {
        for (Question q : questions) if (q.id == id) return q;
        throw new Fail(400, "unknown question");
    }

    private Object sendRating(Map<String, String> p) {
        String what = str(p, "what");
        if (!what.equals("poster") && !what.equals("presentation")) throw new Fail(400, "what must be poster or presentation");
        if (what.equals("presentation")) auth(p);
        long id = num(p, "id");
        if (find(list(data.get(what.equals("poster") ? "poster" : "prog_presentation")), id) == null) {
            throw new Fail(400, "unknown " + what);
        }
        String value = str(p, "value");
        try {
            double v = Double.parseDouble(value);
            if (v < 0 || v > 5) throw new Fail(400, "rating out of range");
        } catch (NumberFormatException e) {
            throw new Fail(400, "rating is not a number");
        }
        ratings.put(what + "/" + id + "/" + p.getOrDefault("id_participant", ""), value);
        return obj("status", "ok");
    }

    /** A 32x32 PNG in a colour derived from the institution id; an empty body for an unknown id. */
    private Object logo(Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        if (!id.matches("\\d+") || find(list(data.get("institution")), Long.parseLong(id)) == null) return new byte[0];
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Long.parseLong(id) * 0.37f) % 1f, 0.6f, 0.85f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private User auth(Map<String, String> p) {
        String id = p.getOrDefault("user_id", "");
        User u = id.matches("\\d+") ? users.get(Long.parseLong(id)) : null;
        if (u == null || !u.password.equals(p.get("user_password"))) throw new Fail(403, "unknown user or wrong password");
        return u;
    }

    private Map<String, Object> participantByEmail(String email) {
        for (Map<String, Object> p : participants.values()) {
            if (((String) p.get("email")).equalsIgnoreCase(email)) return p;
        }
        return null;
    }

    private String name(long id) {
        Map<String, Object> p = participants.get(id);
        return p == null ? "Anonymous" : p.get("firstname") + " " + p.get("surname");
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Fail(400, "missing " + key);
        return v;
    }

    private static long num(Map<String, String> p, String key) {
        try {
            return Long.parseLong(str(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " is not a number");
        }
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? List.of() : (List<Object>) o;
    }

    private static Map<String, Object> find(List<Object> rows, long id) {
        for (Object o : rows) if (num(map(o).get("id")) == id) return map(o);
        return null;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- test hooks

    /** The PIN last issued for this e-mail by registration.php isEmail (still unused), or null. */
    public synchronized String pin(String email) {
        return pins.get(email.trim().toLowerCase());
    }

    /** The password that the server accepts for this user ("" for anonymous users), or null if unknown. */
    public synchronized String password(long userId) {
        User u = users.get(userId);
        return u == null ? null : u.password;
    }

    /** The user's stored FCM token, or null. */
    public synchronized String token(long userId) {
        User u = users.get(userId);
        return u == null ? null : u.token;
    }

    /** The user's networking consent (0/1) from checkEmail or setNetworking, or null if never given. */
    public synchronized Integer networking(long userId) {
        User u = users.get(userId);
        return u == null ? null : u.networking;
    }

    /** A message from another participant to the user, as if that participant had sent it from the app. */
    public synchronized void addMessage(long fromParticipantId, long toUserId, String text) {
        messages.add(new Message(fromParticipantId, toUserId, text, nextTime()));
    }

    /** An organiser's reply in the user's help-desk thread (id_sender 0). */
    public synchronized void addSupportReply(long toUserId, String text) {
        support.computeIfAbsent(toUserId, k -> new ArrayList<>()).add(new Message(0, toUserId, text, nextTime()));
    }

    /** The user's help-desk thread, oldest first (receiver 0 = sent by the user, sender 0 = organisers). */
    public synchronized List<Message> supportMessages(long userId) {
        return new ArrayList<>(support.getOrDefault(userId, List.of()));
    }

    /** The messages between a and b in both directions, oldest first. */
    public synchronized List<Message> messages(long a, long b) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) {
            if ((m.sender == a && m.receiver == b) || (m.sender == b && m.receiver == a)) out.add(m);
        }
        return out;
    }

    /** How many users have currently chosen this voting option. */
    public synchronized int voteCount(long optionId) {
        int n = 0;
        for (Map<Long, Set<Long>> byUser : votes.values()) for (Set<Long> s : byUser.values()) if (s.contains(optionId)) n++;
        return n;
    }

    /** Makes questionId the current question of the voting (0 = no current question). */
    public synchronized void setVotingQuestion(long votingId, long questionId) {
        currentVotingQuestion.put(votingId, questionId);
    }

    /** The user's survey answers to a question: [text] or the chosen option ids as strings. */
    public synchronized List<String> surveyAnswers(long userId, long questionId) {
        return new ArrayList<>(answers(userId, questionId));
    }

    /** The texts of the approved questions of a Q&A group, in the order they were asked. */
    public synchronized List<String> questionTexts(long groupId) {
        List<String> out = new ArrayList<>();
        for (Question q : questions) if (q.group == groupId) out.add(q.text);
        return out;
    }

    /** {likes, dislikes} of a Q&A question. */
    public synchronized int[] questionVotes(long questionId) {
        Question q = question(questionId);
        return new int[]{q.likes, q.dislikes};
    }

    /** A stored rating value as sent (e.g. "4.0"), or null; what = "poster" | "presentation". */
    public synchronized String rating(String what, long id, String participant) {
        return ratings.get(what + "/" + id + "/" + participant);
    }

    /** Empties the news feed (news.php getNews then answers an empty list). */
    public synchronized void clearNews() {
        news.clear();
    }

    /** How many requests of the script and action (e.g. "/voting.php", "isStillRunning"; "" for none) came in. */
    public synchronized int requests(String path, String action) {
        return requests.getOrDefault(path + "?" + action, 0);
    }

    /** Appends a news item; time "yyyy-MM-dd HH:mm", type "blue" | "red" | "orange". */
    public synchronized void addNews(String time, String type, String text) {
        news.add(obj("time", time, "type", type, "text", text));
    }
}

package backend;

import backend.Json.Obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had: a small JDK HttpServer serving the paths the
 * app builds (app.media.VideoApi, under /api/) and the JSON its callers read back, from real stored
 * state. Users, videos, comments, follows and categories live in dataDir/db.json (saved after each
 * write), uploads in dataDir/media (served under /media/), reports in dataDir/reports.txt;
 * languages.json and config.json are served as stored ("{media}" in config.json becomes the media
 * URL; its "review_uploads" puts new uploads in review). Feeds page by PAGE_SIZE from page 0.
 * An empty dataDir is filled from stubs/seed (relative to the working directory).
 */
public class BackendServer {

    static final int PAGE_SIZE = 10;

    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("privacy", "Privacy Policy|We store the name, picture and videos you share with us, and nothing else.");
        PAGES.put("terms", "Terms of Use|Share only videos you have the right to share. Reported content may be removed.");
        PAGES.put("community", "Community Standards|Be kind. No hate, violence, nudity or spam.");
    }

    private final File dir;
    private final File media;
    private final String base;
    private final Obj db;
    private final long shuffleSeed = System.nanoTime();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);

    static final class Part {
        String fileName;
        byte[] data;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dataDir = new File(args.length > 1 ? args[1] : "target/backend-data");
        BackendServer s = start(port, dataDir);
        System.out.println("Backend at " + s.base + " with data in " + dataDir.getAbsolutePath());
    }

    public static BackendServer start(int port, File dataDir) {
        try {
            return new BackendServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private BackendServer(int port, File dataDir) throws IOException {
        dir = dataDir;
        media = new File(dir, "media");
        if (!new File(dir, "db.json").exists()) {
            File seed = new File("stubs/seed");
            if (!seed.isDirectory()) throw new FileNotFoundException("no seed at " + seed.getAbsolutePath());
            copy(seed, dir);
        }
        db = (Obj) Json.parse(read("db.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Taken from the raw text: a leading "//" would otherwise read as a host name.
            String path = URLDecoder.decode(ex.getRequestURI().toString().split("\\?")[0].replace("+", "%2B"), "UTF-8")
                    .replaceAll("/+", "/").replaceAll("^/|/$", "");
            if (path.startsWith("media/")) {
                File f = new File(media, new File(path.substring(6)).getName());
                if (f.isFile()) send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (PAGES.containsKey(path)) {
                String[] page = PAGES.get(path).split("\\|");
                String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + page[0]
                        + "</title></head><body><h1>" + page[0] + "</h1><p>" + page[1] + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, Part> files = new HashMap<>();
            readParams(ex, p, files);
            Object out;
            synchronized (this) {
                out = route(path, p, files);
            }
            String body = out == null ? "{\"code\":404}" : out instanceof String ? (String) out : Json.write(out);
            send(ex, out == null ? 404 : 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) { // not sent yet
                String body = Json.write(new Obj().with("code", 500).with("message", String.valueOf(e)));
                send(ex, 500, "application/json", body.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static String type(String name) {
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /** Query string, then a url-encoded or multipart body. */
    private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, Part> files) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            multipart(body, boundary, p, files);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    private static void form(String text, Map<String, String> p) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Part> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0) + boundary.length() + 2;
        while (pos + 1 < body.length && body[pos] != '-') { // "--" after a boundary ends the body
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos + 2);
            String headers = new String(body, pos + 2, headersEnd - pos - 2, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = indexOf(body, delimiter, dataStart);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    Part part = new Part();
                    part.fileName = fileName.group(1);
                    part.data = Arrays.copyOfRange(body, dataStart, dataEnd);
                    files.put(name.group(1), part);
                } else {
                    p.put(name.group(1), new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
                }
            }
            pos = dataEnd + delimiter.length;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        throw new IllegalArgumentException("malformed multipart body");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- storage ----

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) copy(new File(from, name), new File(to, name));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void save() throws IOException {
        Files.write(new File(dir, "db.json").toPath(), Json.write(db).getBytes(StandardCharsets.UTF_8));
    }

    private String store(Part part, String prefix) throws IOException {
        String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : "";
        String name = prefix + "_" + System.currentTimeMillis() + ext;
        media.mkdirs();
        Files.write(new File(media, name).toPath(), part.data);
        return name;
    }

    @SuppressWarnings("unchecked")
    private List<Obj> list(String key) {
        return (List<Obj>) (List<?>) db.get(key);
    }

    /** Ids are never reused: the last one given per table is kept in db.json's "seq". */
    private int nextId(String table) {
        Obj seq = (Obj) db.get("seq");
        if (seq == null) db.put("seq", seq = new Obj());
        int max = seq.containsKey(table) ? seq.i(table) : 0;
        for (Obj o : list(table)) max = Math.max(max, o.i("id"));
        seq.put(table, max + 1);
        return max + 1;
    }

    private static Obj find(List<Obj> items, String key, int value) {
        for (Obj o : items) if (o.i(key) == value) return o;
        return null;
    }

    private Obj user(int id) {
        return find(list("users"), "id", id);
    }

    private boolean owns(String userId, String key) {
        Obj u = user(num(userId));
        return u != null && u.s("token").equals(key);
    }

    private static int num(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    /** "_3" or "__3_7": "_"-separated ids, empty parts skipped. */
    private static List<Object> ids(String s) {
        List<Object> out = new ArrayList<>();
        if (s != null) for (String part : s.split("_")) if (!part.trim().isEmpty()) out.add(Long.valueOf(part.trim()));
        return out;
    }

    private static boolean has(Obj o, String key, int id) {
        return ((List<?>) o.get(key)).contains((long) id);
    }

    private String url(String file) {
        return file == null ? null : base + "media/" + file;
    }

    private static Obj ok() {
        return new Obj().with("code", 200);
    }

    private static Obj fail(int code) {
        return new Obj().with("code", code);
    }

    /** {"code":200,"values":[{"name":k,"value":v},...]} from k, v pairs. */
    private static Obj values(Object... kv) {
        List<Obj> values = new ArrayList<>();
        for (int k = 0; k < kv.length; k += 2) values.add(new Obj().with("name", kv[k]).with("value", kv[k + 1]));
        return ok().with("values", values);
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int g = 0; g < groups.length; g++) groups[g] = m.group(g + 1);
        return groups;
    }

    // ---- routes ----

    private Object route(String path, Map<String, String> p, Map<String, Part> f) throws IOException {
        if (path.equals("explore.json")) return explore();
        if (path.equals("config")) return read("config.json").replace("{media}", base + "media/");
        if (!path.equals("api") && !path.startsWith("api/")) return null;
        String a = path.equals("api") ? "" : path.substring(4);
        String[] m;
        if ((m = match("(\\d*)", a)) != null) return oldList(m[0].isEmpty() ? "0" : m[0]);
        if ((m = match("status/by/random/video/(-?\\d+)", a)) != null) {
            List<Obj> vs = feed(false, num(p.get("languageId")), null);
            Collections.shuffle(vs, new Random(shuffleSeed));
            return page(vs, m[0]);
        }
        if ((m = match("status/all/(-?\\d+)/created/(\\d+)", a)) != null) return page(feed(false, num(m[1]), null), m[0]);
        if ((m = match("status/all/(-?\\d+)/downloads/(\\d+)", a)) != null) {
            List<Obj> vs = feed(false, num(m[1]), null);
            vs.sort((x, y) -> y.i("love") - x.i("love"));
            return page(vs, m[0]);
        }
        if ((m = match("status/by/me/(-?\\d+)/(\\d+)", a)) != null) {
            final int uid = num(m[1]);
            return page(feed(true, 0, v -> v.i("userid") == uid), m[0]);
        }
        if ((m = match("status/by/user/(-?\\d+)/created/0/(\\d+)", a)) != null) {
            final int uid = num(m[1]);
            return page(feed(false, 0, v -> v.i("userid") == uid), m[0]);
        }
        if ((m = match("status/by/follow/(-?\\d+)/0/(\\d+)", a)) != null) {
            final List<Integer> followed = new ArrayList<>();
            for (Obj fo : list("follows")) if (fo.i("follower") == num(m[1])) followed.add(fo.i("following"));
            return page(feed(false, 0, v -> followed.contains(v.i("userid"))), m[0]);
        }
        if ((m = match("status/by/category/(-?\\d+)/created/0/(\\d+)", a)) != null) {
            final int cat = num(m[1]);
            return page(feed(false, 0, v -> has(v, "categories", cat)), m[0]);
        }
        if ((m = match("status/by/query/created/0/(-?\\d+)(?:/(.*))?", a)) != null) {
            final String q = (m[1] == null ? "" : m[1]).replaceFirst("^#", "").toLowerCase();
            return page(feed(false, 0, v -> (v.s("title") + " " + v.s("description")).toLowerCase().contains(q)), m[0]);
        }
        if ((m = match("comment/list/(\\d+)", a)) != null) {
            List<Obj> out = new ArrayList<>();
            for (Obj c : list("comments")) if (c.i("video") == num(m[0])) out.add(comment(c));
            return out;
        }
        if (a.equals("comment/add")) {
            Obj c = new Obj().with("id", nextId("comments")).with("video", num(p.get("id")))
                    .with("user", num(p.get("user"))).with("content", p.get("comment"))
                    .with("created", System.currentTimeMillis());
            list("comments").add(c);
            save();
            return values("id", c.get("id"));
        }
        if (a.equals("comment/update")) {
            Obj c = find(list("comments"), "id", num(p.get("commentid")));
            if (c == null || c.i("user") != num(p.get("user"))) return fail(403);
            c.put("content", p.get("comment"));
            save();
            return ok();
        }
        if (a.equals("comment/delete")) {
            Obj c = find(list("comments"), "id", num(p.get("id")));
            if (c == null || c.i("user") != num(p.get("user")) || !owns(p.get("user"), p.get("key"))) return fail(403);
            list("comments").remove(c);
            save();
            return ok();
        }
        if (a.equals("video/delete")) {
            Obj v = find(list("videos"), "media_id", num(p.get("id")));
            if (v == null || v.i("userid") != num(p.get("user")) || !owns(p.get("user"), p.get("key"))) return fail(403);
            list("videos").remove(v);
            for (Obj c : new ArrayList<>(list("comments"))) if (c.i("video") == v.i("id")) list("comments").remove(c);
            save();
            return ok();
        }
        if ((m = match("video/add/(like|haha|love)", a)) != null) {
            Obj v = find(list("videos"), "id", num(p.get("id")));
            if (v == null) return fail(404);
            v.put(m[0], v.i(m[0]) + 1);
            save();
            return ok();
        }
        if (a.equals("video/upload")) {
            if (!owns(p.get("id"), p.get("key"))) return fail(403);
            if (!f.containsKey("uploaded_file")) return fail(400);
            int id = nextId("videos");
            Obj v = new Obj().with("id", id).with("media_id", 5000 + id)
                    .with("title", p.get("title")).with("description", p.get("description"))
                    .with("languages", ids(p.get("language"))).with("categories", ids(p.get("categories")))
                    .with("displayMode", p.get("displayType")).with("userid", num(p.get("id")))
                    .with("review", ((Obj) Json.parse(read("config.json"))).b("review_uploads"))
                    .with("love", 0).with("haha", 0).with("like", 0)
                    .with("video", store(f.get("uploaded_file"), "video_" + id))
                    .with("thumb", f.containsKey("uploaded_file_thum") ? store(f.get("uploaded_file_thum"), "thumb_" + id) : null);
            list("videos").add(v);
            save();
            return ok();
        }
        if (a.equals("user/register")) {
            for (Obj u : list("users")) {
                if (u.s("username").equals(p.get("username")) && u.s("type").equals(p.get("type"))) return registered(u);
            }
            int id = nextId("users");
            Obj u = new Obj().with("id", id).with("name", p.get("name")).with("username", p.get("username"))
                    .with("type", p.get("type")).with("token", Long.toHexString(new Random().nextLong()) + Long.toHexString(System.nanoTime()))
                    .with("image", f.containsKey("image") ? store(f.get("image"), "avatar_" + id) : "default_avatar.png");
            list("users").add(u);
            save();
            return registered(u);
        }
        if (a.equals("user/edit")) {
            if (!owns(p.get("user"), p.get("key"))) return fail(403);
            Obj u = user(num(p.get("user")));
            if (p.get("name") != null) u.put("name", p.get("name"));
            String image = null;
            if (f.containsKey("image")) {
                u.put("image", store(f.get("image"), "avatar_" + u.i("id")));
                image = url(u.s("image"));
            }
            save();
            return ok().with("image", image);
        }
        if ((m = match("user/get/(\\d+)/(\\d+)", a)) != null) {
            int profile = num(m[0]), viewer = num(m[1]);
            boolean follow = false;
            int followers = 0, followings = 0, status = 0;
            for (Obj fo : list("follows")) {
                if (fo.i("following") == profile) followers++;
                if (fo.i("follower") == profile) followings++;
                if (fo.i("following") == profile && fo.i("follower") == viewer) follow = true;
            }
            for (Obj v : list("videos")) if (v.i("userid") == profile) status++;
            return values("follow", follow, "followers", followers, "followings", followings, "status", status);
        }
        if ((m = match("user/follow/(\\d+)/(\\d+)/(.*)", a)) != null) {
            if (!owns(m[1], m[2])) return fail(403);
            int target = num(m[0]), me = num(m[1]);
            for (Obj fo : list("follows")) {
                if (fo.i("following") == target && fo.i("follower") == me) {
                    list("follows").remove(fo);
                    save();
                    return values("follow", false);
                }
            }
            list("follows").add(new Obj().with("follower", me).with("following", target));
            save();
            return values("follow", true);
        }
        if ((m = match("user/(followers|followings)/(\\d+)", a)) != null) {
            boolean followers = m[0].equals("followers");
            List<Obj> out = new ArrayList<>();
            for (Obj fo : list("follows")) {
                if (fo.i(followers ? "following" : "follower") != num(m[1])) continue;
                Obj u = user(fo.i(followers ? "follower" : "following"));
                if (u != null) out.add(new Obj().with("id", u.get("id")).with("name", u.get("name")).with("image", url(u.s("image"))));
            }
            return out;
        }
        if (a.equals("support/add")) {
            String line = System.currentTimeMillis() + "\t" + p.get("email") + "\t" + p.get("name") + "\t"
                    + String.valueOf(p.get("message")).replace('\n', ' ') + "\n";
            Files.write(new File(dir, "reports.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return ok();
        }
        if (a.equals("category/all")) {
            List<Obj> out = new ArrayList<>();
            for (Obj c : list("categories")) out.add(new Obj().with("id", c.get("id")).with("title", c.get("title")).with("image", url(c.s("image"))));
            return out;
        }
        if (a.equals("language/all")) return read("languages.json");
        return null;
    }

    // ---- shapes ----

    /** Videos newest first; in-review ones only when asked; language 0 (or a video's 0) is any language. */
    private List<Obj> feed(boolean withReview, int language, Predicate<Obj> keep) {
        List<Obj> out = new ArrayList<>();
        for (Obj v : list("videos")) {
            if (!withReview && v.b("review")) continue;
            if (language != 0 && !has(v, "languages", language) && !has(v, "languages", 0)) continue;
            if (keep == null || keep.test(v)) out.add(v);
        }
        out.sort((x, y) -> y.i("id") - x.i("id"));
        return out;
    }

    private List<Obj> page(List<Obj> videos, String page) {
        int from = Integer.parseInt(page) * PAGE_SIZE;
        List<Obj> out = new ArrayList<>();
        for (int k = Math.max(from, 0); k < videos.size() && k < from + PAGE_SIZE; k++) out.add(video(videos.get(k)));
        return out;
    }

    private Obj video(Obj v) {
        Obj u = user(v.i("userid"));
        int comments = 0;
        for (Obj c : list("comments")) if (c.i("video") == v.i("id")) comments++;
        return new Obj().with("id", v.get("id")).with("media_id", v.get("media_id")).with("title", v.get("title"))
                .with("description", v.get("description")).with("love", v.get("love")).with("haha", v.get("haha"))
                .with("like", v.get("like")).with("comments", comments)
                .with("thumbnail_original", url(v.s("thumb"))).with("original", url(v.s("video")))
                .with("original_watermarks", null).with("userid", v.get("userid"))
                .with("user", u == null ? "" : u.get("name")).with("userimage", u == null ? null : url(u.s("image")))
                .with("review", v.b("review")).with("displayMode", v.get("displayMode"));
    }

    private List<Obj> oldList(String page) {
        List<Obj> out = new ArrayList<>();
        for (Obj v : page(feed(false, 0, null), page)) {
            out.add(new Obj().with("id", v.get("id")).with("title", v.get("title")).with("downloads", v.get("love"))
                    .with("image", v.get("thumbnail_original")).with("video", v.get("original"))
                    .with("userid", v.get("userid")).with("user", v.get("user")).with("userimage", v.get("userimage"))
                    .with("review", v.get("review")));
        }
        return out;
    }

    private Obj comment(Obj c) {
        Obj u = user(c.i("user"));
        long minutes = (System.currentTimeMillis() - ((Number) c.get("created")).longValue()) / 60000;
        String created = minutes < 1 ? "just now" : minutes < 60 ? ago(minutes, "minute")
                : minutes < 1440 ? ago(minutes / 60, "hour") : ago(minutes / 1440, "day");
        return new Obj().with("id", c.get("id")).with("user", u == null ? "" : u.get("name")).with("user_id", c.get("user"))
                .with("image", u == null ? "" : url(u.s("image"))).with("content", c.get("content")).with("created", created);
    }

    private static String ago(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }

    private Obj registered(Obj u) {
        return values("id", u.get("id"), "name", u.get("name"), "type", u.get("type"), "token", u.get("token"),
                "url", url(u.s("image")));
    }

    /** A section per #hashtag of the listed videos (first spelling, newest videos first), then the categories. */
    private Obj explore() {
        Map<String, Obj> tags = new LinkedHashMap<>();
        Pattern hashtag = Pattern.compile("#(\\w+)");
        for (Obj v : feed(false, 0, null)) {
            Matcher m = hashtag.matcher(String.valueOf(v.get("description")));
            Set<String> seen = new HashSet<>();
            while (m.find()) {
                String key = m.group(1).toLowerCase();
                if (!seen.add(key)) continue;
                if (!tags.containsKey(key)) tags.put(key, new Obj().with("tag", m.group(1)).with("tag_to_search", key).with("data", new ArrayList<Obj>()));
                @SuppressWarnings("unchecked") List<Obj> data = (List<Obj>) tags.get(key).get("data");
                if (data.size() < PAGE_SIZE) data.add(video(v));
            }
        }
        List<Obj> categories = new ArrayList<>();
        for (Obj c : list("categories")) {
            categories.add(new Obj().with("categoryId", c.get("id")).with("categoryName", c.get("title"))
                    .with("categoryImage", url(c.s("image"))));
        }
        return new Obj().with("tags", new ArrayList<>(tags.values())).with("category", categories);
    }
}

// Stands for the app's API server: the JDK's HttpServer on 127.0.0.1:8089/api/, working on in-memory state seeded from seed.json.
package stubapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer implements HttpHandler {
    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/api/";
    private static final int PAGE_SIZE = 10;
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static HttpServer server;

    private List<Map<String, Object>> users, languages, categories, videos, comments;
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<int[]> follows = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private Map<String, Object> seed;
    private int lastId;

    /**
     * Starts the server once and returns its base URL. When the port is already taken (the same
     * class loaded by another class loader in this JVM, or a server started by main), that server
     * is used: reset() reaches it over HTTP.
     */
    public static synchronized String start() {
        if (server != null) return BASE;
        try {
            ApiServer api = new ApiServer();
            api.seed();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/api/", api);
            http.start();
            server = http;
        } catch (BindException e) {
            // another instance holds the port
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return BASE;
    }

    /** Restores the seed state of the running server (over HTTP, so it works whichever loader runs it). */
    public static void reset() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + "reset").openConnection();
            if (c.getResponseCode() != 200) throw new IllegalStateException("reset: HTTP " + c.getResponseCode());
            c.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println("API stand-in at " + start());
    }

    @SuppressWarnings("unchecked")
    private static <T> T as(Object o) {
        return (T) o;
    }

    private void seed() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            seed = as(Json.parse(new String(in.readAllBytes(), UTF_8)));
        }
        users = as(seed.get("users"));
        languages = as(seed.get("languages"));
        categories = as(seed.get("categories"));
        videos = as(seed.get("videos"));
        comments = as(seed.get("comments"));
        Map<String, Object> settings = as(seed.get("settings"));
        Map<String, Object> promo = as(settings.get("promo"));
        List<Map<String, Object>> withImages = new ArrayList<>(users);
        withImages.addAll(languages);
        withImages.addAll(categories);
        withImages.add(promo);
        for (Map<String, Object> m : withImages) m.put("image", media(m.get("image")));
        follows.clear();
        List<List<Integer>> pairs = as(seed.get("follows"));
        for (List<Integer> p : pairs) {
            follows.add(new int[]{p.get(0), p.get(1)});
        }
        lastId = 0;
        for (Map<String, Object> m : all()) lastId = Math.max(lastId, n(m, "id"));
        for (Map<String, Object> v : videos) fillVideo(v);
        reports.clear();
        uploads.clear();
    }

    private List<Map<String, Object>> all() {
        List<Map<String, Object>> all = new ArrayList<>(users);
        all.addAll(videos);
        all.addAll(comments);
        return all;
    }

    private static void fillVideo(Map<String, Object> v) {
        int id = n(v, "id");
        // Each video's post number is 1000 + id; id 7 also gets v2.mp4 and t2.png when none are
        // given.
        v.put("post", 1000 + id);
        v.putIfAbsent("file", "v" + (id % 3 + 1) + ".mp4");
        v.putIfAbsent("thumb", "t" + (id % 6 + 1) + ".png");
    }

    private static String media(Object name) {
        return BASE + "media/" + name;
    }

    private static int n(Map<String, ?> m, String key) {
        Object v = m.get(key);
        // A missing key or empty string gives 0; text that is not a number throws
        // NumberFormatException, which handle() answers with status 400.
        return v instanceof Number ? ((Number) v).intValue() : v == null || v.equals("") ? 0 : Integer.parseInt((String) v);
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, int id) {
        for (Map<String, Object> m : list) if (n(m, key) == id) return m;
        return null;
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Map<String, Object> code(int code) {
        return obj("code", code);
    }

    private static Map<String, Object> created(int id) {
        return obj("code", 200, "values", List.of(obj("name", "id", "value", id)));
    }

    private Map<String, Object> user(Map<String, Object> u, boolean withKey) {
        Map<String, Object> m = obj("id", u.get("id"), "name", u.get("name"), "username", u.get("username"), "image", u.get("image"));
        if (withKey) m.put("key", u.get("key"));
        return m;
    }

    private Map<String, Object> video(Map<String, Object> v) {
        Map<String, Object> u = find(users, "id", n(v, "user"));
        int count = 0;
        for (Map<String, Object> c : comments) if (n(c, "video") == n(v, "id")) count++;
        return obj("id", v.get("id"), "post_id", v.get("post"), "user_id", v.get("user"), "user_name", u.get("name"),
                "user_image", u.get("image"), "title", v.get("title"), "video_url", media(v.get("file")),
                "thumb_url", media(v.get("thumb")), "like_count", v.get("likes"), "comment_count", count,
                "download_count", v.get("downloads"), "view_count", v.get("views"));
    }

    private boolean follows(int follower, int followed) {
        for (int[] f : follows) if (f[0] == follower && f[1] == followed) return true;
        return false;
    }

    private List<Object> users(int id, boolean followersOf) {
        List<Object> list = new ArrayList<>();
        for (int[] f : follows) {
            if (f[followersOf ? 1 : 0] == id) list.add(user(find(users, "id", f[followersOf ? 0 : 1]), false));
        }
        return list;
    }

    private boolean owns(Map<String, String> p) {
        Map<String, Object> u = find(users, "id", n(p, "user"));
        return u != null && u.get("key").equals(s(p, "key"));
    }

    private List<Object> videos(Map<String, String> p) {
        int tab = n(p, "tab");
        String text = s(p, "tag").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> v : videos) {
            boolean keep = switch (tab) {
                case 1, 2, 10 -> !p.containsKey("lang") || n(v, "lang") == n(p, "lang");
                case 3, 4 -> n(v, "user") == n(p, "user");
                case 6 -> follows(n(p, "viewer"), n(v, "user"));
                case 7 -> n(v, "cat") == n(p, "cat");
                case 8 -> (v.get("title") + " " + v.get("tags")).toLowerCase(Locale.ROOT).contains(text);
                default -> false;
            };
            if (keep) found.add(v);
        }
        // newest first; tab 2 by views and tab 10 by likes, newest first among equals
        String order = tab == 2 ? "views" : tab == 10 ? "likes" : "id";
        // reversed() makes both keys descending: on tab 2, 80 views come before 50, and equal
        // views put the higher id first.
        found.sort(Comparator.comparingInt((Map<String, Object> v) -> n(v, order)).thenComparingInt(v -> n(v, "id")).reversed());
        List<Object> page = new ArrayList<>();
        // Pages count from 1, so page 2 covers indices 10 to 19; a missing or zero page makes from
        // negative and returns an empty list.
        int from = (n(p, "page") - 1) * PAGE_SIZE;
        for (int i = Math.max(from, 0); from >= 0 && i < Math.min(from + PAGE_SIZE, found.size()); i++) page.add(video(found.get(i)));
        return page;
    }

    /** The answer to one API call, or null for an unknown path. */
    private Object answer(String path, Map<String, String> p) throws IOException {
        // u is null when no user matches; edit_user, upload and the delete calls use it only after
        // owns() has found that user.
        Map<String, Object> u = find(users, "id", n(p, "user"));
        switch (path) {
            case "reset":
                seed();
                return code(200);
            case "videos":
                return videos(p);
            case "explore":
                return obj("category", categories, "popular_tags", seed.get("popular_tags"),
                        "popular_tags_search", seed.get("popular_tags_search"));
            case "languages":
                return languages;
            case "settings":
                return seed.get("settings");
            case "login": {
                String name = s(p, "name");
                if (name.isEmpty()) return code(400);
                for (Map<String, Object> x : users) {
                    if (name.equalsIgnoreCase((String) x.get("username")) || name.equalsIgnoreCase((String) x.get("name"))) return user(x, true);
                }
                // A new name gets the next id and a random key, and a later login with that name
                // finds this user.
                Map<String, Object> x = obj("id", ++lastId, "name", name, "username", name.toLowerCase(Locale.ROOT).replace(" ", ""),
                        "image", media("avatar.png"), "key", UUID.randomUUID().toString());
                users.add(x);
                return user(x, true);
            }
            case "edit_user":
                if (!owns(p)) return code(403);
                if (!s(p, "name").isEmpty()) u.put("name", s(p, "name"));
                if (!s(p, "image").isEmpty()) u.put("image", s(p, "image"));
                return user(u, true);
            case "upload": {
                byte[] bytes = p.getOrDefault("video", "").getBytes(ISO_8859_1);
                if (!owns(p)) return code(403);
                if (bytes.length == 0 || s(p, "title").isEmpty()) return code(400);
                Map<String, Object> v = obj("id", ++lastId, "user", u.get("id"), "lang", 1, "cat", 0, "title", s(p, "title"),
                        "tags", "", "views", 0, "likes", 0, "downloads", 0, "file", "up" + lastId + ".mp4");
                fillVideo(v);
                uploads.put((String) v.get("file"), bytes);
                videos.add(v);
                return created(lastId);
            }
            case "following":
            case "followers":
                return users(n(p, "user"), path.equals("followers"));
            case "follow_status": {
                int id = n(p, "user");
                int count = 0;
                for (Map<String, Object> v : videos) if (n(v, "user") == id) count++;
                return obj("values", List.of(obj("name", "follow", "value", follows(n(p, "viewer"), id)),
                        obj("name", "followers", "value", users(id, true).size()),
                        obj("name", "followings", "value", users(id, false).size()), obj("name", "status", "value", count)));
            }
            case "toggle_follow": {
                int viewer = n(p, "viewer");
                if (u == null || find(users, "id", viewer) == null || viewer == n(u, "id")) return code(400);
                // removeIf returns false when the pair was absent, so each call flips whether
                // viewer follows u.
                if (!follows.removeIf(f -> f[0] == viewer && f[1] == n(u, "id"))) follows.add(new int[]{viewer, n(u, "id")});
                return code(200);
            }
            case "comments": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> c : comments) {
                    if (n(c, "video") != n(p, "video")) continue;
                    Map<String, Object> a = find(users, "id", n(c, "user"));
                    list.add(obj("id", c.get("id"), "user_id", c.get("user"), "user_name", a.get("name"),
                            "user_image", a.get("image"), "comment", c.get("comment"), "time", c.get("time")));
                }
                return list;
            }
            case "add_comment":
                if (u == null || find(videos, "id", n(p, "id")) == null || s(p, "comment").isEmpty()) return code(400);
                comments.add(obj("id", ++lastId, "video", n(p, "id"), "user", u.get("id"), "comment", s(p, "comment"),
                        "time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date())));
                return created(lastId);
            case "edit_comment": {
                Map<String, Object> c = find(comments, "id", n(p, "commentid"));
                if (c == null || u == null || n(c, "user") != n(u, "id")) return code(403);
                c.put("comment", s(p, "comment"));
                return code(200);
            }
            case "delete_comment": {
                Map<String, Object> c = find(comments, "id", n(p, "id"));
                if (c == null || !owns(p) || n(c, "user") != n(u, "id")) return code(403);
                comments.remove(c);
                return code(200);
            }
            case "delete_video": {
                Map<String, Object> v = find(videos, "post", n(p, "id"));
                if (v == null || !owns(p) || n(v, "user") != n(u, "id")) return code(403);
                videos.remove(v);
                comments.removeIf(c -> n(c, "video") == n(v, "id"));
                return code(200);
            }
            case "report":
                if (s(p, "email").isEmpty() || s(p, "message").isEmpty()) return obj("code", "400");
                reports.add(obj("name", s(p, "name"), "email", s(p, "email"), "message", s(p, "message")));
                return obj("code", "200");
            case "view":
            case "like": {
                Map<String, Object> v = find(videos, "id", n(p, "video"));
                if (v == null) return code(404);
                String key = path.equals("view") ? "views" : "likes";
                v.put(key, n(v, key) + 1);
                return code(200);
            }
            default:
                return null;
        }
    }

    private byte[] file(String name) throws IOException {
        // Names with a slash or other characters outside this set get null, hence a 404; uploaded
        // names take precedence over bundled files.
        if (!name.matches("[\\w.-]+")) return null;
        if (uploads.containsKey(name)) return uploads.get(name);
        try (InputStream in = ApiServer.class.getResourceAsStream("media/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Query string and body fields (form-urlencoded or multipart; a file field's bytes as an ISO-8859-1 string). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            form(body, p);
            return p;
        }
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find()) continue;
            // A value runs from after the blank line to just before the CRLF that precedes the
            // next boundary; text fields are decoded as UTF-8.
            String value = part.substring(head + 4, part.length() - 2);
            p.put(m.group(1), part.substring(0, head).contains("filename=") ? value : new String(value.getBytes(ISO_8859_1), UTF_8));
        }
        return p;
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        String type = "application/json; charset=utf-8";
        byte[] out;
        int status = 200;
        try {
            if (path.startsWith("media/")) {
                out = file(path.substring("media/".length()));
                if (out != null) type = path.endsWith(".png") ? "image/png" : "video/mp4";
            } else {
                Map<String, String> p = params(ex);
                Object answer;
                synchronized (this) {
                    answer = answer(path, p);
                }
                out = answer == null ? null : Json.write(answer).getBytes(UTF_8);
            }
            if (out == null) {
                status = 404;
                out = Json.write(code(404)).getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            out = Json.write(obj("code", 400, "error", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }
}

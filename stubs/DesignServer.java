/*
 * Stand-in for the design-sharing servers (designportal.example, and wallpaper-community.example
 * for SMFMenu's session check), which can't be had here. It answers only the calls that the app
 * makes, computing each answer from the users in users.tsv, whoever uploads, and the designs
 * uploaded since it started, all kept in memory. Sign-in is not rebuilt: it holds no sessions.
 *
 * Run from the project's root: java stubs/DesignServer.java
 * It listens on 127.0.0.1, http on port 80 and https on 443 with stubs/keystore.p12. Answers are
 * one record a line, fields split by a tab (SMFUtility.SPLIT_STRING).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DesignServer {
    static final String USER_DIR = "/smf.dir/users/";

    static class User {
        int id;
        String name, realName, email;
        Set<Integer> follows = new TreeSet<>();
    }

    static class Design {
        int id, userId;
        String name, prefData;
        byte[] image, thumb;
    }

    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final List<Design> designs = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/users.tsv"))) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] f = line.split("\t", -1);
            User u = new User();
            u.id = Integer.parseInt(f[0]);
            u.name = f[1];
            u.realName = f[2];
            u.email = f[3];
            for (String id : f[4].split(",")) if (!id.isEmpty()) u.follows.add(Integer.parseInt(id));
            users.put(u.id, u);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", DesignServer::handle);
        http.start();

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/keystore.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", DesignServer::handle);
        https.start();
        System.out.println("DesignServer listening on 127.0.0.1:80 and :443");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(USER_DIR)) {
                byte[] thumb = findThumb(path.substring(USER_DIR.length()));
                send(ex, thumb == null ? 404 : 200, thumb == null ? new byte[0] : thumb);
                return;
            }
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String answer = answer(p.getOrDefault("api", ""), p);
            send(ex, answer == null ? 404 : 200,
                    answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static synchronized String answer(String api, Map<String, String> p) {
        switch (api) {
            case "check_session_auth":
                return "NG\tno session";
            case "upload_pref":
                return upload(p);
            case "get_user_designs": {
                int userId = Integer.parseInt(p.get("user_id"));
                return designLines(newest().stream().filter(d -> d.userId == userId));
            }
            case "get_new_list":
                return designLines(newest().stream());
            case "user_timeline": {
                User u = users.get(Integer.parseInt(p.get("user_id")));
                Set<Integer> follows = u == null ? Set.of() : u.follows;
                return designLines(newest().stream().filter(d -> follows.contains(d.userId)));
            }
            case "get_populars":
                return designLines(newest().stream().sorted(
                        Comparator.comparingInt((Design d) -> -followers(d.userId))));
            case "get_user_profile": {
                User u = users.get(Integer.parseInt(p.get("user_id")));
                if (u == null) return "NG\tno such user";
                long count = designs.stream().filter(d -> d.userId == u.id).count();
                return String.join("\t", "" + u.id, u.name, u.realName, "" + count,
                        "" + followers(u.id), "" + u.follows.size());
            }
            case "search_friends":
                return search(Integer.parseInt(p.get("search_type")), p.getOrDefault("keyword", ""));
            default:
                return null;
        }
    }

    static String upload(Map<String, String> p) {
        String data = p.get("pref_data");
        if (data == null || data.isEmpty()) return "NG\tno design data";
        int userId = Integer.parseInt(p.get("user_id"));
        if (!users.containsKey(userId)) {
            User u = new User();
            u.id = userId;
            u.name = p.getOrDefault("user_name", "");
            u.realName = "";
            u.email = "";
            users.put(userId, u);
        }
        Design d = new Design();
        d.id = designs.size() + 1;
        d.userId = userId;
        d.name = p.getOrDefault("design_name", "");
        d.prefData = data;
        d.image = decode(p.get("image"));
        d.thumb = decode(p.get("thumb"));
        designs.add(d);
        return "OK\t" + d.id;
    }

    static String search(int type, String keyword) {
        String k = keyword.toLowerCase();
        if (k.isEmpty()) return "";
        return users.values().stream().filter(u ->
                type == 0 ? u.email.equalsIgnoreCase(k)
                : type == 1 ? u.name.toLowerCase().contains(k)
                : u.realName.toLowerCase().contains(k))
            .map(u -> u.id + "\t" + u.name + "\t" + u.realName)
            .collect(Collectors.joining("\n"));
    }

    static int followers(int userId) {
        return (int) users.values().stream().filter(u -> u.follows.contains(userId)).count();
    }

    static List<Design> newest() {
        List<Design> list = new ArrayList<>(designs);
        list.sort(Comparator.comparingInt((Design d) -> -d.id));
        return list;
    }

    /** A design a line: id, user id, user name, design name, thumbnail URL (empty without one). */
    static String designLines(java.util.stream.Stream<Design> list) {
        return list.map(d -> String.join("\t", "" + d.id, "" + d.userId, users.get(d.userId).name,
                d.name, d.thumb == null ? ""
                        : "http://designportal.example" + USER_DIR + d.userId + "/" + d.id + "_thumb.jpg"))
            .collect(Collectors.joining("\n"));
    }

    /** Answers "<user id>/<design id>_thumb.jpg". */
    static synchronized byte[] findThumb(String name) {
        for (Design d : designs) {
            if (name.equals(d.userId + "/" + d.id + "_thumb.jpg")) return d.thumb;
        }
        return null;
    }

    static byte[] decode(String base64) {
        return base64 == null || base64.isEmpty() ? null : Base64.getMimeDecoder().decode(base64);
    }

    static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

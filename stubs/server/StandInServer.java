/*
 * Stand-in for the app's three servers, which can't be had here: the data server
 * (/mustanadaty/datasync_v2.php), the lost documents server (/lostdocs/lostdocs.php) and the
 * update server (/updateV2.php, and the apk it offers). It answers from its own data (data.tsv
 * beside it) by comparing what the app sends. stubs/hosts points the app's host names here.
 * Run from the project's root: java stubs/server/StandInServer.java   (127.0.0.1, port 80)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final String[] COLUMNS = {"_id", "name", "description", "icon", "reqs", "places_id",
            "price", "period", "notes", "last_update", "version"};

    private final Map<String, String[]> rows = new LinkedHashMap<>();
    private final List<String[]> commands = new ArrayList<>();
    private final List<String[]> lostDocs = new ArrayList<>();
    public final Map<String, String[]> updates = new HashMap<>();
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        new StandInServer(new File(args.length > 0 ? args[0] : "stubs/server"));
        System.out.println("stand-in server on 127.0.0.1:80");
    }

    public StandInServer(File dir) throws IOException {
        for (String line : Files.readAllLines(new File(dir, "data.tsv").toPath())) {
            String[] f = line.split("\t", -1);
            for (int i = 0; i < f.length; i++)
                if (f[i].equals("\\N")) f[i] = null;
            String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "row": rows.put(rest[0], rest); break;
                case "cmd": commands.add(rest); break;
                case "lost": lostDocs.add(rest); break;
                case "update": updates.put(rest[0], rest); break;
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/mustanadaty/datasync_v2.php", ex -> send(ex, 200, datasync(form(ex))));
        http.createContext("/lostdocs/lostdocs.php", ex -> lostdocs(ex, form(ex)));
        http.createContext("/updateV2.php", ex -> send(ex, 200, update(form(ex))));
        http.createContext("/files/", ex -> {
            File file = new File(dir, new File(ex.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                send(ex, 404, "not found");
                return;
            }
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private String datasync(Map<String, String> form) {
        String op = form.get("operation");
        if ("syncone".equals(op)) {
            String[] row = rows.get(form.get("id"));
            if (row == null)
                return answer("299", op, "هذا المستند غير موجود في الخادم");
            if (Integer.parseInt(row[10]) <= Integer.parseInt(form.get("version")))
                return answer("200", op, "المستند محدث");
            StringBuilder obj = new StringBuilder();
            for (int i = 0; i < COLUMNS.length; i++)
                obj.append(i == 0 ? "{" : ",").append(q(COLUMNS[i])).append(':').append(q(row[i]));
            return answer("201", op, obj + "}");
        }
        // checkall: the commands that bring each table from the version sent to the server's
        List<String> cmds = new ArrayList<>();
        for (String table : new String[]{"mustable", "places"}) {
            int sent = Integer.parseInt(form.get(table + "_version")), newest = sent;
            for (String[] cmd : commands) {
                int version = Integer.parseInt(cmd[1]);
                if (cmd[0].equals(table) && version > sent) {
                    cmds.add("{\"cmd\":" + q(cmd[2]) + "}");
                    newest = Math.max(newest, version);
                }
            }
            if (newest > sent)
                cmds.add("{\"cmd\":" + q("UPDATE data_versions SET version = " + newest + " WHERE table_name = '" + table + "'") + "}");
        }
        return cmds.isEmpty() ? answer("200", op, "البيانات محدثة")
                : answer("300", op, "[" + String.join(",", cmds) + "]");
    }

    private void lostdocs(HttpExchange ex, Map<String, String> form) throws IOException {
        String op = form.get("operation");
        if ("add".equals(op)) {
            synchronized (lostDocs) {
                lostDocs.add(new String[]{form.get("name"), "photo.png", form.get("info"), form.get("phone")});
            }
            send(ex, 200, "{\"code\":200,\"message\":\"added\"}");
        } else if ("getall".equals(op)) {
            StringBuilder arr = new StringBuilder("[");
            synchronized (lostDocs) {
                for (String[] doc : lostDocs)
                    arr.append(arr.length() == 1 ? "" : ",").append("{\"name\":").append(q(doc[0]))
                            .append(",\"photofile\":").append(q("http://apps.example/files/" + doc[1]))
                            .append(",\"info\":").append(q(doc[2])).append(",\"phone\":").append(q(doc[3])).append('}');
            }
            send(ex, 200, arr + "]");
        } else {
            send(ex, 400, "unknown operation");
        }
    }

    private String update(Map<String, String> form) {
        String[] newest = updates.get(form.get("packageName"));
        if (newest == null || !newer(newest[1], form.get("version")))
            return "{\"code\":204,\"message\":" + q("لا يوجد إصدار أحدث") + "}";
        return "{\"code\":200,\"message\":" + q("الإصدار " + newest[1] + " متوفر") + ",\"url\":"
                + q("http://apps.updater.example/files/" + newest[2]) + ",\"remote_version\":" + q(newest[1]) + "}";
    }

    private static boolean newer(String remote, String local) {
        String[] r = remote.split("\\."), l = local.split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? Integer.parseInt(r[i]) : 0, b = i < l.length ? Integer.parseInt(l[i]) : 0;
            if (a != b)
                return a > b;
        }
        return false;
    }

    private static String answer(String code, String op, String message) {
        return "[{\"code\":" + q(code) + ",\"op\":" + q(op) + ",\"message\":" + q(message) + "}]";
    }

    /** A JSON string, with all but printable ASCII escaped, so that any reader's charset reads it. */
    private static String q(String s) {
        if (s == null)
            return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e)
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        return b.append('"').toString();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

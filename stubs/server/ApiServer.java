/*
 * Stand-in for the app's backend server, which can't be had here; JDK only. It answers from
 * announcements.tsv and notices.tsv beside this file and from what was uploaded, and appends the
 * page timing and location reports to records.txt in its data folder. Answers are
 * {"code":0,"msg":"...","data":...}, code 0 being success.
 *
 * From the project's root: java stubs/server/ApiServer.java [port [data folder]]
 * (port 8866 and a new temporary data folder by default).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    static final Path TABLES = Path.of("stubs", "server");

    private final HttpServer server;
    private final Path data;

    public ApiServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        Path data = args.length > 1 ? Path.of(args[1]) : Files.createTempDirectory("api-server");
        new ApiServer(port, data).start();
        System.out.println("ApiServer on http://localhost:" + port + "/, data in " + data);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A customer's stored photo; type 1 is the ID card front, 2 the face. */
    public Path upload(String customerId, String type) {
        return data.resolve("uploads").resolve(customerId).resolve(type + ".jpg");
    }

    public Path records() {
        return data.resolve("records.txt");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (!path.equals("identity/upload")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        String customer = params.getOrDefault("customer_id", "");
        String answer;
        switch (path) {
            case "announcement/list":
                answer = ok("{\"list\":" + announcements(params.getOrDefault("re_loan", "")) + "}");
                break;
            case "identity/notice":
                answer = ok("{\"notice_list\":" + notices() + "}");
                break;
            case "identity/upload":
                answer = upload(customer, params.getOrDefault("type", ""), body);
                break;
            case "identity/submit":
                if (customer.isEmpty() || !Files.exists(upload(customer, "1"))) {
                    answer = answer(504, "Please upload the front of your ID card", "null");
                } else if (!Files.exists(upload(customer, "2"))) {
                    answer = answer(505, "Please upload your face photo", "null");
                } else {
                    answer = ok("null");
                }
                break;
            case "identity/page_time":
            case "location/update":
                Files.createDirectories(data);
                Files.writeString(records(), path + " " + params + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                answer = ok("null");
                break;
            default:
                answer = answer(404, "no such request: " + path, "null");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String upload(String customer, String type, byte[] body) throws IOException {
        if (!customer.matches("\\w+") || !type.matches("[12]") || body.length == 0) {
            return answer(1, "A customer_id, a type of 1 or 2 and a photo are needed", "null");
        }
        Path file = upload(customer, type);
        Files.createDirectories(file.getParent());
        Files.write(file, body);
        return ok(str(customer + "/" + type + ".jpg"));
    }

    /** Rows of re_loan, title, content, time; an empty re_loan matches every request. */
    private String announcements(String reLoan) throws IOException {
        List<String> items = new ArrayList<>();
        for (String[] row : rows("announcements.tsv")) {
            if (row[0].isEmpty() || row[0].equals(reLoan)) {
                items.add("{\"title\":" + str(row[1]) + ",\"content\":" + str(row[2]) + ",\"time\":" + str(row[3]) + "}");
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    /** Rows of title, steps split by |. */
    private String notices() throws IOException {
        List<String> items = new ArrayList<>();
        for (String[] row : rows("notices.tsv")) {
            List<String> steps = new ArrayList<>();
            for (String step : row[1].split("\\|")) {
                steps.add(str(step));
            }
            items.add("{\"notice_title\":" + str(row[0]) + ",\"notice_step\":[" + String.join(",", steps) + "]}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private static List<String[]> rows(String table) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(TABLES.resolve(table), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String ok(String data) {
        return answer(0, "success", data);
    }

    private static String answer(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":" + str(msg) + ",\"data\":" + data + "}";
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

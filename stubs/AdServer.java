/*
 * Stand-in for the ad service, which is not rebuilt here. Run: java stubs/AdServer.java [port] [ads file]
 * (8888 and stubs/ads.txt by default). It listens on 127.0.0.1 and is reached as the HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=port), so it answers the paths under /ad_api/ whatever
 * host the URL names. It prints one line per request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {

    private static final AtomicInteger LOG_IDS = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        Path ads = Path.of(args.length > 1 ? args[1] : "stubs/ads.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, ads));
        server.start();
        System.out.println("ad server on 127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange, Path ads) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> values = values(exchange.getRequestURI().getRawQuery());
        values.putAll(values(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        System.out.println(path + " " + values);
        String body;
        int code = 200;
        if (path.endsWith("/device/activeDevice.action")) {
            String id = UUID.nameUUIDFromBytes((values.get("mac") + values.get("wlanmac") + values.get("model")).getBytes(StandardCharsets.UTF_8)).toString();
            body = "{\"code\":1,\"data\":{\"deviceid\":\"" + id + "\"}}";
        } else if (path.endsWith("/ad/getAdList.action")) {
            body = adList(Files.readAllLines(ads), values.get("appid"), values.get("postionid"));
        } else if (path.endsWith("/ad/upPlayDuration.action") || path.endsWith("/ad/errorInfo.action")) {
            body = "{\"code\":1}";
        } else {
            code = 404;
            body = "{\"code\":0}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The ads of the position, in the file's order; an unknown position has none. */
    private static String adList(List<String> lines, String appid, String postionid) {
        List<String> items = new ArrayList<>();
        int total = 0;
        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (int i = 0; i < lines.size(); i++) {
            String[] ad = lines.get(i).split(",");
            if (ad.length < 4 || !ad[0].equals(postionid)) {
                continue;
            }
            total += Integer.parseInt(ad[2]);
            items.add(String.format("{\"mtype\":%s,\"url\":\"%s\",\"logid\":\"L%d\",\"adid\":\"%d\",\"logdate\":\"%s\",\"duration\":%s}",
                    ad[1], ad[3], LOG_IDS.incrementAndGet(), i, date, ad[2]));
        }
        return String.format("{\"code\":1,\"data\":{\"appid\":\"%s\",\"postionid\":\"%s\",\"totalduration\":%d,\"adlist\":[%s]}}",
                appid, postionid, total, String.join(",", items));
    }

    private static Map<String, String> values(String text) {
        Map<String, String> values = new TreeMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's report server, which can't be had here. On 127.0.0.1 at the port of the
 * manifest's "alrerix.report_url" (or the port given as the argument), it takes each report form,
 * prints its fields on one line and answers success.
 * Run from the project folder: java stubs/ReportServer.java [port]
 */
public class ReportServer {
    public static void main(String[] args) throws Exception {
        String manifest = Files.readString(Path.of("src/main/AndroidManifest.xml"));
        Matcher url = Pattern.compile("alrerix.report_url\"\\s+android:value=\"http://[^:]+:(\\d+)").matcher(manifest);
        int port = Integer.parseInt(args.length > 0 ? args[0] : url.results().findFirst().orElseThrow().group(1));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            StringBuilder line = new StringBuilder("report " + exchange.getRequestURI().getPath() + ":");
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                line.append(' ').append(URLDecoder.decode(field, StandardCharsets.UTF_8));
            }
            System.out.println(line);
            byte[] answer = "success".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("report server on http://127.0.0.1:" + port);
    }
}

// The stub ad server (JDK HttpServer) for runs and tests on this machine. It stands in for the ad API
// (an ad built from the request), the ad image (a solid-colour PNG), the click page, the APK download
// and the tracking endpoint, whose hits it prints. Start it with the command in README.md.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubAdServer {
    /** The tracking hits so far, as path and query. */
    public static final List<String> HITS = new CopyOnWriteArrayList<String>();
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("stub ad server on http://127.0.0.1:" + port + "/");
    }

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubAdServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String pos = query == null ? null : query.replaceAll("^(.*&)?posid=([^&]*).*$|.*", "$2");
        byte[] body = new byte[0];
        String type = "text/plain";
        int status = 200;
        if (path.equals("/ad") && pos != null && !pos.isEmpty()) {
            type = "application/json";
            body = String.format("{\"img\":\"%1$simg.png?pos=%2$s\",\"clickUrl\":\"%1$spage?pos=%2$s\","
                    + "\"exposeUrls\":[\"%1$strack?e=expose&pos=%2$s\"],\"clickUrls\":[\"%1$strack?e=click&pos=%2$s\"]}",
                    base, pos).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/img.png")) {
            type = "image/png";
            BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(0x00897B));
            graphics.fillRect(0, 0, 320, 100);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            body = png.toByteArray();
        } else if (path.equals("/page")) {
            type = "text/html";
            body = "<html><body><h1>Stub ad page</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/app.apk")) {
            type = "application/vnd.android.package-archive";
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(apk)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(new byte[4096]);
            }
            body = apk.toByteArray();
        } else if (path.equals("/track")) {
            HITS.add(path + "?" + query);
            System.out.println("stub ad server: tracking hit " + path + "?" + query);
        } else {
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the app's files host (LoadAds.ADS_LINK's host: the promo list, the wallpaper
// gallery list and its pictures), which cannot be reached here. A small static HTTPS file server
// on 127.0.0.1 serving the files under stubs/files/ (relative to the project folder, the working
// directory) by request path; the query string is ignored and anything missing answers 404.
// Its certificate (KEYSTORE, PASSWORD) is self-signed for 127.0.0.1 / localhost: trusting it is
// the test code's business.
package fileshost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FilesHost {
    public static final String KEYSTORE = "stubs/fileshost/fileshost.p12";
    public static final String PASSWORD = "fileshost";
    public static final String ROOT = "stubs/files";

    private final HttpsServer server;

    private FilesHost(HttpsServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static FilesHost start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", FilesHost::serve);
        server.start();
        return new FilesHost(server);
    }

    /** "https://127.0.0.1:PORT", the value for the app's files-host setting. */
    public String base() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(HttpExchange ex) throws java.io.IOException {
        try {
            Path root = Paths.get(ROOT).toAbsolutePath().normalize();
            Path file = root.resolve("." + ex.getRequestURI().getPath()).normalize(); // no query
            String method = ex.getRequestMethod();
            if (!file.startsWith(root) || !Files.isRegularFile(file)
                    || !("GET".equals(method) || "HEAD".equals(method))) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String name = file.getFileName().toString();
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".jpg")
                    ? "image/jpeg" : name.endsWith(".txt") ? "text/plain; charset=utf-8"
                    : "application/octet-stream");
            if ("HEAD".equals(method)) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }
}

/*
 * Stand-in for the outside servers, for tests and the start: one HTTPS server on 127.0.0.1:443
 * (stub.port) that the JVM reaches through the hosts file stubs/hosts and the trust store that the
 * build makes (surefire's argLine). It answers:
 *  - positions.example GET /app-data.php?appearance=1: the positions JSON file it is given;
 *  - coach-portal.example GET /app-update.php: the version information JSON file it is given;
 *  - GET of the path that the version file's "apk" address names: the file of that name beside it.
 * Files are read on every request, so a caller may change them between requests; a missing file
 * gives 404.
 */
package coachstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public volatile File positions, version;
    public final HttpsServer server;

    public StubServer(File positions, File version) throws Exception {
        this.positions = positions;
        this.version = version;
        char[] password = System.getProperty("stub.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keyStore"))) { keys.load(in, password); }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 443)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host"), path = exchange.getRequestURI().getPath();
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        File body = null;
        String type = "application/json";
        if (!"GET".equals(exchange.getRequestMethod())) body = null;
        else if (host.equals("positions.example") && path.equals("/app-data.php")) body = positions;
        else if (host.equals("coach-portal.example") && path.equals("/app-update.php")) body = version;
        else if (host.equals("coach-portal.example") && version != null && version.isFile()) {
            String apk = new String(Files.readAllBytes(version.toPath()), "UTF-8").replaceAll("(?s).*\"apk\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            if (path.equals(URI.create(apk).getPath())) {
                body = new File(version.getParentFile(), new File(path).getName());
                type = "application/vnd.android.package-archive";
            }
        }
        if (body == null || !body.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(body.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
    }
}

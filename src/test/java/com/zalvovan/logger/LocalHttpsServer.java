package com.zalvovan.logger;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A local HTTPS server for the monitoring-log tests: a self-signed key for 127.0.0.1 made with
 * the JDK's keytool, every request kept, each answered with status (200). Until close(),
 * HttpsURLConnection trusts it by default.
 */
final class LocalHttpsServer implements AutoCloseable {

    /**
     * One recorded request: its headers and its body decoded as UTF-8.
     */
    static final class Request {
        final Headers headers;
        final String body;

        Request(Headers headers, String body) {
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * The handler adds on the server's thread while the test reads on its own, hence a concurrent
     * list.
     */
    final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Read on each request, so a test can switch between failing and passing answers between runs.
     */
    volatile int status = 200;
    private final HttpsServer server;
    /**
     * Captured before the constructor replaces the default; close() puts it back.
     */
    private final SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    LocalHttpsServer(int port) throws Exception {
        char[] password = "localtest".toCharArray();
        File store = File.createTempFile("localhttps", ".p12");
        // createTempFile only reserves a unique name, and keytool refuses an existing empty file,
        // so it is removed first.
        store.delete();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(password),
                "-alias", "local", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2")
                .redirectErrorStream(true).start();
        // Draining the merged output keeps keytool from blocking on a full pipe before waitFor can
        // return.
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        // The key now lives in memory; the file is not needed.
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same store lets clients that use this context accept the self-signed
        // certificate.
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 picks a free port; url() reads the one actually bound.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Request(exchange.getRequestHeaders(), body));
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            // Status is read at answer time, and the length matches the two-byte "ok" body.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Set only after start, so a constructor that fails never changes the global default.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Zero delay: stops at once without waiting for open exchanges.
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
    }
}

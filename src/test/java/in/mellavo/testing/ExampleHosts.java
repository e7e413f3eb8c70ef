/*
 * Starts a loopback HTTPS server on port 443 and a plain HTTP server on port 80, each once per
 * JVM, for tests to share. serve() lends a path on the HTTPS one for as long as its handle stays
 * open. The HTTPS server is built lazily. keytool writes a fresh self-signed PKCS12 key pair to a
 * temp file, and that file is loaded as both key store and trust store, so the certificate served
 * is the one trusted. The store then becomes the JVM's default SSL context, HttpsURLConnection's
 * default socket factory and the javax.net.ssl trust store properties. Both servers are static,
 * guarded by the class lock, and never stopped.
 */
package in.mellavo.testing;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test servers on loopback for the hosts the code names (`*.example`): surefire points those names
 * at 127.0.0.1 through the JDK's hosts file (src/test/resources/hosts). HTTPS on port 443 with a
 * certificate made by keytool for those names and trusted by this JVM; plain HTTP on port 80.
 * Tests add a context for the path they serve and remove it when done.
 */
public final class ExampleHosts {
    /**
     * One password serves both store and key, so keytool, KeyStore.load and kmf.init must all use
     * it.
     */
    private static final String PASS = "changeit";
    /**
     * Null until the first https() call; after that the same started server is returned for the
     * rest of the JVM.
     */
    private static HttpsServer https;
    private static HttpServer http;

    private ExampleHosts() {
    }

    /**
     * Synchronized so two threads asking first cannot run keytool twice or bind port 443 twice;
     * the second bind would throw.
     */
    public static synchronized HttpsServer https() throws Exception {
        if (https == null) {
            // The temp file only reserves a unique path; it is deleted so keytool creates the
            // store itself rather than finding an existing empty file there.
            File store = File.createTempFile("example-hosts", ".p12");
            store.delete();
            // keytool is taken from this JVM's own java.home and its output goes to the test log;
            // the SAN list lets hostname checks pass for each test host name and for localhost,
            // and the certificate lasts two days.
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keyalg", "RSA", "-alias", "example", "-dname", "CN=games.example",
                    "-ext", "SAN=dns:games.example,dns:assets.example,dns:cdn.studio-games.example,"
                    + "dns:www.studio-games.example,dns:collector.example,dns:downloads.example,dns:localhost",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", PASS, "-keypass", PASS).inheritIO().start();
            // A nonzero exit means no usable store was written, so this fails here rather than at
            // KeyStore.load.
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, PASS.toCharArray());
            }
            // The key managers give the server its private key; the trust managers over the same
            // store make clients using ctx accept that self-signed certificate.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // Clients that build their own TLS context (Apache HttpClient) read the trust store from here.
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Covers later SSLContext.getDefault callers; the next line covers HttpsURLConnection,
            // whose default factory may already be set.
            SSLContext.setDefault(ctx);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            // Fixed port 443, so URLs without a port reach it; backlog 0 takes the system default,
            // and creation throws if the port is taken.
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https.start();
        }
        return https;
    }

    public static synchronized HttpServer http() throws Exception {
        if (http == null) {
            // Port 80 for plain URLs without a port; like the HTTPS server it has no contexts
            // until a test adds one.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.start();
        }
        return http;
    }

    /** Serves path on the HTTPS server until the returned handle is closed. */
    public static AutoCloseable serve(String path, HttpHandler handler) throws Exception {
        HttpsServer server = https();
        // HttpServer refuses a path that is already registered, so a test must close its handle
        // before another test serves the same path.
        server.createContext(path, handler);
        // Closing the handle removes only this path; the server keeps running for later tests.
        return () -> server.removeContext(path);
    }
}

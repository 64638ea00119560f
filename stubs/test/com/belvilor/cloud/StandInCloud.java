package com.belvilor.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN, not the product: the update cloud the app asks (RoadgidCloudUtils.domainUrl), which cannot
 * be had here. A JDK HttpServer on 127.0.0.1 (an ephemeral port) serves the files of a folder by their
 * path, for GET and for the POST the app sends to learn a file's length; 404 for what is not there.
 * What the app fetches: App/version.json ({"versionCode", "file"}), Device/&lt;customID&gt;/version.json
 * ({name: {"version", "file"}}, names ERD402, ERD403, Data, ERD510, ERD520) and the files they name.
 *
 * Every Robolectric run starts it before its first application (a Robolectric plugin, listed in
 * src/test/resources/META-INF/services) and sets the system property cloud.url, the app's cloud
 * setting, to it, so no run reaches the real cloud (a cloud.url given to the JVM is kept).
 *
 * System property: standin.cloud.dir  the cloud's folder (default a new temporary folder per JVM, so runs
 *                                    at the same time do not see each other's files)
 */
public class StandInCloud implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        url();
    }

    /** The cloud's address: started once a JVM, on first use. */
    public static synchronized String url() {
        if (System.getProperty("cloud.url") == null) {
            try {
                if (System.getProperty("standin.cloud.dir") == null) {
                    File temp = Files.createTempDirectory("standin-cloud").toFile();
                    Runtime.getRuntime().addShutdownHook(new Thread(temp::delete));
                    System.setProperty("standin.cloud.dir", temp.getPath());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("cloud.url", "http://127.0.0.1:" + start(StandInCloud::serve).getAddress().getPort() + "/");
        }
        return System.getProperty("cloud.url");
    }

    /** A local HTTP server on the loopback, on a free port, answering with that handler. */
    public static HttpServer start(HttpHandler handler) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", handler);
        // started from a daemon thread, so its own thread is one too and never holds the JVM
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    public static File folder() {
        url();
        return new File(System.getProperty("standin.cloud.dir"));
    }

    /** Puts a file on the cloud at that path. */
    public static void publish(String path, byte[] content) throws IOException {
        File file = new File(folder(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    public static void publish(String path, String content) throws IOException {
        publish(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Takes everything off the cloud. */
    public static void clear() {
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = new File(folder(), exchange.getRequestURI().getPath().substring(1));
        exchange.getRequestBody().readAllBytes();
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}

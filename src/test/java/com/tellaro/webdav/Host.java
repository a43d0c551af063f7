package com.tellaro.webdav;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.apache.commons.httpclient.HttpURL;

/** Starts the Slide host of stubs/slide-server once, on a free loopback port, and puts test files on it. */
final class Host {
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    static final int PORT = start();

    private static int start() {
        try {
            int port;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
                    "stubs/slide-server/target/slide-server-1.jar", "" + port, "stubs/slide-server")
                    .redirectErrorStream(true).redirectOutput(new File("target/slide-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (int i = 0; i < 240; i++) {
                try {
                    if (send("OPTIONS", "http://127.0.0.1:" + port + "/slide/", null) == 200) return port;
                } catch (java.io.IOException e) {
                    Thread.sleep(250);
                }
            }
            throw new IllegalStateException("Slide host did not start, see target/slide-server.log");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The root URL as a host application passes it, with the user's name as password. */
    static HttpURL url(String user) throws Exception {
        return new HttpURL("http://" + user + ":" + user + "@127.0.0.1:" + PORT + "/slide");
    }

    /** The server of user's connection, WebDAV scope /files. */
    static DAVServer server(String user) throws Exception {
        return DAVServer.getDAVServer(url(user), "/files");
    }

    /** MKCOL of /files/name as root; returns the scope-relative path. */
    static String dir(String name) throws Exception {
        send("MKCOL", "http://127.0.0.1:" + PORT + "/slide/files/" + name, null);
        return "/" + name;
    }

    /** A folder /files/name holding a.xml with the body, as john's node. */
    static DAVEditorFile file(String name, String body) throws Exception {
        put(dir(name) + "/a.xml", body);
        return server("john").getNode("/" + name + "/a.xml");
    }

    /** PUT of a file under /files as root. */
    static void put(String path, String body) throws Exception {
        send("PUT", "http://127.0.0.1:" + PORT + "/slide/files" + path, body);
    }

    private static int send(String method, String url, String body) throws Exception {
        HttpRequest r = HttpRequest.newBuilder(URI.create(url))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("root:root".getBytes()))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        return HTTP.send(r, HttpResponse.BodyHandlers.discarding()).statusCode();
    }
}

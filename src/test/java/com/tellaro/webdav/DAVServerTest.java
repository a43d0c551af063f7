package com.tellaro.webdav;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;

import org.apache.commons.httpclient.HttpURL;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Connecting to a server. */
class DAVServerTest {

    @Test
    void connectsOncePerUrlUntilDestroyed() throws Exception {
        DAVServer server = DAVServer.getDAVServer(Host.url("root"), "/files", null, -1);
        assertTrue(server.hasVersioning() && server.hasACLs() && server.hasLabel());
        assertEquals("root", server.getUsername());
        assertSame(server, DAVServer.getDAVServer(Host.url("root")));
        assertNotSame(server, Host.server("guest"));
        server.destroy();
        assertNotSame(server, DAVServer.getDAVServer(Host.url("root"), "/files"));

        DAVException refused = assertThrows(DAVException.class, () -> DAVServer.getDAVServer(
                new HttpURL("http://john:wrong@127.0.0.1:" + Host.PORT + "/slide"), "/files"));
        assertEquals(401, refused.getStatusCode());
    }

    @Test
    void refusesServersBelowLevel2() throws Exception {
        assertEquals(DAVException.DAV_NO_LOCKS_SUPPORTED, refusal("1").getFlags());
        assertEquals(DAVException.DAV_NO_LOCKS_SUPPORTED | DAVException.DAV_NOT_SUPPORTED, refusal(null).getFlags());
    }

    /** What getDAVServer throws for a responder that advertises only dav, or no DAV header. */
    private static DAVException refusal(String dav) throws Exception {
        HttpServer responder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        responder.createContext("/", exchange -> {
            if (dav != null) exchange.getResponseHeaders().add("DAV", dav);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        responder.start();
        try {
            HttpURL url = new HttpURL("http://u:p@127.0.0.1:" + responder.getAddress().getPort() + "/dav");
            DAVException e = assertThrows(DAVException.class, () -> DAVServer.getDAVServer(url));
            assertEquals(200, e.getStatusCode());
            return e;
        } finally {
            responder.stop(0);
        }
    }
}

package com.tellaro.webdav;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.webdav.lib.BaseProperty;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.PropertyName;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The file API on files that each test puts on the host, as john unless it says otherwise. */
class DAVEditorFileTest {
    static final String NS = "http://www.tellaro.com/namespaces/smarts";

    static String read(EditorFile file) throws Exception {
        return new String(file.getContents().readAllBytes());
    }

    static void write(EditorFile file, String text, boolean newVersion) throws Exception {
        OutputStream out = newVersion ? file.putContents(true) : file.putContents();
        out.write(text.getBytes());
        out.close();
    }

    @Test
    void browse() throws Exception {
        String dir = Host.dir("browse");
        Host.dir("browse/sub");
        Host.put(dir + "/a.xml", "<a/>");
        DAVServer server = Host.server("john");

        DAVEditorFile home = server.getHomeDirectory();
        assertEquals("/", home.getPath());
        assertTrue(home.isDirectory() && home.exists());
        assertNull(home.getParentFile());

        DAVEditorFile folder = server.getNode(dir);
        File[] children = folder.listFiles();
        assertEquals(2, children.length);
        DAVEditorFile a = folder.getChild("a.xml");
        assertTrue(Arrays.asList(children).contains(a));
        assertEquals("/browse/a.xml", a.getPath());
        assertEquals("a.xml", a.getName());
        assertTrue(a.isFile() && !a.isDirectory() && a.exists());
        assertEquals(4, a.length());
        assertTrue(a.lastModified() > 0);
        assertEquals("text/xml", a.getType());
        assertTrue(folder.getChild("sub").isDirectory());
        assertNull(folder.getChild("none.xml"));

        DAVEditorFile byPath = server.getNode("/browse/a.xml");
        assertEquals(a, byPath);
        assertEquals(folder, byPath.getParentFile());
        assertEquals(home, folder.getParentFile());
        assertFalse(server.getNode("/browse/none.xml").exists());
    }

    @Test
    void readsAndWrites() throws Exception {
        DAVEditorFile a = Host.file("rw", "<a/>");
        assertEquals("<a/>", read(a));
        assertNull(Host.server("john").getNode("/rw/none.xml").getContents());

        write(a, "<b/>", false);
        assertEquals("<b/>", read(a));
        assertEquals("text/xml", a.getProperty(new PropertyName("DAV:", "getcontenttype")).getPropertyAsString());

        assertTrue(a.lock(600));
        write(a, "<c/>", true);
        assertEquals("<c/>", read(a));
        DAVEditorFile seenByGuest = Host.server("guest").getNode("/rw/a.xml");
        assertTrue(seenByGuest.isLocked());
        assertEquals("john", seenByGuest.getLockOwner());
        assertTrue(a.unlock());
    }

    @Test
    void locks() throws Exception {
        DAVEditorFile a = Host.file("lock", "<a/>");
        assertFalse(a.isLocked());
        assertTrue(a.lock(600));
        assertTrue(a.isLocked() && a.hasLock());
        assertEquals("john", a.getLockOwner());

        DAVEditorFile seenByGuest = Host.server("guest").getNode("/lock/a.xml");
        assertTrue(seenByGuest.isLocked());
        assertFalse(seenByGuest.hasLock());
        assertEquals("john", seenByGuest.getLockOwner());

        assertTrue(a.refreshLock(900));
        assertTrue(a.unlock());
        assertFalse(a.isLocked());
    }

    @Test
    void properties() throws Exception {
        DAVEditorFile a = Host.file("props", "<a/>");
        assertTrue(a.setProperties(List.of(property("Title", "Report"), property("Description", "Q3"))));

        assertEquals("Report", a.getProperty(new PropertyName(NS, "Title")).getPropertyAsString());
        Collection props = a.getProperties(List.of(new PropertyName(NS, "Title"), new PropertyName(NS, "Description")));
        assertEquals(2, props.size());
        assertTrue(props.stream().anyMatch(p -> ((Property) p).getPropertyAsString().equals("Q3")));
    }

    static Property property(String name, String value) throws Exception {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElementNS(NS, "s:" + name);
        e.setTextContent(value);
        return new BaseProperty(null, e);
    }

    @Test
    void accessControl() throws Exception {
        DAVEditorFile mine = Host.file("acl", "<a/>");
        assertTrue(mine.canRead() && mine.canWrite() && mine.canReadAndWrite());
        DAVEditorFile guests = Host.server("guest").getNode("/acl/a.xml");
        assertTrue(guests.canRead());
        assertFalse(guests.canWrite() || guests.canReadAndWrite());
    }

    @Test
    void renamesAndMakesFolders() throws Exception {
        DAVServer server = Host.file("move", "<a/>").getServer();
        DAVEditorFile folder = server.getNode("/move/sub");
        assertTrue(folder.mkdir());
        assertTrue(server.getNode("/move/a.xml").renameTo(server.getNode("/move/sub/b.xml")));
        assertEquals("<a/>", read(server.getNode("/move/sub/b.xml")));
        assertFalse(Host.server("guest").getNode("/move/a.xml").exists());
        assertThrows(java.io.IOException.class, () -> new DAVFSView(Host.url("john"), "/files").createNewFolder(folder));
    }

    @Test
    void versions() throws Exception {
        DAVEditorFile a = Host.file("versions", "v0");
        DAVServer server = a.getServer();
        assertTrue(a.setVersioned());
        for (int i = 1; i <= 3; i++) write(a, "v" + i, false);

        List versions = a.getVersions();
        assertEquals(List.of("1.0", "1.1", "1.2", "1.3"), versions.stream().map(v -> ((Version) v).getName()).toList());
        Version latest = a.getLatestVersion();
        assertEquals("1.3", latest.getName());
        assertEquals(latest.getPath(server), a.getLatestVersionPath());

        DAVEditorFile old = server.getNode(a.getPath(), (Version) versions.get(1));
        assertEquals("v1", read(old));
        assertEquals("a.xml", old.getName());
        assertFalse(old.canWrite());
        assertNull(old.putContents(false));

        assertTrue(a.setLabel("published"));
        write(a, "v4", false);
        assertTrue(a.setUseLabel("published"));
        assertEquals("v3", read(a));
    }
}

package com.tellaro.webdav;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that need no server: filters, version order, and local files. */
class RulesTest {
    @TempDir
    Path tmp;

    @Test
    void filterSyntax() {
        assertTrue(SLFileFilter.isFilterSyntaxCorrect("XML (.xml, .xsl)"));
        assertTrue(SLFileFilter.isFilterSyntaxCorrect("All files"));
        assertFalse(SLFileFilter.isFilterSyntaxCorrect("XML (xml)"));
        assertFalse(SLFileFilter.isFilterSyntaxCorrect("XML (.)"));
        assertFalse(SLFileFilter.isFilterSyntaxCorrect("XML (.xml"));
        assertFalse(SLFileFilter.isFilterSyntaxCorrect("XML ).xml("));
    }

    @Test
    void filterAcceptsByExtension() throws Exception {
        File xml = Files.writeString(tmp.resolve("a.XML"), "x").toFile();
        File txt = Files.writeString(tmp.resolve("b.txt"), "x").toFile();
        File dir = Files.createDirectory(tmp.resolve("sub.txt")).toFile();
        SLFileFilter filter = new SLFileFilter("XML (.xml, .xsl)");
        assertEquals(".xsl", filter.getFileExtension(1));
        assertTrue(filter.accept(xml));
        assertFalse(filter.accept(txt));
        assertTrue(filter.accept(dir));
        assertFalse(filter.accept(tmp.resolve("none.xml").toFile()));
        assertTrue(new SLFileFilter("All files").accept(txt));
    }

    @Test
    void versionOrderReadsRunsOfDigitsAsNumbers() {
        assertTrue(new Version("", "/h/1.9").compareTo(new Version("", "/h/1.10")) < 0);
        assertTrue(new Version("", "/h/1.10").compareTo(new Version("", "/h/1.9")) > 0);
        assertTrue(new Version("", "/h/1.2").compareTo(new Version("", "/h/1.2.1")) < 0);
        assertTrue(new Version("", "/h/9.1/a").compareTo(new Version("", "/h/10.1/a")) < 0);
        assertTrue(new Version("", "/h/12").compareTo(new Version("", "/h/1.2")) > 0);
        assertTrue(new Version("", "/h/a").compareTo(new Version("", "/h/b")) < 0);
        assertEquals(0, new Version("", "/h/1.10").compareTo(new Version("", "/h/1.10")));
    }

    private static final DAVEditorFile FILE = DAVEditorFile.create(null, null, "/a.xml");

    private static Version v(String name, String predecessor, String successor) {
        return new Version(name, "/h/" + name, predecessor == null ? null : "/h/" + predecessor,
                successor == null ? null : "/h/" + successor);
    }

    private static List<String> sorted(Version... versions) {
        return ((List<?>) FILE.sortVersions(new Vector<>(List.of(versions)))).stream().map(v -> ((Version) v).getName()).toList();
    }

    @Test
    void versionsFollowTheirLinks() {
        Version c = v("c", null, "a"), a = v("a", "c", "b"), b = v("b", "a", null);
        assertEquals(List.of("c", "a", "b"), sorted(b, a, c));
        assertEquals(List.of("c", "a", "b"), sorted(c, a, b));
    }

    @Test
    void versionsFallBackToTheirOrder() {
        assertEquals(List.of("a", "b", "c"), sorted(v("c", null, "a"), v("b", null, null), v("a", "c", null)));
        assertEquals(List.of("a", "c"), sorted(v("c", null, "b"), v("a", "c", null)));
        assertEquals(List.of("a", "b", "c"), sorted(v("c", null, "a"), v("a", "c", null), v("b", "z", null)));
    }

    @Test
    void localFiles() throws Exception {
        EditorFile file = EditorFile.getFile(tmp.resolve("a.xml").toString());
        try (var out = file.putContents()) {
            out.write("<a/>".getBytes());
        }
        try (var in = file.getContents()) {
            assertEquals("<a/>", new String(in.readAllBytes()));
        }
        assertEquals("text/xml", file.getType());
        File[] listed = EditorFile.getFile(tmp.toFile()).listFiles();
        assertEquals(1, listed.length);
        assertTrue(listed[0] instanceof EditorFile && listed[0].equals(file));
        assertTrue(file.getParentFile() instanceof EditorFile);
        assertFalse(file.lock(60) || file.hasFeature(EditorFile.FEATURE_VERSIONING));
        assertNull(file.getVersions());
        assertNull(EditorFile.getFile(tmp.resolve("none.xml").toString()).getContents());
    }
}

package com.tellaro.webdav;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.jupiter.api.Test;

/** The DAV file chooser in the Metal look. */
class WebdavFileChooserTest {

    /** The names the chooser lists once its folder has loaded. */
    static List<String> listing(JFileChooser chooser, int size) throws Exception {
        return listing((BasicFileChooserUI) chooser.getUI(), size);
    }

    static List<String> listing(BasicFileChooserUI ui, int size) throws Exception {
        var model = ui.getModel();
        for (int i = 0; i < 100 && model.getSize() != size; i++) Thread.sleep(100);
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < model.getSize(); i++) names.add(((File) model.getElementAt(i)).getName());
        });
        return names;
    }

    /** Shows the chooser in a frame, as a host's window holds it. */
    static JFrame frame(JFileChooser chooser) throws Exception {
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(chooser);
            frame.pack();
            frame.setVisible(true);
        });
        return frame;
    }

    /** A double click on the listed file of that name. */
    static void doubleClick(JFileChooser chooser, List<String> listing, String name) throws Exception {
        JList<?> list = VersioningDAVFileChooserTest.find(chooser, JList.class);
        Point at = list.indexToLocation(listing.indexOf(name));
        SwingUtilities.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED,
                0, InputEvent.BUTTON1_DOWN_MASK, at.x + 2, at.y + 2, 2, false, MouseEvent.BUTTON1)));
    }

    /** Whether a label in c's tree shows the text. */
    static boolean shows(Container c, String text) {
        for (Component part : c.getComponents()) {
            if (part instanceof JLabel && text.equals(((JLabel) part).getText())) return true;
            if (part instanceof Container && shows((Container) part, text)) return true;
        }
        return false;
    }

    @Test
    void browsesWithinItsScope() throws Exception {
        String dir = Host.dir("chooser");
        Host.dir("chooser/sub");
        Host.put(dir + "/a.xml", "<a/>");
        Host.put(dir + "/b.txt", "b");
        Host.put(dir + "/sub/c.xsl", "<c/>");
        WebdavFileChooser chooser = new WebdavFileChooser(Host.url("john"), "/files", dir);
        JFrame frame = frame(chooser);
        assertEquals(dir, chooser.getCurrentDirectory().getPath());
        List<String> names = listing(chooser, 3);
        assertEquals(List.of("a.xml", "b.txt", "sub"), names.stream().sorted().toList());
        assertTrue(shows(chooser, dir));

        doubleClick(chooser, names, "sub");
        assertEquals(List.of("c.xsl"), listing(chooser, 1));
        assertTrue(shows(chooser, dir + "/sub"));

        SwingUtilities.invokeAndWait(() -> chooser.setCurrentDirectory(chooser.getFileSystemView().getHomeDirectory()));
        assertEquals(dir, chooser.getCurrentDirectory().getPath());
        assertEquals(3, listing(chooser, 3).size());
        assertEquals(dir, chooser.getFileSystemView().getRoots()[0].getPath());

        chooser.setFileFilter("XML (.xml, .xsl)");
        assertEquals(List.of("a.xml", "sub"), listing(chooser, 2).stream().sorted().toList());
        FileFilter xml = chooser.getFileFilter();
        chooser.setFileFilter("XML (xml");
        assertSame(xml, chooser.getFileFilter());
        assertNull(chooser.addFileFilter("Text (txt)"));
        assertTrue(chooser.addFileFilter("Text (.txt)") instanceof SLFileFilter);

        chooser.setFileName("a.xml");
        SwingUtilities.invokeAndWait(() -> ((BasicFileChooserUI) chooser.getUI()).getApproveSelectionAction().actionPerformed(null));
        assertEquals(dir + "/a.xml", chooser.getSelectedFile().getPath());
        frame.dispose();
    }

    @Test
    void savesUnderATypedNewName() throws Exception {
        String dir = Host.file("save", "<a/>").getParent();
        WebdavFileChooser chooser = new WebdavFileChooser(Host.url("john"), "/files", dir);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        JFrame frame = frame(chooser);
        listing(chooser, 1);
        chooser.setFileName("new.xml");
        SwingUtilities.invokeAndWait(() -> ((BasicFileChooserUI) chooser.getUI()).getApproveSelectionAction().actionPerformed(null));
        EditorFile chosen = (EditorFile) chooser.getSelectedFile();
        assertEquals(dir + "/new.xml", chosen.getPath());
        try (var out = chosen.putContents()) {
            out.write("<new/>".getBytes());
        }
        try (var in = Host.server("john").getNode(dir + "/new.xml").getContents()) {
            assertEquals("<new/>", new String(in.readAllBytes()));
        }
        frame.dispose();
    }

    @Test
    void iconsShowWhatCannotBeWritten() throws Exception {
        Host.dir("icons");
        Host.put("/icons/a.xml", "<a/>");
        Host.put("/icons/locked.xml", "<a/>");
        assertTrue(Host.server("root").getNode("/icons/locked.xml").lock(600));
        DAVServer john = Host.server("john"), guest = Host.server("guest");
        DAVFileView view = new DAVFileView();
        assertEquals("docs.gif", icon(view, john.getNode("/icons/a.xml")));
        assertEquals("folder.gif", icon(view, john.getNode("/icons")));
        assertEquals("docsInRed.gif", icon(view, john.getNode("/icons/locked.xml")));
        assertEquals("docsInRed.gif", icon(view, guest.getNode("/icons/a.xml")));
        assertEquals("folderInRed.gif", icon(view, guest.getNode("/icons")));
        assertEquals("WebDAV Directory", view.getTypeDescription(john.getNode("/icons")));
    }

    static String icon(DAVFileView view, File file) {
        String url = ((ImageIcon) view.getIcon(file)).getDescription();
        return url.substring(url.lastIndexOf('/') + 1);
    }
}

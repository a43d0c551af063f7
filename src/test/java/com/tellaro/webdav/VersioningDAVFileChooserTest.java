package com.tellaro.webdav;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.tellaro.webdav.ui.MetalFileChooserUI;

/** The chooser with the version accessory, shown as a dialog. */
class VersioningDAVFileChooserTest {

    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    /** The first component of the type in c's tree. */
    static <T> T find(Container c, Class<T> type) {
        for (Component part : c.getComponents()) {
            if (type.isInstance(part)) return type.cast(part);
            T found = part instanceof Container ? find((Container) part, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Shows an open dialog in the background and selects the file; the answer arrives in answer[0]. */
    static int[] show(VersioningDAVFileChooser chooser, String path) throws Exception {
        int[] answer = {-2};
        SwingUtilities.invokeLater(() -> answer[0] = chooser.showOpenDialog(null));
        until(chooser::isShowing);
        WebdavFileChooserTest.listing(chooser, 1);
        File file = chooser.getFileSystemView().createFileObject(path);
        SwingUtilities.invokeAndWait(() -> chooser.setSelectedFile(file));
        until(() -> spinnerButtons(chooser).getComponent(1).isEnabled());
        return answer;
    }

    /** The spinner's up and down buttons, beside its label. */
    static Container spinnerButtons(VersioningDAVFileChooser chooser) {
        return (Container) find(chooser.getAccessory(), JTextField.class).getParent().getComponent(1);
    }

    /** Steps the spinner down to the next version. */
    static void step(VersioningDAVFileChooser chooser) throws Exception {
        SwingUtilities.invokeAndWait(((AbstractButton) spinnerButtons(chooser).getComponent(1))::doClick);
    }

    @Test
    void choosesAVersionAndRemembersTheView() throws Exception {
        DAVEditorFile a = Host.file("vc", "v0");
        assertTrue(a.setProperties(List.of(DAVEditorFileTest.property("Title", "Report"))));
        assertTrue(a.setVersioned());
        DAVEditorFileTest.write(a, "v1", false);
        assertTrue(a.setLabel("published"));
        DAVEditorFileTest.write(a, "v2", false);

        VersioningDAVFileChooser chooser = new VersioningDAVFileChooser(Host.url("john"), "/files", "/vc");
        JTextArea text = find(chooser.getAccessory(), JTextArea.class);
        JTextField version = find(chooser.getAccessory(), JTextField.class);
        int[] answer = show(chooser, "/vc/a.xml");
        assertEquals("Current version", version.getText());
        until(() -> text.getText().contains("Title: Report"));
        step(chooser);
        assertEquals("1.0", version.getText());
        step(chooser);
        assertEquals("1.1", version.getText());
        until(() -> text.getText().startsWith("This version is published."));
        assertEquals(Color.green.darker().darker(), version.getForeground());
        SwingUtilities.invokeAndWait(((MetalFileChooserUI) chooser.getUI()).getDetailsButton()::doClick);
        SwingUtilities.invokeAndWait(chooser::approveSelection);
        until(() -> answer[0] == JFileChooser.APPROVE_OPTION);
        assertEquals("v1", DAVEditorFileTest.read((EditorFile) chooser.getSelectedFile()));
        assertEquals(WebdavFileChooser.DETAIL_VIEW, WebdavFileChooser.getDefaultFolderView());

        VersioningDAVFileChooser next = new VersioningDAVFileChooser(Host.url("john"), "/files", "/vc");
        int[] nextAnswer = show(next, "/vc/a.xml");
        assertTrue(((MetalFileChooserUI) next.getUI()).getDetailsButton().isSelected());
        for (int i = 0; i < 3; i++) step(next);
        assertEquals("1.2", find(next.getAccessory(), JTextField.class).getText());
        SwingUtilities.invokeAndWait(next::approveSelection);
        until(() -> nextAnswer[0] == JFileChooser.APPROVE_OPTION);
        assertEquals("/vc/a.xml", next.getSelectedFile().getPath());
        WebdavFileChooser.setDefaultFolderView(WebdavFileChooser.LIST_VIEW);
    }
}

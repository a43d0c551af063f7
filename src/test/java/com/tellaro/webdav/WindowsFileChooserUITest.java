package com.tellaro.webdav;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.tellaro.webdav.ui.WindowsFileChooserUI;

/** The Windows-look UI on a DAV chooser, here on the stand-in base class, as guest. */
class WindowsFileChooserUITest {

    @Test
    void navigatesAndApprovesByName() throws Exception {
        Host.dir("win");
        Host.dir("win/sub");
        Host.dir("win/sub/deep");
        Host.put("/win/a.xml", "<a/>");
        WindowsFileChooserUI[] installed = {null};
        WebdavFileChooser chooser = new WebdavFileChooser(Host.url("guest"), "/files", "/win") {
            {
                installed[0] = new WindowsFileChooserUI(this);
                setUI(installed[0]);
            }
        };
        WindowsFileChooserUI ui = installed[0];
        JFrame frame = WebdavFileChooserTest.frame(chooser);
        try {
            WebdavFileChooserTest.doubleClick(chooser, WebdavFileChooserTest.listing(ui, 2), "sub");
            assertEquals("/win/sub", chooser.getCurrentDirectory().getPath());
            assertEquals(List.of("deep"), WebdavFileChooserTest.listing(ui, 1));
            JList list = VersioningDAVFileChooserTest.find(chooser, JList.class);
            File deep = (File) list.getModel().getElementAt(0);
            assertEquals(Color.gray, list.getCellRenderer().getListCellRendererComponent(list, deep, 0, false, false).getForeground());

            ui.setFileName("deep");
            SwingUtilities.invokeAndWait(() -> ui.getApproveSelectionAction().actionPerformed(null));
            assertEquals("/win/sub/deep", chooser.getCurrentDirectory().getPath());
            assertEquals(0, WebdavFileChooserTest.listing(ui, 0).size());
            SwingUtilities.invokeAndWait(() -> ui.getChangeToParentDirectoryAction().actionPerformed(null));
            assertEquals("/win/sub", chooser.getCurrentDirectory().getPath());
            assertEquals(1, WebdavFileChooserTest.listing(ui, 1).size());
            SwingUtilities.invokeAndWait(() -> ui.getGoHomeAction().actionPerformed(null));
            assertEquals("/win", chooser.getCurrentDirectory().getPath());
            assertEquals(2, WebdavFileChooserTest.listing(ui, 2).size());

            ui.setFileName("a.xml");
            SwingUtilities.invokeAndWait(() -> ui.getApproveSelectionAction().actionPerformed(null));
            assertEquals("/win/a.xml", chooser.getSelectedFile().getPath());
        } finally {
            frame.dispose();
        }
    }
}

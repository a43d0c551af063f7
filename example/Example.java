package com.tellaro.webdav.example;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.HttpURL;

import com.tellaro.webdav.DAVException;
import com.tellaro.webdav.EditorFile;
import com.tellaro.webdav.VersioningDAVFileChooser;
import com.tellaro.webdav.ui.LoginFrame;

/**
 * Plays the host application: asks for the login, lets the user choose a file or one of its versions
 * under /files, and prints its path and contents.
 * Arguments: host:port root-path user password, e.g. 127.0.0.1:8080 /slide john john
 */
public class Example {
    public static void main(String[] args) throws Exception {
        try {
            SwingUtilities.invokeAndWait(() -> run(args));
        } finally {
            System.exit(0); // Swing's threads would keep the JVM alive
        }
    }

    private static void run(String[] args) {
        LoginFrame login = new LoginFrame(null, args[0], args[1], args[2], args[3]);
        login.setPathFieldVisible(true);
        login.showAtCentre();
        if (!login.doLogin()) return;
        try {
            HttpURL root = new HttpURL(login.getUser(), login.getPassword(), login.getServer(),
                    login.getPort(), login.getRootPath());
            VersioningDAVFileChooser chooser = new VersioningDAVFileChooser(root, "/files", "/");
            chooser.setFileFilter("XML (.xml, .xsl)");
            if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
            EditorFile file = (EditorFile) chooser.getSelectedFile();
            System.out.println(file.getPath());
            InputStream in = file.getContents(); // null for a name not on the server yet
            if (in != null) try (in) {
                System.out.println(new String(in.readAllBytes()));
            }
        } catch (DAVException e) {
            System.out.println("Refused: " + e.getMessage() + " (status code " + e.getStatusCode() + ")");
        } catch (IOException e) {
            System.out.println("Refused: " + e.getMessage());
        }
    }
}

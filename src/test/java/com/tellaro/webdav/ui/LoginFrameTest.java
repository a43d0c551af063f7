package com.tellaro.webdav.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The modal login dialog. */
class LoginFrameTest {

    static LoginFrame show(boolean withPath) throws Exception {
        LoginFrame frame = new LoginFrame(null, "127.0.0.1:8080", "/slide", "john", "secret");
        frame.setPathFieldVisible(withPath);
        SwingUtilities.invokeLater(frame::showAtCentre);
        // invokeLater returns before the dialog is on screen, so this polls 100 times at 100 ms,
        // about ten seconds at most, and the assertion below fails if the dialog never appeared.
        for (int i = 0; i < 100 && !frame.isShowing(); i++) Thread.sleep(100);
        assertTrue(frame.isShowing());
        return frame;
    }

    static void closed(LoginFrame frame) throws Exception {
        for (int i = 0; i < 100 && frame.isShowing(); i++) Thread.sleep(100);
        assertFalse(frame.isShowing());
    }

    @Test
    void okCopiesTheEditedFields() throws Exception {
        LoginFrame frame = show(true);
        assertTrue(frame.pathField.isVisible());
        assertEquals("Connect to WebDAV server", frame.getTitle());
        assertEquals("127.0.0.1", frame.hostField.getText());
        assertEquals("8080", frame.portField.getText());
        assertEquals("secret", new String(frame.passwdField.getPassword()));
        SwingUtilities.invokeAndWait(() -> {
            frame.hostField.setText("localhost");
            frame.portField.setText("port");
            frame.pathField.setText("/dav");
            frame.userField.setText("guest");
            frame.passwdField.setText("guest");
        });
        // The non-numeric port "port" makes the OK handler throw on the event thread, and
        // invokeAndWait wraps that in InvocationTargetException; the dialog stays open and doLogin
        // stays false.
        assertThrows(InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(frame.okButton::doClick));
        assertTrue(frame.isShowing());
        assertFalse(frame.doLogin());

        SwingUtilities.invokeAndWait(() -> frame.portField.setText("9090"));
        SwingUtilities.invokeAndWait(frame.okButton::doClick);
        closed(frame);
        assertTrue(frame.doLogin());
        assertEquals("localhost", frame.getServer());
        // getPort gives the port text parsed as an int, so "9090" becomes 9090.
        assertEquals(9090, frame.getPort());
        assertEquals("/dav", frame.getRootPath());
        assertEquals("guest", frame.getUser());
        assertEquals("guest", frame.getPassword());
    }

    @Test
    void resetClearsAndCancelOrEscapeClose() throws Exception {
        LoginFrame frame = show(false);
        assertFalse(frame.pathField.isVisible());
        SwingUtilities.invokeAndWait(frame.resetButton::doClick);
        assertEquals("", frame.hostField.getText() + frame.portField.getText() + frame.userField.getText()
                + new String(frame.passwdField.getPassword()));
        // Reset empties host, port, user and password but leaves the hidden path field at its
        // initial "/slide".
        assertEquals("/slide", frame.pathField.getText());
        SwingUtilities.invokeAndWait(frame._cancelButton::doClick);
        closed(frame);
        assertFalse(frame.doLogin());
        // Reset cleared the user field, yet after cancel getUser still returns the constructor's
        // "john", so cancel does not take the edited fields.
        assertEquals("john", frame.getUser());

        LoginFrame escaped = show(false);
        JRootPane root = escaped.getRootPane();
        // Looks up the action bound to a bare Escape key in the root pane's focused-window input
        // map.
        Object command = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        // Runs that action on the event thread with a null event, so the test needs no keyboard
        // focus or real key press.
        SwingUtilities.invokeAndWait(() -> root.getActionMap().get(command).actionPerformed(null));
        closed(escaped);
        assertFalse(escaped.doLogin());
    }
}

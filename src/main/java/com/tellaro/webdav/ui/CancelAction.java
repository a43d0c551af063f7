/*
 * Forwards a button action to the login frame's cancel handler, so it can be registered as a
 * listener.
 */
package com.tellaro.webdav.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelAction implements ActionListener
{
    LoginFrame adaptee;

    public CancelAction(LoginFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.cancelButton_actionPerformed(e);
    }
}

/*
 * Forwards the OK button's action events to LoginFrame.okButton_actionPerformed, a protected
 * method reached from within the same package.
 */
package com.tellaro.webdav.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginFrame_okButton_actionAdapter implements ActionListener 
{
	LoginFrame adaptee;

	LoginFrame_okButton_actionAdapter(LoginFrame adaptee) 
	{
		this.adaptee = adaptee;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		adaptee.okButton_actionPerformed(e);
	}
}

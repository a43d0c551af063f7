/*
 * Passes each action event from the reset button to LoginFrame.resetButton_actionPerformed, which
 * clears the login form's fields.
 */
package com.tellaro.webdav.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginFrame_resetButton_actionAdapter implements ActionListener 
{
	LoginFrame adaptee;

	LoginFrame_resetButton_actionAdapter(LoginFrame adaptee) 
	{
		this.adaptee = adaptee;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		adaptee.resetButton_actionPerformed(e);
	}
}

/*
 * Modal Swing dialog that collects WebDAV connection details and hands them back to its caller.
 * The constructor splits a "host:port" string, stores the initial values and builds the form in
 * jbInit, with every field filled from those values. The caller may call setPathFieldVisible and
 * then showAtCentre, which blocks because the dialog is modal. Once OK or cancel hides and
 * disposes the dialog, the caller reads doLogin() and the getters. OK copies the field contents
 * back into the stored values, while cancel leaves them as given; focusIsSet makes window
 * activation put the caret in the password field only once until a reset clears it.
 */
package com.tellaro.webdav.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.Keymap;

/**
* Modal dialog asking for the WebDAV host, port, root path, user name and password.
*/
public class LoginFrame extends JDialog
{
	JPanel contentPane;
	BorderLayout contentPaneLayout = new BorderLayout();
	/**
	 * Holds the whole form in a GridBagLayout; jbInit lays out its row and column grid.
	 */
	JPanel SessionPane = new JPanel();
	GridBagLayout sessionPaneLayout = new GridBagLayout();
	JPanel emptyPanel1 = new JPanel();
	JLabel hostLabel = new JLabel();
	JTextField hostField = new JTextField();
	JLabel portLabel = new JLabel();
	JTextField portField = new JTextField();
	JLabel pathLabel = new JLabel();
	JTextField pathField = new JTextField();
	JPanel emptyPanel2 = new JPanel();
	JLabel userLabel = new JLabel();
	JTextField userField = new JTextField();
	JLabel passwdLabel = new JLabel();
	JPasswordField passwdField = new JPasswordField();
	JButton resetButton = new JButton();
	JButton okButton = new JButton();
	JPanel emptyPanel4 = new JPanel();
	JPanel emptyPanel3 = new JPanel();
	JButton _cancelButton = new JButton();
	
	/**
	 * Set once setFocus has moved focus to the password field, so later window activations do not
	 * pull focus back there; cleared by resetTextFields.
	 */
	private boolean focusIsSet = false;
	/**
	 * Applied to the path label and field only in showAtCentre, so it must be set before that
	 * call; it also decides whether a reset clears the path field.
	 */
	private boolean pathFieldVisible = false;
	
	private ResourceBundle props;
	
	/**
	 * Connection values: set by the constructor, overwritten from the fields only when OK is
	 * pressed, and read back through the getters.
	 */
	private String _rootPath;
	private String _server;
	private int _port;
	private String _user;
	private String _password;
	/**
	 * False until OK is pressed; stays false after cancel or after the window is closed without
	 * OK.
	 */
	private boolean _doLogin;
	
	/**
	 * Requires webdavServer to hold a colon followed by a decimal port, split at the first colon:
	 * "host:8080" gives idx 4, port 8080 and server "host". Loading the bundle and building the
	 * form are each wrapped, so a failure there is printed and construction still finishes.
	 */
	public LoginFrame(Frame owner, String webdavServer, String rootPath, String userName, String userPasswd)
	{
		super (owner, true);
		_rootPath = rootPath;
		_user = userName;
		_password = userPasswd;
		// webdavServer has the form "host:port"
		int idx = webdavServer.indexOf(':');
		_port = Integer.parseInt (webdavServer.substring(idx+1));
		_server = webdavServer.substring(0, idx);
		// Lets processWindowEvent receive window events, so activation can set the focus.
		enableEvents (AWTEvent.WINDOW_EVENT_MASK);
		try
		{
			// Labels and button texts come from this bundle for the default locale; if loading
			// fails, the error is printed and props stays null.
			props = ResourceBundle.getBundle("com.tellaro.webdav.ui.resources.login", Locale.getDefault());
		}
		catch(Exception e)
		{
			System.err.println("Property loading error:");
			e.printStackTrace();
		}
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
			
	/**
	 * Centres the dialog and shows it; because the dialog is modal, setVisible(true) returns only
	 * after OK, cancel or closing hides it, so callers read doLogin and the getters after this
	 * returns.
	 */
	public void showAtCentre()
	{		  
		this.validate();
		
		// A dialog larger than the screen is clamped first, so the offsets are never negative; for
		// example, 400x300 on a 1920x1080 screen gives the location (760, 390).
		Dimension screenSize	= Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize	= this.getSize();
		
		if (frameSize.height > screenSize.height)
		{
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width)
		{
			frameSize.width = screenSize.width;
		}
		
		this.setLocation((screenSize.width - frameSize.width) / 2,
							  (screenSize.height - frameSize.height) / 2);
		// Path visibility is applied here, just before showing, which is why setPathFieldVisible
		// has to be called first.
		pathField.setVisible (isPathFieldVisible());
		pathLabel.setVisible (isPathFieldVisible());
		this.setVisible(true);
	}
	
	/**
	 * The getters return the constructor values until OK has copied the field contents; after
	 * cancel they still hold the constructor values.
	 */
	public String getServer() 
	{
		return _server;
	}
	
	public int getPort() 
	{
		return _port;
	}
	
	public String getUser() 
	{
		return _user;
	}
	
	public String getPassword() 
	{
		return _password;
	}

	public String getRootPath() 
	{
		return _rootPath;
	}
	
	public void setPathFieldVisible(boolean b)
	{
		pathFieldVisible = b;
	}
	
	public boolean isPathFieldVisible()
	{
		return pathFieldVisible;
	}
	
	/**
	 * Clears the form, but a hidden path field keeps its initial value, which OK still reads back
	 * as the root path. Clearing focusIsSet lets setFocus put the caret in the password field
	 * again.
	 */
	protected void resetTextFields() 
	{
		hostField.setText("");
		portField.setText("");
		if (isPathFieldVisible())
		{
			pathField.setText("");
		}
		userField.setText("");
		passwdField.setText("");
		focusIsSet = false;
		setFocus();
	}			
	
	/**
	 * Runs the default handling first, then calls setFocus on each activation; setFocus acts only
	 * while focusIsSet is false.
	 */
	protected void processWindowEvent (WindowEvent e) 
	{
		super.processWindowEvent (e);
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED) 
		{
			setFocus();
		}
	}

	/**
	 * True only after OK has parsed the port; meant to be read after showAtCentre returns.
	 */
	public boolean doLogin()
	{
		return _doLogin;
	}
	
	/**
	 * Builds the form on GridBag rows 0 to 8: spacer, host, port, root path, spacer, user,
	 * password, spacer, buttons. Column 0 holds the labels and the reset button, column 1 the
	 * fields, and columns 2 and 3 the OK and cancel buttons; the host and path fields span columns
	 * 1 to 3, the other fields only column 1.
	 */
	private void jbInit() throws Exception
	{	
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(contentPaneLayout);
		this.setSize(new Dimension(400, 300));
		this.setTitle(this.getProperty("label.hostconnection"));
		SessionPane.setBorder(BorderFactory.createRaisedBevelBorder());
		SessionPane.setLayout(sessionPaneLayout);
		emptyPanel1.setLayout(null);
		// Each label is fixed at 100x17 and right-aligned, so its text lines up against its field.
		hostLabel.setMaximumSize(new Dimension(100, 17));
		hostLabel.setMinimumSize(new Dimension(100, 17));
		hostLabel.setPreferredSize(new Dimension(100, 17));
		// Labels and buttons have focus requests disabled, so a mouse click on them does not take
		// focus from the text fields.
		hostLabel.setRequestFocusEnabled(false);
		hostLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		hostLabel.setText(this.getProperty("label.hostname"));
		hostField.setMinimumSize(new Dimension(220, 21));
		hostField.setPreferredSize(new Dimension(220, 21));
		hostField.setColumns(50);
		// Each field starts with the matching constructor value; for example, the port field shows
		// the text "8080".
		hostField.setText(_server);

		// The empty panels are 34 pixels high and span all four columns, giving vertical gaps
		// between groups of rows.
		emptyPanel1.setMinimumSize(new Dimension(100, 34));
		emptyPanel1.setPreferredSize(new Dimension(100, 34));
		emptyPanel1.setRequestFocusEnabled(false);
		portLabel.setMaximumSize(new Dimension(100, 17));
		portLabel.setMinimumSize(new Dimension(100, 17));
		portLabel.setPreferredSize(new Dimension(100, 17));
		portLabel.setRequestFocusEnabled(false);
		portLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		portLabel.setText(this.getProperty("label.port"));
		portField.setMinimumSize(new Dimension(60, 21));
		portField.setPreferredSize(new Dimension(60, 21));
		portField.setText(Integer.toString(_port));
		pathLabel.setMaximumSize(new Dimension(100, 17));
		pathLabel.setMinimumSize(new Dimension(100, 17));
		pathLabel.setPreferredSize(new Dimension(100, 17));
		pathLabel.setRequestFocusEnabled(false);
		pathLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		pathLabel.setText(this.getProperty("label.rootpath"));
		pathField.setMinimumSize(new Dimension(200, 21));
		pathField.setPreferredSize(new Dimension(200, 21));
		pathField.setText(_rootPath);
		
		emptyPanel2.setMinimumSize(new Dimension(100, 34));
		emptyPanel2.setPreferredSize(new Dimension(100, 34));
		emptyPanel2.setRequestFocusEnabled(false);
		emptyPanel2.setLayout(null);
		userLabel.setMaximumSize(new Dimension(100, 17));
		userLabel.setMinimumSize(new Dimension(100, 17));
		userLabel.setPreferredSize(new Dimension(100, 17));
		userLabel.setRequestFocusEnabled(false);
		userLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		userLabel.setText(this.getProperty("label.username"));
		passwdLabel.setMaximumSize(new Dimension(100, 17));
		passwdLabel.setMinimumSize(new Dimension(100, 17));
		passwdLabel.setPreferredSize(new Dimension(100, 17));
		passwdLabel.setRequestFocusEnabled(false);
		passwdLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		passwdLabel.setText(this.getProperty("label.password"));	
		resetButton.setRequestFocusEnabled(false);
		resetButton.setText(this.getProperty("button.reset"));
		// Reset and OK reach their protected handlers through the small adapter classes.
		resetButton.addActionListener(new LoginFrame_resetButton_actionAdapter(this));
		okButton.setRequestFocusEnabled(false);
		okButton.setText(this.getProperty("button.ok"));
		okButton.addActionListener(new LoginFrame_okButton_actionAdapter(this));
		_cancelButton.setRequestFocusEnabled(false);
		_cancelButton.setText(this.getProperty("button.cancel"));	
	                        
		// Escape, bound below, clicks this button, so both go through the same listener.
		_cancelButton.addActionListener( new CancelAction(this) );

		emptyPanel3.setLayout(null);
		emptyPanel3.setRequestFocusEnabled(false);
		emptyPanel3.setPreferredSize(new Dimension(100, 34));
		emptyPanel3.setMinimumSize(new Dimension(100, 34));
		userField.setMinimumSize(new Dimension(80, 21));
		userField.setPreferredSize(new Dimension(80, 21));
		userField.setText(_user);
		passwdField.setPreferredSize(new Dimension(80, 21));
		passwdField.setMinimumSize(new Dimension(80, 21));
		passwdField.setText(_password);

		contentPane.add(SessionPane, BorderLayout.CENTER);
		SessionPane.add(emptyPanel1, 
							 new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
													, GridBagConstraints.SOUTH, GridBagConstraints.BOTH
													, new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(hostLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
														  , GridBagConstraints.EAST
														  , GridBagConstraints.HORIZONTAL
														  , new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
														  , GridBagConstraints.EAST
														  , GridBagConstraints.HORIZONTAL
														  , new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(pathLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
														  , GridBagConstraints.EAST
														  , GridBagConstraints.HORIZONTAL
														  , new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(emptyPanel2, 
							 new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0
													, GridBagConstraints.SOUTH
													, GridBagConstraints.BOTH
													, new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(userLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
														  , GridBagConstraints.EAST
														  , GridBagConstraints.HORIZONTAL
														  , new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(passwdLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
															, GridBagConstraints.EAST
															, GridBagConstraints.HORIZONTAL
															, new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(emptyPanel3, 
							 new GridBagConstraints(0, 7, 4, 1, 0.0, 0.0
													, GridBagConstraints.SOUTH
													, GridBagConstraints.BOTH
													, new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(resetButton, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
															, GridBagConstraints.WEST
															, GridBagConstraints.NONE
															, new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(okButton, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0
														  , GridBagConstraints.WEST
														  , GridBagConstraints.NONE
														  , new Insets(0, 2, 0, 2), 0, 0));
		// REMAINDER gives cancel the rest of row 8, and the left and right insets of 2 keep OK and
		// cancel apart.
		SessionPane.add(_cancelButton, new GridBagConstraints(3, 8, GridBagConstraints.REMAINDER, 1, 0.0, 0.0
															   , GridBagConstraints.EAST
															   , GridBagConstraints.NONE
															   , new Insets(0, 2, 0, 2), 0, 0));
		SessionPane.add(hostField, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0
														  , GridBagConstraints.WEST
														  , GridBagConstraints.HORIZONTAL
														  , new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(portField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
														  , GridBagConstraints.WEST
														  , GridBagConstraints.HORIZONTAL
														  , new Insets(0, 0, 0, 20), 0, 0));
		SessionPane.add(pathField, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0
														  , GridBagConstraints.WEST
														  , GridBagConstraints.HORIZONTAL
														  , new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(userField, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
														  , GridBagConstraints.WEST
														  , GridBagConstraints.HORIZONTAL
														  , new Insets(0, 0, 0, 0), 0, 0));
		SessionPane.add(passwdField, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
															, GridBagConstraints.WEST
															, GridBagConstraints.HORIZONTAL
															, new Insets(0, 0, 0, 0), 0, 0));

		// Enter in the host field triggers the default button instead of the field's own binding
		Keymap map = hostField.getKeymap();
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 
																	  0);
		map.removeKeyStrokeBinding (key);
		// Escape closes the dialog like the cancel button
		AbstractAction action = new AbstractAction() 
		{
			public void actionPerformed (ActionEvent e) 
			{
				_cancelButton.doClick();
			}
		};
		KeyStroke stroke = KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0);
		// The string only links the input map entry to the action map entry.
		Object command = "Press Escape Key to close dialog";
		// WHEN_IN_FOCUSED_WINDOW on the root pane makes Escape work whichever component of the
		// dialog has focus.
		getRootPane().getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW).put (stroke
																		   ,command);
		getRootPane().getActionMap().put (command, action);
		
		// Enter pressed where no component consumes it clicks OK.
		this.getRootPane().setDefaultButton(okButton);
	}
	
	/**
	 * Moves focus to the password field only the first time after construction or a reset.
	 */
	private void setFocus()
	{
		if (! focusIsSet)
		{
			passwdField.requestFocus();
			focusIsSet = true;
		}
	}
	
	protected void resetButton_actionPerformed(ActionEvent e)
	{
		this.resetTextFields();
	}
	
	/**
	 * Looks up a text key in the bundle; a missing key makes ResourceBundle throw
	 * MissingResourceException.
	 */
	public String getProperty (String property)
	{
		return props.getString(property);
	}
	
	/**
	 * Copies every field back, including a hidden path field. The port is parsed before _doLogin
	 * is set, so text such as "80a" throws NumberFormatException and the dialog stays open with
	 * _doLogin unchanged, while the string values copied before the parse are already replaced.
	 */
	protected void okButton_actionPerformed(ActionEvent e)
	{
		_rootPath = pathField.getText();
		_user = userField.getText();
		// JPasswordField returns the password as a char array, which is turned into a String here.
		_password = new String(passwdField.getPassword());
		_server = hostField.getText();
		String port = portField.getText();
		_port = Integer.parseInt(port);
		_doLogin = true;
		// Hiding the modal dialog lets showAtCentre return; dispose then releases the window's
		// native resources.
		setVisible (false);
		dispose();
	}
	
	/**
	 * Marks the login as declined and closes the dialog the same way OK does, leaving the stored
	 * values as the constructor set them.
	 */
	protected void cancelButton_actionPerformed(ActionEvent e)
	{
		_doLogin = false;
		setVisible(false);
		dispose();
	}
}

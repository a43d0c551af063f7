/*
 * Stand-in for the Windows look's file chooser UI, which ships only with Windows JDKs. It lets
 * com.tellaro.webdav.ui.WindowsFileChooserUI build and run elsewhere: the library's Metal chooser UI
 * has the constructor taking the JFileChooser and Swing's inner FileRenderer, and it keeps Swing's
 * "Look In" combo box from turning DAV folders into local files.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JFileChooser;

import com.tellaro.webdav.ui.MetalFileChooserUI;

public class WindowsFileChooserUI extends MetalFileChooserUI
{
	public WindowsFileChooserUI(JFileChooser filechooser)
	{
		super(filechooser);
	}
}

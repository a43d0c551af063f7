/*
 * Stand-in for the Windows look's file chooser UI, which ships only with Windows JDKs. It lets
 * com.tellaro.webdav.ui.WindowsFileChooserUI build and run elsewhere: Swing's Metal file chooser
 * UI already has the constructor taking the JFileChooser and the inner FileRenderer it extends.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JFileChooser;
import javax.swing.plaf.metal.MetalFileChooserUI;

public class WindowsFileChooserUI extends MetalFileChooserUI
{
	public WindowsFileChooserUI(JFileChooser filechooser)
	{
		super(filechooser);
	}
}

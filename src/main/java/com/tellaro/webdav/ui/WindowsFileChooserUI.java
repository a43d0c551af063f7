/*
 * Windows look-and-feel file chooser UI whose approve, go-home and go-up actions, list
 * double-click handling and list cell renderer work on DAVEditorFile objects from the chooser's
 * FileSystemView. The base UI gets the three actions through the overridden getters and the
 * double-click listener through createDoubleClickListener, which also installs the renderer on the
 * list. Each helper keeps the UI to reach the current JFileChooser, and navigation shows a wait
 * cursor while the directory changes. Unselected list entries are coloured by the chooser's file
 * view, which must be a DAVFileView.
 */
package com.tellaro.webdav.ui;

import com.tellaro.webdav.DAVEditorFile;
import com.tellaro.webdav.DAVFileView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.ComponentUI;

/**
* Windows file chooser UI working on DAVEditorFile objects, with its own
* navigation actions, double-click handling and file colouring.
*/
public class WindowsFileChooserUI extends com.sun.java.swing.plaf.windows.WindowsFileChooserUI
{
	/**
	 * Created once per UI and returned by the getter overrides below, so the base UI receives
	 * these instead of its own actions.
	 */
	private Action approveAction = new ApproveAction (this);
	private Action gotoHomeAction = new GotoHomeAction (this);
	private Action gotoParentDirectoryAction = new GotoParentDirectoryAction (this);

	public WindowsFileChooserUI (JFileChooser filechooser)
	{
		super(filechooser);
	}

	/**
	 * Static factory that Swing's UIManager calls to create the UI for a chooser; the component
	 * must be a JFileChooser.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new WindowsFileChooserUI((JFileChooser)c);
	}
	
	public Action getGoHomeAction() 
	{
		return gotoHomeAction;
	}
	
	public Action getApproveSelectionAction() 
	{
		return approveAction;
	}	
	
	public Action getChangeToParentDirectoryAction() 
	{
		return gotoParentDirectoryAction;
	}	
	
	/**
	 * The list is available here, so the renderer is installed on it before the listener is
	 * returned.
	 */
	protected MouseListener createDoubleClickListener(JFileChooser fc, JList list)
	{
		list.setCellRenderer(new WindowsFileRenderer (this));
		return new WindowsDoubleClickListener (this, list);
	}	
	
	protected static class WindowsDoubleClickListener extends MouseAdapter
	{
		protected JList list;
		
		private final WindowsFileChooserUI ui;
		
		public WindowsDoubleClickListener (WindowsFileChooserUI ui, JList list)
		{
			this.ui    = ui;
			this.list = list;
		}
		
		/**
		 * Acts only on the second click of a double click; locationToIndex gives -1 for an empty
		 * list, so nothing happens there. The model entry is cast to DAVEditorFile: a directory is
		 * entered with the selection cleared, a file approves the chooser's selection, and
		 * anything else is only reported.
		 */
		public void mouseClicked(MouseEvent e)
		{
			if (e.getClickCount() == 2)
			{
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0)
				{
					ui.getFileChooser().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					DAVEditorFile f = (DAVEditorFile)list.getModel().getElementAt(index);
					if (f.isDirectory())
					{
						list.clearSelection();
						ui.getFileChooser().setCurrentDirectory(f);
					}
					else if (f.isFile())
					{
						ui.getFileChooser().approveSelection();
					}
					else
					{
						System.err.println("Selected item " + f + " (" + f.getClass().getName() +
											  ") is not a file or a directory. Error?");
					}
					ui.getFileChooser().setCursor(Cursor.getDefaultCursor());
				}
			}
		}		
	}	
				
	protected static class ApproveAction extends AbstractAction 
	{
		private final WindowsFileChooserUI ui;
		
		protected ApproveAction (WindowsFileChooserUI ui)
		{
			this.ui = ui;
		}
		
		/**
		 * Uses the typed file name: null or empty does nothing, while a name of only spaces, such
		 * as "  ", becomes empty after trimming and cancels the chooser with the selection
		 * cleared. Otherwise the name is resolved in the current directory. A directory is entered
		 * when directory selection is off and approved when it is on; a file is approved only if
		 * file selection is on, so in directories-only mode a typed file name is ignored.
		 */
		public void actionPerformed (ActionEvent e) 
		{
			JFileChooser chooser = ui.getFileChooser();
			String filename = ui.getFileName();
			FileSystemView fs = chooser.getFileSystemView();
			
			if ((filename == null) || filename.equals(""))
			{
				return;
			}
			if (filename != null)
			{
				filename = filename.trim();
			}
			
			if ((filename == null) || filename.equals(""))
			{
				chooser.setSelectedFile(null);
				chooser.setSelectedFiles(null);
				chooser.cancelSelection();
				return;
			}
			
			DAVEditorFile selectedFile = 
				(DAVEditorFile)fs.createFileObject(chooser.getCurrentDirectory(), 
													  filename);
			
			boolean isDir = selectedFile.isDirectory();
			boolean isDirSelEnabled = chooser.isDirectorySelectionEnabled();
			boolean isFileSelEnabled = chooser.isFileSelectionEnabled();
			
			if (isDir && !isDirSelEnabled)
			{
				chooser.setCurrentDirectory(selectedFile);
			}
			else if (((!isDir && isFileSelEnabled) || 
						 (isDir && isDirSelEnabled)))
			{
				chooser.setSelectedFile(selectedFile);
				chooser.approveSelection();
			}
		}
	}
	
	protected static class GotoHomeAction extends AbstractAction 
	{
		private final WindowsFileChooserUI ui;
		
		protected GotoHomeAction (WindowsFileChooserUI ui)
		{
			super ("Go Home");
			this.ui = ui;
		}
		
		/**
		 * Jumps to the home directory that the chooser's FileSystemView reports, showing a wait
		 * cursor meanwhile.
		 */
		public void actionPerformed(ActionEvent e) 
		{
			ui.getFileChooser().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			File homeDir = ui.getFileChooser().getFileSystemView().getHomeDirectory();
			ui.getFileChooser().setCurrentDirectory (homeDir);
			ui.getFileChooser().setCursor(Cursor.getDefaultCursor());
		}
	}
	
	protected static class GotoParentDirectoryAction extends AbstractAction 
	{
		private final WindowsFileChooserUI ui;
		
		protected GotoParentDirectoryAction (WindowsFileChooserUI ui)
		{
			super ("Go Up");
			this.ui = ui;
		}
		
		/**
		 * Moves to the parent of the current directory; at the top, where the view returns null,
		 * the chooser stays where it is.
		 */
		public void actionPerformed(ActionEvent e) 
		{
			JFileChooser chooser = ui.getFileChooser();
			 chooser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			 File currentDir = chooser.getCurrentDirectory();
			 DAVEditorFile parentDir = (DAVEditorFile) chooser.getFileSystemView().getParentDirectory(currentDir);
			 if (parentDir != null)
			 {
				 chooser.setCurrentDirectory(parentDir);
			 }
			 chooser.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	protected static class WindowsFileRenderer extends 
		com.sun.java.swing.plaf.windows.WindowsFileChooserUI.FileRenderer
	{
		private final WindowsFileChooserUI ui;
		
		protected WindowsFileRenderer (WindowsFileChooserUI ui)
		{
			// FileRenderer is an inner class of the base UI, so it needs ui as its enclosing
			// instance.
			ui.super ();
			this.ui = ui;
		}
		
		/**
		 * The base renderer sets text, icon and colours first; only unselected rows then take
		 * their foreground from DAVFileView, so selected rows keep the selection colour. The value
		 * must be a File.
		 */
		public Component getListCellRendererComponent(JList list,
																	Object value,
																	int index,
																	boolean isSelected,
																	boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list,
														  value,
														  index,
														  isSelected,
														  cellHasFocus);
			
			File file = (File)value;
			if (! isSelected)
			{
				Color textColor = ((DAVFileView)ui.getFileChooser().getFileView()).getTextColor (file);
				setForeground(textColor);
			}
			
			return this;
		}
	}		
}

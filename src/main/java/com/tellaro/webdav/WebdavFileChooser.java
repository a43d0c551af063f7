/*
 * A Swing file chooser that browses a WebDAV server through DAVFSView, which receives a reference
 * back to the chooser. It installs its own MetalFileChooserUI and reinstalls it from updateUI,
 * keeps the current directory in its own field, and moves any directory outside the chooser scope
 * back to the scope's node. Filters are built from description strings, and the folder view to
 * open with is a static value shared by every chooser.
 */
package com.tellaro.webdav;

import com.tellaro.webdav.ui.MetalFileChooserUI;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.apache.commons.httpclient.HttpURL;

public class WebdavFileChooser extends JFileChooser
{
  private FileChooserUI ui;
  private static File lastDirectory;
  private File current = null;
  protected String chooserScope;

  public static Object DETAIL_VIEW = "Detail View";
  public static Object LIST_VIEW = "List View";

  /**
   * Compared by identity against DETAIL_VIEW and LIST_VIEW, so only those two objects should be
   * stored.
   */
  private static Object _folderView = LIST_VIEW;

  public WebdavFileChooser(HttpURL httpURL) throws IOException
  {
    this(httpURL, "", "");
  }

  public WebdavFileChooser(HttpURL httpURL, String resourceScope,
          String chooserScope) throws IOException
  {
    super(new DAVFSView(httpURL, resourceScope));
    this.chooserScope = chooserScope;
    ((DAVFSView)getFileSystemView()).setFileChooser(this);
    this.setFileView(new DAVFileView());
    this.setFileSelectionMode(JFileChooser.FILES_ONLY);
    
    ui = new MetalFileChooserUI(this);

    this.setUI(ui);
    // ??? check property for doc root and pass path
    this.setCurrentDirectory(getFileSystemView().createFileObject(chooserScope));
  }

  /**
   * A description that fails the syntax check is ignored and the current filter stays.
   */
  public void setFileFilter(String filterDescription) {
    if ( SLFileFilter.isFilterSyntaxCorrect(filterDescription) ) {
      FileFilter filter = new SLFileFilter(filterDescription);
      setFileFilter(filter);
    }
  }
  
  /**
   * Returns null, adding nothing, when the description fails the syntax check.
   */
  public FileFilter addFileFilter(String filterDescription) {
    FileFilter filter = null;
    if ( SLFileFilter.isFilterSyntaxCorrect(filterDescription) ) {
      filter = new SLFileFilter(filterDescription);
      addChoosableFileFilter(filter);
    }

    return filter;
  }

  public String getChooserScope()
  {
      return chooserScope;
  }

  /**
   * Returns the file kept by setCurrentDirectory rather than the superclass value.
   */
  public File getCurrentDirectory() {
    return current;
  }
  
  public void setCurrentDirectory(File f)
  {
    // A null directory falls back to the home directory; one outside the scope, such as /other
    // with scope /docs, is replaced by its server's node at /docs.
    if (f == null)
      f = getFileSystemView().getHomeDirectory();

    // keep the directory within the chooser scope
    if (chooserScope != null
        && !f.getPath().startsWith(getChooserScope()))
      f = ((DAVEditorFile)f).getServer().getNode(getChooserScope());

    // The directory is refreshed before it is stored and handed to the superclass for listing.
    if (f instanceof DAVEditorFile)
      ((DAVEditorFile)f).refresh();
    current = f;
    super.setCurrentDirectory(f);
    if (f instanceof DAVEditorFile)
    {
      FileChooserUI ui = this.getUI();
      if (ui instanceof MetalFileChooserUI)
        ((MetalFileChooserUI)ui).setLabelText(f.getPath());
    }
  }

  public static void setDefaultFolderView(Object o) {
      _folderView = o;
  }

  public static Object getDefaultFolderView() {
      return _folderView;
  }

  /**
   * Reinstalls the held UI instead of one from the look and feel.
   */
  public void updateUI()
  {
    setUI(ui);
  }

  /**
   * The UI installed last, which a subclass may have set in place of the held one.
   */
  public FileChooserUI getUI() {
    return super.getUI();
  }
  
  public void setFileName(String filename) {
      // Uses the held UI, not getUI, so a UI installed later by a subclass is not reached.
      if ( ui instanceof BasicFileChooserUI )
          { 
              ((BasicFileChooserUI)ui).setFileName(filename);
          }
   
      
  }
  
}

package com.tellaro.webdav;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.httpclient.HttpURL;

/**
 * This class represents a swing FileSystemView. An implementation of 
 * file system based on WebDAV.
 * This is the class which provides a JFileChooser with a virtual file system view for 
 * webdav. Translates its calls down to the DAVEditorFile.
 */
public class DAVFSView extends FileSystemView {

    private DAVServer server;
    private JFileChooser chooser;

    public DAVFSView(HttpURL root, String webdavScope) throws IOException {
        // The server object is obtained from DAVServer.getDAVServer, not constructed here.
        this.server = DAVServer.getDAVServer(root, webdavScope);
    }

    /**
     * Creating folders is not supported.
     */
    public File createNewFolder(File parent) throws IOException
    {
        // Always throws, so new-folder requests from the chooser fail for both DAV and other
        // files.
        if (parent instanceof DAVEditorFile) {
            throw new IOException("Unsupported feature");
        } else {
            throw new IOException("Cannot create subdir of non-dav File");
        }
    }

    /**
     * Creates a new <code>File</code> object, to be used to access a file in
     * the file system.
     */
    public File createFileObject(String path)
    {
        return server.getNode(path, true);
    }

    /**
     * Creates a new <code>File</code> object in the file system.
     */
    public File createFileObject(File dir, String filename)
    {
        if (dir == null) {
            // With no directory, the name is resolved as a path from the scope root.
            return server.getNode(filename, true);
        }
        else {
            // dir must be a DAVEditorFile; any other File fails the cast.
            return server.getNode((DAVEditorFile) dir, filename);    
        }
    }

    /**
     * Returns the single root, the node at the chooser scope.
     */
    public File[] getRoots()
    {
        File[] roots = new File[1];
        // Needs setFileChooser to have been called with a WebdavFileChooser, as do
        // getHomeDirectory and getFiles.
        roots[0] = server.getNode(((WebdavFileChooser)chooser).getChooserScope());
        return roots;
    }

    /**
     * No files are hidden.
     */
    public boolean isHiddenFile(File f)
    {
        return false;
    }

    /**
     * Is f the node at the chooser scope?
     */
    public boolean isRoot(File f)
    {
        if (server == null || chooser == null) { return false; }

        File root = server.getNode(((WebdavFileChooser)chooser).getChooserScope());

        if (f.equals(getHomeDirectory())) {

            // The home directory is not treated as root on Java 1.4 under Windows
            if (System.getProperty("java.vm.version").startsWith("1.4") &&
                    System.getProperty("os.name").startsWith("Window"))
            {
                return false;
            }
        }

        if (root != null) {
            // Compared with DAVEditorFile.equals, i.e. by full URL.
            return root.equals(f);
        } else {
            return false;
        }

    }

    /**
     * Returns the "home" directory.
     * For this class, we get it from the server object, falling back to the
     * node at the chooser scope.
     */
    public File getHomeDirectory()
    {
        DAVEditorFile home = server.getHomeDirectory();
        if (home == null) {
            home = server.getNode(((WebdavFileChooser)chooser).getChooserScope());
        }

        return home;
    }

    /**
     * Returns the folder containing the given folder.
     */
    public File getParentDirectory(File dir)
    {
        if (dir == null) {
            return null;
        }
        File parent = dir.getParentFile();
        // Stops at the server root even when a parent node could still be computed.
        if (parent == null || dir == server.getRoot()) {
            return null;
        }
        return parent;
    }

    public File getDefaultDirectory() {
        return getHomeDirectory();
    }

    /**
     * Returns the children of dir, showing a wait cursor meanwhile.
     */
    public File[] getFiles(File dir, boolean useFileHiding) {
        chooser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // DAVEditorFile.listFiles gives an empty array rather than null when the listing fails;
        // useFileHiding has no effect since nothing is hidden.
        File[] files = dir.listFiles();
        chooser.setCursor(Cursor.getDefaultCursor());
        return files;
    }

    /**
     * Set the JFileChooser of the instance.
     */
    public void setFileChooser(JFileChooser chooser) {
        this.chooser = chooser;
    }

    /**
     * Return the canonicalised file system root containing f.
     */
    protected File createFileSystemRoot(File f) {
        // No canonicalisation; every file is its own root.
        return f;
    }

    /**
     * Get the named file within the given parent
     */
    public File getChild(File parent, String fileName) {
        return server.getNode((DAVEditorFile) parent, fileName);
    }
    

}

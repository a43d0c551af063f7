/*
 * A local-disk File subclass that gives the editor one file API. Parent and listing methods return
 * EditorFile objects, and content is read and written through file streams. Every WebDAV-style
 * operation here (locks, properties, versions, labels, ACLs) answers false or null, and hasFeature
 * is false for any code.
 */
package com.tellaro.webdav;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.PropertyName;


public class EditorFile extends File {
    /**
     * Feature codes passed to hasFeature.
     */
    public static final int FEATURE_VERSIONING = 1;
    public static final int FEATURE_ACLS = 2;
    public static final int FEATURE_PROPERTIES = 3;
    public static final int FEATURE_LABELS = 4;



    protected EditorFile(String fn) {
        super(fn);
    }

    public static EditorFile getFile(String fn) {
	return new EditorFile(fn);
    }

    /**
     * An existing EditorFile is returned as is, keeping its subclass; a plain File is wrapped by
     * path.
     */
    public static EditorFile getFile(File f) {
	if (f instanceof EditorFile) 
	    return (EditorFile) f;
	return new EditorFile(f.getPath());
    }


    /**
     * The path is returned unchanged, with no disk access, no link resolution and no IOException.
     */
    public String getCanonicalPath() {
	return getPath();
    }

    /**
     * This file itself, as its path needs no resolution. Swing's choosers normalize the files they
     * open this way, so a DAV folder stays a DAV folder.
     */
    public File getCanonicalFile() {
	return this;
    }


    public boolean hasFeature(int feature) {
	return false;
    }


    /**
     * The parent is wrapped again as an EditorFile; null at the top of the path.
     */
    public File getParentFile() {
	File parent = super.getParentFile();
	if (parent == null) return null;
	return new EditorFile(parent.getPath());
    }

    /**
     * Each entry is wrapped as an EditorFile; null, as from File.listFiles, when this is not a
     * readable directory.
     */
    public File[] listFiles() {
	File[] files = super.listFiles();
	if (files == null) return null;
	EditorFile[] editorfiles = new EditorFile[files.length];

	for (int i=0; i < files.length; i++) {
	    editorfiles[i] = new EditorFile(files[i].getPath());
	}
	return editorfiles;
    }

    public boolean isFile() {
	return super.isFile();
    }

    public boolean isDirectory() {
	return super.isDirectory();
    }

    public long lastModified() {
	return super.lastModified();
    }

    public long length() {
	return super.length();
    }

    public boolean exists() {
	return super.exists();
    }

    /**
     * The content type is ignored here, and getType reports "text/xml" for every file.
     */
    public void setType(String contentType) {
	
    }



    public String getType() {
	return "text/xml";
    }


    public boolean renameTo(EditorFile newpath) {
	return super.renameTo(newpath);
    }

    public boolean mkdir() {
	return super.mkdir();
    }

    /**
     * Null instead of an exception when the file cannot be opened.
     */
    public InputStream getContents() {
        try {
            return new FileInputStream(this);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Creates or truncates the file; null when it cannot be opened for writing.
     */
    public OutputStream putContents() {
        try {
            return new FileOutputStream(this);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * newVersion has no effect on a local file.
     */
    public OutputStream putContents(boolean newVersion) {
	return putContents();
    }


    public boolean lock(int timeout_seconds) {
	return false;
    }

    public boolean unlock() {
	return false;
    }

    public boolean hasLock() {
	return false;
    }

    public String getLockOwner() {
	return null;
    }

    public boolean isLocked() {
	return false;
    }

    /**
     * A refresh is a new lock request, which fails here.
     */
    public boolean refreshLock(int timeout_seconds) {
	return lock(timeout_seconds);
    }



    public Property getProperty(PropertyName property) {
	return null;
    }

    public Collection getProperties(Collection propertynames) {
	return null;
    }

    public boolean setProperties(Collection properties) {
	return false;
    }



    public boolean canRead() {
	return super.canRead();
    }

    public boolean canWrite() {
	return super.canWrite();
    }

    /**
     * True only when the file is both readable and writable.
     */
    public boolean canReadAndWrite() {
	return canRead() && canWrite();
    }




    public boolean setLabel(String labelname) {
	return false;
    }

    public boolean setVersioned() {
	return false;
    }



    public List getVersions() {
	return null;
    }

    public String getLatestVersionPath() {
	return null;
    }
    

    public Version getLatestVersion() {
	return null;
    }


    /**
     * On disk the real path is the same as the path.
     */
    public String getRealPath() {
	return getPath();
    }
}

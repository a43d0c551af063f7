/*
 * Supplies a JFileChooser with names, descriptions, text colours and icons for WebDAV entries. For
 * DAVEditorFile instances, colour and icon rest on one test: the file is writable and either
 * unlocked or locked by the current user. Each part of that test queries the file's WebDAV
 * resource, and hasLock also records any matching lock token in the client state. Other files get
 * black text and the default icon.
 */
package com.tellaro.webdav;

import java.awt.Color;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

public class DAVFileView extends FileView {

    private ImageIcon docIcon = new ImageIcon(getClass().getResource("images/docs.gif"));
    private ImageIcon redDocIcon = new ImageIcon(getClass().getResource("images/docsInRed.gif"));
    private ImageIcon folderIcon = new ImageIcon(getClass().getResource("images/folder.gif"));
    private ImageIcon redFolderIcon = new ImageIcon(getClass().getResource("images/folderInRed.gif"));
    private ImageIcon unknownIcon = new ImageIcon(getClass().getResource("images/docsInRed.gif"));
    
    public DAVFileView() {
        if (docIcon == null           || 
                redDocIcon == null    || 
                folderIcon == null    ||
                redFolderIcon == null ||
                unknownIcon == null) 
        {
            System.err.println("Couldn't find one or more icons, may crash later.");
        }
    }
    
    /**
     * Directories can be visited, other files cannot.
     */
    public Boolean isTraversable(File file) {
        // isDirectory returns false when the resource lookup fails, so unreachable entries cannot
        // be entered.
        return new Boolean(file.isDirectory());
    }

    /**
     * Returns the file type.
     */
    public String getTypeDescription(File file) {
        return getFileDescription(file);
    }

    public String getDescription(File file) {
        return getFileDescription(file);
    }

    /**
     * Directory is tested first. An entry that fails both isDirectory and isFile, as when the
     * resource lookup throws and both return false, is reported as "Invalid object".
     */
    protected String getFileDescription(File file) {
        if (file.isDirectory()) {
            return "WebDAV Directory";
        } else {
            if (file.isFile()) {
                return "WebDAV File";
            } else {
                return "Invalid object";
            }
        }
    }

    /**
     * Returns the file name.
     */
    public String getName(File file) {
        if (file != null) {
            return file.getName();
        } else {
            return "Invalid File";
        }
    }

    /**
     * Returns the text color for the filename: gray if the file is not
     * writable or locked by someone else, black otherwise.
     */
    public Color getTextColor(File file) {
        Color textColour = Color.black;

        if (!(file instanceof DAVEditorFile)) return textColour;

        DAVEditorFile f = (DAVEditorFile) file;

        // Gray when write access is denied, or when another user holds a lock: isLocked is true
        // but hasLock finds no lock owner matching the URL's user.
        if (!f.canWrite() || (f.isLocked() && !f.hasLock())) {
            textColour = Color.gray;
        }

        return textColour;
    }

    /**
     * Returns the icon for this file, depending on its type and
     * whether it can be written.
     */
    public Icon getIcon(File file) {
        if (!(file instanceof DAVEditorFile)) {
            return super.getIcon(file);
        }

        DAVEditorFile f = (DAVEditorFile) file;
        // Same test as getTextColor. For example, a collection locked by another user gets
        // redFolderIcon, and a writable entry that is neither directory nor file still gets
        // redDocIcon.
        if (f.canWrite() && (!f.isLocked() || f.hasLock())) {
            if (f.isDirectory()) {
                return folderIcon;
            } else {
                if (f.isFile()) {
                    return docIcon;
                } else {
                    return redDocIcon;
                }
            }
        } else {
            if (f.isDirectory()) {
                return redFolderIcon;
            } else {
                return redDocIcon;
            }
        }
    }

}

/*
 * A WebDAV file chooser whose accessory panel lets the user pick an older version of the selected
 * file. Once approveSelection has run, getSelectedFile asks the file's server for the node at the
 * chosen version and returns it instead of the plain file, unless that node is the latest version.
 * setDialogType shows the panel only for open dialogs, and showDialog saves whether the details
 * view was in use as the shared default folder view.
 */
package com.tellaro.webdav;

import com.tellaro.webdav.ui.FileInfoComponent;
import com.tellaro.webdav.ui.MetalFileChooserUI;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import org.apache.commons.httpclient.HttpURL;

public class VersioningDAVFileChooser extends WebdavFileChooser
{
    private FileInfoComponent versionChooser;
    private boolean approved = false;
    private boolean _showVersions = true;

    public VersioningDAVFileChooser(HttpURL root, String webdavScope, String chooserScope)
            throws IOException {
        super(root, webdavScope, chooserScope);
        versionChooser = new FileInfoComponent(this);
        setAccessory(versionChooser);
    }
    public File getSelectedFile() {
        File file = super.getSelectedFile();
        // Before approval the plain selection is returned, which the accessory relies on while the
        // user browses versions.
        if ( ! approved ) return file;
        if ( versionChooser != null ) {
            Version v = versionChooser.getSelectedVersion();
            if ( v != null ) {
                DAVServer server = ((DAVEditorFile)file).getServer();
                DAVEditorFile vfile = server.getNode(file.getPath(), v);
                if ( vfile != null &&
                        ! vfile.getPath().equals(((EditorFile)file).
                                getLatestVersionPath()) )
                    return vfile;
            }
        }
        return file;
    }
    
    public void approveSelection() {
        super.approveSelection();
        // Set only after the superclass call, so anything that call triggers still sees the
        // unversioned selection.
        approved = true;
    }

    public boolean isApproved() { return approved; }

    public void setDialogType(int dialogType) {
        super.setDialogType(dialogType);
        versionChooser.setVisible(_showVersions && dialogType == JFileChooser.OPEN_DIALOG);
        if ( _showVersions &&
                getUI() instanceof MetalFileChooserUI ) {
            MetalFileChooserUI ui = (MetalFileChooserUI)(getUI());
            // Identity comparison: the default must be the DETAIL_VIEW object itself.
            if ( ui.getDetailsButton() != null &&
                    getDefaultFolderView() == DETAIL_VIEW ) {
                ui.getDetailsButton().doClick();
            }
        }
    }

    public int showDialog(Component parent, String approveButtonText)
    {
        int response = super.showDialog(parent, approveButtonText);
        if ( getUI() instanceof MetalFileChooserUI ) {
            MetalFileChooserUI ui = (MetalFileChooserUI)(getUI());
            if ( ui.getDetailsButton() != null ) {
                boolean isDetailsView = ui.getDetailsButton().isSelected();
                if ( isDetailsView ) {
                    setDefaultFolderView(WebdavFileChooser.DETAIL_VIEW);
                }
                else {
                    setDefaultFolderView(WebdavFileChooser.LIST_VIEW);
                }
            }
        }
        return response;
    }
    
    /**
     * Only stores the flag; it takes effect at the next setDialogType call.
     */
    public void setVersionChooserVisible(boolean show) 
    { 
        _showVersions = show; 
    }


}

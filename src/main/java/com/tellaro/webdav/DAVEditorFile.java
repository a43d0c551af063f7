package com.tellaro.webdav;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.HttpException;
import org.apache.util.DOMUtils;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.Lock;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.PropertyName;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.WebdavState;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.properties.CurrentUserPrivilegeSetProperty;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;
import org.w3c.dom.NodeList;

/**
 * An implementation of EditorFile for WebDAV URLs. Uses
 * Slide WebdavResource objects, obtained through the DAVServer,
 * to perform the actual WebDAV requests.
 */
public class DAVEditorFile extends EditorFile {

    /**
     * Each field below is per node; children and parent are cached here and only replaced by
     * fetchChildren, setParent or getParentFile.
     */
    protected DAVServer server = null;
    protected DAVEditorFile parent = null;
    protected String contentType = null;
    /**
     * Lock timeout in seconds, 60 * 60 * 2 = 7200. lock() overwrites it, and putContents passes
     * the current value on to WebdavOutputStream.
     */
    protected int timeout = 60 * 60 * 2;  // two hours
    protected HttpURL url = null;
    protected boolean childrenKnown = false;
    protected DAVEditorFile[] children = null;

    protected DAVEditorFile(DAVServer server, String path, HttpURL url) {
        super(path);
        this.url = url;
        this.server = server;
    }

    public static DAVEditorFile create(DAVServer server, HttpURL url, String path) {
        return new DAVEditorFile(server, path, url);
    }

    /**
     * Features supported
     *
     * @param feature One of the EditorFile feature codes
     */
    public boolean hasFeature(int feature) {
        // Versioning, ACLs and labels follow the server's support; properties are always
        // supported; any other code is false.
        switch (feature) {
            case FEATURE_VERSIONING:
                return server.hasVersioning();
            case FEATURE_ACLS:
                return server.hasACLs();
            case FEATURE_PROPERTIES:
                return true;
            case FEATURE_LABELS:
                return server.hasLabel();
            default:
                return false;
        }
    }

    /**
     * Get children of directories. Returns empty if file is not a directory.
     */
    public File[] listFiles() {
        // Uses the cached listing when there is one. Before any successful fetch, children is null
        // and an empty array is returned instead.
        fetchChildren(false);
        if (children != null) {
            return children;
        } else {
            return new File[0];
        }
    }

    /**
     * Refresh the children?
     *
     * @param force Request children again, even if already fetched them
     */
    protected synchronized boolean fetchChildren(boolean force) {
        // Without force, a listing that has already succeeded is never requested again; refresh()
        // clears the flag so the next call refetches.
        if (!force && childrenKnown) {
            return true;
        }
        try {
            WebdavResource[] kids = getWebdavResource().listWebdavResources();
            // A listing always rebuilds all child nodes rather than reusing earlier ones. They are
            // built in a new array, which replaces children only once it is full.
            DAVEditorFile[] built = new DAVEditorFile[kids.length];
            String rootpath = getServer().getRootURL().getPath();
            for (int i = 0; i < kids.length; i++) {
                String path = kids[i].getHttpURL().getPath();
                // The root prefix is not stripped when the root path is "/", because that would
                // drop the leading slash. With root "/dav", "/dav/docs/a.xml" becomes
                // "/docs/a.xml".
                if (path.startsWith(rootpath) && !rootpath.equals("/")) {
                    path = path.substring(rootpath.length());
                }
                built[i] = new DAVEditorFile(server, path, kids[i].getHttpURL());
                // Hands the resource obtained by the listing to the server under the child's URL.
                built[i].setWebdavResource(kids[i]);
                built[i].setParent(this);
            }
            children = built;
            // Set only after every child is built; on an exception the flag stays false, so the
            // next call without force tries the listing again.
            childrenKnown = true;
            return true;
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    /**
     * What's the parent directory?
     * OVERRIDES SUPERCLASS!
     */
    public String getParent() {
        File f = getParentFile();
        if (f != null) {
            return f.getPath();
        } else {
            return null;
        }
    }

    public void setParent(DAVEditorFile f) {
        parent = f;
    }

    /**
     * Return a reference to a child.
     *
     * @param childname Name of child
     */
    public DAVEditorFile getChild(String childname) {
        // Fetches the listing over the network if it is not yet known.
        return getChild(childname, true);
    }

    public DAVEditorFile getChild(String childname, boolean fetchOnDemand) {
        synchronized (this) {
            if (!childrenKnown) {
                // With fetchOnDemand false, an unlisted directory answers null without making a
                // request.
                if (!fetchOnDemand) {
                    return null;
                } else {
                    fetchChildren(false);
                }
            }
        }
        if (children == null) {
            return null;
        }
        // Children are matched on the full URL resolved from this file's URL and the name, not on
        // the name string alone.
        HttpURL desiredURL = DAVServer.childURL(getURL(), childname);
        for (int i = 0; i < children.length; i++) {
            if (children[i].getURL().equals(desiredURL)) {
                return children[i];
            }
        }
        return null;
    }

    /**
     * Orders by getPath().
     */
    public int compareTo(File path) {
        return getPath().compareTo(path.getPath());
    }

    /**
     * Two nodes are equal when their full URLs are equal, whatever their cached state.
     */
    public boolean equals(Object o) {
        if (o instanceof DAVEditorFile) {
            return getURL().equals(((DAVEditorFile) o).getURL());
        } else {
            return false;
        }
    }

    public void setWebdavResource(WebdavResource res) {
        server.registerURL(res, getURL());
    }

    public void refresh() {
        childrenKnown = false;
    }

    /**
     * Get Slide WebdavResource for this file.
     */
    protected EditorDAVResource getWebdavResource() throws HttpException, IOException {
        return (EditorDAVResource) server.getWebdavResource(getURL());
    }

    /**
     * Get the full URL (includes scope, host, port etc.).
     */
    protected HttpURL getURL() {
        return url;
    }

    public DAVServer getServer() {
        return server;
    }

    public boolean childrenKnown() {
        return childrenKnown;
    }

    // from File

    /**
     * Returns the name of the file or directory denoted by this abstract pathname. This is just the last name in the
     * pathname's name sequence.
     */
    public String getName() {
        String path = getPath();
        int off = path.lastIndexOf('/');
        if (off >= 0) {
            return path.substring(off + 1);
        } else {
            return path;
        }
    }

    /**
     * Returns the pathname string of this abstract pathname.
     */
    public String getPath() {
        // The prefix to strip is the root URL path followed by the scope. When it ends in "/", one
        // character less is cut so the result keeps its leading slash. With root "/dav" and scope
        // "/", "/dav/docs/a.xml" gives "/docs/a.xml".
        String rootPath, path;
        try {
            rootPath = getServer().getRootURL().getPath()+getServer().getScope();
            path = getURL().getPath();
        } catch (URIException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        if (path.startsWith(rootPath)) {
            if (rootPath.endsWith("/")) {
                path = path.substring(rootPath.length() - 1);

            } else {
                path = path.substring(rootPath.length());

            }
        }
        // The scope root itself maps to "/", which getParentFile treats as having no parent.
        if (path.equals("")) path = "/";

        // debug output when the server prefix was not stripped from the path
        if (path.startsWith("/taminowebdavserver")) {
            // Diagnostic output only; it does not change the returned path.
            System.out.println("getServer().getRootURL().getEscapedPath()="+getServer().getRootURL().getEscapedPath());
            System.out.println("getServer().getScope()="+getServer().getScope());
            System.out.println("rootPath="+rootPath);
            System.out.println("path="+path);
            new Exception("bad path").printStackTrace();
        }
        return path;
    }

    public String getAbsolutePath() {
        return getPath();
    }

    /**
     * Read from getPath(), not from the path this node was built with, which getNode prefixes with
     * the scope: a typed name such as "a.xml" stays relative, and the chooser looks it up in its
     * current directory.
     */
    public boolean isAbsolute() {
        return getPath().startsWith("/");
    }

    public File getParentFile() {
        // The scope root has no parent.
        if (getPath().equals("/")) return null;

        // Once a parent is known, whether set by fetchChildren or looked up below, it is reused
        // without recomputing the path.
        if (parent != null)
            return parent;

        String path = getPath();

        // Drops the last segment, e.g. "/docs/a.xml" gives "/docs".
        String parentPath = path.substring(0, path.lastIndexOf("/"));

        parent = server.getNode(parentPath);

        return parent;
    }

    // IS_XXX utilities

    public boolean isFile() {
        try {
            // On error both isFile and isDirectory return false, so an unreachable node is
            // neither.
            return !getWebdavResource().isCollection();
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public boolean isDirectory() {
        try {
            return getWebdavResource().isCollection();
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    // FILE_XXX utilities

    public long lastModified() {
        try {
            return getWebdavResource().getGetLastModified();
        } catch (Exception e) {
            log(e);
            // Failure gives -1, unlike java.io.File, which reports 0L for a file it cannot read.
            return -1;
        }
    }

    public long length() {
        try {
            return getWebdavResource().getGetContentLength();
        } catch (Exception e) {
            log(e);
            return -1;
        }
    }

    /**
     * Does file exist on webdav server?
     */
    public boolean exists() {
        try {
            return getWebdavResource().exists();
        } catch (Exception e) {
            log(e);
            return false;
        }
    }
    
    // Returns the type set via setType, "text/xml" for .xml paths, or
    // the associated MIME type as set in the FileNameMap.

    public void setType(String contentType) {
        this.contentType = contentType;
    }

    public String getType() {
        // Precedence: a type set via setType, then "text/xml" for ".xml", then the JDK FileNameMap
        // lookup by path.
        if (contentType != null) {
            return contentType;
        }
        if (getPath().endsWith(".xml")) {
            return "text/xml";
        }
        return URLConnection.getFileNameMap().getContentTypeFor(getPath());
    }

    /**
     * Write access operators.
     */
    public boolean renameTo(EditorFile newpath) {
        try {
            // The other file's getPath() is scope-relative; the destination is its path on the server.
            return getWebdavResource().moveMethod(server.getRootURL().getPath() + server.getScope() + newpath.getPath());
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public boolean mkdir() {
        try {
            return getWebdavResource().mkcolMethod();
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    /**
     * Read and write data.
     *
     * @return Data as a stream
     */
    public InputStream getContents() {
        try {
            return getWebdavResource().getMethodData();
        } catch (Exception e) {
            log(e);
            return null;
        }
    }

    /**
     * Set the content of the file.
     *
     * @return Data to write into via an OutputStream
     */
    public OutputStream putContents() {
        return putContents(false);
    }

    public OutputStream putContents(boolean newVersion) {
        try {
            // The stream gets this file's type and the timeout left by the last lock() call, or
            // 7200 seconds if lock() was never called.
            return new WebdavOutputStream(this, getType(), newVersion, timeout);
        } catch (Exception e) {
            log(e);
            return null;
        }
    }


    /**
     * Locking
     */
    public boolean lock(int timeout_seconds) {
        // Stored before the request, so a later putContents uses this value even if the lock
        // request fails.
        timeout = timeout_seconds;
        try {
            // The lock owner sent is the server's user name; hasLock and getLockOwner later
            // compare against the owner string.
            return getWebdavResource().lockMethod(server.getUsername(), timeout);
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public boolean unlock() {
        try {
            return getWebdavResource().unlockMethod();
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public boolean isLocked() {
        try {
            return getWebdavResource().isLocked();
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public boolean hasLock() {
        try {
            LockDiscoveryProperty lockprop = getWebdavResource().getLockDiscovery();
            if (lockprop == null) {
                return false;
            }
            Lock[] locks = lockprop.getActiveLocks();

            // Without a user name in the resource URL, no lock is ever counted as ours.
            String self = getWebdavResource().getHttpURL().getUser();
            if (self == null || locks == null) {
                return false;
            }
            boolean has = false;
            for (int i = 0; i < locks.length; i++) {
                if (locks[i].getOwner() == null) {
                    continue;
                }
                // An owner counts as ours when it equals the user name or ends in "/" plus it:
                // user "u1" matches "u1" and "/users/u1".
                if (locks[i].getOwner().endsWith("/" + self) ||
                        locks[i].getOwner().equals(self)) {
                    has = true;
                    WebdavState state = (WebdavState) getWebdavResource().getClient().getState();

                    String locktoken = locks[i].getLockToken();
                    // Side effect of this query: each lock token we own is recorded in the
                    // client's WebdavState for this path.
                    state.addLock(getWebdavResource().getHttpURL().getPath(), locktoken);
                }
            }
            return has;
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public String getLockOwner() {
        String owner = null;
        try {
            LockDiscoveryProperty lockprop = getWebdavResource().getLockDiscovery();
            if (lockprop == null) {
                return null;
            }
            Lock[] locks = lockprop.getActiveLocks();
            if (locks == null) {
                return null;
            }
            for (int i = 0; i < locks.length; i++) {
                // Only the first lock with a non-null owner is used, and only its last path
                // segment is returned: "/users/u1" gives "u1".
                owner = locks[i].getOwner();
                if (owner != null) {
                    int index = owner.lastIndexOf("/");
                    if (index < 0) {
                        return owner;
                    } else {
                        return owner.substring(index + 1);
                    }
                }
            }
            return super.getLockOwner();
        } catch (Exception e) {
            log(e);
            return super.getLockOwner();
        }
    }

    public boolean refreshLock(int timeout_seconds) {
        // A LOCK without a body that names our lock token; a new LOCK would conflict with our own
        // lock. The new timeout also replaces the stored timeout.
        timeout = timeout_seconds;
        try {
            return getWebdavResource().refreshLockMethod(timeout);
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    /**
     * WebDAV properties.
     */
    public Property getProperty(PropertyName property) {
        Vector props = new Vector(1);
        props.add(property);
        Enumeration enumeration = null;
        try {
            // Depth 0 asks about this resource only, not its members.
            enumeration = getWebdavResource().propfindMethod(DepthSupport.DEPTH_0, props);
        } catch (Exception e) {
            log(e);
            return null;
        }
        if (!enumeration.hasMoreElements()) {
            return null;
        }
        ResponseEntity resp = (ResponseEntity) enumeration.nextElement();
        Enumeration itemprops = resp.getProperties();
        // Only the first property of the first response is returned.
        if (itemprops.hasMoreElements()) {
            return (Property) itemprops.nextElement();
        } else {
            return null;
        }
    }

    public Collection getProperties(Collection propertynames) {
        Vector names = new Vector(propertynames);
        Enumeration props = null;
        try {
            // Depth 0: properties of this resource only.
            props = getWebdavResource().propfindMethod(DepthSupport.DEPTH_0, names);
        } catch (Exception e) {
            log(e);
            return null;
        }
        // only the first response entity is used

        Vector result = new Vector(names.size());
        if (props.hasMoreElements()) {
            ResponseEntity resp = (ResponseEntity) props.nextElement();
            Enumeration itemprops = resp.getProperties();
            while (itemprops.hasMoreElements()) {
                result.add(itemprops.nextElement());
            }
            // The result may hold fewer entries than were asked for; null means the request failed
            // or nothing came back.
            return result;
        } else {
            return null;
        }
    }

    public boolean setProperties(Collection properties) {
        Iterator i = properties.iterator();
        Hashtable toSet = new Hashtable();
        while (i.hasNext()) {
            Property prop = (Property) i.next();
            // Keyed by namespace and local name, so a later property with the same name replaces
            // an earlier one; values are sent as strings.
            toSet.put(new PropertyName(prop.getNamespaceURI(), prop.getLocalName()),
                    prop.getPropertyAsString());
        }
        try {
            return getWebdavResource().proppatchMethod(toSet);
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    /**
     * Read and write ACL.
     * If the server does not support access control, access is assumed.
     */
    public boolean canRead() {
        // Without ACL support, and below when the server returns no privilege set, access is
        // assumed; only a failed request reports false.
        if (!hasFeature(FEATURE_ACLS)) {
            return true;
        }
        try {
            CurrentUserPrivilegeSetProperty privs = getWebdavResource().getPrivileges();
            if (privs == null) return true;  // no privileges returned, assume we might have access
            return privs.hasReadAccess();
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public boolean canWrite() {
        if (!hasFeature(FEATURE_ACLS)) {
            return true;
        }
        try {
            CurrentUserPrivilegeSetProperty privs = getWebdavResource().getPrivileges();
            if (privs == null) return true;  // no privileges returned, assume we might have access
            return privs.hasWriteAccess();
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public boolean canReadAndWrite() {
        return (canRead() && canWrite());
    }

    /**
     * Versioning support.
     */
    public boolean setLabel(String labelname) {
        if (!hasFeature(FEATURE_LABELS)) {
            return false;
        }
        try {
            return getWebdavResource().labelMethod(labelname, WebdavResource.LABEL_SET);
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    /**
     * Tell the server to use a particular label for versioned files.
     */
    public boolean setUseLabel(String labelname) {
        if (!hasFeature(FEATURE_LABELS)) {
            return false;
        }
        try {
            getWebdavResource().setUseLabel(labelname);
        } catch (Exception e) {
            log(e);
            return false;
        }
        return hasFeature(FEATURE_LABELS);
    }

    /**
     * Puts the file under version control if that feature is supported.
     */
    public boolean setVersioned() {
        if (!hasFeature(FEATURE_VERSIONING)) {
            return false;
        }
        try {
            // Passes the full URL path, as renameTo does for its destination.
            return getWebdavResource().versionControlMethod(getURL().getPath());
        } catch (Exception e) {
            log(e);
            return false;
        }
    }

    public List getVersions() {
        if (!hasFeature(FEATURE_VERSIONING)) {
            return null;
        }

        try {
            Vector properties = new Vector();
            properties.add(new PropertyName("DAV:", "version-name"));
            properties.add(new PropertyName("DAV:", "creator-displayname"));
            properties.add(new PropertyName("DAV:", "getlastmodified"));
            properties.add(new PropertyName("DAV:", "successor-set"));
            properties.add(new PropertyName("DAV:", "predecessor-set"));

            WebdavResource res = getWebdavResource();
            Enumeration enumeration = res.reportMethod(getURL(), properties);
            // A failed status is only logged; any entries returned are still parsed.
            if (res.getStatusCode() >= 300) {
                System.err.println("ReportMethod failed on \"" + getURL().toString() +
                        "\": " + res.getStatusMessage());
            }
            Vector versions = new Vector();
            while (enumeration.hasMoreElements()) {
                ResponseEntity response = (ResponseEntity) enumeration.nextElement();
                // Placeholder kept when a response carries no version-name.
                String versionname = "Server error occurred";
                String predecessor = null;
                String successor = null;
                Enumeration props = response.getProperties();
                while (props.hasMoreElements()) {
                    Property prop = (Property) props.nextElement();
                    if (prop.getLocalName().equals("version-name")) {
                        versionname = prop.getPropertyAsString();
                    } else if (prop.getLocalName().equals("successor-set")) {
                        NodeList nodes =
                                DOMUtils.getElementsByTagNameNS(prop.getElement(),
                                        "href", "DAV:");
                        if (nodes.getLength() > 0) {
                            // Only the first href of a successor or predecessor set is kept, so
                            // later links are ignored.
                            successor = nodes.item(0).getFirstChild().getNodeValue();
                        } else {
                            successor = null;
                        }
                    } else if (prop.getLocalName().equals("predecessor-set")) {
                        NodeList nodes =
                                DOMUtils.getElementsByTagNameNS(prop.getElement(),
                                        "href", "DAV:");
                        if (nodes.getLength() > 0) {
                            predecessor = nodes.item(0).getFirstChild().getNodeValue();
                        } else {
                            predecessor = null;
                        }
                    }
                }
                // Skips the response for this resource itself, so only its versions remain.
                if (!getURL().getPath().equals(response.getHref())) {
                    versions.add(new Version(versionname, response.getHref(), predecessor, successor));
                }
            }

            List sortedversions = sortVersions(versions);
            if (sortedversions.size() > 0) {
                return sortedversions;
            } else {
                // No versions gives null, not an empty list.
                return null;
            }
        } catch (Exception e) {
            log(e);
            return null;
        }
    }

    public Version getLatestVersion() {
        List versions = getVersions();
        if (versions == null || versions.size() == 0) {
            return null;
        } else {
            // Last element in sorted order, which is the end of the predecessor chain when the
            // links are consistent.
            return (Version) versions.get(versions.size() - 1);
        }
    }

    public String getLatestVersionPath() {
        Version last = getLatestVersion();
        String rootpath = null;
        try {
            // Only the root URL path is stripped here, not the scope that getPath also removes.
            rootpath = server.getRootURL().getPath().toString();
        } catch (Exception e) {
            log(e);
            return null;
        }

        if (last == null) {
            return getPath();
        } else {
            String path = last.getURL();

            if (path.startsWith(rootpath)) {
                path = path.substring(rootpath.length());
            }
            return path;
        }
    }

    /**
     * Sorts the versions by following their predecessor/successor links.
     * Falls back to the natural sort order if the links are inconsistent.
     */
    protected List sortVersions(Vector list) {
        // Builds the chain from the one version without a predecessor. Example: A (no predecessor,
        // successor B), B (predecessor A, successor C) and C (predecessor B) in any input order
        // give A, B, C. Every fallback sorts the input Vector in place and returns it.
        Iterator i = list.iterator();

        List sorted = new LinkedList();
        List unlinked = new LinkedList();

        // the version without a predecessor starts the sorted list,
        // all others are added to the unlinked list.

        while (i.hasNext()) {
            Version v = (Version) i.next();

            if (v.getPredecessor() == null) {
                if (!sorted.isEmpty()) {
                    // using fallback sorting mechanism because of two initial elements!
                    System.err.println("WARNING: sort fallback, two initial elements");
                    Collections.sort(list);
                    return list;
                } else {
                    // Every element that reaches the unlinked list has a non-null predecessor,
                    // which the equals call below relies on.
                    sorted.add(0, v);
                }
            } else {
                unlinked.add(v);
            }

            // the following while loop iterates over the unlinked list
            // and adds elements to the sorted list if one can find an appropriate
            // predecessor element for each.

            while (!sorted.isEmpty() && !unlinked.isEmpty()) {
                boolean found;

                Version last = (Version) sorted.get(sorted.size() - 1);
                Iterator j = unlinked.iterator();

                found = false;
                while (j.hasNext()) {
                    Version ver = (Version) j.next();
                    // if one of the unlinked elements has as a predecessor the last element
                    // in the sorted list, we have a match.

                    if (!ver.getPredecessor().equals(last.getURL())) {
                        continue;
                    }

                    // A match must be confirmed from both sides: the chain end's successor has to
                    // name the candidate's URL.
                    if (last.getSuccessor() != null && last.getSuccessor().equals(ver.getURL())) {
                        found = true;
                        sorted.add(ver);
                        unlinked.remove(ver);
                        break;
                    }

                    // we found a matching element in the unlinked list,
                    // but the successor of the last element in the sorted list
                    // is not set or doesn't match the URL of the version.
                    // we have an inconsistent versions list, so fall back to trivial sorting
                    Collections.sort(list);
                    return list;
                }
                // Nothing extends the chain yet; wait for more input elements.
                if (!found) {
                    break;
                }
            }
        }

        // the unlinked list should be empty at this point.
        // if it's not, we have an inconsistent versions list, so fall back to trivial sorting
        if (unlinked.size() > 0) {
            System.err.println("WARNING: sort fallback: leftovers.");
            Collections.sort(list);
            return list;
        }

        return sorted;
    }

    /**
     * Just some logging utilities.
     */
    private static void log(String msg) {
        System.err.println("LOG: " + msg);
    }

    private static void log(String msg, Throwable t) {
        System.err.println("LOG (Exception follows): " + msg);
        t.printStackTrace(System.err);
    }

    private static void log(Throwable t) {
        System.err.println("LOG: exception thrown");
        t.printStackTrace(System.err);
    }
}

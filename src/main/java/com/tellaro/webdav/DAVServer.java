/*
 * Caches one server object per user and root URL, and resolves slash-separated paths under that
 * root to DAVEditorFile nodes. Construction sends OPTIONS to the root and records versioning, ACL
 * and WebDAV level from the capability tokens. It then takes the root resource's HttpClient and
 * throws a DAVException below level 2, so a server that reaches the cache has advertised level 2.
 * getNode walks from the root child by child and builds a fresh node through childURL when a step
 * is missing. WebdavResource objects are kept in resourcemap by URL string: EditorDAVResource adds
 * itself through registerURL and getWebdavResource reads it back.
 */
package com.tellaro.webdav;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.WebdavResource;


public class DAVServer {
    /**
     * Shared by every server; maps cacheKey strings to servers. getDAVServer fills it and destroy
     * removes its own entry.
     */
    private static HashMap cache = new HashMap();
    private DAVEditorFile root;
    private HttpURL rooturl;
    private boolean versioningSupported = false;
    private boolean aclSupported = false;
    private HttpClient client = null;
    /**
     * URL string to WebdavResource; each access synchronizes on the map itself.
     */
    private HashMap resourcemap = null;
    private String homedir = null;
    /**
     * Set when the first resource is built without a shared client, so only that resource opens
     * its own session.
     */
    private boolean gotClient = false;
    /**
     * Prefix joined to every path in getNode(String, boolean) and getNode(parent, child).
     */
    private String scope = null;
    private String proxyHost = null;
    private int proxyPort = -1;
    /**
     * Highest WebDAV compliance class seen among the capability tokens: 0, 1 or 2.
     */
    private int davLevel = 0;

    private DAVServer(HttpURL url, String scope, String proxyHost, int proxyPort) throws IOException {
	this.rooturl = url;
	this.resourcemap = new HashMap();
	this.scope = scope;
	this.proxyHost = proxyHost;
	this.proxyPort = proxyPort;
	// The root node is built while client is still null; the client is taken from its resource
	// further down.
	this.root = DAVEditorFile.create(this, url, "/");

	try {
	    // OPTIONS on the root; a non-2xx answer becomes a DAVException carrying that status.
	    if (!this.root.getWebdavResource().optionsMethod())
		throw new DAVException("Couldn't get root URL \"" + url + "\": status code " + this.root.getWebdavResource().getStatusCode(), this.root.getWebdavResource().getStatusCode());
	} catch (HttpException e) {
	    // The failed request's status goes into the exception; if even reading it fails, an
	    // IOException is thrown instead.
	    int code;
	    try {
		code = this.root.getWebdavResource().getStatusCode();
	    } catch (Exception e2) {
		throw new IOException("Internal consistency error");
	    }
	    throw new DAVException("HTTP Request failed: " + e.getMessage(), code);
	}
	try {
	    // The tokens come from the OPTIONS answer above, which optionsMethod stores only on
	    // success.
	    Enumeration capabilities = this.root.getWebdavResource().getDavCapabilities();
	    while (capabilities.hasMoreElements()) {
		String cap = (String) capabilities.nextElement();
		checkCapability(cap);
	    }
	} catch (Exception e) {
	    throw new IOException("Couldn't get capabilities list: " + e.getMessage());
	}
	
	try {
	    // This session becomes the client that getWebdavResource hands to every later resource.
	    this.client = this.root.getWebdavResource().retrieveSessionInstance();
	} catch (Exception e) {
	    throw new IOException("Couldn't get HttpClient");
	}

	// The level check runs last, after the client is set. DAV_NO_LOCKS_SUPPORTED is always set and
	// DAV_NOT_SUPPORTED is added when level 1 is also missing.
	try {
	    if (davLevel < 2) {
		int flags = DAVException.DAV_NO_LOCKS_SUPPORTED;
		if (davLevel < 1) flags |= DAVException.DAV_NOT_SUPPORTED;
		throw new DAVException("Server does not support required WebDAV level 2", this.root.getWebdavResource().getStatusCode(), flags);
	    }
	} catch (HttpException e) {
	    throw new IOException("Bad mojo");
	}
    }

    public static DAVServer getDAVServer(HttpURL url) throws IOException {
	// Empty scope and no proxy.
	return getDAVServer(url, "");
    }

    /**
     * Scope and proxy only apply when a new server is built; a cached server keeps the values it
     * was created with.
     */
    public static DAVServer getDAVServer(HttpURL url, String scope, String proxyHost, int proxyPort) throws IOException {
	DAVServer server = (DAVServer) cache.get(cacheKey(url));
	if (server == null) {
	    server = new DAVServer(url, scope, proxyHost, proxyPort);
	    cache.put(cacheKey(url), server);
	}
	return server;
    }

    public static DAVServer getDAVServer(HttpURL url, String scope) throws IOException {
	return getDAVServer(url, scope, null, -1);
    }

    /**
     * After the cache entry is removed, the next getDAVServer for this user and URL builds and
     * probes a new server.
     */
    public void destroy() {
	resourcemap = null;
	cache.remove(cacheKey(rooturl));
    }

    /**
     * The escaped root URL with its user info, which HttpURL.getEscapedURI leaves out, so that each
     * user gets a server of their own.
     */
    private static String cacheKey(HttpURL url) {
	return url.getEscapedUserinfo() + "@" + url.getEscapedURI();
    }

    /**
     * davLevel only ever rises, so the order of capability tokens does not matter. Unknown tokens are
     * ignored.
     */
    private void checkCapability(String cap) {
	if (cap.equals("version-control")) this.versioningSupported = true;
	else if (cap.equals("1")) {
	    if (davLevel < 1) davLevel = 1;
	} else if (cap.equals("2")) {
	    if (davLevel < 2) davLevel = 2;
	} else if (cap.equals("access-control")) this.aclSupported = true;
    }


    protected DAVEditorFile getRoot() {
	return root;
    }

    public HttpURL getRootURL() {
	return this.rooturl;
    }

    public String getScope() {
	return this.scope;
    }

    public HttpClient getClient() {
	return this.client;
    }

    /**
     * Null when the user info in the root URL cannot be decoded.
     */
    public String getUsername() {
	try {
	    return this.rooturl.getUser();
	} catch (URIException e) {
	    return null;
	}
    }

    public DAVEditorFile getNode(String path) {
	return getNode(path, false);
    }

    public DAVEditorFile getNode(String path, Version version) {

	String realpath = version.getPath(this);
	String rooturlpath=null, rooturlfull=null;

	try {
	    rooturlfull = rooturl.toString();
	    rooturlpath = rooturl.getPath();
	} catch (Exception e) {
	    log("Bad URL", e);
	    return null;
	}

	// The full root URL is tried before the bare root path, so an absolute URL is cut whole.
	if (realpath.startsWith(rooturlfull))
	    realpath = realpath.substring(rooturlfull.length());
       	else if (realpath.startsWith(rooturlpath))
	    realpath = realpath.substring(rooturlpath.length());

	// The leading slash is dropped so that childURL appends below the root path instead of
	// replacing it.
	HttpURL newURL = childURL(rooturl,
				     realpath.startsWith("/") ? realpath.substring(1) : realpath);


	return VersionedDAVEditorFile.create(this, newURL, path, version);
    }

    /**
     * Walks from the root one path element at a time. With scope "" and path "/docs/a.xml", it
     * looks up "docs", then "a.xml" under it. If "a.xml" is missing, it returns a new node for
     * root plus "docs/a.xml".
     */
    public DAVEditorFile getNode(String path, boolean forceTreeFetch) {
	// Drops a three-character drive prefix such as "C:\" before the separators are converted.
	if (path.length() >= 3 &&
	    path.substring(1,3).equals(":\\")) {
	    path = path.substring(3);
	}
	// Backslashes become slashes on Windows, so the tokenizer below sees one kind of separator.
	path = path.replace(File.separatorChar, '/');

	// The scope is joined with no separator in between, so its end and the path's start must form
	// the intended path.
	path = scope + path;

	StringTokenizer tok = new StringTokenizer(path, "/");
	DAVEditorFile current = getRoot();

	while (tok.hasMoreTokens()) {
	    String pathelement = tok.nextToken();
	    if (pathelement.equals("")) continue;
	    DAVEditorFile next = current.getChild(pathelement, forceTreeFetch);
	    if (next == null) {
		// At the first missing step the whole path, not just the part walked so far, becomes a new
		// node under the root; later elements are not looked up.
		HttpURL newURL = childURL(rooturl, path.startsWith("/") ? path.substring(1) : path);
		return DAVEditorFile.create(this, newURL, path);
	    } else {
		current = next;
	    }
	}
	// An empty path, or one made only of slashes, returns the root itself.
	return current;
    }

    /**
     * A null parent gives null and an empty child gives the parent. Otherwise the child is looked
     * up with a forced fetch, and if it is missing a node is built for scope + parent path + "/" +
     * child, e.g. "/docs" and "a.xml" give "/docs/a.xml".
     */
    public DAVEditorFile getNode(DAVEditorFile parent, String child) {
	if (parent == null) return null;
	if (child == null || child.equals("")) return parent;

	DAVEditorFile node = parent.getChild(child, true);

	String fullpath = scope + parent.getPath() +
	    (parent.getPath().endsWith("/") ? "" : "/") + child;

	if(node == null) {
		HttpURL newURL = childURL(rooturl,
                     fullpath.startsWith("/") ? fullpath.substring(1) : fullpath);
		return DAVEditorFile.create(this, newURL, fullpath);
        } else {
		return node;
	}
    }

    /**
     * Resolves relative as a child of base's path: "http://h/dav" and "docs/a.xml" give
     * "http://h/dav/docs/a.xml". HttpURL's own constructor follows RFC 2396 and would replace the
     * last segment of a base path that does not end in "/".
     */
    static HttpURL childURL(HttpURL base, String relative) {
	try {
	    String path = base.getPath();
	    return new HttpURL(base, "./" + (path == null || path.endsWith("/") ? "" : base.getName() + "/") + relative);
	} catch (URIException e) {
	    // The checked URIException is turned into an unchecked one, so callers need no handler.
	    throw new IllegalArgumentException(e.getMessage());
	}
    }

    /**
     * Returns the resource registered for this URL, or builds an EditorDAVResource, which
     * registers itself with this server while its URL is set.
     */
    public WebdavResource getWebdavResource(HttpURL url) {
	WebdavResource res;
	synchronized (resourcemap) {
	    res = (WebdavResource) resourcemap.get(url.toString());
	}
	if (res != null) return res;
	try {
	    // With a client, the new resource shares that session. Without one, only the first call
	    // may build a resource with its own session, through the proxy if one is set.
	    if (getClient() != null) {
		res = new EditorDAVResource(this, getClient(), url);
	    } else if (gotClient == false) {
		gotClient = true;
		res = new EditorDAVResource(this, url, proxyHost, proxyPort);
	    } else {
		log("No client. This should be impossible, and is probably a fatal error.",
		    new Exception("Fatal internal logic error"));
		return null;
	    }
	} catch (Exception e) {
	    // A resource whose first property fetch failed, e.g. with a wrong password, is registered
	    // all the same, and its requests report the failure.
	    log("Failed to get WebdavResource", e);
	    synchronized (resourcemap) {
		// Null when nothing was registered for the URL before the failure.
		return (WebdavResource) resourcemap.get(url.toString());
	    }
	}
	
	return res;
    }

    /**
     * A later registration for the same URL string replaces the earlier one.
     */
    public void registerURL(WebdavResource res, HttpURL url) {
	synchronized (resourcemap) {
	    resourcemap.put(url.toString(), res);
	}
    }

    public void setHomeDirectory(String homedir) {
	this.homedir = homedir;
    }

    /**
     * Without a home directory, the scope's node is used. getNode prepends the scope itself.
     */
    public DAVEditorFile getHomeDirectory() {
	if (homedir == null) {
	    return getNode("");
	}
	// Forces a fetch of each step from the server instead of using children already known.
	return getNode(homedir, true);
    }

    public boolean hasVersioning() {
	return this.versioningSupported;
    }


    public boolean hasACLs() {
	return this.aclSupported;
    }

    /**
     * Labels are reported whenever version-control was advertised.
     */
    public boolean hasLabel() {
	return this.versioningSupported;
    }

    private void log(String msg) {
        // Log output goes to standard error only.
        System.err.println("LOG: " + msg);
    }

    private void log(String msg, Throwable t) {
        System.err.println("LOG (Exception follows): " + msg);
	// The message is printed first, then the stack trace.
	t.printStackTrace(System.err);
    }
}

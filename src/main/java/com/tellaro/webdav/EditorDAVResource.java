/*
 * Extends Slide's WebdavResource so that a DAVServer's resources share one HttpClient and are
 * registered with that server under their URLs. It also asks for current-user-privilege-set along
 * with the basic properties. Lock queries fetch the properties again once they are more than five
 * minutes old. GET and PROPFIND send a Label header when setUseLabel has set one. The OPTIONS,
 * GET, PROPFIND and LOCK overrides record status codes that DAVServer reads after its requests.
 */
package com.tellaro.webdav;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.PropertyName;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.WebdavState;
import org.apache.webdav.lib.methods.LockMethod;
import org.apache.webdav.lib.methods.OptionsMethod;
import org.apache.webdav.lib.methods.PropFindMethod;
import org.apache.webdav.lib.properties.CurrentUserPrivilegeSetProperty;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;


public class EditorDAVResource extends WebdavResource {
    /**
     * Namespace of every property requested in setBasicProperties.
     */
    public static final String DAV = "DAV:";

    /**
     * Filled by processProperty from PROPFIND responses; null until one arrives.
     */
    protected CurrentUserPrivilegeSetProperty privileges;
    protected DAVServer server;
    /**
     * Time in milliseconds of the last setBasicProperties call; starting at 0, it makes the first
     * checkForUpdate fetch again.
     */
    protected long time;
    /**
     * Null means no Label header is sent.
     */
    protected String label = null;

    /**
     * Used by createWebdavResource for child resources: no URL is set and nothing is registered
     * here.
     */
    private EditorDAVResource(HttpClient client) {
	super(client);
    }

    /**
     * server is assigned before setHttpURL, because the three-argument override registers only
     * when server is set.
     */
    public EditorDAVResource(DAVServer server, HttpClient client, HttpURL httpURL) throws HttpException, IOException {
	super(client);
	this.server = server;
	setHttpURL(httpURL);
    }

    public EditorDAVResource(DAVServer server, HttpURL url, String proxyHost, int proxyPort) throws HttpException, IOException {
	// A proxy is set only when both a host and a positive port are given.
	if (proxyHost != null && proxyPort > 0) setProxy(proxyHost, proxyPort);
	this.server = server;
	setHttpURL(url);
    }

    /**
     * server is still null while super(url) runs, so this constructor registers the URL itself
     * afterwards.
     */
    public EditorDAVResource(DAVServer server, HttpURL url) throws HttpException, IOException {
	super(url);
	this.server = server;
	server.registerURL(this, url);
    }

    protected void setBasicProperties(int depth) throws HttpException, IOException {
	// The time is stamped before the request, so a failed fetch also waits five minutes before the
	// next try.
	this.time = System.currentTimeMillis();
	Vector properties = new Vector();
	properties.addElement(new PropertyName(DAV, "displayname" ));
	properties.addElement(new PropertyName(DAV, "getcontentlength" ));
	properties.addElement(new PropertyName(DAV, "getcontenttype" ));
	properties.addElement(new PropertyName(DAV, "getlastmodified" ));
	properties.addElement(new PropertyName(DAV, "lockdiscovery"));
	properties.addElement(new PropertyName(DAV, "resourcetype"));
	// Not handled by the library; processProperty keeps it in privileges.
	properties.addElement(new PropertyName(DAV, "current-user-privilege-set"));
	setNamedProp(depth, properties);
    }

    // Re-fetch the basic properties once they are older than five minutes
    protected void checkForUpdate() {
	long now = System.currentTimeMillis();
	// 1000 * 60 * 5 = 300000 ms.
	if ((now - this.time) > (1000 * 60 * 5)) {
	    try {
		setBasicProperties(defaultDepth);
	    } catch (Exception e) {
		// On failure the stack trace is printed and the old property values stay in use.
		e.printStackTrace(System.err);
	    }
	}
    }

    public boolean isLocked() {
	checkForUpdate();
	return super.isLocked();
    }

    public LockDiscoveryProperty getLockDiscovery() {
	checkForUpdate();
	return super.getLockDiscovery();
    }

    public CurrentUserPrivilegeSetProperty getPrivileges () {
	return privileges;
    }

    /**
     * Children built by the library get this server, so they can register their own URLs.
     */
    protected WebdavResource createWebdavResource(HttpClient client) {
	EditorDAVResource res = new EditorDAVResource(client);
	res.setServer(server);
	return res;
    }

    /**
     * Only the privilege set is kept here; every other property goes to the library's handling.
     */
    protected void processProperty(Property property) {
	if (property instanceof CurrentUserPrivilegeSetProperty) {
	    privileges = (CurrentUserPrivilegeSetProperty)property;
	} else {
	    super.processProperty(property);
	}
    }

    public HttpClient getClient() {
	return this.client;
    }

    public void setHttpURL (HttpURL url, int action, int depth)
        throws HttpException, IOException {

	// Once a URL is set, any further setHttpURL throws, so each resource is registered under one
	// URL only.
	if (httpURL != null) {
	    throw new HttpException("Internal logic error. Brokenness will follow.");
	}
	// Registration comes before the library's property fetch, so getWebdavResource's catch block
	// still finds the resource when that fetch fails.
	if (server != null) server.registerURL(this, url);
	super.setHttpURL(url, action, depth);
    }

    public void setServer(DAVServer server) {
	this.server = server;
    }

    public void setUseLabel(String label) {
	this.label = label;
    }

    public InputStream getMethodData() throws HttpException, IOException {
        setClient();
        // GET on the escaped path, with redirects followed and the response body not buffered on
        // disk.
        GetMethod getmethod = new GetMethod(httpURL.getEscapedPath());
        getmethod.setFollowRedirects(true);
        getmethod.setUseDisk(false);

	if (label != null) getmethod.setRequestHeader("Label", label);

	client.executeMethod(getmethod);

	int statusCode = getmethod.getStatusCode();
	setStatusCode(statusCode);
        // A 2xx answer returns the body stream; any other status raises an IOException naming the
        // code.
        if (statusCode >= 200 && statusCode < 300) {
            return getmethod.getResponseBodyAsStream();
        } else {
            throw new IOException("Couldn't get file: " + statusCode);
        }
    }


    public Enumeration propfindMethod(String path, int depth, Vector props)
        throws IOException, HttpException {
        setClient();
	// The path is URL-encoded before use, and the optional Label header selects a labelled
	// version.
	PropFindMethod method = new PropFindMethod(URIUtil.encodePath(path), depth, props.elements());
        method.setFollowRedirects(true);
	if (label != null) method.setRequestHeader("Label", label);
        client.executeMethod(method);
	// A 401 answer raises an exception before any status is recorded.
	if (method.getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
	    throw new HttpException("Username and/or password incorrect: Unauthorized");
	// The status is recorded only while the library's thisResource flag is set, then the flag is
	// cleared.
	if (thisResource) {
	    setStatusCode(method.getStatusCode());
	    thisResource = false;
	}
	return method.getResponses();
    }

    public boolean optionsMethod(String path) throws HttpException, IOException {
        setClient();
        OptionsMethod optionsmethod;
        // "*" is sent as is for a server-wide OPTIONS request; any other path is encoded.
        if (path.trim().equals("*"))
            optionsmethod = new OptionsMethod("*");
        else
            optionsmethod = new OptionsMethod(URIUtil.encodePath(path));
        optionsmethod.setFollowRedirects(true);
        client.executeMethod(optionsmethod);

	int statusCode = optionsmethod.getStatusCode();
	setStatusCode(statusCode);
        if (statusCode >= 200 && statusCode < 300) {
            // Allowed methods and capabilities are replaced only on success; DAVServer's
            // constructor reads the capabilities.
            allowedMethods = optionsmethod.getAllowedMethods();
            davCapabilities = optionsmethod.getDavCapabilities();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refreshes the lock whose token lock() or hasLock() recorded for this path.
     */
    public boolean refreshLockMethod(int timeout) throws HttpException, IOException {
        setClient();
        // The token is looked up in the client state by the unescaped path.
        String token = ((WebdavState) client.getState()).getLock(httpURL.getPath());
        LockMethod method = new LockMethod(httpURL.getEscapedPath(), token, timeout);
        int statusCode = client.executeMethod(method);
        setStatusCode(statusCode);
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean optionsMethod() throws HttpException, IOException {
	// OPTIONS on this resource's own path.
	return optionsMethod(httpURL.getPath());
    }
}

/*
 * Presents one stored version of a WebDAV file as a read-only file: the superclass is built on the
 * version's own path, while headpath keeps the current file's path so getName and getRealPath
 * still match what the user picked. getPath gives the version URL as a path relative to the server
 * root, canWrite is false and putContents yields no stream.
 */
package com.tellaro.webdav;

import java.io.OutputStream;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;

/**
 * This represents a particular version of a file. All operations on this
 * file not related to reading will be unsupported.
 */
public class VersionedDAVEditorFile extends DAVEditorFile {
	/**
	 * Path of the file's current version, read by getName and getRealPath instead of the version
	 * path.
	 */
	protected String headpath;

	protected VersionedDAVEditorFile(DAVServer server, String path, Version version, HttpURL url) {
		super(server,version.getPath(server),url);
		headpath = path;
	}

	public static VersionedDAVEditorFile create(DAVServer server, HttpURL url, String path, Version version) {
		return new VersionedDAVEditorFile(server,path,version,url);
	}

	public String getName() {
		String name = headpath;
		int off = name.lastIndexOf('/');
		if (off >= 0)
			return name.substring(off + 1);
		return name;
	}

	public String getPath() {
		String rootPath, path;
		try {
			rootPath = getServer().getRootURL().getPath();
			path = getURL().getPath();
		} catch (URIException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		// Strips the server root but keeps the leading slash: root /dav/ and URL path
		// /dav/docs/a.txt give /docs/a.txt, as does root /dav; a path outside the root is left
		// unchanged.
		if (path.startsWith(rootPath)) {
			if (rootPath.endsWith("/")) {
				path = path.substring(rootPath.length() - 1);
			} else {
				path = path.substring(rootPath.length());
			}
		}
		if (path.equals(""))
			path = "/";
		if (path.startsWith("/t")) {
			System.out.println("getServer().getRootURL().getEscapedPath()=" + getServer().getRootURL().getEscapedPath());
			System.out.println("getServer().getScope()=" + getServer().getScope());
			System.out.println("rootPath=" + rootPath);
			System.out.println("path=" + path);
			new Exception("bad path").printStackTrace();
		}
		return path;
	}

	public boolean canWrite() {
		return false;
	}

	public OutputStream putContents(boolean newVersion) {
		return null;
	}

	public String getRealPath() {
		return headpath;
	}
}

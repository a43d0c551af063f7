/*
 * Buffers everything written in memory and uploads it to the file's WebDAV resource with one PUT,
 * using the given content type, when close is called. For a new version it then releases and
 * retakes the lock. Any failure in the upload surfaces from close as an IOException, and the
 * finalizer closes, and so uploads, a stream that was never closed.
 */
package com.tellaro.webdav;

import java.io.IOException;

import org.apache.webdav.lib.WebdavResource;

// default scope
final class WebdavOutputStream
extends java.io.OutputStream {
  String path;
  /**
   * Set only after a successful upload, so a failed close keeps the buffer and can be called
   * again.
   */
  boolean closed = false;
  java.io.ByteArrayOutputStream os;
  DAVEditorFile file;
  String contenttype;
  boolean newVersion;
  int timeout;

  public WebdavOutputStream(DAVEditorFile file,
                            String contenttype,
                            boolean newVersion,
                            int timeout) {
    this.file = file;
    this.contenttype = contenttype;
    this.newVersion = newVersion;
    this.timeout = timeout;
    os = new java.io.ByteArrayOutputStream();
  }

  public void write(int b) throws IOException {
    os.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    os.write(b, off, len);
  }

  public void write(byte[] b) throws IOException {
    os.write(b);
  }

  public void close() throws IOException {
    super.close();
    if (closed) {
      return;
    }
    try {
      WebdavResource res = file.getWebdavResource();
      res.setContentType(contenttype);
      if (!res.putMethod(os.toByteArray())) {
        throw new IOException("PUT failed: " + res.getStatusCode()
                + " (" + res.getStatusMessage() + ")");
      }
      // For a new version the lock is released and taken again for the server user with the same
      // timeout. If unlock fails, nothing is relocked; a refused relock fails the close.
      if (newVersion) {
        if (res.unlockMethod())
        {
          if (!res.lockMethod(file.getServer().getUsername(),
                         timeout)) {
            throw new IOException("LOCK failed: " + res.getStatusCode()
                    + " (" + res.getStatusMessage() + ")");
          }
        }
      }
    }
    catch (Exception e) {
      // Wraps every failure, including the PUT and LOCK errors above, so callers see one message
      // prefix.
      throw new IOException("Couldn't write file over webdav: "
                            + e.getMessage());
    }
    os.close();
    closed = true;
  }

  /** Try to close if we're being garbage collected. */
  public void finalize() {
    if (!closed) {
      try {
        close();
      } catch (Throwable t) {
        System.out.println("Potentially critical failure in finalizer!");
        t.printStackTrace();
      }
    }
  }
}

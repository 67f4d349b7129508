/*
 * Holds a document's content as a stream supplier plus its size and media type, which come either
 * from HTTP response headers or straight from the caller; the content is read only when getBytes
 * invokes the supplier.
 */
package crawler.common.sharepoint.dto;

import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;

/**
 * Specific Sharepoint data transfer object for documents.
 */
public class SharepointDocument {
  private Callable<InputStream> inputStreamCallable;
  /**
   * Stays -1 when no Content-Length header is present, which marks the size as unknown.
   */
  private long contentLength = -1;
  private String contentType = null;

  public SharepointDocument(Callable<InputStream> inputStream, Header[] headers) {
    inputStreamCallable = inputStream;

    // Header names match case-insensitively, a repeated header overwrites the earlier value, and a
    // non-numeric length throws NumberFormatException.
    for (Header h : headers) {
      if (h.getName().equalsIgnoreCase("Content-Length")) {
        contentLength = Long.parseLong(h.getValue());
      }
      if (h.getName().equalsIgnoreCase("Content-Type")) {
        contentType = h.getValue();
      }
    }
  }

  public SharepointDocument(Callable<InputStream> inputStream, long contentLength, String contentType) {
    inputStreamCallable = inputStream;
    this.contentLength = contentLength;
    this.contentType = contentType;
  }

  public long getContentLength() {
    return contentLength;
  }

  public Callable<InputStream> getInputStreamCallable() {
    return inputStreamCallable;
  }

  public String getContentType() {
    return contentType;
  }

  /**
   * Every call obtains a new stream from the supplier and closes it after reading.
   */
  public byte[] getBytes() throws Exception {
    try (InputStream is = inputStreamCallable.call()) {
      return IOUtils.toByteArray(is);
    }
  }
}

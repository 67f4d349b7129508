package crawler.common.sharepoint.exception;

/**
 * HTTP 503 from a Sharepoint service; retried.
 */
public class SharepointServiceUnavailableException extends SharepointException {
  public SharepointServiceUnavailableException(String message, Throwable cause) {
    super(message, cause);
  }
}

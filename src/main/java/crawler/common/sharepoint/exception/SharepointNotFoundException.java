package crawler.common.sharepoint.exception;

/**
 * HTTP 404 from a Sharepoint service; not retried.
 */
public class SharepointNotFoundException extends SharepointException {
  public SharepointNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }
}

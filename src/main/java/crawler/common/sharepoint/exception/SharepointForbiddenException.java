package crawler.common.sharepoint.exception;

/**
 * HTTP 403 from a Sharepoint service; not retried.
 */
public class SharepointForbiddenException extends SharepointException {
  public SharepointForbiddenException(String message, Throwable cause) {
    super(message, cause);
  }
}

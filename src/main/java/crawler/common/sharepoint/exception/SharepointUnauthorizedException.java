package crawler.common.sharepoint.exception;

/**
 * HTTP 401 from a Sharepoint service; not retried.
 */
public class SharepointUnauthorizedException extends SharepointException {
  public SharepointUnauthorizedException(String message, Throwable cause) {
    super(message, cause);
  }
}

package crawler.common.sharepoint.exception;

/**
 * HTTP failure whose status has no exception of its own; retried.
 */
public class SharepointHttpException extends SharepointException {
  public SharepointHttpException(String message, Throwable cause) {
    super(message, cause);
  }
}

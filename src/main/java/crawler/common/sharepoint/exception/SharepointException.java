package crawler.common.sharepoint.exception;

/**
 * Failure of a call to a Sharepoint service.
 */
public class SharepointException extends Exception {
  public SharepointException(String message) {
    super(message);
  }

  public SharepointException(String message, Throwable cause) {
    super(message, cause);
  }
}

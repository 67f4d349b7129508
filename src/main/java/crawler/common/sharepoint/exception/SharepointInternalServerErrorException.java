package crawler.common.sharepoint.exception;

/**
 * HTTP 500 from a Sharepoint service; retried.
 */
public class SharepointInternalServerErrorException extends SharepointException {
  public SharepointInternalServerErrorException(String message, Throwable cause) {
    super(message, cause);
  }
}

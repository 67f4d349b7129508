package crawler.common.sharepoint.exception;

/**
 * SSL handshake or configuration failure while calling a Sharepoint service.
 */
public class SharepointSSLException extends SharepointException {
  public SharepointSSLException(String message) {
    super(message);
  }
}

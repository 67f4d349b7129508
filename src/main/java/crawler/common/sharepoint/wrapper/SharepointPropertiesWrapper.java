package crawler.common.sharepoint.wrapper;

import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.StopStrategy;
import com.github.rholder.retry.WaitStrategies;
import com.github.rholder.retry.WaitStrategy;

import java.util.concurrent.TimeUnit;

/**
 * Settings of the Sharepoint services; a caller sets the credentials and keeps the other defaults or changes them.
 */
public class SharepointPropertiesWrapper {
  public boolean sharepointOnline = false;
  public String username;
  public String password;
  public String domain;
  public WaitStrategy waitStrategy = WaitStrategies.fixedWait(1, TimeUnit.SECONDS);
  public StopStrategy stopStrategy = StopStrategies.stopAfterAttempt(3);
  public boolean logSoapMessages = false;
  public boolean replaceInvalidXmlEntities = false;
  public boolean avoidSslHostnameVerification = false;
  /** Connection, receive and response timeout, in milliseconds. */
  public long servicesTimeout = 60000;
}

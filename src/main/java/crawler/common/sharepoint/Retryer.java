package crawler.common.sharepoint;

import com.github.rholder.retry.RetryerBuilder;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the exception classes on which Sharepoint calls are retried.
 */
public class Retryer {
  private final Set<Class<? extends Throwable>> exceptionClasses = new CopyOnWriteArraySet<>();

  public void addExceptionClass(Class<? extends Throwable> exceptionClass) {
    exceptionClasses.add(exceptionClass);
  }

  /**
   * Sets the builder to retry when the thrown exception is an instance of an added class.
   */
  public <S> RetryerBuilder<S> newRetryerBuilder(RetryerBuilder<S> builder) {
    return builder.retryIfException(e -> exceptionClasses.stream().anyMatch(c -> c.isInstance(e)));
  }
}

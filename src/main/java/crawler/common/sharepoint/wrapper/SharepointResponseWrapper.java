package crawler.common.sharepoint.wrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.ws.AsyncHandler;
import javax.xml.ws.Response;

/**
 * Handler of an asynchronous Sharepoint call: keeps its answer, or the failure as Response.get() throws it.
 *
 * @param <T> type of the response
 */
public class SharepointResponseWrapper<T> implements AsyncHandler<T> {
  public final AtomicBoolean done = new AtomicBoolean(false);
  public final List<Exception> exceptions = new CopyOnWriteArrayList<>();
  private final long timeout;
  private volatile T response;

  /**
   * @param timeout milliseconds that {@link #waitForResponse()} waits
   */
  public SharepointResponseWrapper(long timeout) {
    this.timeout = timeout;
  }

  @Override
  public synchronized void handleResponse(Response<T> res) {
    if (done.get()) return;
    try {
      response = res.get();
    } catch (ExecutionException | InterruptedException e) {
      exceptions.add(e);
    }
    done.set(true);
    notifyAll();
  }

  /**
   * @return true when the answer or a failure came within the timeout, false when not
   */
  public synchronized boolean waitForResponse() throws InterruptedException {
    long end = System.currentTimeMillis() + timeout;
    for (long left = timeout; !done.get() && left > 0; left = end - System.currentTimeMillis()) {
      wait(left);
    }
    return done.get();
  }

  public T getResponse() {
    return response;
  }
}

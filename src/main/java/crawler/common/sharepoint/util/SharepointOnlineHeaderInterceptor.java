package crawler.common.sharepoint.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Sends the Sharepoint Online sign-in cookies and the form digest with every request.
 */
public class SharepointOnlineHeaderInterceptor extends AbstractPhaseInterceptor<Message> {
  private final String securityCookies;
  private final String serverDigest;

  /**
   * @param securityCookies value of the Cookie header, such as "FedAuth=...; rtFa=..."
   * @param serverDigest    form digest, sent as X-RequestDigest
   */
  public SharepointOnlineHeaderInterceptor(String securityCookies, String serverDigest) {
    super(Phase.POST_LOGICAL);
    this.securityCookies = securityCookies;
    this.serverDigest = serverDigest;
  }

  @Override
  public void handleMessage(Message message) throws Fault {
    @SuppressWarnings("unchecked")
    Map<String, List<String>> headers = (Map<String, List<String>>) message.get(Message.PROTOCOL_HEADERS);
    if (headers == null) {
      headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      message.put(Message.PROTOCOL_HEADERS, headers);
    }
    headers.put("Cookie", Collections.singletonList(securityCookies));
    headers.put("X-RequestDigest", Collections.singletonList(serverDigest));
  }
}

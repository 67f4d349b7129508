/*
 * Builds a JAX-WS proxy over Apache CXF for one SOAP endpoint and turns failures collected during
 * an asynchronous call into typed Sharepoint exceptions. The constructor joins base URL and path
 * into endpointAddress, and init must then run so createBean can authenticate, add optional
 * logging and XML interceptors, and set timeouts on the HTTP conduit it keeps. Callers pass a
 * pending call to waitForResponse, which either cancels it on timeout or hands the collected
 * exceptions to analyzeResponse. close releases the conduit and client that createBean stored.
 */
package crawler.common.sharepoint.service;

import com.github.rholder.retry.RetryerBuilder;
import com.lucidworks.connectors.anda.SharepointOnlineAuthenticator;
import com.lucidworks.connectors.anda.SharepointOnlineMissingRequiredCookies;
import com.sun.xml.bind.v2.ContextFactory;

import crawler.common.sharepoint.Retryer;
import crawler.common.sharepoint.exception.SharepointException;
import crawler.common.sharepoint.exception.SharepointForbiddenException;
import crawler.common.sharepoint.exception.SharepointHttpException;
import crawler.common.sharepoint.exception.SharepointInternalServerErrorException;
import crawler.common.sharepoint.exception.SharepointNotFoundException;
import crawler.common.sharepoint.exception.SharepointSSLException;
import crawler.common.sharepoint.exception.SharepointServiceUnavailableException;
import crawler.common.sharepoint.exception.SharepointUnauthorizedException;
import crawler.common.sharepoint.util.InvalidXmlEntityInterceptor;
import crawler.common.sharepoint.util.SharepointOnlineHeaderInterceptor;
import crawler.common.sharepoint.wrapper.SharepointPropertiesWrapper;
import crawler.common.sharepoint.wrapper.SharepointResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.cxf.binding.soap.SoapFault;
import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base implementation for sharepoint services.
 *
 * @param <T> type of the service class
 */
public class BaseService<T> {
  private static final Logger LOG = LoggerFactory.getLogger(BaseService.class);
  private static final String SOAP_FAULT_MESSAGE = "org.apache.cxf.binding.soap.SoapFault:";
  private static final String MESSAGE_NOT_AVAILABLE = "Message not available";
  private static final String SSL_HANDSHAKE_MESSAGE = "javax.net.ssl.SSLHandshakeException";
  private static final String SSL_ERROR_MESSAGE = "javax.net.ssl.SSLException";
  /**
   * Each pattern captures the rest of the line after its prefix, so
   * "org.apache.cxf.binding.soap.SoapFault: Access denied" yields "Access denied"; the SOAP
   * pattern adds only a space because its prefix already ends in a colon.
   */
  private final Pattern SOAP_FAULT_PATTERN = Pattern.compile(SOAP_FAULT_MESSAGE + " (.*)");
  private final Pattern SSL_HANDSHAKE_PATTERN = Pattern.compile(SSL_HANDSHAKE_MESSAGE + ": (.*)");
  private final Pattern SSL_ERROR_PATTERN = Pattern.compile(SSL_ERROR_MESSAGE + ": (.*)");
  protected String endpoint;
  protected Class<T> soapClass;
  protected String reference;
  protected QName soapService;
  protected T soap;
  protected SharepointPropertiesWrapper sharepointPropertiesWrapper;
  protected String endpointAddress;
  private Retryer retryer = new Retryer();
  private Client client;
  private HTTPConduit http;

  /**
   * Registers the generic HTTP, 500, 503 and NullPointerException types with this instance's retry
   * helper and lets it set up the given builder; this runs on every call, and callers chain
   * further rules onto the result, as createBean does.
   */
  protected <S> RetryerBuilder<S> newRetryerBuilder(RetryerBuilder<S> builder) {
    retryer.addExceptionClass(SharepointHttpException.class);
    retryer.addExceptionClass(SharepointInternalServerErrorException.class);
    retryer.addExceptionClass(SharepointServiceUnavailableException.class);
    retryer.addExceptionClass(NullPointerException.class);
    return retryer.newRetryerBuilder(builder);
  }

  public BaseService(String endpoint, Class<T> soapClass, String reference, QName soapService, SharepointPropertiesWrapper sharepointPropertiesWrapper) {
    this.endpoint = endpoint;
    this.soapClass = soapClass;
    this.reference = reference;
    this.soapService = soapService;
    this.sharepointPropertiesWrapper = sharepointPropertiesWrapper;

    // Plain concatenation with no separator, so a base "X/" and a path "Y" give "X/Y"; one of the
    // two must supply the slash.
    endpointAddress = endpoint + reference;
  }

  public void init() {
    // Points the thread's context class loader at the one holding the JAXB runtime so lookups made
    // while the port is built resolve there; the thread keeps this loader after init returns.
    Thread.currentThread().setContextClassLoader(ContextFactory.class.getClassLoader());
    soap = createBean();
  }

  protected T createBean() {
    Service service = Service.create(soapService);
    T soap = service.getPort(soapClass);

    BindingProvider bindingProvider = (BindingProvider) soap;

    SharepointOnlineAuthenticator sharePointOnlineAuthenticator = null;
    // The Office 365 login is retried on missing cookies and on the registered types, using the
    // configured wait and stop strategies; a failure that remains becomes a RuntimeException, so
    // no unauthenticated port is returned.
    if (sharepointPropertiesWrapper.sharepointOnline) {
      try {
        sharePointOnlineAuthenticator = newRetryerBuilder(RetryerBuilder.<SharepointOnlineAuthenticator>newBuilder())
            .withWaitStrategy(sharepointPropertiesWrapper.waitStrategy)
            .withStopStrategy(sharepointPropertiesWrapper.stopStrategy)
            .retryIfExceptionOfType(SharepointOnlineMissingRequiredCookies.class)
            .build().call(() -> {
              SharepointOnlineAuthenticator res = new SharepointOnlineAuthenticator();
              res.authenticate(sharepointPropertiesWrapper.username, sharepointPropertiesWrapper.password, endpointAddress);
              return res;
            });
      } catch (Exception e) {
        throw new RuntimeException("Could not authenticate with Microsoft Office 365 Online Login Server.", e);
      }
    } else {
      // NTLM credentials with no workstation name, stored under the key that CXF's asynchronous
      // conduit reads, which is why that conduit is forced below.
      Credentials credentials = new NTCredentials(sharepointPropertiesWrapper.username,
          sharepointPropertiesWrapper.password, null, sharepointPropertiesWrapper.domain);
      bindingProvider.getRequestContext().put(Credentials.class.getName(), credentials);
    }
    bindingProvider.getRequestContext().put("use.async.http.conduit", Boolean.TRUE);
    bindingProvider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointAddress);

    if (sharepointPropertiesWrapper.logSoapMessages) {
      List<Handler> chain = bindingProvider.getBinding().getHandlerChain();
      chain.add(new SOAPHandler<SOAPMessageContext>() {
        // Logs each message in full at info level, decoded with the platform default charset, then
        // marks outbound messages as UTF-8; a logging failure is only reported, but a failure to
        // set the charset aborts the exchange.
        @Override
        public boolean handleMessage(SOAPMessageContext context) {
          String endpointAddress = (String) context.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
          SOAPMessage msg = context.getMessage();
          Boolean outbound = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

          try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            msg.writeTo(out);
            String str = new String(out.toByteArray());
            LOG.info("Sharepoint xml [" + endpointAddress + "]" + (outbound ? " (Outbound)" : " (Inbound)") + ": " + str);
          } catch (Exception e) {
            LOG.error("Cannot get soap xml from message ", e);
          }

          if (outbound) {
            try {
              context.getMessage().setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
          }

          return true;
        }

        @Override
        public boolean handleFault(SOAPMessageContext context) {
          return true;
        }

        @Override
        public void close(MessageContext context) {
        }

        @Override
        public Set<QName> getHeaders() {
          return null;
        }
      });
      // The binding hands out a copy of its chain, so without setting the edited list back the
      // logging handler would never run.
      bindingProvider.getBinding().setHandlerChain(chain);
    }

    client = ClientProxy.getClient(bindingProvider);
    if (sharepointPropertiesWrapper.replaceInvalidXmlEntities) {
      client.getOutInterceptors().add(new InvalidXmlEntityInterceptor());
      client.getInInterceptors().add(new InvalidXmlEntityInterceptor());
    }
    // Only set after a successful Office 365 login; the interceptor adds the cookies and digest
    // obtained there to outgoing requests.
    if (sharePointOnlineAuthenticator != null) {
      client.getOutInterceptors().add(new SharepointOnlineHeaderInterceptor(sharePointOnlineAuthenticator.getSecurityCookies(), sharePointOnlineAuthenticator.getServerDigest()));
    }
    //Max child elements: system property if set, otherwise 5000000
    client.getEndpoint().put("org.apache.cxf.stax.maxChildElements", System.getProperty("org.apache.cxf.stax.maxChildElements") != null ?
        System.getProperty("org.apache.cxf.stax.maxChildElements") : "5000000");
    http = (HTTPConduit) client.getConduit();
    // The same servicesTimeout, read by CXF as milliseconds, bounds both connecting and receiving.
    HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
    httpClientPolicy.setConnectionTimeout(sharepointPropertiesWrapper.servicesTimeout);
    httpClientPolicy.setAllowChunking(false);
    httpClientPolicy.setReceiveTimeout(sharepointPropertiesWrapper.servicesTimeout);
    httpClientPolicy.setAutoRedirect(true);
    if (sharepointPropertiesWrapper.avoidSslHostnameVerification) {
      TLSClientParameters tlsClientParameters = new TLSClientParameters();
      tlsClientParameters.setDisableCNCheck(true);
      http.setTlsClientParameters(tlsClientParameters);
    }
    http.setClient(httpClientPolicy);

    return soap;
  }

  /**
   * Only when the wrapper reports that the response arrived are its exceptions analyzed; otherwise
   * it is flagged done, the call is cancelled with interruption, and the TimeoutException names
   * the setting and its value.
   */
  protected void waitForResponse(SharepointResponseWrapper<?> sharepointResponseWrapper, Future<?> response) throws Exception {
    if (sharepointResponseWrapper.waitForResponse()) {
      analyzeResponse(sharepointResponseWrapper);
    } else {
      sharepointResponseWrapper.done.set(true);
      response.cancel(true);
      throw new TimeoutException(String.format("Max. time (%s = %s) exceeded while waiting for Sharepoint response.", "sharepoint_services_timeout", sharepointPropertiesWrapper.servicesTimeout));
    }
  }

  /**
   * Greedy match from a quoted status to the last quote on the line, so "response '401:
   * Unauthorized' when calling X" gives "'401: Unauthorized'", while a later quote on that line
   * would widen the result.
   */
  private String getStatusMessage(String message){
    Pattern patternMessage = Pattern.compile("('[0-9]+\\:.*')");
    Matcher matcherMessage = patternMessage.matcher(message);
    if (matcherMessage.find()) {
      return matcherMessage.group(1);
    }

    return MESSAGE_NOT_AVAILABLE;
  }

  /**
   * Takes the first run of digits, so "'401: Unauthorized'" gives 401, while the not-available
   * text has none and gives -1; digits beyond int range throw NumberFormatException.
   */
  private int getStatus(String statusMessage){
    Pattern patternStatus = Pattern.compile("([0-9]+)");
    Matcher matcherStatus = patternStatus.matcher(statusMessage);
    if (matcherStatus.find()) {
      return Integer.parseInt(matcherStatus.group(0).trim());
    }
    return -1;
  }

  private String getMessageByPattern(String message, Pattern pattern){
    Matcher matcherMessage = pattern.matcher(message);
    if (matcherMessage.find()) {
      return matcherMessage.group(1);
    }

    return MESSAGE_NOT_AVAILABLE;
  }

  /**
   * An empty list returns normally. Otherwise the first exception whose message mentions
   * HTTPException decides the result through its status; -1 and codes without a case become
   * SharepointHttpException, one of the types newRetryerBuilder registers, like the 500 and 503
   * exceptions.
   */
  private void analyzeResponse(SharepointResponseWrapper<?> sharepointResponseWrapper) throws SharepointException {
    List<Exception> exceptions = sharepointResponseWrapper.exceptions;
    if (exceptions.size() == 0) return;
    String message = null;
    Exception exception = null;
    for (Exception e : exceptions) {
      if (e.getMessage() != null && e.getMessage().contains("HTTPException")) {
        message = e.getMessage();
        exception = e;
        break;
      }
    }

    if (message != null && exception != null) {
      String statusMessage = getStatusMessage(message);
      int status = getStatus(statusMessage);

      switch (status) {
        case 401:
          throw new SharepointUnauthorizedException("HTTP response " + statusMessage + " for endpoint: " + endpointAddress, exception);
        case 403:
          throw new SharepointForbiddenException("HTTP response " + statusMessage + " for endpoint: " + endpointAddress, exception);
        case 404:
          throw new SharepointNotFoundException("HTTP response " + statusMessage + " for endpoint: " + endpointAddress, exception);
        case 500:
          throw new SharepointInternalServerErrorException("HTTP response " + statusMessage + " for endpoint: " + endpointAddress, exception);
        case 503:
          throw new SharepointServiceUnavailableException("HTTP response " + statusMessage + " for endpoint: " + endpointAddress, exception);
        default:
          throw new SharepointHttpException("HTTP response " + statusMessage + " for endpoint: " + endpointAddress, exception);
      }
    }

    // Reached only when no message mentions HTTPException. Exceptions are checked in list order
    // and the first runtime, SOAP fault or SSL one is thrown; others are logged and skipped, and
    // if none matches a generic SharepointException is thrown.
    for (Exception e : exceptions) {
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else if (e.getMessage() != null && e.getMessage().contains(SOAP_FAULT_MESSAGE)) {
        String causeMsg = "(not available)";
        if (e.getCause() != null) {
          SoapFault cause = (SoapFault) e.getCause();
          if (cause.hasDetails()) {
            Element detailElm = cause.getDetail();
            if(detailElm != null) {
              NodeList errorStrings = detailElm.getElementsByTagName("errorstring");
              NodeList errorCodes = detailElm.getElementsByTagName("errorcode");
              String errorString = errorStrings.getLength() > 0 ? errorStrings.item(0).getTextContent() : "(not available)";
              String errorCode = errorCodes.getLength() > 0 ? errorCodes.item(0).getTextContent() : "(not available)";
              causeMsg = String.format("Got fault from Sharepoint Service error string: \"%s\", errorCode: \"%s\"", errorString, errorCode);
            }
          }
        }

        // A fault ending in "SoapFault: Access denied" with no detail gives "Soap fault from
        // sharepoint soap service Access denied Cause: (not available)".
        throw new SharepointException("Soap fault from sharepoint soap service " + getMessageByPattern(e.getMessage(), SOAP_FAULT_PATTERN) + " Cause: " + causeMsg);
      } else if (e.getMessage() != null && e.getMessage().contains(SSL_HANDSHAKE_MESSAGE)) {
        throw new SharepointSSLException("SSL Handshake issue. Check your SSL configuration settings. " + getMessageByPattern(e.getMessage(), SSL_HANDSHAKE_PATTERN));
      } else if (e.getMessage() != null && e.getMessage().contains(SSL_ERROR_MESSAGE)){
        throw new SharepointSSLException("Error related to SSL configuration. Check your SSL configuration settings. " + getMessageByPattern(e.getMessage(), SSL_ERROR_PATTERN));
      }
      LOG.error("Sharepoint error for endpoint: " + endpointAddress, e);
    }
    throw new SharepointException("Unknown HTTP status response for endpoint: " + endpointAddress);
  }

  /**
   * The null checks let close run before init, since only createBean sets the conduit and client.
   */
  public void close() {
    if (http != null) http.close();
    if (client != null) client.destroy();
  }


  public SharepointPropertiesWrapper getSharepointPropertiesWrapper() {
    return sharepointPropertiesWrapper;
  }
}

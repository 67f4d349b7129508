/*
 * Exercises WebsService, SiteDataService and a plain BaseService against a SharepointStandIn
 * server, started once for the class and stopped after all tests. Each test builds its settings
 * through settings(), and most go through title(), which opens a WebsService, reads one web's
 * Title and always closes it. failure() unwraps the ExecutionException that the retrying call
 * throws for a failure it does not retry, so tests can check which exception was chosen.
 * analyzed() checks the mapping alone by feeding a ready failure straight to waitForResponse.
 */
package crawler.common.sharepoint.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;

import crawler.common.sharepoint.dto.SharepointDocument;
import crawler.common.sharepoint.exception.SharepointException;
import crawler.common.sharepoint.exception.SharepointForbiddenException;
import crawler.common.sharepoint.exception.SharepointHttpException;
import crawler.common.sharepoint.exception.SharepointInternalServerErrorException;
import crawler.common.sharepoint.exception.SharepointNotFoundException;
import crawler.common.sharepoint.exception.SharepointSSLException;
import crawler.common.sharepoint.exception.SharepointServiceUnavailableException;
import crawler.common.sharepoint.exception.SharepointUnauthorizedException;
import crawler.common.sharepoint.stubs.lists.Lists;
import crawler.common.sharepoint.stubs.lists.ListsSoap;
import crawler.common.sharepoint.stubs.sitedata.GetWebResponse;
import crawler.common.sharepoint.wrapper.SharepointPropertiesWrapper;
import crawler.common.sharepoint.wrapper.SharepointResponseWrapper;

import example.SharepointExample.SiteDataService;
import example.SharepointExample.WebsService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.cxf.transport.http.HTTPException;
import org.apache.http.Header;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import standin.SharepointStandIn;

/**
 * The library's jobs through BaseService's subclasses in the example, against the SharePoint stand-in.
 */
class BaseServiceTest {
  private static SharepointStandIn server;
  private static String site;

  @BeforeAll
  static void start() throws Exception {
    // JSSE reads these properties when the default SSL context is first built, so they are set
    // before any service starts.
    System.setProperty("javax.net.ssl.trustStore", "stubs/standin.p12");
    System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    server = new SharepointStandIn(Paths.get("stubs/site.properties"), 0, 0);
    // site uses the HTTP port the server reports after starting, not a fixed one.
    site = "http://127.0.0.1:" + server.httpPort() + "/sites/dev";
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  /**
   * noWait keeps retried attempts from sleeping the default one second each; the default
   * three-attempt stop stays.
   */
  private static SharepointPropertiesWrapper settings(String username) {
    SharepointPropertiesWrapper settings = new SharepointPropertiesWrapper();
    settings.username = username;
    settings.password = "secret";
    settings.domain = "CONTOSO";
    settings.waitStrategy = WaitStrategies.noWait();
    return settings;
  }

  private static WebsService webs(String endpoint, SharepointPropertiesWrapper settings) {
    WebsService webs = new WebsService(endpoint, settings);
    webs.init();
    return webs;
  }

  /**
   * The finally closes the service whether getWeb answers or throws, so a failing test leaves no
   * service open.
   */
  private static String title(String endpoint, SharepointPropertiesWrapper settings, String webUrl) throws Exception {
    WebsService webs = webs(endpoint, settings);
    try {
      return webs.getWeb(webUrl).getAttribute("Title");
    } finally {
      webs.close();
    }
  }

  /** The retrying call ends in ExecutionException for a failure that is not retried. */
  private static Throwable failure(Executable call) {
    // assertThrows fails the test if the call throws anything else, including the RetryException
    // that a retried failure ends in after its last attempt.
    return assertThrows(ExecutionException.class, call).getCause();
  }

  @Test
  void onPremisesNtlm() throws Exception {
    WebsService webs = webs(site, settings("alice"));
    // getWeb accepts both a full URL and a server-relative path.
    assertEquals("Development", webs.getWeb(site).getAttribute("Title"));
    assertEquals("Human Resources", webs.getWeb("/sites/hr").getAttribute("Title"));
    webs.close();

    SiteDataService siteData = new SiteDataService(site, settings("alice"));
    siteData.init();
    GetWebResponse web = siteData.getWeb();
    assertEquals(0, web.getGetWebResult());
    assertEquals("Development", web.getSWebMetadata().getTitle());
    assertEquals(site, web.getSWebMetadata().getURL());
    siteData.close();

    // A BaseService for ListsSoap works without a subclass, and after init its soap field is set.
    BaseService<ListsSoap> lists = new BaseService<>(site, ListsSoap.class, "/_vti_bin/Lists.asmx", Lists.SERVICE, settings("alice"));
    lists.init();
    assertNotNull(lists.soap);
    lists.close();
  }

  @Test
  void sharepointOnlineSignIn() throws Exception {
    SharepointPropertiesWrapper settings = settings("alice");
    settings.sharepointOnline = true;
    assertEquals("Development", title(site, settings, "/sites/dev"));

    settings.password = "wrong";
    settings.stopStrategy = StopStrategies.stopAfterAttempt(2);
    // With a wrong password the failure comes from init inside webs(), before any GetWeb call, as
    // a RuntimeException whose message starts with Could not authenticate.
    RuntimeException e = assertThrows(RuntimeException.class, () -> webs(site, settings));
    assertTrue(e.getMessage().startsWith("Could not authenticate"), e.getMessage());
  }

  @Test
  void logsSoapMessages() throws Exception {
    SharepointPropertiesWrapper settings = settings("alice");
    settings.logSoapMessages = true;
    // System.err is swapped to capture the SOAP log and restored in finally, so a failing call
    // does not leave it redirected.
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try {
      title(site, settings, "/sites/hr");
    } finally {
      System.setErr(err);
    }
    // (?s) lets .* cross lines, while [^\n]* keeps the webUrl element on the same line as the
    // (Outbound): marker.
    assertTrue(log.toString().matches("(?s).*\\(Outbound\\): [^\n]*<webUrl>/sites/hr</webUrl>.*"), log.toString());
    assertTrue(log.toString().matches("(?s).*\\(Inbound\\): [^\n]*Title=\"Human Resources\".*"), log.toString());
  }

  @Test
  void replacesInvalidXmlEntities() throws Exception {
    SharepointPropertiesWrapper settings = settings("alice");
    // Without replaceInvalidXmlEntities the answer for /sites/dev/team does not parse, and the
    // resulting SharepointException is not retried.
    assertInstanceOf(SharepointException.class, failure(() -> title(site, settings, "/sites/dev/team")));

    settings.replaceInvalidXmlEntities = true;
    // &#1; is dropped, the allowed &#9; stays.
    assertEquals("Team\tSite", title(site, settings, "/sites/dev/team"));
  }

  @Test
  void avoidsSslHostnameVerification() throws Exception {
    String secureSite = "https://127.0.0.1:" + server.httpsPort() + "/sites/dev";
    SharepointPropertiesWrapper settings = settings("alice");
    assertInstanceOf(SharepointException.class, failure(() -> title(secureSite, settings, "/sites/dev")));

    settings.avoidSslHostnameVerification = true;
    assertEquals("Development", title(secureSite, settings, "/sites/dev"));
  }

  @Test
  void failuresOfTheCall() {
    SharepointPropertiesWrapper settings = settings("alice");
    // A one-second timeout makes /sites/slow end in TimeoutException, whose message names the
    // configured value.
    settings.servicesTimeout = 1000;
    Throwable timeout = failure(() -> title(site, settings, "/sites/slow"));
    assertInstanceOf(TimeoutException.class, timeout);
    assertTrue(timeout.getMessage().contains("sharepoint_services_timeout = 1000"), timeout.getMessage());

    // After a second 401, CXF's conduit gives up with "Authorization loop detected" instead of the status: a
    // SharepointException that is not retried.
    assertEquals(SharepointException.class, failure(() -> title(site, settings("mallory"), "/sites/dev")).getClass());
    // An endpoint under /missing gives a SharepointNotFoundException, which is not retried.
    assertInstanceOf(SharepointNotFoundException.class, failure(() -> title(site + "/missing", settings, "/sites/dev")));

    // A SOAP fault maps to a plain SharepointException, whose message carries the fault string and
    // the server's error code.
    Throwable fault = failure(() -> title(site, settings, "/sites/none"));
    assertEquals(SharepointException.class, fault.getClass());
    assertTrue(fault.getMessage().startsWith("Soap fault from sharepoint soap service Exception of type 'SoapServerException' was thrown."), fault.getMessage());
    assertTrue(fault.getMessage().contains("error string: \"The web /sites/none does not exist.\", errorCode: \"0x82000001\""), fault.getMessage());
  }

  /** What waitForResponse throws for an answer that failed with this exception, as Response.get() threw it. */
  private static SharepointException analyzed(BaseService<?> service, Exception failure) {
    // The wrapper is marked done with the failure already in exceptions, so
    // SharepointResponseWrapper.waitForResponse returns at once. BaseService.waitForResponse then
    // turns the stored failure into its SharepointException, with null passed for the Future.
    SharepointResponseWrapper<Object> response = new SharepointResponseWrapper<>(1000);
    response.exceptions.add(failure);
    response.done.set(true);
    return assertThrows(SharepointException.class, () -> service.waitForResponse(response, null));
  }

  @Test
  void mapsHttpStatusesToExceptions() throws Exception {
    BaseService<ListsSoap> service = new BaseService<>(site, ListsSoap.class, "/_vti_bin/Lists.asmx", Lists.SERVICE, settings("alice"));
    // Each status with its own class maps to that class; 502 has none and falls back to
    // SharepointHttpException.
    Map<Integer, Class<?>> expected = Map.of(401, SharepointUnauthorizedException.class, 403, SharepointForbiddenException.class,
        404, SharepointNotFoundException.class, 500, SharepointInternalServerErrorException.class,
        503, SharepointServiceUnavailableException.class, 502, SharepointHttpException.class);
    for (Map.Entry<Integer, Class<?>> status : expected.entrySet()) {
      // The HTTPException is wrapped in ExecutionException, as Response.get() throws it. The
      // message starts with the status and reason, as in HTTP response '404: Reason'.
      Exception e = analyzed(service, new ExecutionException(new HTTPException(status.getKey(), "Reason", new URL(site))));
      assertEquals(status.getValue(), e.getClass());
      assertTrue(e.getMessage().startsWith("HTTP response '" + status.getKey() + ": Reason'"), e.getMessage());
    }
    // Both the handshake subclass and plain SSLException map to SharepointSSLException, with the
    // cause's message at the end.
    for (Exception ssl : new Exception[] {new SSLHandshakeException("no trusted certificate"), new SSLException("no trusted certificate")}) {
      Exception e = analyzed(service, new ExecutionException(ssl));
      assertEquals(SharepointSSLException.class, e.getClass());
      assertTrue(e.getMessage().endsWith("Check your SSL configuration settings. no trusted certificate"), e.getMessage());
    }
    // An exception without a message, here an interrupted Response.get().
    assertTrue(analyzed(service, new InterruptedException()).getMessage().startsWith("Unknown HTTP status response"));
  }

  @Test
  void retriesTheTransientFailuresOnly() throws Exception {
    BaseService<ListsSoap> service = new BaseService<>(site, ListsSoap.class, "/_vti_bin/Lists.asmx", Lists.SERVICE, settings("alice"));
    AtomicInteger calls = new AtomicInteger();
    // Attempts 1 and 2 throw a retried 503 and attempt 3 answers; stopAfterAttempt(3) allows
    // exactly that, so calls ends at 3.
    String answer = service.newRetryerBuilder(RetryerBuilder.<String>newBuilder())
        .withStopStrategy(StopStrategies.stopAfterAttempt(3)).build().call(() -> {
          if (calls.incrementAndGet() < 3) throw new SharepointServiceUnavailableException("busy", null);
          return "answer";
        });
    assertEquals("answer", answer);
    assertEquals(3, calls.get());

    calls.set(0);
    // A 401 is not retried: the first attempt's exception ends the call in ExecutionException, and
    // calls stays at 1.
    failure(() -> service.newRetryerBuilder(RetryerBuilder.<String>newBuilder())
        .withStopStrategy(StopStrategies.stopAfterAttempt(3)).build().call(() -> {
          calls.incrementAndGet();
          throw new SharepointUnauthorizedException("denied", null);
        }));
    assertEquals(1, calls.get());
  }

  @Test
  void readsADownloadedDocument() throws Exception {
    BasicCredentialsProvider credentials = new BasicCredentialsProvider();
    credentials.setCredentials(AuthScope.ANY, new NTCredentials("alice", "secret", null, "CONTOSO"));
    try (CloseableHttpClient client = HttpClients.custom().setDefaultCredentialsProvider(credentials).build();
         CloseableHttpResponse response = client.execute(new HttpGet(site + "/Shared%20Documents/readme.txt"))) {
      SharepointDocument document = new SharepointDocument(() -> response.getEntity().getContent(), response.getAllHeaders());
      // 24 is the byte length of the ASCII body checked below, so getBytes() in the default
      // charset matches the body exactly.
      assertEquals(24, document.getContentLength());
      assertEquals("text/plain; charset=utf-8", document.getContentType());
      assertArrayEquals("Hello from the stand-in.".getBytes(), document.getBytes());
    }
    // Header names are case-insensitive.
    SharepointDocument lowercase = new SharepointDocument(() -> null, new Header[] {new BasicHeader("content-length", "24"), new BasicHeader("content-type", "text/plain")});
    assertEquals(24, lowercase.getContentLength());
    assertEquals("text/plain", lowercase.getContentType());
  }
}

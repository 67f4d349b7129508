/*
 * Runs a command-line check of the library against one server. The flags --online, --log and
 * --replace set fields of a SharepointPropertiesWrapper, and the other arguments are taken in
 * order as endpoint, user, password, domain, document URL and any web URLs. A WebsService is
 * opened, asked for the Title of each web URL, and closed. A SiteDataService then reads the
 * endpoint's own web. Last, the document is fetched with HttpClient, using Sharepoint Online
 * cookies or NTLM credentials, and printed as UTF-8 text.
 */
package example;

import com.github.rholder.retry.RetryerBuilder;
import com.lucidworks.connectors.anda.SharepointOnlineAuthenticator;

import crawler.common.sharepoint.dto.SharepointDocument;
import crawler.common.sharepoint.service.BaseService;
import crawler.common.sharepoint.stubs.sitedata.SiteData;
import crawler.common.sharepoint.stubs.sitedata.SiteDataSoap;
import crawler.common.sharepoint.stubs.webs.GetWebResponse;
import crawler.common.sharepoint.stubs.webs.Webs;
import crawler.common.sharepoint.stubs.webs.WebsSoap;
import crawler.common.sharepoint.wrapper.SharepointPropertiesWrapper;
import crawler.common.sharepoint.wrapper.SharepointResponseWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cxf.BusFactory;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.w3c.dom.Element;

/**
 * Prints the title of each web URL given, the SiteData title and URL of the endpoint's web, and one document.
 * Arguments: endpoint user password domain documentUrl [webUrl...], with the flags --online, --log and --replace.
 */
public class SharepointExample {

  /** The Webs service: GetWeb answers a web's Web element. */
  public static class WebsService extends BaseService<WebsSoap> {
    public WebsService(String endpoint, SharepointPropertiesWrapper settings) {
      super(endpoint, WebsSoap.class, "/_vti_bin/Webs.asmx", Webs.SERVICE, settings);
    }

    /**
     * Each attempt inside retrying builds a new handler, starts the asynchronous GetWeb with it
     * and blocks in waitForResponse. The result is the first DOM Element in GetWebResult's
     * content; orElseThrow throws NoSuchElementException when there is none.
     */
    public Element getWeb(String webUrl) throws Exception {
      return retrying(() -> {
        // A fresh handler per attempt is needed because handleResponse ignores any answer once
        // done is set, so a reused one would keep the first attempt's result.
        SharepointResponseWrapper<GetWebResponse> answer = new SharepointResponseWrapper<>(sharepointPropertiesWrapper.servicesTimeout);
        waitForResponse(answer, soap.getWebAsync(webUrl, answer));
        // The content is mixed, so text such as whitespace may stand next to the Web element, and
        // the filter skips it.
        return (Element) answer.getResponse().getGetWebResult().getContent().stream()
            .filter(Element.class::isInstance).findFirst().orElseThrow();
      });
    }

    <S> S retrying(Callable<S> call) throws Exception {
      // Retries on the exception classes that newRetryerBuilder adds, and waits and stops as the
      // settings say (by default one second between tries, at most three tries). An exception it
      // does not retry comes out wrapped in ExecutionException.
      return newRetryerBuilder(RetryerBuilder.<S>newBuilder())
          .withWaitStrategy(sharepointPropertiesWrapper.waitStrategy)
          .withStopStrategy(sharepointPropertiesWrapper.stopStrategy)
          .build().call(call);
    }
  }

  /** The SiteData service: GetWeb answers the metadata of the endpoint's web. */
  public static class SiteDataService extends BaseService<SiteDataSoap> {
    public SiteDataService(String endpoint, SharepointPropertiesWrapper settings) {
      super(endpoint, SiteDataSoap.class, "/_vti_bin/SiteData.asmx", SiteData.SERVICE, settings);
    }

    /**
     * Makes one attempt with no retrying, and uses the asynchronous form because it yields the
     * whole GetWebResponse, metadata included.
     */
    public crawler.common.sharepoint.stubs.sitedata.GetWebResponse getWeb() throws Exception {
      SharepointResponseWrapper<crawler.common.sharepoint.stubs.sitedata.GetWebResponse> answer =
          new SharepointResponseWrapper<>(sharepointPropertiesWrapper.servicesTimeout);
      waitForResponse(answer, soap.getWebAsync(answer));
      return answer.getResponse();
    }
  }

  public static void main(String[] args) throws Exception {
    SharepointPropertiesWrapper settings = new SharepointPropertiesWrapper();
    List<String> values = new ArrayList<>();
    for (String arg : args) {
      // Flags may stand anywhere, and everything else keeps its order in values. At least five
      // values are needed, and with exactly five no web lines print.
      if (arg.equals("--online")) settings.sharepointOnline = true;
      else if (arg.equals("--log")) settings.logSoapMessages = true;
      else if (arg.equals("--replace")) settings.replaceInvalidXmlEntities = true;
      else values.add(arg);
    }
    String endpoint = values.get(0);
    settings.username = values.get(1);
    settings.password = values.get(2);
    settings.domain = values.get(3);

    try {
      WebsService webs = new WebsService(endpoint, settings);
      webs.init();
      for (String webUrl : values.subList(5, values.size())) {
        System.out.println("Web " + webUrl + ": " + webs.getWeb(webUrl).getAttribute("Title"));
      }
      webs.close();

      SiteDataService siteData = new SiteDataService(endpoint, settings);
      siteData.init();
      crawler.common.sharepoint.stubs.sitedata.GetWebResponse web = siteData.getWeb();
      System.out.println("SiteData: " + web.getSWebMetadata().getTitle() + " at " + web.getSWebMetadata().getURL());
      siteData.close();

      HttpGet get = new HttpGet(values.get(4));
      BasicCredentialsProvider credentials = new BasicCredentialsProvider();
      // Online sign-in sends its cookies on this one request and leaves the credentials provider
      // empty; otherwise the NTLM credentials apply to any host and port, with no workstation
      // name.
      if (settings.sharepointOnline) {
        SharepointOnlineAuthenticator authenticator = new SharepointOnlineAuthenticator();
        authenticator.authenticate(settings.username, settings.password, endpoint);
        get.setHeader("Cookie", authenticator.getSecurityCookies());
      } else {
        credentials.setCredentials(AuthScope.ANY, new NTCredentials(settings.username, settings.password, null, settings.domain));
      }
      try (CloseableHttpClient client = HttpClients.custom().setDefaultCredentialsProvider(credentials).build();
           CloseableHttpResponse response = client.execute(get)) {
        // The document reads the entity stream through the supplier, so it must be used before the
        // try closes the response.
        SharepointDocument document = new SharepointDocument(() -> response.getEntity().getContent(), response.getAllHeaders());
        System.out.println("Document: " + document.getContentType() + ", " + document.getContentLength() + " bytes: "
            + new String(document.getBytes(), StandardCharsets.UTF_8));
      }
    } finally {
      // The asynchronous conduit's threads belong to CXF's bus: shutting it down lets the program end.
      BusFactory.getThreadDefaultBus().shutdown(true);
    }
  }
}

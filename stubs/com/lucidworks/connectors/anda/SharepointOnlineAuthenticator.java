// Stand-in, written for this project: a small working replacement of the outside class that BaseService imports.
package com.lucidworks.connectors.anda;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs in at a SharePoint Online site over HTTP: posts the credentials to the site's sign-in form, keeps the
 * FedAuth and rtFa cookies of its answer, then asks the site's context info for the form digest.
 */
public class SharepointOnlineAuthenticator {
  private static final Pattern FORM_DIGEST = Pattern.compile("<(?:\\w+:)?FormDigestValue>([^<]*)<");
  private final HttpClient client = HttpClient.newHttpClient();
  private String securityCookies;
  private String serverDigest;

  /**
   * @param endpointAddress address of a service of the site, such as https://host/sites/a/_vti_bin/Webs.asmx
   */
  public void authenticate(String username, String password, String endpointAddress)
      throws IOException, InterruptedException, SharepointOnlineMissingRequiredCookies {
    int services = endpointAddress.indexOf("/_vti_bin/");
    String site = services < 0 ? endpointAddress : endpointAddress.substring(0, services);

    String form = "username=" + URLEncoder.encode(username, StandardCharsets.UTF_8)
        + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
    HttpResponse<String> signIn = client.send(HttpRequest.newBuilder(URI.create(site + "/_forms/default.aspx?wa=wsignin1.0"))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    Map<String, String> cookies = new HashMap<>();
    for (String setCookie : signIn.headers().allValues("Set-Cookie")) {
      for (HttpCookie cookie : HttpCookie.parse(setCookie)) {
        cookies.put(cookie.getName(), cookie.getValue());
      }
    }
    if (!cookies.containsKey("FedAuth") || !cookies.containsKey("rtFa")) {
      throw new SharepointOnlineMissingRequiredCookies("Sign-in at " + site + " (HTTP " + signIn.statusCode()
          + ") did not set the FedAuth and rtFa cookies");
    }
    securityCookies = "FedAuth=" + cookies.get("FedAuth") + "; rtFa=" + cookies.get("rtFa");

    HttpResponse<String> contextInfo = client.send(HttpRequest.newBuilder(URI.create(site + "/_api/contextinfo"))
        .header("Cookie", securityCookies)
        .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
    Matcher digest = FORM_DIGEST.matcher(contextInfo.body());
    if (contextInfo.statusCode() != 200 || !digest.find()) {
      throw new IOException("No form digest from " + site + "/_api/contextinfo (HTTP " + contextInfo.statusCode() + ")");
    }
    serverDigest = digest.group(1);
  }

  /**
   * @return the Cookie header value that carries FedAuth and rtFa
   */
  public String getSecurityCookies() {
    return securityCookies;
  }

  public String getServerDigest() {
    return serverDigest;
  }
}

// Stand-in, written for this project: a small SharePoint server for the tests and the example, not SharePoint.
// It answers from the site file it is given: GetWeb of the Webs and SiteData services, document downloads,
// NTLM and the SharePoint Online sign-in (standing in for the sign-in service too), over HTTP and HTTPS.
package standin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Built on HttpCore's server, which sends header names as written (Content-Type, Content-Length), as IIS does.
 */
public class SharepointStandIn {
  private static final String NS = "http://schemas.microsoft.com/sharepoint/soap/";
  /** Password of stubs/standin.p12, whose certificate names sharepoint.stand-in. */
  private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
  private final Properties site = new Properties();
  /** Issued FedAuth cookie to its form digest. */
  private final Map<String, String> digests = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();
  private final HttpServer http;
  private final HttpServer https;

  public SharepointStandIn(Path siteFile, int httpPort, int httpsPort) throws Exception {
    try (Reader reader = Files.newBufferedReader(siteFile)) {
      site.load(reader);
    }
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(siteFile.resolveSibling("standin.p12"))) {
      keys.load(in, KEYSTORE_PASSWORD);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, KEYSTORE_PASSWORD);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keyManagers.getKeyManagers(), null, null);
    http = server(httpPort, null, "http://");
    https = server(httpsPort, ssl, "https://");
  }

  /** Arguments: the site file and the HTTP port; HTTPS listens on the next port. */
  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args[1]);
    SharepointStandIn standIn = new SharepointStandIn(Paths.get(args[0]), port, port + 1);
    System.out.println("SharePoint stand-in on http://127.0.0.1:" + standIn.httpPort() + " and https://127.0.0.1:" + standIn.httpsPort());
  }

  private HttpServer server(int port, SSLContext ssl, String scheme) throws Exception {
    HttpServer server = ServerBootstrap.bootstrap().setLocalAddress(InetAddress.getLoopbackAddress())
        .setListenerPort(port).setSslContext(ssl)
        .registerHandler("*", (request, response, context) -> handle(request, response, scheme)).create();
    server.start();
    return server;
  }

  public int httpPort() {
    return http.getLocalPort();
  }

  public int httpsPort() {
    return https.getLocalPort();
  }

  public void stop() {
    http.shutdown(0, TimeUnit.SECONDS);
    https.shutdown(0, TimeUnit.SECONDS);
  }

  private void handle(HttpRequest request, HttpResponse response, String scheme) {
    try {
      URI uri = URI.create(request.getRequestLine().getUri());
      String path = uri.getPath();
      String fedAuth = cookie(request, "FedAuth");
      byte[] body = request instanceof HttpEntityEnclosingRequest
          ? EntityUtils.toByteArray(((HttpEntityEnclosingRequest) request).getEntity()) : new byte[0];
      if (path.endsWith("/_forms/default.aspx") && "wa=wsignin1.0".equals(uri.getQuery())) {
        signIn(response, body);
      } else if (fedAuth != null && !digests.containsKey(fedAuth)) {
        send(response, 403, "text/plain", "Unknown FedAuth cookie");
      } else if (path.endsWith("/_api/contextinfo") && fedAuth != null) {
        send(response, 200, "application/xml", "<d:GetContextWebInformation xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\">"
            + "<d:FormDigestValue>" + digests.get(fedAuth) + "</d:FormDigestValue></d:GetContextWebInformation>");
      } else if (fedAuth != null || ntlm(request, response)) {
        int services = path.indexOf("/_vti_bin/");
        String service = services < 0 ? "" : path.substring(services + "/_vti_bin/".length());
        String web = services < 0 ? null : find("web", "url", path.substring(0, services));
        String document = find("doc", "path", path);
        if (document != null && "GET".equals(request.getRequestLine().getMethod())) {
          send(response, 200, site.getProperty(document + ".type"), site.getProperty(document + ".text"));
        } else if (web != null && (service.equals("Webs.asmx") || service.equals("SiteData.asmx"))) {
          if (fedAuth != null && !digests.get(fedAuth).equals(header(request, "X-RequestDigest"))) {
            send(response, 403, "text/plain", "Missing or wrong X-RequestDigest");
          } else {
            soap(response, body, scheme + header(request, "Host"), web, service.equals("Webs.asmx"));
          }
        } else {
          send(response, 404, "text/plain", "Not found: " + path);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      send(response, 500, "text/plain", e.toString());
    }
  }

  /** Sets FedAuth and, when the credentials match the site file, rtFa; only then is the FedAuth cookie issued. */
  private void signIn(HttpResponse response, byte[] body) {
    Map<String, String> form = new HashMap<>();
    for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
      String[] nameValue = pair.split("=", 2);
      form.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
    }
    boolean valid = site.getProperty("user").equals(form.get("username")) && site.getProperty("password").equals(form.get("password"));
    String fedAuth = token();
    response.addHeader("Set-Cookie", "FedAuth=" + fedAuth + "; path=/; HttpOnly");
    // With wrong credentials, FedAuth is still set but never enters digests. A later request that
    // carries it therefore gets the 403 for an unknown cookie. The missing rtFa is what makes the
    // authenticator throw.
    if (valid) {
      digests.put(fedAuth, "0x" + token());
      response.addHeader("Set-Cookie", "rtFa=" + token() + "; path=/; HttpOnly");
    }
    send(response, 200, "text/plain", valid ? "Signed in" : "Sign-in failed");
  }

  /**
   * NTLM handshake: a type-1 message gets a type-2 challenge; a type-3 message passes when its user and domain
   * match the site file. Anything else gets 401 with WWW-Authenticate: NTLM.
   */
  private boolean ntlm(HttpRequest request, HttpResponse response) {
    String authorization = header(request, "Authorization");
    byte[] message = authorization != null && authorization.startsWith("NTLM ")
        ? Base64.getDecoder().decode(authorization.substring(5).trim()) : new byte[0];
    ByteBuffer in = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
    String challenge = "NTLM";
    if (message.length >= 12 && in.getInt(8) == 1) {
      ByteBuffer out = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
      byte[] nonce = new byte[8];
      random.nextBytes(nonce);
      // Empty target name, flags (Unicode, NTLM, always sign, extended session security), nonce, empty target info.
      out.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2).putInt(0).putInt(48).putInt(0x00088205)
          .put(nonce).putLong(0).putInt(0).putInt(48);
      challenge = "NTLM " + Base64.getEncoder().encodeToString(out.array());
    } else if (message.length >= 64 && in.getInt(8) == 3) {
      Charset charset = (in.getInt(60) & 1) != 0 ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII;
      String domain = new String(message, in.getInt(32), in.getShort(28) & 0xffff, charset);
      String user = new String(message, in.getInt(40), in.getShort(36) & 0xffff, charset);
      // The type-3 message is accepted on its user and domain alone, and its NTLM response is
      // never checked. A real NTLM server verifies that response against the password, but this
      // stub accepts any password.
      if (user.equalsIgnoreCase(site.getProperty("user")) && domain.equalsIgnoreCase(site.getProperty("domain"))) {
        return true;
      }
    }
    response.setHeader("WWW-Authenticate", challenge);
    send(response, 401, "text/plain", "Unauthorized");
    return false;
  }

  private void soap(HttpResponse response, byte[] body, String base, String endpointWeb, boolean webs) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
    String web = endpointWeb;
    // Every operation other than GetWeb gets a fault here, whereas SharePoint's Webs and SiteData
    // services answer many more operations.
    if (request.getElementsByTagNameNS(NS, "GetWeb").getLength() == 0) {
      fault(response, "Only GetWeb is served here.", "0x80004001");
      return;
    }
    if (webs) {
      Node webUrlElement = request.getElementsByTagNameNS(NS, "webUrl").item(0);
      String webUrl = webUrlElement == null ? "" : webUrlElement.getTextContent();
      web = find("web", "url", webUrl.replaceFirst("^https?://[^/]*", "").replaceFirst("/$", ""));
      if (web == null) {
        fault(response, "The web " + webUrl + " does not exist.", "0x82000001");
        return;
      }
    }
    String title = xml(site.getProperty(web + ".title"));
    String url = xml(base + site.getProperty(web + ".url"));
    byte[] answer = envelope("<GetWebResponse xmlns=\"" + NS + "\">" + (webs
        ? "<GetWebResult><Web Title=\"" + title + "\" Url=\"" + url + "\"/></GetWebResult>"
        : "<GetWebResult>0</GetWebResult><sWebMetadata><Title>" + title + "</Title><URL>" + url + "</URL></sWebMetadata>")
        + "</GetWebResponse>").getBytes(StandardCharsets.UTF_8);
    // A web's delay: white space trickles in first, so that the connection stays busy but the answer comes late.
    long end = System.currentTimeMillis() + Long.parseLong(site.getProperty(web + ".delay", "0"));
    EntityTemplate entity = new EntityTemplate(out -> {
      try {
        for (; System.currentTimeMillis() < end; Thread.sleep(100)) {
          out.write(' ');
          out.flush();
        }
      } catch (InterruptedException e) {
        throw new InterruptedIOException();
      }
      out.write(answer);
    });
    entity.setContentType("text/xml; charset=utf-8");
    response.setEntity(entity);
  }

  /** A SOAP fault, as SharePoint's services give it: HTTP 500, errorstring and errorcode in the detail. */
  private static void fault(HttpResponse response, String errorString, String errorCode) {
    send(response, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode>"
        + "<faultstring>Exception of type 'SoapServerException' was thrown.</faultstring><detail>"
        + "<errorstring xmlns=\"" + NS + "\">" + xml(errorString) + "</errorstring>"
        + "<errorcode xmlns=\"" + NS + "\">" + errorCode + "</errorcode></detail></soap:Fault>"));
  }

  private static String envelope(String body) {
    return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
  }

  /** Escapes text for XML; a control character becomes a numeric character reference, as SharePoint writes it. */
  private static String xml(String text) {
    StringBuilder out = new StringBuilder();
    for (char c : text.toCharArray()) {
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        default: out.append(c < 0x20 ? "&#" + (int) c + ";" : String.valueOf(c));
      }
    }
    return out.toString();
  }

  /** @return the prefix (such as "web.root") of the entry of that kind whose field has that value, or null */
  private String find(String kind, String field, String value) {
    for (String name : site.stringPropertyNames()) {
      if (name.startsWith(kind + ".") && name.endsWith("." + field) && site.getProperty(name).equals(value)) {
        return name.substring(0, name.length() - field.length() - 1);
      }
    }
    return null;
  }

  private static String header(HttpRequest request, String name) {
    Header header = request.getFirstHeader(name);
    return header == null ? null : header.getValue();
  }

  private static String cookie(HttpRequest request, String name) {
    for (Header header : request.getHeaders("Cookie")) {
      for (String pair : header.getValue().split(";")) {
        String[] nameValue = pair.trim().split("=", 2);
        if (nameValue[0].equals(name) && nameValue.length > 1) return nameValue[1];
      }
    }
    return null;
  }

  private String token() {
    byte[] bytes = new byte[16];
    random.nextBytes(bytes);
    return HexFormat.of().formatHex(bytes);
  }

  private static void send(HttpResponse response, int status, String type, String body) {
    ByteArrayEntity entity = new ByteArrayEntity(body.getBytes(StandardCharsets.UTF_8));
    entity.setContentType(type);
    response.setStatusCode(status);
    response.setEntity(entity);
  }
}

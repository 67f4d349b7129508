/*
 * Creates JAX-WS client proxies for the SharePoint Webs SOAP service. A static block parses a
 * fixed file URL into WSDL_LOCATION, the WSDL that the URL-less constructors pass to Service. The
 * other constructors let callers override the WSDL URL, the service QName or the
 * WebServiceFeatures. A getter then obtains a WebsSoap proxy from Service.getPort, bound to either
 * the WebsSoap or the WebsSoap12 port. Both ports yield the same interface, and only the chosen
 * port QName differs.
 */
package crawler.common.sharepoint.stubs.webs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * JAX-WS client for the SharePoint Webs service.
 */
@WebServiceClient(name = "Webs", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", wsdlLocation = "file:/home/jenkins/jenkins-slave/workspace/Fusion/3.1.x/Release/build/Connectors/plugin-support/sharepoint/src/main/resources/crawler/common/sharepoint/wsdl/Webs.wsdl")
public class Webs
    extends Service
{

    /**
     * Left null if parsing the built-in URL fails, and the no-URL constructors pass that value on
     * unchanged.
     */
    public final static URL WSDL_LOCATION;
    /**
     * Service QName used when the caller gives none, and it must name a service in the WSDL being
     * read.
     */
    public final static QName SERVICE = new QName("http://schemas.microsoft.com/sharepoint/soap/", "Webs");
    /**
     * Port QName passed by the getWebsSoap pair to choose the WSDL port whose binding and address
     * the proxy uses.
     */
    public final static QName WebsSoap = new QName("http://schemas.microsoft.com/sharepoint/soap/", "WebsSoap");
    /**
     * Port QName for the getWebsSoap12 pair, in SERVICE's namespace.
     */
    public final static QName WebsSoap12 = new QName("http://schemas.microsoft.com/sharepoint/soap/", "WebsSoap12");

    static {
        // Working through a local keeps WSDL_LOCATION to a single assignment, which a blank static
        // final requires.
        URL url = null;
        try {
            url = new URL("file:/home/jenkins/jenkins-slave/workspace/Fusion/3.1.x/Release/build/Connectors/plugin-support/sharepoint/src/main/resources/crawler/common/sharepoint/wsdl/Webs.wsdl");
        } catch (MalformedURLException e) {
            // The failure is only logged at INFO level, so the class still loads and url stays
            // null.
            Logger.getLogger(crawler.common.sharepoint.stubs.webs.Webs.class.getName())
                .log(Level.INFO, "Can not initialize the default wsdl from {0}", "file:/home/jenkins/jenkins-slave/workspace/Fusion/3.1.x/Release/build/Connectors/plugin-support/sharepoint/src/main/resources/crawler/common/sharepoint/wsdl/Webs.wsdl");
        }
        WSDL_LOCATION = url;
    }

    /**
     * WSDL from the caller, default SERVICE name.
     */
    public Webs(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    /**
     * The caller picks both the WSDL and the service, so serviceName must appear in that WSDL.
     */
    public Webs(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Builds the service purely from the static defaults WSDL_LOCATION and SERVICE.
     */
    public Webs() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * Default WSDL and service, with the features passed to the Service constructor and so
     * covering the whole service.
     */
    public Webs(WebServiceFeature... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    /**
     * Caller's WSDL, default SERVICE, service-wide features.
     */
    public Webs(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE, features);
    }

    /**
     * Everything caller-supplied, and serviceName has to exist in the given WSDL.
     */
    public Webs(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns WebsSoap
     */
    @WebEndpoint(name = "WebsSoap")
    public WebsSoap getWebsSoap() {
        // Gets a WebsSoap proxy for the WebsSoap port through Service.getPort.
        return super.getPort(WebsSoap, WebsSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns WebsSoap
     */
    @WebEndpoint(name = "WebsSoap")
    public WebsSoap getWebsSoap(WebServiceFeature... features) {
        // The features configure only the proxy returned here.
        return super.getPort(WebsSoap, WebsSoap.class, features);
    }

    /**
     * 
     * @return
     *     returns WebsSoap
     */
    @WebEndpoint(name = "WebsSoap12")
    public WebsSoap getWebsSoap12() {
        // Same interface, but bound to the WebsSoap12 port, so binding and endpoint come from that
        // port's WSDL entry.
        return super.getPort(WebsSoap12, WebsSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns WebsSoap
     */
    @WebEndpoint(name = "WebsSoap12")
    public WebsSoap getWebsSoap12(WebServiceFeature... features) {
        // Per-proxy features for the WebsSoap12 port, so each proxy from this service can be set
        // up differently.
        return super.getPort(WebsSoap12, WebsSoap.class, features);
    }

}

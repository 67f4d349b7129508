/*
 * Creates JAX-WS client proxies for the SharePoint SiteData SOAP service. Class loading parses a
 * fixed file URL into WSDL_LOCATION, which serves as the default WSDL for the constructors that
 * take no URL. The remaining constructors accept a caller-chosen WSDL URL, service QName or
 * WebServiceFeatures. Each getter then calls Service.getPort with either the SiteDataSoap or the
 * SiteDataSoap12 port QName and returns a SiteDataSoap proxy. The interface is the same for both
 * ports, so the port choice affects only which WSDL port the calls use.
 */
package crawler.common.sharepoint.stubs.sitedata;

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
 * JAX-WS client for the SharePoint SiteData service.
 */
@WebServiceClient(name = "SiteData", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", wsdlLocation = "file:/home/jenkins/jenkins-slave/workspace/Fusion/3.1.x/Release/build/Connectors/plugin-support/sharepoint/src/main/resources/crawler/common/sharepoint/wsdl/SiteData.wsdl")
public class SiteData
    extends Service
{

    /**
     * Null whenever the built-in URL string cannot be parsed, and the constructors without a URL
     * still hand it to Service.
     */
    public final static URL WSDL_LOCATION;
    /**
     * Default service name for constructors without a serviceName argument, and it has to exist in
     * the WSDL that is read.
     */
    public final static QName SERVICE = new QName("http://schemas.microsoft.com/sharepoint/soap/", "SiteData");
    /**
     * Port QName passed by the getSiteDataSoap pair so that the proxy takes its binding and
     * address from this WSDL port.
     */
    public final static QName SiteDataSoap = new QName("http://schemas.microsoft.com/sharepoint/soap/", "SiteDataSoap");
    /**
     * Port QName for the getSiteDataSoap12 pair, sharing SERVICE's namespace.
     */
    public final static QName SiteDataSoap12 = new QName("http://schemas.microsoft.com/sharepoint/soap/", "SiteDataSoap12");

    static {
        // A local variable carries the result because a static final field can be definitely
        // assigned only once, so it cannot be set in both try and catch.
        URL url = null;
        try {
            url = new URL("file:/home/jenkins/jenkins-slave/workspace/Fusion/3.1.x/Release/build/Connectors/plugin-support/sharepoint/src/main/resources/crawler/common/sharepoint/wsdl/SiteData.wsdl");
        } catch (MalformedURLException e) {
            // A bad URL is logged at INFO level and not rethrown, leaving url null for the
            // assignment below.
            Logger.getLogger(crawler.common.sharepoint.stubs.sitedata.SiteData.class.getName())
                .log(Level.INFO, "Can not initialize the default wsdl from {0}", "file:/home/jenkins/jenkins-slave/workspace/Fusion/3.1.x/Release/build/Connectors/plugin-support/sharepoint/src/main/resources/crawler/common/sharepoint/wsdl/SiteData.wsdl");
        }
        WSDL_LOCATION = url;
    }

    /**
     * Caller-supplied WSDL, default SERVICE name.
     */
    public SiteData(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    /**
     * Both values come from the caller, and serviceName must match a service in that WSDL or
     * construction cannot bind.
     */
    public SiteData(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses only the static defaults, so it depends on WSDL_LOCATION having been set during class
     * loading.
     */
    public SiteData() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * Same defaults as the no-argument constructor, with the features passed to the Service
     * constructor for the whole service.
     */
    public SiteData(WebServiceFeature... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    /**
     * Caller's WSDL with the default SERVICE name, plus features passed to the Service
     * constructor.
     */
    public SiteData(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE, features);
    }

    /**
     * All three inputs come from the caller, and serviceName must exist in the given WSDL.
     */
    public SiteData(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns SiteDataSoap
     */
    @WebEndpoint(name = "SiteDataSoap")
    public SiteDataSoap getSiteDataSoap() {
        // Asks getPort for a SiteDataSoap proxy on the SiteDataSoap port, and each call may return
        // a separate proxy object.
        return super.getPort(SiteDataSoap, SiteDataSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SiteDataSoap
     */
    @WebEndpoint(name = "SiteDataSoap")
    public SiteDataSoap getSiteDataSoap(WebServiceFeature... features) {
        // Features here apply only to the proxy this call returns.
        return super.getPort(SiteDataSoap, SiteDataSoap.class, features);
    }

    /**
     * 
     * @return
     *     returns SiteDataSoap
     */
    @WebEndpoint(name = "SiteDataSoap12")
    public SiteDataSoap getSiteDataSoap12() {
        // Returns the same SiteDataSoap interface but bound to the SiteDataSoap12 port, whose WSDL
        // entry supplies the binding and address.
        return super.getPort(SiteDataSoap12, SiteDataSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SiteDataSoap
     */
    @WebEndpoint(name = "SiteDataSoap12")
    public SiteDataSoap getSiteDataSoap12(WebServiceFeature... features) {
        // Per-proxy features on the SiteDataSoap12 port, independent of proxies obtained from
        // earlier calls.
        return super.getPort(SiteDataSoap12, SiteDataSoap.class, features);
    }

}

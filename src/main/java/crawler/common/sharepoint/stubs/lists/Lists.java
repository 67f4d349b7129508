/*
 * Creates JAX-WS client proxies for the SharePoint Lists SOAP service. A static initializer turns
 * a fixed file URL into the default WSDL location, which the constructors without a URL pass to
 * Service. The other constructors let the caller supply the WSDL URL, a service QName or
 * WebServiceFeatures. Once the service exists, each getter asks Service.getPort for a ListsSoap
 * proxy bound to the ListsSoap or the ListsSoap12 port. Both ports share one proxy interface and
 * differ only in the port QName.
 */
package crawler.common.sharepoint.stubs.lists;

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
 * JAX-WS client for the SharePoint Lists service.
 */
@WebServiceClient(name = "Lists", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", wsdlLocation = "file:/home/jenkins/jenkins-slave/workspace/Fusion/3.1.x/Release/build/Connectors/plugin-support/sharepoint/src/main/resources/crawler/common/sharepoint/wsdl/Lists.wsdl")
public class Lists
    extends Service
{

    /**
     * Stays null if the built-in URL string fails to parse, and the no-URL constructors pass it to
     * Service unchecked.
     */
    public final static URL WSDL_LOCATION;
    /**
     * Service name used by every constructor that has no serviceName parameter, so it must match a
     * service element in whichever WSDL is read.
     */
    public final static QName SERVICE = new QName("http://schemas.microsoft.com/sharepoint/soap/", "Lists");
    /**
     * Port QName that selects which WSDL port, with its binding and endpoint address, the
     * getListsSoap12 pair binds its proxy to.
     */
    public final static QName ListsSoap12 = new QName("http://schemas.microsoft.com/sharepoint/soap/", "ListsSoap12");
    /**
     * Port QName for the getListsSoap pair, in the same namespace as SERVICE.
     */
    public final static QName ListsSoap = new QName("http://schemas.microsoft.com/sharepoint/soap/", "ListsSoap");

    static {
        // A local is filled first because the blank final WSDL_LOCATION may be assigned only once,
        // and assigning it in both the try and the catch would not compile.
        URL url = null;
        try {
            url = new URL("file:/home/jenkins/jenkins-slave/workspace/Fusion/3.1.x/Release/build/Connectors/plugin-support/sharepoint/src/main/resources/crawler/common/sharepoint/wsdl/Lists.wsdl");
        } catch (MalformedURLException e) {
            // A parse failure is only logged at INFO level, so class loading goes on with url
            // still null.
            Logger.getLogger(crawler.common.sharepoint.stubs.lists.Lists.class.getName())
                .log(Level.INFO, "Can not initialize the default wsdl from {0}", "file:/home/jenkins/jenkins-slave/workspace/Fusion/3.1.x/Release/build/Connectors/plugin-support/sharepoint/src/main/resources/crawler/common/sharepoint/wsdl/Lists.wsdl");
        }
        WSDL_LOCATION = url;
    }

    /**
     * Reads the WSDL from the caller's URL but keeps the default SERVICE name.
     */
    public Lists(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    /**
     * Takes both the WSDL URL and the service QName from the caller, so serviceName has to name a
     * service defined in that WSDL.
     */
    public Lists(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Relies entirely on the static defaults WSDL_LOCATION and SERVICE.
     */
    public Lists() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * Same defaults as the no-argument form, with the features passed to the Service constructor
     * rather than to one proxy.
     */
    public Lists(WebServiceFeature... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public Lists(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE, features);
    }

    /**
     * Every argument comes from the caller, under the same rule as the two-argument form that
     * serviceName must exist in the given WSDL.
     */
    public Lists(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns ListsSoap
     */
    @WebEndpoint(name = "ListsSoap12")
    public ListsSoap getListsSoap12() {
        // Each call asks Service.getPort for a proxy on the ListsSoap12 port, and callers see the
        // shared ListsSoap interface whichever port they pick.
        return super.getPort(ListsSoap12, ListsSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ListsSoap
     */
    @WebEndpoint(name = "ListsSoap12")
    public ListsSoap getListsSoap12(WebServiceFeature... features) {
        // The features given here configure only the proxy returned by this call.
        return super.getPort(ListsSoap12, ListsSoap.class, features);
    }

    /**
     * 
     * @return
     *     returns ListsSoap
     */
    @WebEndpoint(name = "ListsSoap")
    public ListsSoap getListsSoap() {
        // Same interface as getListsSoap12, but the binding and address come from the ListsSoap
        // port's WSDL entry.
        return super.getPort(ListsSoap, ListsSoap.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ListsSoap
     */
    @WebEndpoint(name = "ListsSoap")
    public ListsSoap getListsSoap(WebServiceFeature... features) {
        // Per-proxy features for the ListsSoap port, so one Lists instance can hand out several
        // differently configured proxies.
        return super.getPort(ListsSoap, ListsSoap.class, features);
    }

}

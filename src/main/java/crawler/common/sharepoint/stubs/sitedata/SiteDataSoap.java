/*
 * Declares the GetWeb operation of the SiteData service in its three JAX-WS forms, which share one
 * operation name, action and request and response wrappers. SiteDataService calls the callback
 * form, whose answer reaches a SharepointResponseWrapper.
 */
package crawler.common.sharepoint.stubs.sitedata;

import java.util.concurrent.Future;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.AsyncHandler;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.Response;
import javax.xml.ws.ResponseWrapper;

/**
 * Port type of the SharePoint SiteData service. CXF binds the asynchronous forms through the plain one, so all three
 * stand here; the plain one returns GetWebResult alone, the asynchronous ones the whole answer.
 */
@WebService(name = "SiteDataSoap", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/")
public interface SiteDataSoap {

    /**
     * Polling form: the returned Response gives the whole GetWebResponse once the call ends.
     */
    @WebMethod(operationName = "GetWeb", action = "http://schemas.microsoft.com/sharepoint/soap/GetWeb")
    @RequestWrapper(localName = "GetWeb", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.sitedata.GetWeb")
    @ResponseWrapper(localName = "GetWebResponse", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.sitedata.GetWebResponse")
    Response<GetWebResponse> getWebAsync();

    /**
     * Callback form: CXF passes the answer to asyncHandler, and SiteDataService hands the returned
     * Future to waitForResponse together with that handler.
     */
    @WebMethod(operationName = "GetWeb", action = "http://schemas.microsoft.com/sharepoint/soap/GetWeb")
    @RequestWrapper(localName = "GetWeb", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.sitedata.GetWeb")
    @ResponseWrapper(localName = "GetWebResponse", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.sitedata.GetWebResponse")
    Future<?> getWebAsync(
        @WebParam(name = "asyncHandler", targetNamespace = "") AsyncHandler<GetWebResponse> asyncHandler);

    /**
     * Plain form: the response wrapper is unwrapped to GetWebResult, so only that unsignedInt
     * comes back, as a long, and the web's metadata is lost.
     */
    @WebMethod(operationName = "GetWeb", action = "http://schemas.microsoft.com/sharepoint/soap/GetWeb")
    @WebResult(name = "GetWebResult", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/")
    @RequestWrapper(localName = "GetWeb", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.sitedata.GetWeb")
    @ResponseWrapper(localName = "GetWebResponse", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.sitedata.GetWebResponse")
    long getWeb();
}

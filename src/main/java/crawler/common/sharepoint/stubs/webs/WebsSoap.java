/*
 * Declares the Webs service's GetWeb in its three JAX-WS forms, each sending webUrl as one element
 * of the GetWeb request. WebsService.getWeb uses the callback form inside its retry loop and takes
 * the Web element from the answer's GetWebResult.
 */
package crawler.common.sharepoint.stubs.webs;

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
 * Port type of the SharePoint Webs service. CXF binds the asynchronous forms through the plain one, so all three
 * stand here.
 */
@WebService(name = "WebsSoap", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/")
public interface WebsSoap {

    /**
     * Polling form: the Response holds the whole GetWebResponse, from which the caller takes
     * GetWebResult.
     */
    @WebMethod(operationName = "GetWeb", action = "http://schemas.microsoft.com/sharepoint/soap/GetWeb")
    @RequestWrapper(localName = "GetWeb", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.webs.GetWeb")
    @ResponseWrapper(localName = "GetWebResponse", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.webs.GetWebResponse")
    Response<GetWebResponse> getWebAsync(
        @WebParam(name = "webUrl", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/") String webUrl);

    /**
     * Callback form: the answer goes to asyncHandler, a SharepointResponseWrapper in WebsService,
     * and the returned Future is passed to waitForResponse along with it.
     */
    @WebMethod(operationName = "GetWeb", action = "http://schemas.microsoft.com/sharepoint/soap/GetWeb")
    @RequestWrapper(localName = "GetWeb", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.webs.GetWeb")
    @ResponseWrapper(localName = "GetWebResponse", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.webs.GetWebResponse")
    Future<?> getWebAsync(
        @WebParam(name = "webUrl", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/") String webUrl,
        @WebParam(name = "asyncHandler", targetNamespace = "") AsyncHandler<GetWebResponse> asyncHandler);

    /**
     * Plain form: returns GetWebResult itself, whose mixed content list holds the Web element as a
     * DOM Element next to any text.
     */
    @WebMethod(operationName = "GetWeb", action = "http://schemas.microsoft.com/sharepoint/soap/GetWeb")
    @WebResult(name = "GetWebResult", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/")
    @RequestWrapper(localName = "GetWeb", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.webs.GetWeb")
    @ResponseWrapper(localName = "GetWebResponse", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/", className = "crawler.common.sharepoint.stubs.webs.GetWebResponse")
    GetWebResponse.GetWebResult getWeb(
        @WebParam(name = "webUrl", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/") String webUrl);
}

package crawler.common.sharepoint.stubs.lists;

import javax.jws.WebService;

/**
 * Port type of the SharePoint Lists service; no operation of it is called yet.
 */
@WebService(name = "ListsSoap", targetNamespace = "http://schemas.microsoft.com/sharepoint/soap/")
public interface ListsSoap {
}

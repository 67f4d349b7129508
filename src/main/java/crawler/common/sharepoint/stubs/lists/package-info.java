/**
 * Maps JAXB classes here to the SharePoint SOAP namespace and namespace-qualifies local elements.
 */
@XmlSchema(namespace = "http://schemas.microsoft.com/sharepoint/soap/", elementFormDefault = XmlNsForm.QUALIFIED)
package crawler.common.sharepoint.stubs.lists;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

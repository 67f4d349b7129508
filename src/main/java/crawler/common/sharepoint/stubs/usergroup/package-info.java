/**
 * Puts JAXB classes here in the SharePoint directory namespace, with local elements qualified as
 * well.
 */
@XmlSchema(namespace = "http://schemas.microsoft.com/sharepoint/soap/directory/", elementFormDefault = XmlNsForm.QUALIFIED)
package crawler.common.sharepoint.stubs.usergroup;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

/*
 * JAXB binding of the web metadata, filled by field access with Title, then URL.
 */
package crawler.common.sharepoint.stubs.sitedata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for _sWebMetadata complex type: the web's Title and URL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "_sWebMetadata", propOrder = {
    "title",
    "url"
})
public class SWebMetadata {

    @XmlElement(name = "Title")
    protected String title;
    // The explicit name matches the upper-case URL element, which the lower-case field name alone
    // would not.
    @XmlElement(name = "URL")
    protected String url;

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }
}

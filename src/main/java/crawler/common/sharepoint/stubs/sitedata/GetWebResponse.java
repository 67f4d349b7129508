/*
 * JAXB binding of the SiteData GetWeb answer, read through field access: GetWebResult, then the
 * web's metadata, in that order.
 */
package crawler.common.sharepoint.stubs.sitedata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type: GetWebResult and the web's metadata.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getWebResult",
    "sWebMetadata"
})
@XmlRootElement(name = "GetWebResponse")
public class GetWebResponse {

    // xs:unsignedInt goes up to 4294967295, which is beyond int, hence a long.
    @XmlElement(name = "GetWebResult")
    @XmlSchemaType(name = "unsignedInt")
    protected long getWebResult;
    // Without @XmlElement the element name is the field name, sWebMetadata.
    protected SWebMetadata sWebMetadata;

    public long getGetWebResult() {
        return getWebResult;
    }

    public SWebMetadata getSWebMetadata() {
        return sWebMetadata;
    }
}

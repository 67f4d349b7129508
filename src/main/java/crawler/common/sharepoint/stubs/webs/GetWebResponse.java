package crawler.common.sharepoint.stubs.webs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type: the answer of GetWeb, whose GetWebResult holds the Web element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getWebResult"
})
@XmlRootElement(name = "GetWebResponse")
public class GetWebResponse {

    @XmlElement(name = "GetWebResult")
    protected GetWebResponse.GetWebResult getWebResult;

    public GetWebResponse.GetWebResult getGetWebResult() {
        return getWebResult;
    }

    /**
     * Any content: the server's Web element, with its Title and Url attributes, comes as a DOM Element.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class GetWebResult {

        @XmlMixed
        @XmlAnyElement(lax = true)
        protected List<Object> content;

        public List<Object> getContent() {
            if (content == null) {
                content = new ArrayList<Object>();
            }
            return this.content;
        }
    }
}

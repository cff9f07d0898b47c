package elmero.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BXmlDriverTest {

    @Test
    public void parsesIntoElementsWithTextChildrenAndWritesBack() {
        String xml = "<Response><UserInfo><pageID>7</pageID><userID>u&amp;1</userID></UserInfo>"
                + "<img src=\"a.png\" width=\"10\"/></Response>";
        BXmlElement root = new BXmlElement();
        BXmlElement doc = BXmlDriver.loadXML(new StringReader(xml), root, -1);
        assertSame(root, doc);
        assertEquals("Response", doc.getTagName());
        BXmlElement user = doc.getElement("UserInfo");
        assertSame(doc, user.parent);
        assertEquals("7", user.getElement("pageID").getChildContents());
        assertEquals("u&1", user.getDirectElement("userID").getChildContents());
        assertEquals("a.png", doc.getElement("img").getAttributeValue("src"));
        assertNull(doc.getElement("missing"));
        assertNull(BXmlDriver.loadXML("<broken"));

        BXmlElement item = BXmlDriver.loadXML("<list><item><a>1</a></item></list>").getElement("item");
        BXmlElement url = new BXmlElement("dmusicurl");
        url.addChildTextElement("http://h/x?a=1&b=2");
        item.addChildrenElement(url);
        assertEquals("<item><a>1</a><dmusicurl>http://h/x?a=1&amp;b=2</dmusicurl></item>", item.elementToString());
        assertEquals("<item><a><![CDATA[1]]></a><dmusicurl><![CDATA[http://h/x?a=1&b=2]]></dmusicurl></item>",
                item.elementToStringCDATA());
    }
}

package elmero.util.xml;

import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import elmero.util.AspLog;

/** Parses XML text into a BXmlElement tree (through BXmlSaxHandler). */
public final class BXmlDriver {
    private static final String TAG = "BXmlDriver";

    private BXmlDriver() {
    }

    /** The document element of the XML text, or null when it cannot be parsed. */
    public static BXmlElement loadXML(String xml) {
        if (xml == null) {
            return null;
        }
        return loadXML(new StringReader(xml), new BXmlElement(), -1);
    }

    /**
     * Parses the XML into root (which takes the document element's tag, attributes and children)
     * and returns root; null when it cannot be parsed.
     *
     * @param maxChars the most characters to read, -1 for all
     */
    public static BXmlElement loadXML(Reader reader, BXmlElement root, int maxChars) {
        try {
            Reader in = reader;
            if (maxChars >= 0) {
                char[] buf = new char[maxChars];
                int n = 0, r;
                while (n < maxChars && (r = reader.read(buf, n, maxChars - n)) > 0) {
                    n += r;
                }
                in = new StringReader(new String(buf, 0, n));
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            BXmlSaxHandler handler = new BXmlSaxHandler();
            parser.parse(new InputSource(in), handler);
            BXmlElement doc = handler.getRootElement();
            if (root == null) {
                return doc;
            }
            root.setTagName(doc.getTagName());
            root.setContents(doc.getContents());
            int n = doc.getAttributeCounts();
            if (n > 0) {
                root.setNewAttribute(n);
                for (int i = 0; i < n; i++) {
                    root.setAttributeName(i, doc.attributeName(i));
                    root.setAttributeValue(i, doc.attributeValue(i));
                }
            }
            for (BXmlElement c : new java.util.ArrayList<BXmlElement>(doc.getChildren())) {
                root.addChildrenElement(c);
            }
            return root;
        } catch (Exception e) {
            AspLog.w(TAG, "loadXML fail, reason=" + e);
            return null;
        }
    }
}

package elmero.util.xml;

import java.util.Vector;

/**
 * An XML element as BXmlSaxHandler builds it: a tag name, attributes, child elements and, for a
 * text node, contents. Text inside an element is a child whose tag name is "".
 */
public class BXmlElement {
    /** The element this one is a child of (null for a root). */
    public BXmlElement parent;

    private String tagName = "";
    private String contents;
    private String[] attributeNames;
    private String[] attributeValues;
    private final Vector<BXmlElement> children = new Vector<BXmlElement>();

    public BXmlElement() {
    }

    public BXmlElement(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    /** Makes room for count attributes, set by index. */
    public void setNewAttribute(int count) {
        attributeNames = new String[count];
        attributeValues = new String[count];
    }

    public void setAttributeName(int index, String name) {
        attributeNames[index] = name;
    }

    public void setAttributeValue(int index, String value) {
        attributeValues[index] = value;
    }

    public int getAttributeCounts() {
        return attributeNames == null ? 0 : attributeNames.length;
    }

    String attributeName(int index) {
        return attributeNames[index];
    }

    String attributeValue(int index) {
        return attributeValues[index];
    }

    /** The value of the named attribute, or null. */
    public String getAttributeValue(String name) {
        if (attributeNames == null || name == null) {
            return null;
        }
        for (int i = 0; i < attributeNames.length; i++) {
            if (name.equals(attributeNames[i])) {
                return attributeValues[i];
            }
        }
        return null;
    }

    public Vector<BXmlElement> getChildren() {
        return children;
    }

    public BXmlElement getChildrenElement(int index) {
        return children.elementAt(index);
    }

    public void addChildrenElement(BXmlElement child) {
        child.parent = this;
        children.add(child);
    }

    /** Adds a text child (tag name "") holding the text. */
    public void addChildTextElement(String text) {
        BXmlElement t = new BXmlElement("");
        t.setContents(text);
        addChildrenElement(t);
    }

    /** The text of the element: the contents of its first child when that is a text node, else null. */
    public String getChildContents() {
        if (children.size() > 0) {
            BXmlElement first = children.elementAt(0);
            if ("".equals(first.tagName)) {
                return first.contents;
            }
        }
        return null;
    }

    /** The first element below this one (depth first, in document order) with the tag name, or null. */
    public BXmlElement getElement(String name) {
        for (BXmlElement c : children) {
            if (name.equals(c.tagName)) {
                return c;
            }
            BXmlElement found = c.getElement(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first direct child with the tag name, or null. */
    public BXmlElement getDirectElement(String name) {
        for (BXmlElement c : children) {
            if (name.equals(c.tagName)) {
                return c;
            }
        }
        return null;
    }

    /** The direct children with the tag name. */
    public Vector<BXmlElement> getDirectElements(String name) {
        Vector<BXmlElement> out = new Vector<BXmlElement>();
        for (BXmlElement c : children) {
            if (name.equals(c.tagName)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The element as XML text (text escaped). */
    public String elementToString() {
        StringBuilder sb = new StringBuilder();
        write(sb, false);
        return sb.toString();
    }

    /** The element as XML text, with text in CDATA sections. */
    public String elementToStringCDATA() {
        StringBuilder sb = new StringBuilder();
        write(sb, true);
        return sb.toString();
    }

    private void write(StringBuilder sb, boolean cdata) {
        if (tagName == null || tagName.length() == 0) {
            if (contents != null) {
                if (cdata) {
                    sb.append("<![CDATA[").append(contents.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
                } else {
                    sb.append(escape(contents));
                }
            }
            for (BXmlElement c : children) {
                c.write(sb, cdata);
            }
            return;
        }
        sb.append('<').append(tagName);
        for (int i = 0; i < getAttributeCounts(); i++) {
            if (attributeNames[i] != null) {
                sb.append(' ').append(attributeNames[i]).append("=\"")
                        .append(escape(attributeValues[i] == null ? "" : attributeValues[i])).append('"');
            }
        }
        if (children.isEmpty() && contents == null) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (contents != null) {
            sb.append(cdata ? "<![CDATA[" + contents.replace("]]>", "]]]]><![CDATA[>") + "]]>" : escape(contents));
        }
        for (BXmlElement c : children) {
            c.write(sb, cdata);
        }
        sb.append("</").append(tagName).append('>');
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

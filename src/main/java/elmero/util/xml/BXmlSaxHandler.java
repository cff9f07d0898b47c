package elmero.util.xml;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BXmlSaxHandler extends DefaultHandler {
	private BXmlElement rootElement = null;
	private BXmlElement currentElement = null;
	private Vector<Object> elementStack = null;
	
	public BXmlSaxHandler()	{}
	
	@Override
	public void startDocument() throws SAXException {
		// Reset per document so a handler can be reused; the root stays an empty element until the
		// first start tag.
		this.rootElement = new BXmlElement();
		this.elementStack = new Vector<Object>();
	}

	/**
	 * @return Root {@link BXmlElement}
	 */
	public BXmlElement getRootElement() {
		return rootElement;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = new BXmlElement();
		currentElement.setTagName(qName);
		// If there is attributes inner
		int attLen = attributes.getLength();
		if (attLen > 0) {
			currentElement.setNewAttribute(attLen);
			for (int attIndex = 0; attIndex < attLen; attIndex++) {
				currentElement.setAttributeName(attIndex, attributes.getQName(attIndex));
				currentElement.setAttributeValue(attIndex, attributes.getValue(attIndex));
			}
		}

		// The stack top is the innermost open element; an empty stack means this is the document
		// element, which replaces the placeholder root.
		int size = this.elementStack.size();
		if (size > 0) {
			// get the previous node and set current node as its' child node, then push it
			BXmlElement preElement = (BXmlElement) this.elementStack.elementAt(size - 1);
			preElement.addChildrenElement(currentElement);
		} else {
			// if no item, may be the root item
			this.rootElement = currentElement;
		}
		// push the current element onto the stack
		this.elementStack.add(currentElement);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		int size = this.elementStack.size();
		if (size > 0) {
			// The text was kept as the parser delivered it; only its ends are trimmed.
			BXmlElement closed = (BXmlElement) this.elementStack.elementAt(size - 1);
			if (closed.getChildren().size() > 0 && "".equals(closed.getChildrenElement(0).getTagName())) {
				BXmlElement text = closed.getChildrenElement(0);
				text.setContents(text.getContents().trim());
			}
			this.elementStack.removeElementAt(size - 1);
		}
		// Clearing this drops text after a closing tag, such as parent text following a child
		// element.
		currentElement = null;
	}

	/**
	 * Stores the non-empty text of the current element in a child node with an empty tag name;
	 * the parser may deliver one text in several chunks (around an entity such as &amp;amp;), which
	 * are joined as they come.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String text = new String(ch, start, length);
		if (currentElement != null) {
			if (currentElement.getChildren().size() == 0) {
				// Whitespace-only runs such as indentation add no node.
				if (text.trim().length() > 0) {
					// Create a node and set tag name "" and contents, then add to the children of
					// the current element
					BXmlElement child = new BXmlElement();
					child.setTagName("");
					child.setContents(text);
					currentElement.addChildrenElement(child);
				}
			} else {
				// a later chunk of the same text
				BXmlElement child = currentElement.getChildrenElement(0);
				child.setContents(child.getContents() + text);
			}
		}
	}
}

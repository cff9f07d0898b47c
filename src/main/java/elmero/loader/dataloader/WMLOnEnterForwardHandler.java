package elmero.loader.dataloader;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Finds where a WML page forwards to on entry: the href of the <go> inside
 * <onevent type="onenterforward">, or else a card's onenterforward attribute.
 */
class WMLOnEnterForwardHandler extends DefaultHandler {
	private String goHref = null;
	private boolean inOnEnterForward = false;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName != null && localName.length() > 0 ? localName : qName;
		if ("onevent".equalsIgnoreCase(name)) {
			inOnEnterForward = "onenterforward".equalsIgnoreCase(attributes.getValue("type"));
		} else if ("go".equalsIgnoreCase(name) && inOnEnterForward && goHref == null) {
			goHref = attributes.getValue("href");
		} else if ("card".equalsIgnoreCase(name) && goHref == null) {
			String forward = attributes.getValue("onenterforward");
			if (forward != null && forward.length() > 0) {
				goHref = forward;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName != null && localName.length() > 0 ? localName : qName;
		if ("onevent".equalsIgnoreCase(name)) {
			inOnEnterForward = false;
		}
	}

	public String getGoHref() {
		return goHref;
	}
}

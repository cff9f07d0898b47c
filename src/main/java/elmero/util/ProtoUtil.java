/*
 * Parses an XML string with SAX, sending every event to the given handler. Any parser or I/O error
 * propagates to the caller.
 */
package elmero.util;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ProtoUtil {
	
	public static void parserXML(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance(); 
	    SAXParser parser = factory.newSAXParser(); 
	    XMLReader reader = parser.getXMLReader(); 
	    // External general and parameter entities are turned off where the parser supports it. A
	    // parser that rejects these features still parses with its defaults.
	    try {
	        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (SAXException e) {
	        // parser does not support turning these features off
	    }
	    reader.setContentHandler(handler); 
		// The string is parsed as UTF-8 bytes.
		byte[] buf = xml.getBytes("UTF-8");
		ByteArrayInputStream is = new ByteArrayInputStream(buf); 
		reader.parse(new InputSource(is)); 
		is.close(); 
		
	}
}

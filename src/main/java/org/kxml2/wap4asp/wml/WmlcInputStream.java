package org.kxml2.wap4asp.wml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The name the loader and parsers use for org.kxml2.wap.wml.WmlcInputStream: WMLC (WBXML) input
 * served as WML text.
 */
public class WmlcInputStream extends org.kxml2.wap.wml.WmlcInputStream {

	public WmlcInputStream(InputStream is) throws XmlPullParserException, IOException {
		super(is);
	}
}

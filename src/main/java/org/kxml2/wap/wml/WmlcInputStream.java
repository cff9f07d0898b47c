/*
 * Decodes a WBXML-encoded WML stream and serves it as textual XML. The constructor reads the whole
 * source through the WML parser, rebuilds each start tag, end tag and text event as escaped XML
 * with tab indentation, and stores the result in memory. Every read then comes from that buffer,
 * and close releases both the buffer and the source.
 */
package org.kxml2.wap.wml;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.wap.WbxmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import elmero.util.AspLog;

public class WmlcInputStream extends InputStream {
	private InputStream source = null;
	private ByteArrayInputStream output = null;

	public WmlcInputStream(InputStream is) throws XmlPullParserException, IOException {
		try {
			WbxmlParser parser = Wml.createParser();
			source = is;
			parser.setInput(is, null);
			int evt = parser.getEventType();
			StringBuffer resXml = new StringBuffer();
			int tabsNum = 0;
			StringBuffer strbuf = new StringBuffer();
			// Each event is written to strbuf, copied to resXml and cleared, so only one event's
			// text is pending at a time.
			while (evt != XmlPullParser.END_DOCUMENT) {
				switch (evt) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					for (int i = 0; i < tabsNum; i++) {
						strbuf.append("\t");
					}
					strbuf.append("<" + tag);
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attrb = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						// Re-escape values so a bare &, < or " does not break the rebuilt XML.
						value = encodeAmpCode(value).replace("<", "&lt;").replace("\"", "&quot;");
						strbuf.append(" ").append(attrb).append('=').append('"').append(value).append('"');
					}
					strbuf.append(">");
					tabsNum++;
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					// Depth rises after a start tag and drops before its end tag, so with
					// <a><b></b></a> the end tag of b gets one tab and the end tag of a gets none.
					tabsNum--;
					for (int i = 0; i < tabsNum; i++) {
						strbuf.append("\t");
					}
					strbuf.append("</").append(tag).append(">\n");
					break;
				case XmlPullParser.TEXT:
					// Text has & and < escaped; falling into default adds nothing more.
					strbuf.append(parser.getText().replace("&", "&amp;").replace("<", "&lt;"));
				default:
					break;
				}
				resXml.append(strbuf.toString());
				strbuf.setLength(0);
				evt = parser.next();
			}

			AspLog.w("WMLCInputStream", resXml.toString());
			// getBytes() uses the platform default charset, so readers must decode with the same
			// one.
			output = new ByteArrayInputStream(resXml.toString().getBytes());
		} catch (XmlPullParserException ex) {
			throw ex;
		} catch (IOException e) {
			throw e;
		}
	}

	@Override
	public int read() throws IOException {
		return output.read();
	}

	@Override
	public void close() throws IOException {
		output.close();
		// The source was already read to its end in the constructor; it is closed here, not
		// earlier.
		source.close();
		super.close();
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		return output.read(buffer, offset, length);
	}

	public int read(byte[] buffer) throws IOException {
		return output.read(buffer);
	}
	
	/**
	 * Turns each & not followed by a listed entity name into &amp;. Example: "a&b&lt;c" becomes
	 * "a&amp;b&lt;c". Null or empty input gives "".
	 */
	public static String encodeAmpCode(String src) {
		if (TextUtils.isEmpty(src)) return "";
		String[] spluits = src.split("&");
		StringBuilder sb = new StringBuilder();

		boolean hasInvalidAmp = false;
		int index = 0;
		for (String str : spluits) {
			// Each piece after the first had an & before it, and this check decides whether that &
			// starts a listed entity.
			if (index > 0) {
				if (startsWithEntity(str)) {
					sb.append("&");
				} else {
					hasInvalidAmp = true;
					sb.append("&amp;");
				}
			}
			if (str != null) sb.append(str);
			index++;
		}

		if (hasInvalidAmp) {
			AspLog.i("WMLCInputStream", "encodeAmp src=" + src);
			AspLog.i("WMLCInputStream", "encodeAmp dst=" + sb.toString());
		}

		return sb.toString();
	}

	/**
	 * Only these names count; a numeric reference such as &#38; is escaped again.
	 */
	private static final String[] ENTITIES = { "amp;", "lt;", "gt;", "apos;", "quot;", "nbsp;" };

	private static boolean startsWithEntity(String str) {
		if (str != null) {
			for (String entity : ENTITIES) {
				if (str.startsWith(entity)) return true;
			}
		}
		return false;
	}
}

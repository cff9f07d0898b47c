package elmero.loader.apachefixed;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponseFactory;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;

/**
 * Reads headers with its own loop, parseHeaders2, and drops null entries before they are set on
 * the message.
 */
public class AspResponseParser extends DefaultResponseParser {

	private final SessionInputBuffer inputBuffer;
	private final int maxHeaderCount;
	private final int maxLineLength;

	/**
	 * Creates a new response parser operating on the given data stream. The
	 * parser needs to be initialized before it can be used.
	 * 
	 * @param buffer
	 *          the data source stream
	 * @param lineParser
	 *          an optional line parser. If <code>null</code> a default parser
	 *          will be created.
	 * @param responseFactory
	 *          the factory to use to create
	 *          {@link org.apache.http.HttpResponse}s.
	 * @param params
	 *          HTTP parameters.
	 */
	public AspResponseParser(final SessionInputBuffer buffer,
	        final LineParser lineParser,
	        final HttpResponseFactory responseFactory,
	        final HttpParams params) {
		super(buffer, lineParser, responseFactory, params);
		this.inputBuffer = buffer;
		// Both limits come from the params. -1 or any value <= 0 means no limit, because
		// parseHeaders2 only checks positive values.
		this.maxHeaderCount = params.getIntParameter(CoreConnectionPNames.MAX_HEADER_COUNT, -1);
		this.maxLineLength = params.getIntParameter(CoreConnectionPNames.MAX_LINE_LENGTH, -1);
	}

	/**
	 * Parses HTTP headers from the data receiver stream according to the
	 * generic format as given in Section 4.2 of RFC 2616.
	 * 
	 * @param inbuffer
	 *          The data receiver from which to read the data.
	 * @param maxHeaderCount
	 *          the maximum number of headers to be read,
	 *          or <code>-1</code> for an unlimited number.
	 * @param maxLineLen
	 *          the maximum length of a header line,
	 *          or <code>-1</code> for an unlimited length.
	 * @param parser
	 *          the line parser to use, or
	 *          <code>null</code> for the default parser
	 * 
	 * @return an array with all the HTTP headers encountered
	 * 
	 * @throws HttpException
	 *           in case of an unrecoverable HTTP protocol violation
	 * @throws IOException
	 *           in case of an I/O error
	 */
	public Header[] parseHeaders2(final SessionInputBuffer inbuffer,final int maxHeaderCount,final int maxLineLen,LineParser parser)
			throws HttpException, IOException {

		if (inbuffer == null) {
			throw new IllegalArgumentException ("Session input buffer may not be null");
		}
		if (parser == null) {
			parser = BasicLineParser.DEFAULT;
		}
		final ArrayList<CharArrayBuffer> headerLines = new ArrayList<CharArrayBuffer>();

		CharArrayBuffer current = null;
		CharArrayBuffer previous = null;
		for (;;) {
			if (current == null) {
				current = new CharArrayBuffer(64);
			} else {
				current.clear();
			}
			final int l = inbuffer.readLine(current);
			// End of stream or the empty line after the headers ends the header block.
			if ((l == -1) || (current.length() < 1)) {
				break;
			}
			// Parse the header name and value
			// Check for folded headers first
			// Detect LWS-char see RFC2616, sec 2.2
			// If the current line is a folded header
			// append to the previous line and continue
			if (((current.charAt(0) == ' ') || (current.charAt(0) == '\t')) && (previous != null)) {
				// we have continuation folded header
				// so append value
				int i = 0;
				while (i < current.length()) {
					final char ch = current.charAt(i);
					if ((ch != ' ') && (ch != '\t')) {
						break;
					}
					i++;
				}
				// Counts the joined line: previous, one space, and the folded text without its
				// leading blanks. E.g. previous 70 and current 12 with 4 leading blanks gives
				// 70+1+8 = 79.
				if (maxLineLen > 0 && previous.length() + 1 + current.length() - i > maxLineLen) {
					throw new IOException ("Maximum line length limit exceeded");
				}
				previous.append(' ');
				previous.append(current, i, current.length() - i);
			} else {
				// A line with no colon, or one starting with a colon, ends parsing without an
				// error. The headers read so far are kept.
				if (current.indexOf(':') <= 0) {
					break;
				}
				headerLines.add(current);
				previous = current;
				current = null;
			}

			// Checked after every line, folded ones too. With maxHeaderCount 50, reaching 50
			// headers already throws, so at most 49 are returned.
			if (maxHeaderCount > 0 && headerLines.size() >= maxHeaderCount) {
				throw new IOException ("Maximum header count exceeded");
			}

		}

		final Header[] headers = new Header[headerLines.size()];
		for (int i = 0; i < headerLines.size(); i++) {
			final CharArrayBuffer buffer = headerLines.get(i);
			try {
				headers[i] = parser.parseHeader(buffer);
			} catch (ParseException ex) {
				// A bad header line is reported as ProtocolException, the same type parse() uses
				// for a bad status line.
				throw new ProtocolException (ex.getMessage());
			}
		}
		return headers;
	}

	/**
	 * 解析响应头，若最后一个header为null则去掉其中所有的null元素
	 */
	@Override
	public HttpMessage parse() throws IOException, HttpException {

		HttpMessage message;
		try {
			message = parseHead(inputBuffer);
		} catch (final ParseException px) {
			throw new ProtocolException (px.getMessage(), px);
		}

		// lineParser is the inherited field, which is BasicLineParser.DEFAULT when null was passed
		// in.
		final Header[] headers = parseHeaders2(inputBuffer, maxHeaderCount, maxLineLength, lineParser);

		Header[] retval = headers;
		int arrayCount = headers.length;
		int lastIndex = arrayCount - 1;
		// Filtering only runs when the last entry is null. If every entry is null, retval stays
		// the original array.
		if ((arrayCount > 0) && (headers[lastIndex] == null)) {
			ArrayList<Header> arrayList = new ArrayList<Header>();
			for (Header header : headers) {
				if(header != null){
					arrayList.add(header);
				}
			}
			if(arrayList.size() > 0){
				retval = new Header[arrayList.size()];
				arrayList.toArray(retval);
			}
		}
		message.setHeaders(retval);
		return message;
	}
}

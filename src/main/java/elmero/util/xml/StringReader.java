package elmero.util.xml;

import java.io.IOException;
import java.io.Reader;

/**
 * Reader over a String; a null text means closed, and stateful calls lock on Reader.lock.
 */
public class StringReader extends Reader {
    /** Source String to read **/
    private String text;
    /** Length of String **/
    private int length;
    /** Next character to read **/
    private int position = 0;
    /** Mark position **/
    private int markPosition = 0;

    /**
     * Creates an new StringReader
     *
     * @param s
     *            string to be read
     */
    public StringReader(String s) {
        text = s;
        // s must not be null here; length is fixed for the reader's lifetime.
        length = s.length();
    }

    /**
     * Checks to make sure that the stream has not been closed
     */
    private void ensureOpen() throws IOException {
        // close() nulls text, so every guarded call fails after closing.
        if (text == null)
            throw new IOException("Stream closed");
    }

    /**
     * Reads a single character.
     *
     * @return The character read, or -1 if the end of the stream has been
     *         reached
     * @exception IOException
     *                If an I/O error occurs
     */
    public int read() throws IOException {
        synchronized (lock) {
            ensureOpen();
            if (position >= length)
                return -1;
            return text.charAt(position++);
        }
    }

    /**
     * Reads characters into a portion of an array.
     *
     * @param cbuf
     *            Destination buffer
     * @param off
     *            Offset at which to start storing characters
     * @param len
     *            Maximum number of characters to read
     * @return The number of characters read, or -1 if the end of the stream has
     *         been reached
     * @exception IOException
     *                If an I/O error occurs
     */
    public int read(char cbuf[], int off, int len) throws IOException {
        synchronized (lock) {
            ensureOpen();
            // The (off + len) < 0 test catches int overflow when both are large.
            if ((off < 0) || (off > cbuf.length) || (len < 0)
                    || ((off + len) > cbuf.length) || ((off + len) < 0)) throw new IndexOutOfBoundsException();
            else if (len == 0) return 0;
            // A zero len returned 0 above, so only a non-empty read reports -1 at the end.
            if (position >= length) return -1;
            // Copies no more than remains: 10 chars, position 7, len 5 gives n = 3.
            int n = Math.min(length - position, len);
            text.getChars(position, position + n, cbuf, off);
            position += n;
            return n;
        }
    }

    /**
     * Skips the specified number of characters in the stream.
     *
     * @param ns
     *            The number of characters to skip
     * @return The number of characters actually skipped
     * @exception IOException
     *                If an I/O error occurs
     */
    public long skip(long ns) throws IOException {
        synchronized (lock) {
            ensureOpen();
            // At the end nothing moves, even for a negative ns.
            if (position >= length)
                return 0;
            // Bound skip by beginning and end of the source
            long n = Math.min(length - position, ns);
            // Negative ns steps back but stops at index 0: position 4, ns -10 gives n = -4.
            n = Math.max(-position, n);
            position += n;
            return n;
        }
    }

    /**
     * Tells whether this stream is ready to be read. A string reader is always
     * ready to be read.
     *
     * @exception IOException
     *                If an I/O error occurs
     */
    public boolean ready() throws IOException {
        synchronized (lock) {
            ensureOpen();
            return true;
        }
    }

    /**
     * Tells whether this stream supports the mark() operation, which it does.
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * Marks the present position in the stream. Subsequent calls to reset()
     * will reposition the stream to this point.
     *
     * @param readAheadLimit
     *            Limit on the number of characters that may be read while still
     *            preserving the mark. Because the stream's input comes from a
     *            string, there is no actual limit, so this argument must not be
     *            negative, but is otherwise ignored.
     * @exception IllegalArgumentException
     *                If {@code readAheadLimit < 0}
     * @exception IOException
     *                If an I/O error occurs
     */
    public void mark(int readAheadLimit) throws IOException {
        // Checked before the lock and open check, so a closed stream still throws
        // IllegalArgumentException here.
        if (readAheadLimit < 0){
            throw new IllegalArgumentException("Read-ahead limit < 0");
        }
        synchronized (lock) {
            ensureOpen();
            markPosition = position;
        }
    }

    /**
     * Resets the stream to the most recent mark, or to the beginning of the
     * string if it has never been marked.
     *
     * @exception IOException
     *                If an I/O error occurs
     */
    public void reset() throws IOException {
        synchronized (lock) {
            ensureOpen();
            // markPosition starts at 0, so reset without a mark rewinds to the start.
            position = markPosition;
        }
    }

    /**
     * Closes the stream. Once the stream has been closed, further read(),
     * ready(), mark(), reset(), or skip() invocations will throw an
     * IOException. Closing a previously closed stream has no effect.
     */
    public void close() {
        // Only text is cleared; position and mark keep their values.
        text = null;
    }
}

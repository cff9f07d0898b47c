/*
 * Wraps an input stream and copies every byte read from it into a cache output stream, so
 * consuming the source also writes a copy. Each read method forwards to the source and writes
 * exactly the bytes it returned. Failures writing the cache are logged and swallowed, so the
 * reader never sees them. close shuts the source, then flushes and closes the cache, and skip
 * reads through read so skipped bytes are cached too.
 */
package elmero.loader.stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import elmero.util.AspLog;

public class CachedInputStream extends InputStream {

	private InputStream sourceStream;
	private OutputStream cacheStream;
	private boolean closed = false;

	public CachedInputStream(InputStream inputStream, OutputStream outputStream) {
		sourceStream = inputStream;
		// closed starts false, so this equals inputStream == null; with a null source, close does
		// nothing at all.
		closed =(inputStream == null || closed);
		cacheStream = outputStream;
	}

	public CachedInputStream(InputStream inputStream, File cachefile) {
		sourceStream = inputStream;
		closed = inputStream == null;
		cacheStream = null;
		FileOutputStream fos = null;
		try {
			// If the file cannot be opened the exception is dropped and cacheStream stays null, so
			// the stream still reads but caches nothing.
			fos = new FileOutputStream(cachefile);
		} catch (FileNotFoundException e) {
		}
		cacheStream = fos;
	}

	public int available() throws IOException {
		return sourceStream != null ? sourceStream.available() : 0;
	}

	public void close() throws IOException {
		AspLog.i("CachedInputStream","call close() mClosed="+closed);
		// The closed flag turns repeated close calls into no-ops.
		if (!closed) {
			if (sourceStream != null) {
				closed = true;
				sourceStream.close();
				sourceStream = null;
			}
			else{
				closed = true;
			}
			if (cacheStream != null) {
				AspLog.i("CachedInputStream","call mFileOutputStream.flush()");
				cacheStream.flush();
				cacheStream.close();
				cacheStream = null;
			}
			super.close();
		}
	}

	public void mark(int readlimit) {
		if (sourceStream != null)
			sourceStream.mark(readlimit);
	}

	public boolean markSupported() {
		return sourceStream != null ? sourceStream.markSupported() : false;
	}

	public int read() throws IOException {
		int data = 0;
		if (sourceStream != null) {
			data = sourceStream.read();
			if (cacheStream != null && data != -1) {
				try {
					cacheStream.write(data);
				} catch (Exception e) {
					AspLog.w("CachedInputStream", "cach fail while calling read(),reason=" + e);
				}
			}
		}
		return data;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = 0;
		if (sourceStream != null) {
			count = sourceStream.read(buffer, offset, length);
			// Only count bytes from offset are written, so a short read or end of stream (-1)
			// never copies stale buffer contents.
			if (count > 0 && cacheStream != null) {
				try {
					cacheStream.write(buffer, offset, count);
				} catch (Exception e) {
					AspLog.w("CachedInputStream", "cach fail while calling read(buff,offset,length),reason=" + e);
				}
			}
		}
		return count;

	}

	public int read(byte[] buffer) throws IOException {
		int count = 0;
		if (sourceStream != null) {
			count = sourceStream.read(buffer);
			if (count > 0 && cacheStream != null) {
				try {
					cacheStream.write(buffer, 0, count);
				} catch (Exception e) {
					AspLog.w("CachedInputStream", "cach fail while calling read(b),reason=" + e);
				}
			}
		}
		return count;
	}

	public synchronized void reset() throws IOException {
		if (sourceStream != null)
			sourceStream.reset();
	}

	public long skip(long byteCount) throws IOException {
		if (sourceStream != null) {
			long skipped = byteCount;
			// Skipping byte by byte through read keeps the cache complete; for example, skip(10)
			// with 4 bytes left caches those 4 and returns 4.
			while (skipped > 0) {
				int result = this.read();
				if (result == -1) {
					return byteCount - skipped;
				}
				skipped--;
			}
			return byteCount;
		}
		return 0;
	}
}

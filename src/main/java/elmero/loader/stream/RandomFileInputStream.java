/*
 * Exposes a RandomAccessFile as a FileInputStream over the same file descriptor. It adds mark and
 * reset by saving and restoring the shared file pointer. readlimit is ignored, so any amount may
 * be read before reset, and closing this stream closes both.
 */
package elmero.loader.stream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomFileInputStream extends FileInputStream {

	private RandomAccessFile mRandomFile;
	private long mark = 0;

	public RandomFileInputStream(RandomAccessFile randomaccessfile) throws IOException {
		super(randomaccessfile.getFD());
		mRandomFile = randomaccessfile;
	}

	public void mark(int readlimit) {
		super.mark(readlimit);
		try {
			mark = mRandomFile.getFilePointer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean markSupported() {
		return true;
	}

	public synchronized void reset() throws IOException {
		mRandomFile.seek(mark);
	}

	@Override
	public void close() throws IOException {
		super.close();
		mRandomFile.close();
	}
}

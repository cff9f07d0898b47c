/*
 * Holds one byte range of a download, from startOffset to endOffset, with currentOffset marking
 * how far it has been written. Written, total and remaining lengths are derived from these
 * offsets. The accessors are synchronized, so one thread can advance the offset while another
 * reads progress. toByteArray and fromByteArray turn the three offsets into a fixed-size record,
 * and SIZE is that record's length.
 */
package elmero.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 数据块对象
 */
public class DownloadBlock {

	/**
	 * Assigned in the static block below from a default block: three longs of 8 bytes each, so 24
	 * bytes.
	 */
	public static int SIZE = 0;
	// 下载的起始位置
	private long startOffset;
	// 下载的截止位置
	private long endOffset;
	// 当前位置
	private long currentOffset;
	// 错误控制
	private DownloadParser.ErrorControl errorControl = new DownloadParser.ErrorControl();
	// 重试次数
	private int retryCount;

	// 序列化后的字节长度
	static {
		SIZE = toByteArray(new DownloadBlock()).length;
	}

	/**
	 * Example: start 1000, end 2000 and current 1500 give 500 written, a block size of 1000, 500
	 * left, and isComplete false.
	 */
	public synchronized long getWroteLength() {
		return currentOffset - startOffset;
	}

	public synchronized long getBlockSize() {
		return endOffset - startOffset;
	}

	/**
	 * 是否完成
	 */
	public synchronized boolean isComplete() {
		// Uses >=, so a current offset past the end still counts as complete.
		return currentOffset >= endOffset;
	}

	/**
	 * @return the startOffset
	 */
	public synchronized long getStartOffset() {
		return startOffset;
	}

	/**
	 * @param startOffset
	 *            the startOffset to set
	 */
	public synchronized void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * @return the endOffset
	 */
	public synchronized long getEndOffset() {
		return endOffset;
	}

	/**
	 * @param endOffset
	 *            the endOffset to set
	 */
	public synchronized void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}

	/**
	 * @return the currentOffset
	 */
	public synchronized long getCurrentOffset() {
		return currentOffset;
	}

	/**
	 * @param currentOffset
	 *            the currentOffset to set
	 */
	public synchronized void setCurrentOffset(long currentOffset) {
		this.currentOffset = currentOffset;
	}

	public synchronized long getLeftBytes() {
		return endOffset - currentOffset;
	}

	/**
	 * 获取错误控制
	 * 
	 * @return
	 */
	public synchronized DownloadParser.ErrorControl getErrorControl() {
		return errorControl;
	}

	/**
	 * 获取重试次数
	 * 
	 * @return
	 */
	public synchronized int getRetryCount() {
		return retryCount;
	}

	/**
	 * 设置重试次数
	 * 
	 * @param retryCount
	 */
	public synchronized void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * 转化为字节数组
	 * 
	 * @param downloadBlock
	 * @return
	 */
	public static byte[] toByteArray(DownloadBlock downloadBlock) {
		// Only the three offsets are written, in the order start, end, current; the error control
		// and the retry count are not stored.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeLong(downloadBlock.startOffset);
			dos.writeLong(downloadBlock.endOffset);
			dos.writeLong(downloadBlock.currentOffset);
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				dos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 从字节数组转化
	 * 
	 * @param byteArray
	 * @return
	 */
	public static DownloadBlock fromByteArray(byte[] byteArray) {
		// A short array makes readLong throw EOFException, which is swallowed, so any array under
		// 24 bytes yields null.
		ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
		DataInputStream dis = new DataInputStream(bais);
		try {
			DownloadBlock block = new DownloadBlock();
			block.startOffset = dis.readLong();
			block.endOffset = dis.readLong();
			block.currentOffset = dis.readLong();
			return block;
		} catch (Exception e) {
		} finally {
			try {
				bais.close();
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static DownloadBlock[] cloneFrom(DownloadBlock[] sorce) {
		// Returns null for both a null source and an empty source; each element is copied with
		// cloneFrom().
		if (sorce != null) {
			int length = sorce.length;
			if (length != 0) {
				DownloadBlock[] dest = new DownloadBlock[length];
				for (int i = 0; i < length; i++) {
					dest[i] = sorce[i].cloneFrom();
				}
				return dest;
			}
		}

		return null;
	}

	public DownloadBlock cloneFrom() {
		// The copy gets its own new ErrorControl and a retry count of 0; only the offsets carry
		// over.
		DownloadBlock dest = new DownloadBlock();
		dest.startOffset = this.startOffset;
		dest.currentOffset = this.currentOffset;
		dest.endOffset = this.endOffset;
		return dest;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadBlock) || o == null) {
			return false;
		}

		if (this == o) {
			return true;
		}

		DownloadBlock to = (DownloadBlock) o;
		// Equality ignores currentOffset, so two blocks that cover the same range at different
		// progress are equal.
		if (this.startOffset == to.startOffset
				&& this.endOffset == to.endOffset) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Example output: {start=0,end=1024,cur=512}.
		String s = "{";
		s += "start=" + startOffset + ",";
		s += "end=" + endOffset + ",";
		s += "cur=" + currentOffset + "}";

		return (String.valueOf("") + s);
	}
}

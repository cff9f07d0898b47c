/*
 * Keeps download progress in a side file made of an 8-byte header holding the total file length,
 * followed by one fixed-size DownloadBlock record per block, all accessed by index through a
 * single RandomAccessFile. The constructor opens or creates that file and sizes it for the
 * requested number of blocks. readFromStorage decodes every record and replaces offsets that don't
 * fit an even split of the header length. syncToStorage writes an array back record by record.
 * close nulls the shared handle, after which the reading and writing methods do nothing and return
 * null, zero or no value.
 */
package elmero.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import elmero.download.db.DownloadField;

public class DownloadBlocks {
    private RandomAccessFile storage;
    private String path = "";
    private int blockCount = 0;

    public DownloadBlocks(String path, int blockCount) {
        super();
        try {
            this.blockCount = 0;
            this.path = path;
            // Existence is checked before opening, because opening in "rw" mode creates the file;
            // without this check reset would never run for new files.
            File file = new File(path);
            boolean exist = file.exists();
            storage = new RandomAccessFile(path, "rw");
            // 8-byte header holding the file length, followed by the blocks
            int size = DownloadBlock.SIZE * blockCount + 8;
            storage.setLength(size);
            if (!exist) {
                file.createNewFile();
                this.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取路径名
    static public String createBlockName(Context context, String path) {
        String prefix = "";
        // The block file is the download name prefixed with a dot in the same directory, so
        // "/sdcard/a.mp4" gives "/sdcard/.a.mp4" and "a.mp4" with a null context gives "./.a.mp4".
        int index = path.lastIndexOf("/");
        if (index <= 0) {
            if (context == null) {
                prefix = "./";
            } else {
                prefix = DownloadField.getDownloadDirPath(context) + "/";
            }
        } else {
            prefix = path.substring(0, index + 1);
            path = path.substring(index + 1);
        }
        return prefix + "." + path;
    }

    public void reset() {
        try {
            // Writes as many zeros as the file is long, starting from the current file pointer.
            // Called right after opening, the pointer is at 0, so this clears the header length
            // and every record.
            int size = (int) storage.length();
            byte[] buffer = new byte[size];
            for (int i = 0; i < size; i++) {
                buffer[i] = 0;
            }
            storage.write(buffer);
            flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DownloadBlock[] readFromStorage() {
        DownloadBlock[] blocks = null;
        if (storage != null) {
            long blkFileLength = 0;
            long length = 0;
            try {
                length = storage.length();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            blkFileLength = length - 8L;
            if (blkFileLength >= DownloadBlock.SIZE) {

                // The number of records is derived from the file size, not from the constructor
                // argument.
                int num = (int) blkFileLength / DownloadBlock.SIZE;

                long fileLength = getFileLength();
                // The length is split evenly, and the last block takes the remainder: length 10
                // with 3 blocks gives gap 3 and last 4, so the ranges are 0-3, 3-6 and 6-10.
                long gap = fileLength / num;
                long last = fileLength - (num - 1) * gap;
                blocks = new DownloadBlock[num];

                for (int i = 0; i < num; i++) {
                    blocks[i] = this.getDownloadBlock(i);
                }

                DownloadBlock lastBlock = blocks[num - 1];

                // check the block length
                for (int i = 0; i < num; i++) {
                    DownloadBlock block = blocks[i];
                    long start = i * gap;
                    long end = 0;
                    if (i < num - 1) {
                        end = start + gap;
                    } else {
                        end = start + last;
                    }
                    // A record keeps its progress only when its start matches the even split and
                    // the last block ends at the file length. Otherwise its current offset is
                    // reset to its start.
                    if (!(start == block.getStartOffset() && fileLength == lastBlock.getEndOffset())) {
                        blocks[i].setStartOffset(start);
                        blocks[i].setCurrentOffset(start);
                        blocks[i].setEndOffset(end);
                    }
                }
            }
        }
        return blocks;
    }

    public void syncToStorage(DownloadBlock[] blocks) {
        if (blocks == null || storage == null)
            return;
        for (int i = 0; i < blocks.length; i++) {
            this.updateDownloadBlock(i, blocks[i]);
        }
    }

    public int getBlockNum() {
        int num = 0;
        if (storage != null) {
            try {
                long blkFileLength = storage.length() - 8L;
                num = (int) (blkFileLength / DownloadBlock.SIZE);
                // A size that is not header plus whole records is treated as holding no blocks.
                if (blkFileLength % DownloadBlock.SIZE != 0) {
                    num = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return num;
    }

    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }

    public void close() {
        if (storage != null) {
            try {
                // Setting the handle to null afterwards makes a repeated close, such as the one
                // from finalize, do nothing.
                storage.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            storage = null;
        }
    }

    static public void deleteBlkFile(Context context, String path) {
        // The block name is derived from the download path, whereas deleteFile uses the path this
        // instance was opened with.
        String blkPathName = DownloadBlocks.createBlockName(context, path);

        File blkFile = new File(blkPathName);
        if (blkFile.exists()) {
            blkFile.delete();
        }
    }

    public void deleteFile() {
        File blkFile = new File(path);
        blkFile.delete();
    }

    public void setFileLength(long fileLength) {
        if (storage != null) {
            try {
                storage.seek(0L);
                // The length is stored as a big-endian long in the 8-byte header at offset 0.
                storage.writeLong(fileLength);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getFileLength() {
        long fileLength = 0;
        if (storage != null) {
            try {
                storage.seek(0L);
                // Any read failure, such as a file shorter than 8 bytes, yields 0.
                fileLength = storage.readLong();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileLength;
    }

    public DownloadBlock getDownloadBlock(int index) {
        DownloadBlock block = null;
        if (storage != null) {
            try {
                byte[] buffer = new byte[DownloadBlock.SIZE];
                // Records start after the header, so index 2 sits at 2 * SIZE + 8.
                long offset = DownloadBlock.SIZE * index + 8;
                storage.seek(offset);
                storage.read(buffer, 0, DownloadBlock.SIZE);
                block = DownloadBlock.fromByteArray(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return block;
    }

    public void updateDownloadBlock(int index, DownloadBlock block) {
        if (storage != null) {
            byte[] buffer = DownloadBlock.toByteArray(block);
            try {
                long offset = DownloadBlock.SIZE * index + 8;
                storage.seek(offset);
                // Exceptions here are discarded without being printed.
                storage.write(buffer, 0, DownloadBlock.SIZE);
                this.flush();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Intentionally empty.
     */
    public void flush() {
    }
}

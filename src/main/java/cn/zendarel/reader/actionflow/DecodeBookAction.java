/*
 * Unpacks a downloaded book container into a staging folder and publishes it as the book's local
 * copy. execute checks free space, then decodeBook derives the chapter key for paid books from the
 * license file, reads the whole container into memory, writes the meta entries through
 * parseMetaHeader and the chapter entries through parseDataSection and parseChapterBlock,
 * decrypting and inflating each as its flags say. The instance fields carry state between these
 * steps: root folder, staging folder name, chapter key, last parsed chapter directory and file
 * names, and whether a cover image was saved. Low space, decode failure and success each store a
 * returncode in mActionData and then call dispatchNext, which either answers the parent action or
 * moves on to the next task.
 */
package cn.zendarel.reader.actionflow;

import android.content.Intent;
import android.text.TextUtils;

import cn.zendarel.reader.datamodule.BookAuthCodeInfo;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.offlineread.DecodeException;
import cn.zendarel.reader.offlineread.OfflineReadActionField;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import elmero.util.AspLog;
import elmero.util.Base64Coder;
import elmero.util.PackageUtil;
import elmero.util.Utils;

public class DecodeBookAction extends Action {

	/**
	 * Directory piece last taken from a chapter path by createChapterPath; it carries over to the
	 * next chapter whose path has no directory piece.
	 */
	private String mChapterDirName = "";

	/**
	 * Book file name; its text before the last dot names the cover copy in the image cache.
	 */
	private String mBookfileName = "";

	/**
	 * File-name piece last taken by createChapterPath; kept as is when a path ends in a slash.
	 */
	private String mChapterFileName = "";

	/**
	 * Base64 text of the chapter AES key, read from the decrypted license XML; set only for
	 * non-free books and used by decryptChapterBytes.
	 */
	private String mKeyValue = "";

	/**
	 * Staging folder name, "booking" plus the content id, under mBookfileRootDir; a failed decode
	 * deletes it and a successful one renames it.
	 */
	private String mChapterPathName = "";

	/**
	 * Root folder taken from filepath; staging paths join it with File.separator, while license
	 * file paths are joined to filepath without one.
	 */
	private String mBookfileRootDir = "";

	/**
	 * Set once the first .png or .jpg is written, so only that image becomes the cover.
	 */
	private boolean mIsWriteLogo;

	@Override
	public void execute(Action action, ActionData data) {
		super.execute(action, data);

		BookAuthCodeInfo info = (BookAuthCodeInfo) data.get("data");

		String path = info.filepath;
		// The volume is chosen by path: paths containing "sdcard" in any case test external
		// storage, others test internal data storage, each against the threshold 5.24288E07F.
		boolean lessspace = path.toLowerCase().contains("sdcard") && PackageUtil.getExternalStoragetAvailableSize(mContext) <= 5.24288E07F || 
				!path.toLowerCase().contains("sdcard") && PackageUtil.getDataStorageAvailableSize() <= 5.24288E07F;
		if (lessspace) {
			AspLog.d("DecodeBookAction", "disk space not any enough. localpath = " + path);
			// Low space ends here with returncode 1302 before any file is read or written.
			mActionData.put("returncode", 1302);
			dispatchNext();
			return;
		}

		decodeBook(info);
	}

	@Override
	public void response(ActionData data) {
		// Forwards this action's own result map to the parent, not the argument.
		mParentAction.response(mActionData);
	}

	public void decodeBook(BookAuthCodeInfo bookAuthCodeInfo) {
		
		AspLog.d("DecodeBookAction", "start decode book = " + bookAuthCodeInfo.filepath + bookAuthCodeInfo.bookfilename);
		long time = System.currentTimeMillis();
		try {

			// Stored first so the error path and the later rename can build paths from them.
			mBookfileRootDir = bookAuthCodeInfo.filepath;
			mBookfileName = bookAuthCodeInfo.bookfilename;

			// 非免费图书：用授权文件解密出内容密钥
			if (!bookAuthCodeInfo.isFree) {
				String regcode = bookAuthCodeInfo.regcode;
				String userId = bookAuthCodeInfo.userid;

				// Key derivation: MD5 of regcode, the fixed string and userid yields 16 bytes,
				// used as an AES-128 key.
				String orgKey = regcode + "APP_KEY_PLACEHOLDER" + userId;
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(orgKey.getBytes());
				byte[] aesKey = md5.digest();

				// The license file starts with a 16-byte IV and the ciphertext follows it, so the
				// same file is read again below and the IV prefix stripped.
				byte[] iv = readAesIv(new File(bookAuthCodeInfo.filepath + bookAuthCodeInfo.codefilename), 16);

				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));

				byte[] b = readFileFully(new File(bookAuthCodeInfo.filepath + bookAuthCodeInfo.codefilename));

				// After stripping the IV the rest must be whole 16-byte blocks with valid PKCS5
				// padding, or doFinal throws and the catch below reports returncode 1301.
				byte[] contentBytes = new byte[b.length - 16];
				System.arraycopy(b, 16, contentBytes, 0, b.length - 16);
				b = c.doFinal(contentBytes);
				// Decoded with the platform default charset, then re-encoded as UTF-8 inside
				// parseKeyValue.
				String orgContent = new String(b);
				AspLog.d("DecodeBookAction", "decoded content length = " + orgContent.length());
				mKeyValue = parseKeyValue(orgContent);
				AspLog.d("DecodeBookAction", "mKeyValue length = " + mKeyValue.length());
			}

			// 解析的数据，报错时，需要删除
			File bookFile = null;
			// bookfilename is used alone only when both values are non-empty and it contains
			// filepath. Example: filepath "/a/" with "b.dat" gives "/a/b.dat", while "/a/b.dat" is
			// used as is.
			if ("".equals(bookAuthCodeInfo.bookfilename) || "".equals(bookAuthCodeInfo.filepath) || !bookAuthCodeInfo.bookfilename.contains(bookAuthCodeInfo.filepath)) {
				bookFile = new File(bookAuthCodeInfo.filepath + bookAuthCodeInfo.bookfilename);
			} else {
				bookFile = new File(bookAuthCodeInfo.bookfilename);
			}

			String temp = "booking";
			// Set before parsing so the catch block knows which staging folder to remove; a
			// failure before this line leaves it empty and skips that removal.
			mChapterPathName = temp + bookAuthCodeInfo.contentid;
			byte[] bookByte = readFileFully(bookFile);

			// Meta entries are written first; the returned position is where the data section
			// begins.
			int offset = parseMetaHeader(bookByte);

			parseDataSection(bookByte, offset);

		} catch (Exception ex) {
			AspLog.e("DecodeBookAction", "decode book error!", ex);
			// Any failure, checked or runtime, lands here with returncode 1301.
			mActionData.put("returncode", 1301);

			// 存储解析工作的目录
			if (!"".equals(mChapterPathName)) {
				// Partly written output is removed so a later attempt starts from an empty staging
				// folder.
				File pathfile = new File(mBookfileRootDir + File.separator + mChapterPathName);
				if (pathfile.exists()) {
					Utils.deleteFile(pathfile.getAbsolutePath());
				}
			}

			// License files are deleted on failure as well as on success.
			deleteAuthFiles(bookAuthCodeInfo);

			dispatchNext();
			return;
		}

		// booking 改名为book
		File srcFile = new File(mBookfileRootDir + File.separator + mChapterPathName);
		File destFile = new File(mBookfileRootDir + File.separator + "book" + bookAuthCodeInfo.contentid);
		File temFile = new File(mBookfileRootDir + File.separator + "book" + bookAuthCodeInfo.contentid + "_delete");

		// An existing book folder is first renamed to the _delete name, the staging folder takes
		// its name, and only then is the old copy deleted.
		if (!destFile.exists()) {
			srcFile.renameTo(destFile);
		} else {
			destFile.renameTo(temFile);
			srcFile.renameTo(destFile);
			Utils.deleteFile(temFile.getAbsolutePath());
		}

		// 把按权限码解密文件删除
		deleteAuthFiles(bookAuthCodeInfo);

		AspLog.d("DecodeBookAction", "running time is " + (System.currentTimeMillis() - time));

		mActionData.put("returncode", 1300);

		// 关联
		String contentId = (String) mActionData.get("contentid");
		// logopath is set by writeBytesToFile when a cover image was saved; absent means no cover.
		String logopath = (mActionData.get("logopath") == null) ? "" : (String) mActionData.get("logopath");
		// Reuses the chapter passed in under the "charpter" key; otherwise a new one keyed only by
		// contentid.
		ReadChapter chapter = (ReadChapter) mActionData.get("charpter");
		String onlinepath = null;
		if (chapter != null) {
			onlinepath = chapter.path;
		} else {
			chapter = new ReadChapter();
			chapter.mContentId = contentId;
		}
		// Reading restarts at the first page.
		chapter.mPageOrder = 0;
		if (!TextUtils.isEmpty(logopath)) {
			chapter.mLogoUrl = "file:///" + logopath;
		}
		// isLocal is set only for a chapter that came in with a path.
		if (!TextUtils.isEmpty(onlinepath)) {
			chapter.isLocal = true;
		}

		GlobalData.insertReadBook(mContext, chapter, 9);

		Intent intent = new Intent(OfflineReadActionField.UPDATE_BOOK_SUCCESS);

		// Broadcast limited to this app's package; receivers get the content id.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(OfflineReadActionField.PROCESS_BOOK_SUCCESS_CID, chapter.mContentId);
		mContext.sendBroadcast(intent);

		dispatchNext();
	}

	private void dispatchNext() {
		// tasktype 0 returns the result to the parent action; any other value, including 1, moves
		// on to the next action for this content id.
		int taskType = (Integer) mActionData.get("tasktype");
		switch (taskType) {
		case 0:
			response(mActionData);
			break;

		case 1:
			nextAction(mBookAuthCodeInfo.contentid, this);
			break;

		default:
			nextAction(mBookAuthCodeInfo.contentid, this);
			break;
		}
	}

	private void deleteAuthFiles(BookAuthCodeInfo bookAuthCodeInfo) {
		// Removes the license file and the regcode JSON named by content id, each only if present.
		File decodecFile = new File(bookAuthCodeInfo.filepath + bookAuthCodeInfo.codefilename);
		if (decodecFile.exists()) {
			decodecFile.delete();
		}
		File codeFile = new File(bookAuthCodeInfo.filepath + "regcode_" + mBookAuthCodeInfo.contentid + ".json");
		if (codeFile.exists()) {
			codeFile.delete();
		}
	}

	/**
	 * SAX handler that appends all text found inside KeyValue elements into the caller's buffer.
	 */
	final class KeyValueHandler extends DefaultHandler {

		/**
		 * True between a KeyValue start tag and its end tag.
		 */
		private boolean inKeyValue;

		private StringBuffer value;

		public KeyValueHandler(StringBuffer buffer) {
			this.value = buffer;
		}

		@Override
		public final void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public final void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public final void startElement(String uri, String name, String qName, Attributes attributes) throws
				SAXException {
			super.startElement(uri, name, qName, attributes);
			// With namespace awareness on, this parameter holds the local name, so prefixed tags
			// still match.
			if (name.equals("KeyValue")) {
				inKeyValue = true;
			}
		}

		@Override
		public final void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			if (inKeyValue) {
				// Text can arrive in several chunks and appending joins them; text of several
				// KeyValue elements is joined the same way.
				value.append(new String(ch, start, length));
			}
		}

		@Override
		public final void endElement(String uri, String localName, String name) throws SAXException {
			super.endElement(uri, localName, name);
			if (localName.equals("KeyValue")) {
				inKeyValue = false;
			}
		}

	}

	/**
	 * Parses the decrypted license XML and returns its KeyValue text, empty if there is none;
	 * every parser or encoding failure becomes a DecodeException.
	 */
	private String parseKeyValue(String orgContent) throws DecodeException {
		try {
			SAXParserFactory keyValueParserFactory = SAXParserFactory.newInstance();
			// Needed so the handler receives local names rather than empty ones.
			keyValueParserFactory.setNamespaceAware(true);
			SAXParser keyValueParser = keyValueParserFactory.newSAXParser();
			ByteArrayInputStream stream = new ByteArrayInputStream(orgContent.getBytes("UTF-8"));
			StringBuffer value = new StringBuffer("");
			keyValueParser.parse(stream, new KeyValueHandler(value));
			return value.toString();
		} catch (UnsupportedEncodingException e) {
			AspLog.e("DecodeBookAction", "getKeyValue UnsupportedEncodingException", e);
			throw new DecodeException("getKeyValue UnsupportedEncodingException", e);
		} catch (FactoryConfigurationError e) {
			AspLog.e("DecodeBookAction", "getKeyValue FactoryConfigurationError", e);
			throw new DecodeException("getKeyValue FactoryConfigurationError", e);
		} catch (ParserConfigurationException e) {
			AspLog.e("DecodeBookAction", "getKeyValue ParserConfigurationException", e);
			throw new DecodeException("getKeyValue ParserConfigurationException", e);
		} catch (SAXException e) {
			AspLog.e("DecodeBookAction", "getKeyValue SAXException", e);
			throw new DecodeException("getKeyValue SAXException", e);
		} catch (IOException e) {
			AspLog.e("DecodeBookAction", "getKeyValue IOException", e);
			throw new DecodeException("getKeyValue IOException", e);
		}
	}

	/**
	 * Layout, little-endian: entry count at bytes 32-33, two reserved bytes, then from byte 36
	 * entries of 2-byte field length, 4-byte offset, 4-byte size, 2-byte name length and the name.
	 */
	private int parseMetaHeader(byte[] book) throws DecodeException {
		// meta文件个数
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(book[32]);
		bb.put(book[33]);
		short metafilenum = bb.getShort(0);
		AspLog.d("DecodeBookAction", "META文件个数: " + metafilenum);
		// 保留字段，暂时没有用到
		bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(book[34]);
		bb.put(book[35]);

		int metafileoffset = 0;
		int metafilesize = 0;

		// 每个META信息的开始位置
		int location = 36;

		// META文件数据基本偏移量
		int offsetvalue = 32;
		// Entries vary in length, so location advances by 12 plus the name length.
		for (int i = 0; i < metafilenum; i++) {
			// 字段长度
			bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location]);
			bb.put(book[location + 1]);
			// 偏移量
			bb = ByteBuffer.allocate(4);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location + 2]);
			bb.put(book[location + 3]);
			bb.put(book[location + 4]);
			bb.put(book[location + 5]);
			metafileoffset = bb.getInt(0);
			// 文件大小
			bb = ByteBuffer.allocate(4);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location + 6]);
			bb.put(book[location + 7]);
			bb.put(book[location + 8]);
			bb.put(book[location + 9]);
			metafilesize = bb.getInt(0);
			// 文件名长度
			bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location + 10]);
			bb.put(book[location + 11]);
			short metanamelength = bb.getShort(0);

			byte[] metanamearray = new byte[metanamelength];
			System.arraycopy(book, location + 12, metanamearray, 0, metanamelength);
			String metafilename = new String(metanamearray);

			location += 12;
			location += metanamelength;
			AspLog.d("DecodeBookAction", "write metaFileName = " + metafilename);
			byte[] metafilebytes = new byte[metafilesize];
			// Entry offsets count from byte 32, the start of the header.
			System.arraycopy(book, metafileoffset + offsetvalue, metafilebytes, 0, metafilesize);

			String folderName = mBookfileRootDir + File.separator + mChapterPathName + File.separator + "META-INF" + File.separator;

			// Creating ext also creates META-INF itself, so top-level meta names have a folder to
			// land in.
			File extDir = new File(folderName + "ext" + File.separator);
			if (!extDir.exists()) {
				extDir.mkdirs();
			}
			// resolveMetaFilePath rejects names that resolve outside META-INF before anything is
			// written.
			writeBytesToFile(metafilebytes, resolveMetaFilePath(folderName, metafilename));
		}
		// 计算下一个区段结构的偏移量
		offsetvalue += metafileoffset;
		// The data section starts after the last entry's data: 32 plus its offset plus its size.
		// Example: last entry at offset 100 with size 50 gives 182; with no entries the result is
		// 32.
		offsetvalue += metafilesize;

		return offsetvalue;
	}

	/**
	 * Returns folderName + metafilename after checking with canonical paths that the name resolves
	 * strictly inside folderName; a name like "../x", or one resolving to the folder itself,
	 * raises DecodeException.
	 */
	private static String resolveMetaFilePath(String folderName, String metafilename) throws DecodeException {
		try {
			File base = new File(folderName).getCanonicalFile();
			File target = new File(base, metafilename).getCanonicalFile();
			if (!target.getPath().startsWith(base.getPath() + File.separator)) {
				throw new IOException("meta file name outside META-INF: " + metafilename);
			}
		} catch (IOException e) {
			AspLog.e("DecodeBookAction", "IOException", e);
			throw new DecodeException("invalid meta file name " + metafilename, e);
		}
		return folderName + metafilename;
	}

	/**
	 * Layout at offset: 2-byte entry count, 2 reserved bytes, then 10-byte entries of section
	 * number, 4-byte offset and 4-byte size; each offset is taken as an absolute position in book
	 * and handed to parseChapterBlock.
	 */
	private void parseDataSection(byte[] book, int offset) throws DecodeException {
		// 数据段文件个数
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(book[offset]);
		bb.put(book[offset + 1]);
		short datafilenum = bb.getShort(0);
		AspLog.d("DecodeBookAction", "数据段文件个数: " + datafilenum);
		// 保留字段，暂时没有用到
		bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(book[offset + 2]);
		bb.put(book[offset + 3]);

		int location = offset + 4;

		for (int i = 0; i < datafilenum; i++) {
			// section
			bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location]);
			bb.put(book[location + 1]);
			short sectionnum = bb.getShort(0);
			// 偏移量
			bb = ByteBuffer.allocate(4);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location + 2]);
			bb.put(book[location + 3]);
			bb.put(book[location + 4]);
			bb.put(book[location + 5]);
			int sectionoffset = bb.getInt(0);
			// 文件长度
			bb = ByteBuffer.allocate(4);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location + 6]);
			bb.put(book[location + 7]);
			bb.put(book[location + 8]);
			bb.put(book[location + 9]);
			int sectionsize = bb.getInt(0);
			location += 10;

			int sectionAddress = sectionoffset;
			parseChapterBlock(book, sectionAddress);
		}
	}

	/**
	 * Block layout at offset: section id, file count and reserved field, 2 bytes each, then per
	 * file 38 bytes of fields followed by the name. Chapter data sits at offset + chapteroffset,
	 * relative to the block start.
	 */
	private void parseChapterBlock(byte[] book, int offset) throws DecodeException {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(book[offset]);
		bb.put(book[offset + 1]);
		short sectionnum = bb.getShort(0);
		AspLog.d("DecodeBookAction", "区段ID: " + sectionnum);
		// 区段文件的个数
		bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(book[offset + 2]);
		bb.put(book[offset + 3]);
		short sectioflienum = bb.getShort(0);
		AspLog.d("DecodeBookAction", "区段文件个数: " + sectioflienum);
		// 保留字段
		bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(book[offset + 4]);
		bb.put(book[offset + 5]);
		short reservefield = bb.getShort(0);

		int location = offset + 6;

		for (int i = 0; i < sectioflienum; i++) {
			// charpter
			bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location]);
			bb.put(book[location + 1]);
			short charpteridnum = bb.getShort(0);
			AspLog.d("DecodeBookAction", "charpter文件ID: " + charpteridnum);
			// 是否GZIP
			byte isgzip = book[location + 2];
			// 是否加密
			byte isaes = book[location + 3];
			// 保留字段
			byte[] reservefielarray = new byte[24];
			System.arraycopy(book, location + 4, reservefielarray, 0, 24);

			// charpter偏移量
			bb = ByteBuffer.allocate(4);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location + 28]);
			bb.put(book[location + 29]);
			bb.put(book[location + 30]);
			bb.put(book[location + 31]);
			int chapteroffset = bb.getInt(0);
			// charpter长度
			bb = ByteBuffer.allocate(4);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location + 32]);
			bb.put(book[location + 33]);
			bb.put(book[location + 34]);
			bb.put(book[location + 35]);
			int chapterlength = bb.getInt(0);
			// 文件名长度
			bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(book[location + 36]);
			bb.put(book[location + 37]);
			short chapterfilenamelength = bb.getShort(0);

			byte[] chapterfilenamearray = new byte[chapterfilenamelength];
			System.arraycopy(book, location + 38, chapterfilenamearray, 0, chapterfilenamelength);
			// charpter文件名
			String chapterfilename = new String(chapterfilenamearray);

			AspLog.d("DecodeBookAction", "charpter fileName==  " + chapterfilename);
			// Entry size is 38 fixed bytes plus the name; a 12-byte name moves location by 50.
			location += 38;
			location += chapterfilenamelength;

			byte[] chapterbytes = null;

			// 如果加密了,先解密
			if (isaes == 0) {
				// Flag 0 means plain data and any nonzero value means AES; decryption runs before
				// the gzip step, so inflation sees the plaintext.
				chapterbytes = new byte[chapterlength];
				System.arraycopy(book, chapteroffset + offset, chapterbytes, 0, chapterlength);
			} else {
				chapterbytes = decryptChapterBytes(book, chapterlength, offset, chapteroffset);
			}

			// 判断是否需要解压缩
			if (isgzip == 0) {
				// A nonzero gzip flag streams the inflated data to the file instead.
				writeBytesToFile(chapterbytes, createChapterPath(chapterfilename));
			} else {
				inflateGzipToFile(chapterbytes, createChapterPath(chapterfilename));
			}
		}
	}

	/**
	 * Chapter ciphertext: the first 16 bytes are the IV, the rest is AES-CBC with PKCS5 padding
	 * under the Base64-decoded mKeyValue. A chapterlength below 16 gives a negative array size, a
	 * runtime exception that decodeBook's catch turns into returncode 1301.
	 */
	private byte[] decryptChapterBytes(byte[] book, int chapterlength, int offset, int chapteroffset) throws DecodeException {

		byte[] chapterbytes = null;
		byte[] needdecode = new byte[chapterlength];
		System.arraycopy(book, chapteroffset + offset, needdecode, 0, chapterlength);
		byte[] iv = new byte[16];
		System.arraycopy(needdecode, 0, iv, 0, iv.length);

		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

			byte[] key = Base64Coder.decode(mKeyValue);

			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

			byte[] contentBytes = new byte[needdecode.length - 16];
			System.arraycopy(needdecode, 16, contentBytes, 0, needdecode.length - 16);

			chapterbytes = c.doFinal(contentBytes);
		} catch (InvalidKeyException e) {
			AspLog.e("DecodeBookAction", "InvalidKeyException", e);
			throw new DecodeException("parseAesContent InvalidKeyException", e);
		} catch (NoSuchAlgorithmException e) {
			AspLog.e("DecodeBookAction", "NoSuchAlgorithmException", e);
			throw new DecodeException("parseAesContent NoSuchAlgorithmException", e);
		} catch (NoSuchPaddingException e) {
			AspLog.e("DecodeBookAction", "NoSuchPaddingException", e);
			throw new DecodeException("parseAesContent NoSuchPaddingException", e);
		} catch (InvalidAlgorithmParameterException e) {
			AspLog.e("DecodeBookAction", "InvalidAlgorithmParameterException", e);
			throw new DecodeException("parseAesContent InvalidAlgorithmParameterException", e);
		} catch (IllegalBlockSizeException e) {
			AspLog.e("DecodeBookAction", "IllegalBlockSizeException", e);
			throw new DecodeException("parseAesContent IllegalBlockSizeException", e);
		} catch (BadPaddingException e) {
			AspLog.e("DecodeBookAction", "BadPaddingException", e);
			throw new DecodeException("parseAesContent BadPaddingException", e);
		}

		return chapterbytes;
	}

	/**
	 * Replaces any existing file, writes all bytes and returns filename; any failure, including in
	 * the cover copy, becomes a DecodeException.
	 */
	private String writeBytesToFile(byte[] chapterbytes, String filename) throws DecodeException {

		File file = null;
		OutputStream output = null;

		try {
			file = new File(filename);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			output = new FileOutputStream(filename);
			output.write(chapterbytes, 0, chapterbytes.length);
			output.flush();

			// 第一个图片保存为封面
			if (!mIsWriteLogo && (file.getAbsolutePath().endsWith(".png") || file.getAbsolutePath().endsWith(".jpg"))) {
				// The cover copy is named by the book file name without its last extension, so
				// "novel.ebk" gives image cache path + "novel"; a name with no dot makes substring
				// throw, reported as a write error.
				int index = mBookfileName.lastIndexOf(".");
				String path = Utils.getImgCachePath() + mBookfileName.substring(0, index);
				Utils.saveBytesToFile(chapterbytes, new File(path));
				mActionData.put("logopath", path);
				mIsWriteLogo = true;
			}

		} catch (Exception e) {
			AspLog.e("DecodeBookAction", "IOException", e);
			throw new DecodeException("write local file error.filename is " + filename, e);
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				AspLog.e("DecodeBookAction", "IOException", e);
			}
		}

		return filename;

	}

	/**
	 * Inflates gzip data in 10240-byte reads into filename, replacing any existing file; a corrupt
	 * stream raises DecodeException, and the streams close in finally, output first.
	 */
	private static String inflateGzipToFile(byte[] chapterbytes, String filename) throws DecodeException {

		GZIPInputStream gzipInput = null;
		ByteArrayInputStream chapterBis = null;
		OutputStream output = null;

		try {
			chapterBis = new ByteArrayInputStream(chapterbytes);
			gzipInput = new GZIPInputStream(chapterBis);

			File file = new File(filename);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			output = new FileOutputStream(filename);

			byte[] inbytearray = new byte[10240];
			while (true) {
				int n = gzipInput.read(inbytearray, 0, 10240);
				if (n == -1) {
					break;
				}
				output.write(inbytearray, 0, n);
			}

			output.flush();
		} catch (Exception e) {
			AspLog.e("DecodeBookAction", "IOException", e);
			throw new DecodeException("write local chapter file error.filename is " + filename, e);
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				AspLog.e("DecodeBookAction", "IOException", e);
			}

			try {
				if (gzipInput != null) {
					gzipInput.close();
				}
			} catch (IOException e) {
				AspLog.e("DecodeBookAction", "IOException", e);
			}

			try {
				if (chapterBis != null) {
					chapterBis.close();
				}
			} catch (IOException e) {
				AspLog.e("DecodeBookAction", "IOException", e);
			}
		}

		return filename;
	}

	/**
	 * 解析目录 创建目录
	 * 
	 * @param filename
	 *            以/分隔的章节文件路径
	 * 
	 * @return 章节文件的完整路径，filename为空时返回空串
	 */
	private String createChapterPath(String filename) {

		if (!"".equals(filename)) {

			// Only the last non-empty directory piece is kept: "OEBPS/Text/ch1.html" gives folder
			// oebps/Text and file ch1.html. Pieces go into fields, so a name with no directory
			// reuses the previous chapter's folder.
			String[] paths = filename.trim().split("/");

			for (int i = 0; i < paths.length; i++) {
				String path = paths[i];
				if (path.length() > 0) {
					if (i == paths.length - 1) {
						mChapterFileName = path;
					} else {
						mChapterDirName = path;
					}
				}
			}
			// All chapters land under oebps inside the staging folder.
			String dir = mBookfileRootDir + File.separator + mChapterPathName + File.separator + "oebps" + File.separator + mChapterDirName + File.separator;

			// create directory
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}

			String newFilename = dir + mChapterFileName;

			AspLog.d("DecodeBookAction", "chapter directory = " + dir + ", chapter filename = " + newFilename);

			return newFilename;
		}
		return "";
	}

	/**
	 * Returns the first 16 bytes of file, looping because read can return fewer bytes; a file
	 * shorter than that raises IOException.
	 */
	private static byte[] readAesIv(File file, int size) throws IOException {
		byte[] data;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			data = new byte[16];
			while (offset < data.length
					&& (numRead = in.read(data, offset, data.length - offset)) >= 0) {
				offset += numRead;
			}
			// Ensure all the bytes have been read in
			if (offset < data.length) {
				throw new IOException("Could   not   completely   read   file   "
						+ file.getName());
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				/* ignore on purpose */
			}
		}
		return data;
	}

	/**
	 * Loads the whole file into one array sized by file.length(), looping until it is full; any
	 * failure, including a short read, is wrapped in DecodeException.
	 */
	private static byte[] readFileFully(File file) throws DecodeException {
		InputStream in = null;
		byte[] data = new byte[(int) file.length()];

		try {
			in = new FileInputStream(file);
			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			while (offset < data.length
					&& (numRead = in.read(data, offset, data.length - offset)) >= 0) {
				offset += numRead;
			}
			// Ensure all the bytes have been read in
			if (offset < data.length) {
				throw new IOException("Could   not   completely   read   file   "
						+ file.getName());
			}
		} catch (Exception ex) {
			throw new DecodeException("Could   not   completely   read   file   "
					+ file.getName(), ex);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				/* ignore on purpose */
			}
		}
		return data;
	}

}

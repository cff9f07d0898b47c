/*
 * Pulls images and text out of zip packages and local files for the reader, and offers plain
 * geometry tests on rectangles. The zip helpers follow one pattern: open a ZipFile, walk its
 * entries, skip directories and entries rejected by Utils.isZipEntryLegal, act on the first match,
 * then close the archive in finally. Zip or I/O errors become a null result. Text is loaded by
 * collecting stream bytes with getInputStreamBytes and decoding them with the named charset.
 * checkAttach builds on ifRectInRect, which builds on ifPointInRect.
 */
package cn.zendarel.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import elmero.util.FileUtil;
import elmero.util.Utils;

public class ReaderUtil {
	/**
	 * 功能描述：保存tpl文件中的图片到本地
	 * @param path 保存路径
	 * @param entryPath 图片名称[zip内的完整路径]
	 * @param zipPath  完整zip路径
	 * @return picPath 图片存储路径
	 */
	public static String saveZipImg(String path, String entryPath, String zipPath) {
		String picPath = null;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String entryName = entryPath;
		// Only the part after the last slash becomes the file name, so entry a/b/cover.jpg is
		// saved as cover.jpg directly under path.
		int pos = entryPath.lastIndexOf("/");
		if (pos != -1) {
			entryName = entryPath.substring(pos + 1);
		}

		picPath = FileUtil.combine(path, entryName);
		File picFile = new File(picPath);
		// An already extracted file is reused without opening the zip, so entries sharing a base
		// name map to one cached file.
		if (picFile.exists()) {
			return "file:///" + picPath;
		}

		File tplFile = new File(zipPath);
		if (!tplFile.exists()) {
			return null;
		}

		ZipFile zipFile = null;
		// Stays false when no entry matches, forcing a null return at the end even though picPath
		// already holds a path.
		boolean isExcute = false;
		try {
			zipFile = new ZipFile(tplFile);
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (!Utils.isZipEntryLegal(entry)) {
					continue;
				}
				if(entry.isDirectory()) {
					continue;
				}
				// Matching is by substring, so the first entry in archive order whose name
				// contains entryPath wins; img/1.png also matches OEBPS/img/1.png.
				if (entry.getName().contains(entryPath)) {
					isExcute = true;
					InputStream inputStream = null;
					try {
						inputStream = zipFile.getInputStream(entry);
						boolean flag = FileUtil.writeFile(picPath, inputStream);
						if (flag) {
							picPath = "file:///" + picPath;
						} else {
							picPath = null;
						}
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}
					break;
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
			picPath = null;
		} catch (IOException e) {
			e.printStackTrace();
			picPath = null;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!isExcute) {
			picPath = null;
		}
		return picPath;
	}

	/**
	 * 功能描述：获取zip包中的图片
	 * @param path zip内的完整路径
	 * @param zipPath zip包路径
	 * @return 图片
	 */
	public static Bitmap getZipImg(String path, String zipPath) {
		Bitmap bitmap = null;
		File tplFile = new File(zipPath);
		if (!tplFile.exists()) {
			return bitmap;
		}

		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(tplFile);
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (!Utils.isZipEntryLegal(entry)) {
					continue;
				}
				if (entry.isDirectory()) {
					continue;
				}
				// Same substring rule as saveZipImg; the bitmap is decoded straight from the entry
				// stream with nothing written to disk, and stays null if BitmapFactory cannot
				// decode it.
				if (entry.getName().contains(path)) {
					InputStream inputStream = null;
					try {
						inputStream = zipFile.getInputStream(entry);
						bitmap = BitmapFactory.decodeStream(inputStream);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}
					break;
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 功能描述：判断两个矩形是否相交
	 * @param rect1 一个矩形
	 * @param rect2 另一个矩形
	 * @return 相交为true
	 */
	public static boolean checkAttach(RectF rect1, RectF rect2) {
		// Edges count as touching: rect1 (0,0,10,10) and rect2 (10,0,20,10) satisfy 10<=10 in the
		// x tests, so rectangles sharing only a border are reported as intersecting.
		if (ReaderUtil.ifRectInRect(rect1, rect2) || ReaderUtil.ifRectInRect(rect2, rect1)
				|| (rect1.left <= rect2.right && rect2.left <= rect1.right
						&& rect1.top <= rect2.bottom && rect2.top <= rect1.bottom)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 功能描述：判断rectOut的某个顶点是否在rectIn内
	 * @param rectOut 一个矩形
	 * @param rectIn 另一个矩形
	 * @return 有顶点在其内为true
	 */
	public static boolean ifRectInRect(RectF rectOut, RectF rectIn) {
		// Tests rectOut's corners in the order top-left, top-right, bottom-left, bottom-right and
		// returns on the first one inside rectIn; a rectIn lying strictly inside rectOut gives
		// false.
		PointF pointFA = new PointF();
		pointFA.x = rectOut.left;
		pointFA.y = rectOut.top;
		if (ifPointInRect(pointFA, rectIn)) {
			return true;
		}
		PointF pointFB = new PointF();
		pointFB.x = rectOut.right;
		pointFB.y = rectOut.top;
		if (ifPointInRect(pointFB, rectIn)) {
			return true;
		}
		PointF pointFC = new PointF();
		pointFC.x = rectOut.left;
		pointFC.y = rectOut.bottom;
		if (ifPointInRect(pointFC, rectIn)) {
			return true;
		}
		PointF pointFD = new PointF();
		pointFD.x = rectOut.right;
		pointFD.y = rectOut.bottom;
		if (ifPointInRect(pointFD, rectIn)) {
			return true;
		}
		return false;
	}

	/**
	 * 功能描述：判断一个点是否在矩形内
	 * @param pointF 点
	 * @param rectF 矩形
	 * @return 在其内为true
	 */
	public static boolean ifPointInRect(PointF pointF, RectF rectF) {
		// Bounds are inclusive and assume top <= bottom as in screen coordinates, so the point
		// (10,5) lies in rect (0,0,10,10).
		if (pointF.x >= rectF.left && pointF.x <= rectF.right && pointF.y >= rectF.top && pointF.y <= rectF.bottom) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 功能描述：通过inputStream获取文件文本内容
	 * @param inputStream inputStream
	 * @param encodingFormat 编码格式
	 * @return 文件文本内容
	 */
	public static String getInputStreamText(InputStream inputStream, String encodingFormat) {
		byte[] byteArray = getInputStreamBytes(inputStream);
		return getInputStreamText(byteArray, encodingFormat);
	}
	
	/**
	 * 功能描述：通过byte数组获取文件文本内容
	 * @param bufferBytes 文件内容的字节数组
	 * @param encoding 编码格式
	 * @return 文件文本内容
	 */
	public static String getInputStreamText(byte[] bufferBytes, String encoding) {
		String result = null;
		try {
			if (bufferBytes != null) {
				// An unsupported encoding name falls back to the platform default charset; null
				// bytes give a null result.
				result = new String(bufferBytes, encoding);
			}
		} catch (UnsupportedEncodingException e) {
			result = new String(bufferBytes);
		}
		return result;
	}

	/**
	 * 功能描述：通过inputStream获取文件内容byte数组
	 * @param inputStream inputStream
	 * @return byte[] 文件内容的字节数组
	 */
	public static byte[] getInputStreamBytes(InputStream inputStream) {
		byte[] bufferBytes = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int n = 0;
			// Reading stops when read returns -1 or 0; an IOException part way through makes the
			// method return null rather than partial bytes.
			while ((n = inputStream.read(buffer, 0, 2048)) > 0) {
				baos.write(buffer, 0, n);
			}
			bufferBytes = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bufferBytes;
	}

	/**
	 * @Description 判断一个文件是不是txt文件
	 * @param filePath文件完整路径
	 * @return 如果true，则是txt文件，否则不是
	 */
	public static boolean isTxtDocument(String filePath) {
		boolean isTxt = false;
		if (!TextUtils.isEmpty(filePath)) {
			// Only the extension is checked, case-insensitively, so notes.TXT counts and the file
			// need not exist.
			if (FileUtil.getFileExtension(filePath).equalsIgnoreCase("txt")) {
				isTxt = true;
			}
		}
		return isTxt;
	}

	/**
	 * 功能描述：判断解压后的图书目录是否存在
	 * @param bookDirPath zip解压根目录
	 * @param bookId 图书ID
	 * @return 存在这true
	 */
	public static boolean bookDirExits(String bookDirPath, String bookId) {
		String outputPath = "";
		boolean result = false;
		if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(bookDirPath)) {
			// The folder name is book plus the id, so id 42 checks a folder named book42 inside
			// bookDirPath, which must exist as a directory.
			String dirPath = "book" + bookId;
			outputPath = FileUtil.combine(bookDirPath, dirPath);
			File file = new File(outputPath);
			if (file.exists() && file.isDirectory()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 功能描述：把zip中的第一个图片文件复制到指定目录，保存的文件名去掉扩展名
	 * @param fileName 保存的文件名称
	 * @param parentPath zip文件路径
	 * @param copyToPath 要复制到的目录
	 * @return 复制后的文件路径，失败为null
	 */
	public static String saveZipSelectedFile(String fileName, String parentPath, String copyToPath) {
		String copyFilePath = null;
		int startIndex;
		byte[] readByte = new byte[1048576];
		File tplFile = new File(parentPath);
		if (!tplFile.exists()) {
			return copyFilePath;
		}

		ZipFile zipFile = null;
		Enumeration<?> e;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			zipFile = new ZipFile(tplFile);
			e = zipFile.entries();
			File dir = new File(copyToPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (!Utils.isZipEntryLegal(entry)) {
					continue;
				}
				if(entry.isDirectory()) {
					continue;
				}
				String entryName = entry.getName();
				// Only the first entry ending in .jpg, .png or jpeg is copied, with case-sensitive
				// checks; the break below ignores later images.
				boolean isImage = entryName.endsWith(".jpg")
						|| entryName.endsWith(".png")
						|| entryName.endsWith("jpeg");
				if (isImage) {
					inputStream = zipFile.getInputStream(entry);
					// Everything from the last dot is dropped, so cover.jpg is saved as cover; a
					// name without a dot is kept as is.
					startIndex = fileName.lastIndexOf(".");
					if (startIndex != -1) {
						fileName = fileName.substring(0, startIndex);
					}
					// The target is plain string concatenation with no separator inserted, so
					// copyToPath must already end with one: /data/covers/ plus cover gives
					// /data/covers/cover.
					fos = new FileOutputStream(copyToPath + fileName);
					int len;
					// Copies in 1 MiB chunks until end of stream; the result path is set only
					// after both streams close normally.
					while ((len = inputStream.read(readByte, 0, 1048576)) != -1) {
						fos.write(readByte, 0, len);
					}
					fos.close();
					inputStream.close();
					copyFilePath = copyToPath + fileName;
					break;
				}
			}
		} catch (ZipException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return copyFilePath;
	}

}

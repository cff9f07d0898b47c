/*
 * Guesses the text encoding of a file by running cpdetector detectors over its first bytes and
 * returns the charset name. UTF-8 is returned whenever detection fails or finds nothing. The path
 * overload only wraps the string in a File and defers to the File overload.
 */
package cn.zendarel.reader.util;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.ByteOrderMarkDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.UnicodeDetector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

public class CharacterEnding {

	public static String getFileCharacterEnding(String pathString) {
		File curFile = new File(pathString);
		return getFileCharacterEnding(curFile);
	}

	public static String getFileCharacterEnding(File file) {
		String charset = "UTF-8";
		String code = null;
		CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance(); // 读取配置文件作为默认字符集探测器
		detector.add(JChardetFacade.getInstance()); // 加入JChardetFacade字符集探测器，会利用 JChardet.(mozilla)
		detector.add(new ByteOrderMarkDetector());
		detector.add(ASCIIDetector.getInstance()); // 加入ASCIIDetector
		detector.add(UnicodeDetector.getInstance());
		Charset codeSet = null;
		FileInputStream fis = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			fis = new FileInputStream(file);
			bufferedInputStream = new BufferedInputStream(fis);
			// Any exception, including a missing file, leaves codeSet null, so the UTF-8 default
			// below is returned and the caller never sees an error.
			codeSet = detector.detectCodepage(bufferedInputStream, 100);//前100个字节来确定编码
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
			} catch (IOException e) {

			}
		}
		// A detected charset is returned as its canonical Charset.name(), while a null result
		// yields the literal UTF-8.
		if (codeSet != null) {
			code = codeSet.name();
		} else {
			code = charset;
		}
		return code;
	}
}

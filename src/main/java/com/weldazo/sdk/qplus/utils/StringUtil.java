package com.weldazo.sdk.qplus.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 常用字节与字符转换 </br>
 * 
 *         getString(byte[] msg):得到一个字符串从一个字节数组中</br>
 *         getString(byte[] msg, int off, int len):截取一段字节，得到一个字符串 </br>
 *         getBytes(String str) :得到一段数组从一个字符串中</br>
 *         escapeNull(String str):防止字符串为null </br>
 *         splitString(String src,String splitKey):用splitKey去分割src </br>
 *         checkPhoneNum(CharSequence phone):检查电话号码 checkRegNum(CharSequence
 *         regNum):检查注册码
 */
public class StringUtil {
	static String ENCODING = "utf-8";

	/**
	 * 把字节数组按utf-8转换为字符串
	 * 
	 * @param msg
	 * @return
	 */
	public static String getString(byte[] msg) {
		String s = "";
		try {
			if (msg == null) {
				s = "";
			} else {
				s = new String(msg, ENCODING);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			s = "";
		}

		return s;
	}

	/**
	 * 把字节数组按utf-8转换为字符串
	 * 
	 * @param msg
	 *            字节数组
	 * @param off
	 *            偏移量
	 * @param len
	 *            长度
	 * @return 字符
	 */
	public static String getString(byte[] msg, int off, int len) {
		String s = "";
		try {
			if (msg == null) {
				s = "";
			} else {
				s = new String(msg, off, len, ENCODING);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			s = "";
		}

		return s;
	}

	/**
	 * 把字符串按utf-8转换为字节数组，不允许有null，否则将充成""
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] getBytes(String s) {
		byte[] bs = null;
		try {
			if (s == null) {
				s = "";
			}

			bs = s.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}

	/**
	 * 防止null
	 * 
	 * @param src
	 * @return
	 */
	public static String escapeNull(String src) {
		if (src == null) {
			return "";
		} else {
			return src;
		}
	}

	/**
	 * 用splitKey去分割src
	 * 
	 * @param src
	 * @param splitKey
	 * @return
	 */
	public static String[] splitString(String src, String splitKey) {
		return src.split(splitKey);
	}

	public static boolean checkPhoneNum(CharSequence phone) {
		return !TextUtils.isEmpty(phone) && phone.length() == 11;
	}

	public static boolean checkRegNum(CharSequence regNum) {
		return !TextUtils.isEmpty(regNum) && regNum.length() == 4;
	}
}

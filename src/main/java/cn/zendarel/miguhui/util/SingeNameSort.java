/*
 * Orders singer lists by name. sortList converts each name to per-character GB2312 codes and
 * quick-sorts the codes and the list together. indexList assigns each singer an uppercase initial
 * or "#", sorts by that key, and moves the entries into a new list in groups of equal index
 * strings. Both methods change the list passed in.
 */
package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.text.TextUtils;

import cn.zendarel.music.datamodule.MusicSingerInfo;

import java.util.ArrayList;
import java.util.List;

import elmero.util.PinyinUtils;

public class SingeNameSort {
	private static int[] aryCode = new int[] {45217, 45253, 45761, 46318, 46826,47010, 47297, 47614, 48119, 49062,49324, 49896, 50371, 50615, 50622,50906, 51387, 51446, 52388, 52698, 52980, 53689,54481, 55290 };
	public static String[] aryIndex = new String[] { "A", "B", "C", "D", "E","F", "G", "H", "J", "K",    "L", "M", "N", "O", "P",    "Q", "R", "S", "T", "U",   "V", "W", "X", "Y", "Z", "#" };
			

	/**
	 * Uses the uppercased first pinyin letter. Empty results, and any first character outside A to
	 * Z, become "#".
	 */
	public static String getIndexStr(String singName, Activity currActivity) {


		PinyinUtils py = PinyinUtils.getInstance(currActivity);
		String str = py.getFirstLetter(singName).toUpperCase();
		if (TextUtils.isEmpty(str)) {
			str = "#";
		} else {
			char asc = str.charAt(0);
			if (asc < 'A' || asc > 'Z') {
				str = "#";
			}
		}
		return str;
		
	}
	
	
	/**
	 * Single-byte characters keep their byte value. Double-byte characters combine both bytes as
	 * unsigned values: bytes -64 and -32 give (192)*256 + 224 = 49376. A null string yields an
	 * empty array. If encoding throws, the remaining slots stay 0.
	 */
	public static int[] getStringGB2312Code(String str) {
		if (str == null) {
			return new int[0];
		}
		int[] code = new int[str.length()];
		try {
			for (int i = 0; i < str.length(); i++) {
				byte[] temp = str.substring(i, i + 1).getBytes("GB2312");
				if (temp.length == 1) {
					code[i] = temp[0];
				} else {
					int val = (temp[0] + 256) * 256 + temp[1] + 256;
					code[i] = val;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Compares lexicographically, treating null as empty. An empty array is smaller than any
	 * non-empty one. [1,2] is smaller than [1,2,3]. Equal arrays give false.
	 */
	public static boolean isSmaller(int[] ary1, int[] ary2) {
		int len1 = ary1 == null ? 0 : ary1.length;
		int len2 = ary2 == null ? 0 : ary2.length;
		if (len1 == 0 && len1 < len2) {
			return true;
		}
		if (len2 == 0) {
			return false;
		}
		if ((len1 != 0)) {
			int min = len1 < len2 ? len1 : len2;
			int i = 0;
			for (i = 0; i < min; i++) {
				if (ary1[i] < ary2[i]) {
					return true;
				} else if (ary1[i] > ary2[i]) {
					return false;
				}
			}
			if (i == min) {
				return (len1 < len2) ? true : false;
			}
		}
		return false;

	}

	/**
	 * Mirror of isSmaller: [1,3] is bigger than [1,2,9], and equal arrays give false.
	 */
	public static boolean isBiger(int[] ary1, int[] ary2) {
		int len1 = ary1 == null ? 0 : ary1.length;
		int len2 = ary2 == null ? 0 : ary2.length;
		if (len2 == 0 && len1 > len2) {
			return true;
		}
		if (len1 == 0) {
			return false;
		}
		if ((len2 != 0)) {
			int min = len1 < len2 ? len1 : len2;
			int i = 0;
			for (i = 0; i < min; i++) {
				if (ary1[i] < ary2[i]) {
					return false;
				} else if (ary1[i] > ary2[i]) {
					return true;
				}
			}
			if (i == min) {
				return (len1 > len2) ? true : false;
			}
		}
		return false;

	}

	/**
	 * Partitions a[left..right] around the pivot a[left]. Every swap of code arrays is repeated on
	 * list, so list ends in the same order as a. Exceptions, such as a list shorter than a, are
	 * printed and end that call.
	 */
	public static void quickSort(int[][] a, int left, int right,
			List<MusicSingerInfo> list) {
		if (left < right) {
			try {

				int i, j;
				int[] k;
				i = left;
				j = right;
				k = a[left];
				do {
					while (isSmaller(a[i], k) && i < right) {
						i++;
					}
					while (isBiger(a[j], k) && j > left) {
						j--;
					}
					if (i <= j) {
						int[] tmp = a[i];
						a[i] = a[j];
						a[j] = tmp;
						MusicSingerInfo p = list.get(i);
						list.set(i, list.get(j));
						list.set(j, p);
						i++;
						j--;
					}
				} while (i <= j);
				if (left < j)
					quickSort(a, left, j, list);
				if (right > i)
					quickSort(a, i, right, list);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null singername becomes an empty code array, which sorts before every non-empty name.
	 */
	public static void sortList(List<MusicSingerInfo> list) {

		if (list == null || list.size() == 0) {
			return;
		}
		int len = list.size();
		int[][] name = new int[len][];
		for (int i = 0; i < len; i++) {
			name[i] = getStringGB2312Code(list.get(i).singername);
		}
		quickSort(name, 0, len - 1, list);

	}

	/**
	 * Exchange sort over every pair i < j of the whole array a, swapping list entries in step with
	 * keys.
	 */
	public static void sort(int[] a, int left, int right,
			List<MusicSingerInfo> list) {
		for (int i = 0; i < a.length - 1; i++) {
			for (int j = i + 1; j < a.length; j++) {
				if (a[i] > a[j]) {
					int tempValue = a[i];
					a[i] = a[j];
					a[j] = tempValue;

					MusicSingerInfo p = list.get(i);
					list.set(i, list.get(j));
					list.set(j, p);
				}
			}
		}

	}

	/**
	 * Returns null for null or empty input. Otherwise the returned list holds every element, and
	 * pointList is left empty.
	 */
	public static List<MusicSingerInfo> indexList(List<MusicSingerInfo> pointList, Activity mCurrActivity) {

		if (pointList == null || pointList.size() == 0) {
			return null;
		}

		int[] keyArray = new int[pointList.size()];
		String[] indexSring = new String[pointList.size()];
		for (int i = 0; i < indexSring.length; i++) {

			String name = pointList.get(i).singername;
			if (name != null && name.length() > 0) {
				String temstr = name.replaceAll(" ", "").replaceAll("\u00A0", "");
				indexSring[i] = getIndexStr(temstr, mCurrActivity);
				// The key is the character code of the index letter, for example 'A' gives 65 and
				// '#' gives 35; names that are empty get 0.
				keyArray[i] = indexSring[i].charAt(0);
			} else {
				indexSring[i] = "#";
				keyArray[i] = 0;
			}
		}
		sort(keyArray, 0, keyArray.length - 1, pointList);
		List<MusicSingerInfo> show = new ArrayList<MusicSingerInfo>();

		// Each pass moves out every remaining element whose position's index string equals
		// indexSring[0], always including position 0, so the loop ends.
		while (pointList.size() > 0) {
			String temIndex = indexSring[0];
			for (int i = 0; i < pointList.size();) {
				if (temIndex.equals(indexSring[i])) {
					show.add(pointList.get(i));
					pointList.remove(i);
				} else {
					i++;
				}
			}
		}
		return show;
	}

}

/*
 * Converts chars and strings to lowercase pinyin using two resources read once into a process-wide
 * singleton. The first is the string array R.array.pinyin of syllables. The second is the asset
 * "pinyin.dat", which holds a two-byte syllable index for each char, counted from 0x4E00.
 * getPinyin(String) joins the per-char results of getPinyins, and getFirstLetter takes the first
 * char of that join. PinyinToInteger maps letters to phone-keypad digits.
 */
package elmero.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PinyinUtils {
	private String[] pinyinNames = null;
	private byte[] pinyinData = null;
	private static PinyinUtils instance;
	private HashMap<String, String> pinyinCache = new HashMap<String, String>();

    public static char[][] sT9Map;
    
	private PinyinUtils(Context cxt) {
		pinyinNames = cxt.getResources().getStringArray(R.array.pinyin);
		try {
			// If the asset cannot be read, the IOException is only printed, pinyinData stays null,
			// and getPinyin then returns each char lowercased.
			initalize(cxt);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Built from the application context, so the singleton never holds the caller's own context.
	 * Later calls ignore their argument.
	 */
	public static synchronized PinyinUtils getInstance(Context cxt) {
		if (instance == null) {
			instance = new PinyinUtils(cxt.getApplicationContext());
		}
		return instance;
	}
	
	public String getPinyin(char ch) {
		String pinyin = pinyinCache.get(String.valueOf(ch));
		if (pinyin == null) {
			// 如果是ASCII码值小于0的情况
			if (ch < 0) {
				pinyin = String.valueOf(ch).toLowerCase();
			} else {
				String pinyinStr = "";
				// 如果是中文字符
				if (pinyinData != null && ch >= 19968 && ch <= 40869) {
					// Each char has two bytes, read as a big-endian index. The low byte's
					// expression reassembles its unsigned value 0..255, so the bytes 0x01 0x90
					// give 256 + 144 = 400.
					int offset = ch - 0x4E00;
					int high = pinyinData[(offset << 1)] << 8;
					int index = high + ((pinyinData[(offset << 1) + 1] & 0x80) >> 7 << 7) + (pinyinData[(offset << 1) + 1] & 0x7f);
					pinyinStr = pinyinNames[index];
				} else {
					pinyinStr = String.valueOf(ch);
				}
				// 转成小写字符
				pinyin = String.valueOf(pinyinStr).toLowerCase();
			}
		}
		
		return pinyin;
	}
	
	/**
	 * Spaces (0x20) are dropped. Null or empty content gives a list holding one "" rather than an
	 * empty list.
	 */
	public ArrayList<String> getPinyins(String content) {
		ArrayList<String> pinyinList = null;
        if (!TextUtils.isEmpty(content)) {
        	pinyinList = new ArrayList<String>();
        	char[] chars = content.toCharArray();
    		for (int i = 0; i < chars.length; i++) {
    			if (chars[i] == 0x20) {
    				// 如果是空格，则不需要获取其拼音
    				continue;
    			}
    			pinyinList.add(getPinyin(chars[i]));
    		}
        } else {
        	pinyinList = new ArrayList<String>();
        	pinyinList.add("");
        }
        return pinyinList;
	}
	
	public String getPinyin(String content) {
		ArrayList<String> pinyinList = getPinyins(content);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pinyinList.size(); i++) {
			sb.append(pinyinList.get(i));
		}
		
		return sb.toString();
	}
	
	/**
	 * Get the first letter of the pinyin, or "#" if the pinyin is empty.
	 */
	public String getFirstLetter(String content) {
		// For example, "ab" gives "a". Content that is empty, or only spaces, gives "#".
		String pinyin = getPinyin(content);
		if (!TextUtils.isEmpty(pinyin)) {
			return pinyin.substring(0, 1);
		} else {
			return "#";
		}
	}

	/**
	 * Letters map to keypad digits, so "zhang" becomes "94264". Any other char is copied
	 * unchanged.
	 */
	public String PinyinToInteger(String str) {
		char[] c = str.toCharArray();
		StringBuilder id = new StringBuilder();

		int len = c.length;
		for (int i = 0; i < len; i++) {
			if (('A' <= c[i] && c[i] <= 'C') || ('a' <= c[i] && c[i] <= 'c'))
				id.append(2);
			else if (('D' <= c[i] && c[i] <= 'F') || ('d' <= c[i] && c[i] <= 'f'))
				id.append(3);
			else if (('G' <= c[i] && c[i] <= 'I') || ('g' <= c[i] && c[i] <= 'i'))
				id.append(4);
			else if (('J' <= c[i] && c[i] <= 'L') || ('j' <= c[i] && c[i] <= 'l'))
				id.append(5);
			else if (('M' <= c[i] && c[i] <= 'O') || ('m' <= c[i] && c[i] <= 'o'))
				id.append(6);
			else if (('P' <= c[i] && c[i] <= 'S') || ('p' <= c[i] && c[i] <= 's'))
				id.append(7);
			else if (('T' <= c[i] && c[i] <= 'V') || ('t' <= c[i] && c[i] <= 'v'))
				id.append(8);
			else if (('W' <= c[i] && c[i] <= 'Z') || ('w' <= c[i] && c[i] <= 'z'))
				id.append(9);
			else
				id.append(c[i]);
		}

		return id.toString();
	}
	
	public void initalize(Context cxt) throws java.io.IOException {
		InputStream netlistStream = null;
		netlistStream = cxt.getAssets().open("pinyin.dat");
		// The array size comes from available(), and a single read call fills it.
		pinyinData = new byte[netlistStream.available()];
		netlistStream.read(pinyinData);
		netlistStream.close();
	}
	
}

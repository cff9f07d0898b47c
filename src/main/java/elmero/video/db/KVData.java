/*
 * Converts a string array to and from a JSON string by wrapping it in a KVDataSet object, whose
 * single items field is what the JSON reader fills or the writer serializes. Neither direction
 * throws: null or empty input, or a parse or write failure, gives null, and failures are logged
 * first.
 */
package elmero.video.db;

import android.text.TextUtils;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonObjectWriter;
import com.android.json.stream.JsonReader;

import java.io.StringReader;

import elmero.proguard.IProguard;
import elmero.util.AspLog;

public class KVData {
	public static final String TAG = KVData.class.getSimpleName();
	
	public static String[] readKVDataSetFromString(String str) {
		String[] list = null;
		if (!TextUtils.isEmpty(str)) {
			KVData.KVDataSet data = new KVData.KVDataSet();
			JsonReader jreader = new JsonReader(new StringReader(str));
			JsonObjectReader reader = new JsonObjectReader(jreader);
			try {
				reader.readObject(data);
				// If the JSON sets no items, the field keeps its default and null is returned.
				list = data.items;
			} catch (Exception e) {
				AspLog.e(TAG, null, e);
			}
		}
		return list;
	}
	
	public static String writeKVDataSetToString(String[] KVDataSet) {
		String result = null;
		if (null != KVDataSet) {
			KVData.KVDataSet data = new KVData.KVDataSet();
			data.items = KVDataSet;
			try {
				result = JsonObjectWriter.writeObjectAsString(data);
			} catch (Exception e) {
				AspLog.e(TAG, null, e);
			}
		}
		return result;
	}

	public static class KVDataSet implements IProguard.ProtectMembers {
		public String[] items;
	}

}

/*
 * Describes one product and its subscription state and fee. getUseTimes parses limitContUseTimes
 * into a UseTimes value, or returns null when that string is empty or malformed.
 */
package elmero.cartoon.data;

import android.text.TextUtils;

import elmero.proguard.IProguard;

public class ProductInfo implements IProguard.ProtectMembers {
	public String productID;
	public String productName;
	public String productDes;
	public String limitContUseTimes;
	public int isBasicProduct;
	public int parentType;
	public String parentID;
	public int isSubscribe;
	public int fee;
	
	public static class UseTimes implements IProguard.ProtectMembers {
		public String type;
		/**
		 * -1 marks a count that has not been parsed.
		 */
		public int total = -1;
		public int used = -1;
	}
	
	/* limitContUseTimes has the form "type#total#used" */
	public UseTimes getUseTimes() {
		if (!TextUtils.isEmpty(limitContUseTimes)) {
			UseTimes times = null;
			String[] items = limitContUseTimes.split("#");
			// The string must split into exactly three parts. For example, "A#10#3" gives type
			// "A", total 10 and used 3. "A#3#10" returns null because used exceeds total, "A#x#3"
			// returns null because the parse exception is swallowed, and "A#10#" splits into only
			// two parts and returns null.
			if (items != null && items.length == 3) {
				try {
					int total = Integer.parseInt(items[1]);
					int used = Integer.parseInt(items[2]);
					if (used <= total) {
						times = new UseTimes();
						times.type = items[0];
						times.total = total;
						times.used = used;	
					}
				} catch (Exception e) {}
			}
			return times;
		}
		return null;
	}
}

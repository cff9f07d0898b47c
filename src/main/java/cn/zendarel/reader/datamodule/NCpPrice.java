/*
 * Holds one provider's offer for a book: provider ID and name, book price and discount, all kept
 * as strings.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class NCpPrice  implements IProguard.ProtectMembers {
	public String cpId = null;
	public String cpName = null;
	public String bookPrice = null;
	public String cpDiscount = null;

	public NCpPrice() {
		cpId = null;
		cpName = null;
		bookPrice = null;
		cpDiscount = null;
	}
}

/*
 * Describes one magazine chapter by its title, index, a start and a count, and a charge value; all
 * start as zero or null.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class NMagazineChapterInfo  implements IProguard.ProtectMembers {
	public String title;
	public int index;
	public int start;
	public int count;
	public int charge;

	public NMagazineChapterInfo() {
		title = null;
		index = 0;
		start = 0;
		count = 0;
		charge = 0;
	}
}

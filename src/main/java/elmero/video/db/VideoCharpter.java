/*
 * Describes one chapter of a video with its ids, URLs, size, type and download progress, plus
 * selection and new flags; equality depends on the chapter id alone.
 */
package elmero.video.db;

import elmero.proguard.IProguard;

public class VideoCharpter implements IProguard.ProtectMembers{
	
	public static final int TYPE_FREE = 0;
	public static final int TYPE_CHARGE = 1;
	
	public String charpterid;
	public String charptername;
	public String contentId;
	public String pluginName;
	public String xmlData;
	public String orderurl;
	public int resourceType;
	public long size;
	public int type;
	public int percent;
    public int downmode;
    public String downloadTag;
    public boolean downloading;
    public String url;
    public String downurl;
    
    public boolean isNew;
    public boolean isSelect;
    public int downloadState;
    
    public String toString() {
		return "CharpterData [charpterId=" + charpterid
				+ ", charpterName=" + charptername
				+ ", pluginName=" + pluginName + ", xmlData=" + xmlData 
				+ ", downloadOrderUrl=" + orderurl + ", resourceType=" + resourceType
				+ ", size=" + size + ", type=" + type + ", isNew=" + isNew
				+ ", isSelect=" + isSelect + "]";
	}
	
	/**
	 * Two chapters are equal when they are the same object or carry the same non-null charpterid.
	 * A null id makes a chapter equal only to itself, and a null or non-VideoCharpter argument
	 * gives false.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		if ((o instanceof VideoCharpter)) {
			VideoCharpter temp = (VideoCharpter)o;
			if (o == this) {
				ret = true;
			} else {
				ret = (this.charpterid != null) && (this.charpterid.equals(temp.charpterid));
			}
		}
		return ret;
	}
}

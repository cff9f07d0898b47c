/*
 * Holds the play and download addresses for one piece of content, identified by contentCode, in
 * ten numbered slots of each kind. Named getters return fixed slots: slot 5, 4 or 3 for play and
 * for download. getPlayUrl picks a play slot by number.
 */
package elmero.cartoon.data;

import elmero.proguard.IProguard;

public class Adress implements IProguard.ProtectMembers {

	public String contentCode;

	public String playUrl1;
	public String playUrl2;
	public String playUrl3;
	public String playUrl4;
	public String playUrl5;
	public String playUrl6;
	public String playUrl7;
	public String playUrl8;
	public String playUrl9;
	public String playUrl10;
	
	/**
	 * Both getters ending in QX return slot 5.
	 */
	public String getPlayUrlQX() {
		return playUrl5;
	}
	
	/**
	 * Both getters ending in LC return slot 4.
	 */
	public String getPlayUrlLC() {
		return playUrl4;
	}
	/**
	 * Both getters ending in GQ return slot 3.
	 */
	public String getPlayUrlGQ() {
		return playUrl3;
	}
	
	public String downloadUrl1;
	public String downloadUrl2;
	public String downloadUrl3;
	public String downloadUrl4;
	public String downloadUrl5;	
	public String downloadUrl6;
	public String downloadUrl7;
	public String downloadUrl8;
	public String downloadUrl9;
	public String downloadUrl10;
	
	public String getDownloadUrlQX() { 
	    return downloadUrl5;
	}
	public String getDownloadUrlLC() { 
	    return downloadUrl4;
	}
	public String getDownloadUrlGQ() { 
	    return downloadUrl3;
	}
	 /**
	  * Maps quality 1 to 10 onto the play slot with the same number, so 4 returns playUrl4, the
	  * same as getPlayUrlLC. Any other value, such as 0 or 11, returns an empty string rather than
	  * null. An unset slot inside the range still returns null.
	  */
	 public String getPlayUrl(int quality) {
        switch (quality) {
            case 1:
                return playUrl1;

            case 2:
                return playUrl2;

            case 3:
                return playUrl3;

            case 4:
                return playUrl4;

            case 5:
                return playUrl5;

            case 6:
                return playUrl6;

            case 7:
                return playUrl7;

            case 8:
                return playUrl8;

            case 9:
                return playUrl9;

            case 10:
                return playUrl10;

            default:
                return "";
        }
    }
}

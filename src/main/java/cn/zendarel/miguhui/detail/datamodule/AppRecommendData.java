/*
 * Plain fields describing one recommended app; toString logs only the content id, name, icon URL,
 * grade and price.
 */
package cn.zendarel.miguhui.detail.datamodule;

import elmero.proguard.IProguard;

public class AppRecommendData implements IProguard.ProtectMembers{

	public String contentId;
	public int grade;
	public float price;
	public String iconUrl;
	public String appName;
	public String detailUrl;
	public int appSize;
	public String orderurl;
	public String interested;
	public String appUid;
	public String version;
	
	@Override
    public String toString() {
        StringBuffer bufferString = new StringBuffer();
        bufferString.append("AppRecommendData:");
        bufferString.append("contentId=").append(contentId).append(";");
        bufferString.append("appName=").append(appName).append(";");
        bufferString.append("iconUrl=").append(iconUrl).append(";");
        bufferString.append("grade=").append(grade).append(";");
        // price is a float, so it prints in Java float form, e.g. 0.0 for zero.
        bufferString.append("price=").append(price).append(";");
        return bufferString.toString();
    }
}

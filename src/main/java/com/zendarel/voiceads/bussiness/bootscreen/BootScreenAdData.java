/*
 * Holds the result of one boot-screen request: the parsed ad items and the image cache array, both
 * filled in by the task and returned unchanged by the getters.
 */
package com.zendarel.voiceads.bussiness.bootscreen;

import com.zendarel.voiceads.MIGUBootScreenAdDataItemRef;
import com.zendarel.voiceads.MIGUBootScreenAdDataRef;

import java.util.List;

import org.json.JSONArray;

public class BootScreenAdData extends MIGUBootScreenAdDataRef {
	public List<MIGUBootScreenAdDataItemRef> items;
	public JSONArray imageCache;
	
	@Override
	public List<MIGUBootScreenAdDataItemRef> getBootScreenAdDataItems() {
		return items != null ? items : null;
	}
	
	@Override
	public JSONArray getImageCache() {
		return imageCache != null ? imageCache :null;
	}
}

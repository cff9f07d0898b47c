/*
 * Collects the top-bar tabs and the index of the tab selected first; toString reports only the tab
 * count and that index.
 */
package cn.zendarel.miguhui.channel.datamodule;

import java.util.ArrayList;
import java.util.List;

import elmero.proguard.IProguard;

public class TopBarTabInfos implements IProguard.ProtectMembers{
	public List<TopBarTabInfo> Tabs = new ArrayList<TopBarTabInfo>(4);
	public int defaultTab;

	@Override
	public String toString() {
		return "Tabs.size=" + Tabs.size() + ", defaultTab=" + defaultTab;
	}
	
	
}

/*
 * Describes one subscription tab by type, name and URL, and compares tabs field by field so
 * duplicates can be spotted.
 */
package cn.zendarel.miguhui.usercenter.datamode;

public class SubscribeTab
{
	/**
	 * Each field matches when it is null on both sides or equal ignoring case, so "Live" matches
	 * "live"; a null tab, or a field null on just one side, gives false.
	 */
	public boolean IsEqual(SubscribeTab tab){
		if (tab != null)
		{
			if ((this.subscribeType != null) || (tab.subscribeType == null))
			{
				if ((this.subscribeType == null) || this.subscribeType.equalsIgnoreCase(tab.subscribeType))
				{
					if ((this.subscribeName != null) || (tab.subscribeName == null))
					{
						if ((this.subscribeName == null) || this.subscribeName.equalsIgnoreCase(tab.subscribeName))
						{
							if ((this.subscribeUrl != null) || (tab.subscribeUrl == null))
							{
								if ((this.subscribeUrl == null) || this.subscribeUrl.equalsIgnoreCase(tab.subscribeUrl))
								{
									return true;
								}
							}
						}
					}	
				}
			}
		}
		return false;
	}
	public String subscribeType;
	public String subscribeName;
	public String subscribeUrl;
	
}

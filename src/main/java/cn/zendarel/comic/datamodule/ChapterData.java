/*
 * A serializable record for one comic chapter, covering its identity, naming, ordering and
 * download URLs, download progress and the UI selection flag. Equality looks only at the chapter
 * id, and toString prints a subset of the fields.
 */
package cn.zendarel.comic.datamodule;

import java.io.Serializable;

import elmero.proguard.IProguard;

public class ChapterData implements Serializable,IProguard.ProtectMembers
{
	public String charpterid;
	public String charptername;
	public String pluginname;
	public int downloadstate;
	public String orderurl;
	public String contentid;
	public String xmldata;
	public String downurl;
	public int percent;
	
	public String downloadorderurl;
	public int resourcetype;
	public int subresourcetype;
	public long size;
	public int type;
	public String userid;
	public String downloadtag;
	public boolean isnew;
	public boolean downloading;
	
	public boolean isselect;
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CharpterData [charpterid=");
		sb.append(charpterid);
		sb.append(", charptername=");
		sb.append(charptername);
		sb.append(", pluginname=");
		sb.append(pluginname);
		sb.append(", xmldata=");
		sb.append(xmldata);
		sb.append(", downloadorderurl=");
		sb.append(downloadorderurl);
		sb.append(", resourcetype=");
		sb.append(resourcetype);
		sb.append(", subresourcetype=");
		sb.append(subresourcetype);
		sb.append(", size=");
		sb.append(size);
		sb.append(", type=");
		sb.append(type);
		sb.append(", isnew=");
		sb.append(isnew);
		sb.append(", isselect=");
		sb.append(isselect);
		sb.append("]");
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ChapterData)) return false;
		ChapterData another = (ChapterData) o;
		if (o == this) {
			return true;
		}
		return (charpterid != null && charpterid.equals(another.charpterid));
	}
	
}

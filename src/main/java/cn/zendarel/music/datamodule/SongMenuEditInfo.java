/*
 * Edit entry for a song menu: a name, content and link url, with type TYPE_Text unless it is set
 * to Type_Url.
 */
package cn.zendarel.music.datamodule;

public class SongMenuEditInfo {

	public static final String TYPE_Text = "text";
	public static final String Type_Url = "url";
	public String type = TYPE_Text;
	public String name;
	public String content;
	public String linkurl;
}

/*
 * Plain holder of a name, a url and an int type, with no defaults.
 */
package elmero.video.baseorder;

public class Definition {
	public String name;
	public String url;
	public int type;
}

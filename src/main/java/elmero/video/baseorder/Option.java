/*
 * Mutable option record whose strings start as empty non-null strings and whose defaultvalue
 * starts false.
 */
package elmero.video.baseorder;

public class Option{
	public String value = new String();
	public boolean defaultvalue = false;
	public String info=new String();
	public String orderdesc=new String();
}

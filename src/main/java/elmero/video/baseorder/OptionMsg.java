/*
 * Groups a name and prompt with an Option list; the strings start empty and the list starts as a
 * new ArrayList.
 */
package elmero.video.baseorder;

import java.util.ArrayList;
import java.util.List;

public class OptionMsg{
	public String name = new String();
	public String prompt = new String();
	public List<Option>options = new ArrayList<Option>();
}

/*
 * Plain record of a comic's name, id, description, time and charge mode.
 */
package elmero.cartoon.db;

public class ComicRecord {

    public String contentname;
    public String contentId;
    public String description;
    public String time;
    public int chargemode;
	
}

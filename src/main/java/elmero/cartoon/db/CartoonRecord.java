/*
 * Plain record of one cartoon content entry with its name, description, time and charge mode.
 */
package elmero.cartoon.db;

public class CartoonRecord {

    public String contentId;

    public String contentname;

     public String description;

    public String time;

    public int chargemode;

}

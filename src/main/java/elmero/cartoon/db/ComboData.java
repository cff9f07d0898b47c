/*
 * Plain model of one combo offer: id, name, fee, URL, description, leftInfo and whether it is
 * ordered.
 */
package elmero.cartoon.db;

public class ComboData {
    public String id;

    public String name;

    public int fee;

    public String url;

    public String description;
    
    public String leftInfo;
    
    public boolean isOrder;
}

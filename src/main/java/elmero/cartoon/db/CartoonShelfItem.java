/*
 * Holds three mutable static content-type codes: ContentType_All is 0, ContentType_OnLineBook 1
 * and ContentType_Favor 2.
 */
package elmero.cartoon.db;

public class CartoonShelfItem {

    public static int ContentType_All = 0;
    public static int ContentType_OnLineBook = 1;
    public static int ContentType_Favor = 2;
}

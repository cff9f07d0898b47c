/*
 * Holds one comic item's content id, name, chapter number and id, page number, type and order URL
 * in public fields, with the item created eagerly.
 */
package cn.zendarel.miguhui.js;

public class CartoonComicPlayData {

    public CartoonComicPlayDataItem item = new CartoonComicPlayDataItem();
    
    public static class CartoonComicPlayDataItem{
        
        public String contentid;
        
        public String name;
        
        public int charpter;
        
        public String charpterid;
        
        public int pagenum;
        
        public int type;
        
        public String orderurl;
        
    }
    

}

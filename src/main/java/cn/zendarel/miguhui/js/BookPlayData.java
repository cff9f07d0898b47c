/*
 * Holds one book item's name, author, chapter number, chapter id, order URL and content id in
 * public fields, with the item created eagerly.
 */
package cn.zendarel.miguhui.js;

public class BookPlayData {
    
    public BookPlayDataItem item = new BookPlayDataItem();
    
    public static class BookPlayDataItem{

        public String name;
        
        public String author;
        
        public int charpter;
        /**
         * 当前章节的id
         */
        public String charpterid;
        
        public String orderurl;
        
        public String contentid;
    }
}

/*
 * Paged response model: pageInfo describes the page and items holds the entries, each with an id,
 * icon and link URLs, a title, the counters flowercount, unlikecount, readcount and commentcount,
 * a comment with its commentfrom value, and lasttime.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonSpeAss extends UniformErrorResponse {

    public PageInfo pageInfo;

    public LibraryItem[] items;

    public static class LibraryItem {
        public String id;

        public String iconurl;

        public String title;

        public int flowercount;

        public int unlikecount;

        public int readcount;

        public int commentcount;

        public String comment;

        public String commentfrom;

        public String url;

        public String lasttime;
    }
}

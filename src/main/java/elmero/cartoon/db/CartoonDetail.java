/*
 * Full detail record for one title, with the type codes used to pick its counting word. Unlike
 * CartoonData, lastUpdate is a ChapterData and the strings default to null.
 */
package elmero.cartoon.db;

public class CartoonDetail {

    public static final int TYPE_CARTOON = 0;// 动画
    public static final int TYPE_COMIC = 1; // 漫画
    public static final int TYPE_COLOR_COMIC = 2; // 连环画

    public String contentId;
    public String contentName;
    public int type;
    public String logoUrl; // 图标url
    public String url;
    public String authorId;
    public String authorName;
    public int categoryId;
    public String categoryName;
    public int sourceId;
    public String sourceName;
    public boolean finished;
    public String popular;
    public String provider;
    public long pushcount;
    public String pushUrl;
    public String description;
    public String moreLastUrl;
    public boolean favorite = false;// 是否收藏
    public String callclientUrl;
    public ChapterData lastUpdate;

    public String shareInfo;

    /**
     * Maps type to the counting word: TYPE_CARTOON gives 集, TYPE_COMIC and TYPE_COLOR_COMIC give
     * 话, and any other value, e.g. 5, falls back to the initial 集.
     */
    public static String getUnitName(int type) {
	String unitName = "集";
	switch (type) {
	    case CartoonDetail.TYPE_CARTOON:
		unitName = "集";
		break;
	    case CartoonDetail.TYPE_COMIC:
	    case CartoonDetail.TYPE_COLOR_COMIC:
		unitName = "话";
		break;
	}
	return unitName;
    };

}

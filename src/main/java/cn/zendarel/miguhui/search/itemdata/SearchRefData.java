/*
 * Holds the current search text and type in one shared instance, and maps type codes to tab
 * indexes and display names through two parallel arrays. The arrays must stay the same length and
 * order, because an index found in SEARCH_TYPES is used to read SEARCH_TYPE_NAMES.
 */
package cn.zendarel.miguhui.search.itemdata;

public class SearchRefData {
	public static final String[] SEARCH_TYPES = new String[] { "all", "game",
			"video", "music", "read", "comic", "app" };
	public static final String[] SEARCH_TYPE_NAMES = new String[] { "全部",
			"游戏", "视频", "音乐", "阅读", "动漫", "应用" };
	public static SearchRefData mInstance = new SearchRefData();
	private String searchText = "";
	private String searchType = "";


	/**
	 * Returns the index of the matching code, for example 3 for "music", or 0 when nothing
	 * matches, including for null.
	 */
	public static int getSearchTabIndex(String type) {
		int index = 0;
		for (int i = 0; i < SEARCH_TYPES.length; i++) {
			if (SEARCH_TYPES[i].equals(type)) {
				index = i;
				break;
			}
		}
		return index;
	}

	private SearchRefData() {

	}

	public static SearchRefData getInstance() {
		return mInstance;
	}

	public void reset() {
		searchText = "";
		searchType = "";
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getSearchType() {
		return searchType;
	}
	
	/**
	 * An unknown or empty searchType falls back to index 0, the first name.
	 */
	public String getSearchTypeName(){
		int index=0;
		for(int i=0;i<SEARCH_TYPES.length;i++){
			if(SEARCH_TYPES[i].equals(searchType)){
				index=i;
				break;
			}
		}
		return SEARCH_TYPE_NAMES[index];
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
	
	public static String getSearchTypeName(String searchType){
		int index=0;
		for(int i=0;i<SEARCH_TYPES.length;i++){
			if(SEARCH_TYPES[i].equals(searchType)){
				index=i;
				break;
			}
		}
		return SEARCH_TYPE_NAMES[index];		
	}
	/**
	 * Clamps out-of-range indexes to the ends: -1 gives the first name and 9 gives the last.
	 */
	public static String getSearchName(int index){
		if (index < 0) {
			index = 0;
		}else if(index >= SEARCH_TYPE_NAMES.length){
			index = SEARCH_TYPE_NAMES.length - 1;
		}
		return SEARCH_TYPE_NAMES[index];		
	}
}

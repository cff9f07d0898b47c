package cn.zendarel.miguhui.download;

public class DownloadTypeInfo {
	/**
	 * default_menus and defalut_menuint are parallel arrays: entry i of one names entry i of the
	 * other.
	 */
	public static String[] default_menus = { "全部", "游戏", "音乐", "视频", "图书", "漫画",
			"动画", "应用", "其他" };
	// 0 : 全部, 1 : 游戏, 2 : 音乐, 3 : 视频, 4 : 图书, 5 : 漫画, 6 : 动画, 7 : 应用, 100 : 其他
	public static int[] defalut_menuint = { 0, 1, 2, 3, 4, 5,6, 7, 100 };

	public int mType = 0;
	public int mCount = 1;
	
	public DownloadTypeInfo(){}
	
	public DownloadTypeInfo(int type ){
		mType = type;
	}

	/**
	 * Ids 0-7 map to the same index. Every other id, including 100, yields "其他".
	 */
	public static String getMenuString(int id){
		int index = 0;
		switch( id ){
		case 0:
			index = 0;
			break;
		case 1:
			index = 1;
			break;
		case 2:
			index = 2;
			break;
		case 3:
			index = 3;
			break;
		case 4:
			index = 4;
			break;
		case 5:
			index = 5;
			break;
		case 6:
			index = 6;
			break;
		case 7:
			index = 7;
			break;
		default:
			index = 8;
			break;
		}
		return default_menus[index];
	}
}

/*
 * One parsed chapters page: volumes, paging info and price fields, with price starting at -1.
 */
package elmero.music.logic;

import elmero.uiframe.proto.PageInfo;

public class AudioBookVolumnDatas {

	public AudioBookVolumnData[] volumninfolist;
	public PageInfo pageInfo;
	public int pricemode;
	public float price = -1;
}

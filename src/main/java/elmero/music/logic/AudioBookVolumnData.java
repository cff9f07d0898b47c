/*
 * Holds one volume's name and its chapter array, which the chapters loader walks in order.
 */
package elmero.music.logic;

public class AudioBookVolumnData {

	public String volumnname;//分卷名
	
	public AudioBookChapterInfo[] chapterinfolist;//章节列表
	
}

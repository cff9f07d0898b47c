/*
 * Parses LRC-style lyric text into a time-sorted list of Sentence entries whose time ranges follow
 * one another, and finds the entry covering a playback time. The constructor feeds every line to
 * parseLine, which splits bracketed tags from their text and turns each time tag into a start time
 * through parseTime. parseLyric then sorts the entries, adds a blank lead-in and a blank trailer
 * and fills in end times. The public list is read directly by the view that draws it.
 */
package elmero.music.widget.lyric;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import elmero.music.util.LogUtil;

public class Lyric implements Serializable{
	
	/**
	 * Captures the text between each pair of square brackets, without the brackets and
	 * non-greedily, so "[00:01.00][00:02.00]" gives two matches.
	 */
	private static final Pattern TIME_TAG_PATTERN = Pattern.compile("(?<=\\[).*?(?=\\])");
	
	//歌词在文件中的时间偏移量
	private int offset;
	
	public List<Sentence> list = new ArrayList<Sentence>();
	
	public Lyric(String lyric) {
		parseLyric(lyric);
	}
	
	private void parseLyric(String lyric) {
		
		// Null or empty text yields a single blank entry spanning every int time, so any position
		// finds it.
		if(TextUtils.isEmpty(lyric)) {
			list.add(new Sentence("", Integer.MIN_VALUE, Integer.MAX_VALUE));
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new StringReader(lyric));
			String line;
			while((line = br.readLine()) != null) {
				parseLine(line.trim());//解析歌词一行的内容
			}
			br.close();
			
			//对歌词按照时间进行排序
			Collections.sort(list, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					Sentence s1 = (Sentence)o1;
					Sentence s2 = (Sentence)o2;
					return (int) (s1.getFromTime() - s2.getFromTime());
				}
			});
			
			if(list.size() == 0) {//没有解析出歌词
				list.add(new Sentence("", 0, Integer.MAX_VALUE));
				return;
			} else {
				//在歌词的前面先增加一个空白项
				Sentence firstSentence = list.get(0);
				// For "[00:10.00]A" and "[00:20.00]B" the list ends up as blank 0–9999, A
				// 10000–19999, B 20000–25000 and a "  " entry from 25001 lasting one hour.
				list.add(0, new Sentence("", 0, firstSentence.getFromTime()));
				
				//设置歌词每个句子的结束时间
				int size = list.size();
				for(int i=0; i < size; i++) {
					Sentence nextSentence = null;
					if(i + 1 < size) {
						nextSentence =  list.get(i + 1);
					}
					Sentence currentSentence = list.get(i);
					if(null != nextSentence) {
						// Each entry ends one millisecond before the next one starts, so ranges do
						// not overlap and a lookup matches at most one entry.
						currentSentence.setToTime(nextSentence.getFromTime() - 1);
					}
				}
				
				//增加尾行
				if(list.size() > 1) {
					// The lead-in inserted above means at least two entries exist here; the last
					// lyric stays up five seconds before the blank trailer takes over.
					Sentence lastSentence = list.get(list.size() - 1);
					//多增加5s，尾行显示时间
					lastSentence.setToTime(lastSentence.getFromTime() + 5 * 1000);
					list.add(new Sentence("  ", lastSentence.getToTime() + 1, 0));
				}
				
				if(list.size() == 1) {
					//最后一句设置为一直显示
					Sentence lastSentence = list.get(0);
					lastSentence.setToTime(Integer.MAX_VALUE);
				} else {
					//最后一句设置显示1个小时
					Sentence lastSentence = list.get(list.size() - 1);
					// The trailer's range is one hour from its start.
					lastSentence.setToTime(lastSentence.getFromTime() + 60 * 60 * 1000);
				}
			}
		} catch (Exception e) {
			LogUtil.saveErrorLog(e);
		}
	}
	
	private void parseLine(String line) {
		if(TextUtils.isEmpty(line)) {
			return;
		}
		Matcher matcher = TIME_TAG_PATTERN.matcher(line);
		List<String> stampList = new ArrayList<String>();
		String tmpStamp = "";
		int tmpIndex = -1;
		while(matcher.find()) {
			String stamp = matcher.group();
			// indexOf finds the first occurrence of the tag text, so a tag repeated on one line
			// resolves to its first position.
			int index = line.indexOf("[" + stamp + "]");
			
			// True when text sits between the previous tag's closing bracket and this tag; that
			// text goes to every tag collected so far, e.g. "[00:01]a[00:02]b" gives a at 1000 and
			// b at 2000, while "[00:01][00:02]x" collects both tags for x.
			if(tmpIndex != -1 && index - tmpIndex > tmpStamp.length() + 2) {
				String content = line.substring(tmpStamp.length() + tmpIndex + 2, index);
				for(String timeStamp : stampList) {
					long startTime = parseTime(timeStamp);
					if(startTime != -1) {
						list.add(new Sentence(content, startTime));
					}
				}
				stampList.clear();
			}
			
			stampList.add(stamp);
			tmpStamp = stamp;
			tmpIndex = index;
		}
		
		if(!stampList.isEmpty()) {
			try {
				// The +2 skips both brackets of the last tag; what follows is its text.
				int intEndIndex =  tmpStamp.length() + 2;
				int endIndex = tmpIndex + intEndIndex;
				
				if(endIndex > line.length()) {
					endIndex = line.length();
				}
				
				String content = line.substring(endIndex);
				// A line of tags with no trailing text, such as a metadata line, adds no entries
				// while offset is still 0, and the first "offset:N" tag found sets it; once offset
				// is non-zero, such lines fall through and become timed blank entries.
				if(TextUtils.isEmpty(content) && offset == 0) {
					for(String stamp : stampList) {
						
						int offsetTag = Integer.MAX_VALUE;
						String[] values = stamp.split("\\:");
						if(values.length == 2) {
							if(values[0].equalsIgnoreCase("offset")) {
								offsetTag = Integer.parseInt(values[1]);
							}
						}
						
						if(offsetTag != Integer.MAX_VALUE) {
							offset = offsetTag;
							break;
						}
					}
					
					return;
				}
				
				for(String timeStamp : stampList) {
					long startTime = parseTime(timeStamp);
					if(startTime != -1) {
						list.add(new Sentence(content, startTime));
					}
				}
			} catch (Exception e) {
				LogUtil.saveErrorLog(e);
			}
		}
	}
	
	/**
	* 功能描述：返回解析后的时间
	*/
	private long parseTime(String timeStamp) {
		long startTime = -1;
		// Splits on colons and dots, so "01:02.50" gives three parts and "offset:500" two.
		String[] data = timeStamp.split("\\:|\\.");
		if(data.length < 2) {
			return startTime;
		}
		
		if(data.length == 2) {
			try {
				
				// An "offset:N" tag is taken here only while offset is still 0, and it yields no
				// start time.
				if(offset == 0 && data[0].equalsIgnoreCase("offset")) {
					offset = Integer.parseInt(data[1]);
					return startTime;
				}
				
				int min = Integer.parseInt(data[0]);
				int sec = Integer.parseInt(data[1]);
				if(min < 0 || sec < 0 || sec >= 60) {
					throw new RuntimeException("数字不合法!");
				}
				// The 1000L literal makes the product long; "01:02" gives 62000.
				startTime = (min * 60 + sec) * 1000L;
			} catch (Exception e) {
			}
		} else if(data.length == 3) {
			try {
				int min = Integer.parseInt(data[0]);
				int sec = Integer.parseInt(data[1]);
				int mSec = Integer.parseInt(data[2]);
				if(min < 0 || sec < 0 || sec >= 60 || mSec < 0 || mSec > 99) {
					throw new RuntimeException("数字不合法!");
				}
				// The third part counts hundredths: "01:02.50" gives 62000 + 500 = 62500; a value
				// above 99 fails and returns -1.
				startTime = (min * 60 + sec) * 1000L + mSec * 10;
			} catch (Exception e) {
			}
		}
		
		return startTime;
	}
	
	/**
	 * A linear scan returns the first entry whose closed range contains time, or -1 when none
	 * does.
	 */
	protected int getNowSentenceIndex(long time) {
		int position = -1;
		for(int i=0; i < list.size(); i++) {
			Sentence sentence = list.get(i);
			if(sentence.isInTime(time)) {
				position = i;
				break;
			}
		}
		return position;
	}
}

/*
 * Lays out pages of a plain-text book from a read-only memory map of the whole file, and scans the
 * same map for chapter titles and keyword hits. openbook must run first, because it picks the
 * charset, sets m_mbBufLen and creates the map that the reader methods use. pageDown and pageUp
 * pull paragraphs forward from m_mbBufEnd or backward from m_mbBufBegin. They fit the paragraphs
 * into labels until the visible height runs out, and prePage chains the two passes.
 * AutoGenerateChapter and searchKeyWord walk the whole buffer chunk by chunk and report progress
 * and completion by broadcasts.
 */
package reader.framework.control;

import android.content.Context;
import android.content.Intent;

import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.NavPoint;
import cn.zendarel.reader.provider.BookChapterDB;
import cn.zendarel.reader.util.CharacterEnding;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Stack;
import java.util.Vector;

import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.Utils;

import reader.framework.compoment.ByteLineLabel;
import reader.framework.compoment.LineLabel;
import reader.framework.loader.EpubContentLoader;

/**
 * 
 * 小说阅读页面工厂
 * 
 */
public class LocalPageFactory extends BookPageFactory1{

	/**
	 * Each bulk read first sets this buffer's position, so the position is shared state that
	 * changes with every paragraph read.
	 */
	private MappedByteBuffer mappedBuffer = null; 
	/**
	 * Kept open while the book is shown; recycleRes or finalize closes it.
	 */
	private RandomAccessFile randomAccessFile;
	
	private File bookFile = null;
	
	/**
	 * Selects which line-break byte pattern the readers look for, and is also used to decode every
	 * chunk; openbook replaces a detected windows-1252 or US-ASCII with UTF-16LE.
	 */
	private String charset="UTF-8";//格式UTF-8
	
	private long fileSizeKb;
	
	/**
	 * Set by stopParse and checked before and after each line read in the chapter scan.
	 */
	private boolean stopParsing;

	/**
	 * Makes a second AutoGenerateChapter call return at once while a scan is still running.
	 */
	private boolean parsingChapters;
	
	/**
	 * Cleared at the start of AutoGenerateChapter and set when it finishes or loads the cache;
	 * searchKeyWord also sets it when it ends.
	 */
	private boolean parseComplete;
	/**
	 * A fresh scan leaves this list empty and sends its chapters by broadcast instead; only the
	 * cached path fills it.
	 */
	private Vector<NavPoint> chapterInfos;
	
	public LocalPageFactory(Context context) {
		super(context);
	}
	
	/**
	 * 停止解析任务
	 */
	public void stopParse(){
		stopParsing = true;
	}
	
	public Vector<NavPoint> getChapterInfos(){
		return chapterInfos;
	}
	
	public boolean isParseComplete(){
		return parseComplete;
	}
		
	/**
	 * The length is cast to int for m_mbBufLen, so every byte offset in this class is assumed to
	 * fit in an int. mContext must be a ReadActivity, because it is cast to load the user labels
	 * for the current chapter.
	 */
	public void openbook(String strFilePath) throws IOException {
		bookFile = new File(strFilePath);
		
		charset = CharacterEnding.getFileCharacterEnding(bookFile);
		
		if(charset.equalsIgnoreCase("windows-1252")||charset.equalsIgnoreCase("US-ASCII")){
			charset = "UTF-16LE";
		}
		long fileLength = bookFile.length();
		fileSizeKb = fileLength/1024;
		m_mbBufLen = (int)fileLength;
		AspLog.v("LocalPageFactory", strFilePath+","+fileLength);
		
		
		randomAccessFile = new RandomAccessFile(bookFile, "r");
		mappedBuffer = randomAccessFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
	
		mLabels = BookChapterDB.getInstance(mContext).queryUserLabel(((ReadActivity)mContext).getCurChapterInfo().mContentId, ((ReadActivity)mContext).getCurChapterInfo().mChapterId);
		
	}
		
	
	/**
	 * Result of one scan. readChapterLine fills length and maybe chapterName; the other
	 * readers fill only bytes.
	 */
	static final class ParagraphData{
		String chapterName;
		byte[] bytes;
		int length;
	}
	
	
	
	/**
	 * Scans backward from nFromPos for the previous line break and returns the bytes from just
	 * after that break up to nFromPos, exclusive. For example, in UTF-16LE with nFromPos 100 and a
	 * line-feed pair at 60..61, i becomes 62 and 38 bytes are returned. If no break or marker
	 * stops the scan, the window ends at 2000 bytes; if i falls below zero, everything from byte 0
	 * is returned.
	 */
	protected ParagraphData readParagraphBytesBack(int nFromPos) {
		ParagraphData para = new ParagraphData();
		 // The scan starts two bytes back because the break that ends the preceding line sits at
		 // nFromPos-2, and the check i != nEnd keeps that break from being taken as the start.
		 int nEnd = nFromPos-2;
		 int i;
		 byte b0, b1;
		 if (charset.equals("UTF-16LE")) {
			 i = nEnd ;
	            // A backward read covers under 2000 bytes. Past 1700 bytes a marker pair also ends
	            // it, the same rule readParagraphBytesForward uses going forward.
	            while (i >= 0&&nFromPos -i<2000) {
	                b0 = mappedBuffer.get(i);
	                b1 = mappedBuffer.get(i + 1);
	                if (b0 == 0x0a && b1 == 0x00 && i != nEnd) {
	                    i += 2;
	                    break;
	                }else if(nFromPos -i>1700&&b0 == 0x02 && b1 == 0x30){
	                	i += 2;
	                    break;
	                }
	                i--;
	            }

	        } else if (charset.equals("UTF-16BE")) {
	            i = nEnd ;
	            while (i >= 0&&nFromPos -i<2000) {
	                b0 = mappedBuffer.get(i);
	                b1 = mappedBuffer.get(i + 1);
	                if (b0 == 0x00 && b1 == 0x0a && i != nEnd) {
	                    i += 2;
	                    break;
	                }else if(nFromPos -i>1700&&b0 == 0x30 && b1 == 0x02){
	                	i += 2;
	                    break;
	                }
	                i--;
	            }
		 }else {
			 i = nEnd ;
	            while (i >= 0&&nFromPos -i<2000) {
	                b0 = mappedBuffer.get(i);
	                b1 = mappedBuffer.get(i + 1);
	                if (b0 == 0x0d && b1 == 0x0a && i != nEnd) {
	                    i += 2;
	                    break;
	                }else if(nFromPos -i>1700&&b0 == (byte)0xA1 && b1 == (byte)0xA3){// 中文标点 。
	                	i += 2;
	                    break;
	                }else if(nFromPos -i>1700&&b0 == (byte)0x80 && b1 == (byte)0x82){
	                	i += 2;
	                    break;
	                }
	                i--;
	            }

		} 
		 // A scan that ran past the start of the file returns everything from byte 0.
		 if(i<0){
			 i=0;//如果读取到BufBegin则不再往前读取
		 }
		 byte[] buf = new byte[nFromPos - i];
		((Buffer) mappedBuffer).position(i);
		mappedBuffer.get(buf); 
		   
		para.bytes = buf;
		
		return para;
	}
	
	
	/**
	 * Returns true when index is 0, or when the bytes just before index end a line in the current
	 * charset. The page builders use this to decide whether a chunk begins a fresh line that needs
	 * an indent. Outside UTF-16 only the single LF byte is tested, so both CRLF and bare LF
	 * endings count.
	 */
	private boolean findLinkAt(int index)
    {
        if(index != 0) {
            if(charset.equals("UTF-16LE"))
            {
                if(mappedBuffer.get(index - 2) == 0xa && mappedBuffer.get(index - 1) == 0)
                    return true;
            } else
            if(charset.equals("UTF-16BE"))
            {
                if(mappedBuffer.get(index - 2) == 0 && mappedBuffer.get(index - 1) == 0xa)
                    return true;
            } else
            {
                return mappedBuffer.get(index - 1) == 0xa;
            }
        } else
        {
            return true;
        }
        return false;
    }

	/**
	 * Reads one whole line, with no size cap, up to and including its line break; length is the
	 * number of bytes consumed, which runs to m_mbBufLen on the last line. The line becomes a
	 * chapter title only if it is under 40 bytes, is not just a two-byte break, and its decoded
	 * text contains one of the listed words. For example, UTF-8 "第一章\r\n" is 9 + 2 = 11 bytes and
	 * contains 章, so chapterName is that text with its line break still attached.
	 */
	protected ParagraphData readChapterLine(int nFromPos) {
		ParagraphData para = new ParagraphData();
		
		int nStart = nFromPos;
		int i = nStart;
		byte b0, b1;
		 if (charset.equals("UTF-16LE")) {
	            while (i < m_mbBufLen) {
	                b0 = mappedBuffer.get(i);
	                // The -100 sentinel matches no break byte, so a final odd byte ends the loop
	                // without reading past the buffer.
	                b1 = (i + 1) < m_mbBufLen ? mappedBuffer.get(i + 1) : -100;
	                if (b0 == 0x0a && b1 == 0x00 ) {
	                    i += 2;
	                    break;
	                }
	                i++;
	            }

	        } else if (charset.equals("UTF-16BE")) {
	            while (i < m_mbBufLen) {
	                b0 = mappedBuffer.get(i);
	                b1 = (i + 1) < m_mbBufLen ? mappedBuffer.get(i + 1) : -100;
	                if (b0 == 0x00 && b1 == 0x0a ) {
	                    i += 2;
	                    break;
	                }
	                i++;
	            }
		 }else {
	            while (i < m_mbBufLen) {
	                b0 = mappedBuffer.get(i);
	                b1 = (i + 1) < m_mbBufLen ? mappedBuffer.get(i + 1) : -100;
	                if (b0 == 0x0d && b1 == 0x0a ) {
	                    i += 2;
	                    break;
	                }
	                i++;
	            }

	        }
		int nParaSize = i - nStart;
		para.length = nParaSize;
		
		//解析出章节名称
		if(i!=nStart+2&&nParaSize<40){//章节标题字节数需小于40
			byte[] tempBuf = new byte[nParaSize];
			((Buffer) mappedBuffer).position(nStart);
			mappedBuffer.get(tempBuf); 
			
			String content=null;
			try {
				content = new String(tempBuf,charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(content!=null&&(
				content.contains("章")
				||content.contains("节")
				||content.contains("卷")
				||content.contains("前言")
				||content.contains("序")
				||content.contains("结语")
				)){
				para.chapterName=content;
			}
		}
				
		

		return para;
	}
	
	/**
	 * This is the forward counterpart of readParagraphBytesBack. It stops just after a line break,
	 * or after a marker pair once it is past 1700 bytes, or at 2000 bytes or the end of the
	 * buffer. A 2500-byte line without markers therefore comes back as a 2000-byte chunk, and the
	 * next call continues from there, so callers must advance by bytes.length.
	 */
	protected ParagraphData readParagraphBytesForward(int nFromPos) {
		ParagraphData para = new ParagraphData();
		
		int nStart = nFromPos;
		int i = nStart;
		byte b0, b1;
		 if (charset.equals("UTF-16LE")) {
	            while (i < m_mbBufLen&&i-nStart<2000) {
	                b0 = mappedBuffer.get(i);
	                b1 = (i + 1) < m_mbBufLen ? mappedBuffer.get(i + 1) : -100;
	                if (b0 == 0x0a && b1 == 0x00 ) {
	                    i += 2;
	                    break;
	                }else if(i-nStart>1700&&b0 == 0x02 && b1 == 0x30){
	                    i += 2;
	                	break;
	                }
	                i++;
	            }

	        } else if (charset.equals("UTF-16BE")) {
	            while (i < m_mbBufLen&&i-nStart<2000) {
	                b0 = mappedBuffer.get(i);
	                b1 = (i + 1) < m_mbBufLen ? mappedBuffer.get(i + 1) : -100;
	                if (b0 == 0x00 && b1 == 0x0a) {
	                    i += 2;
	                    break;
	                }else if(i-nStart>1700&&b0 == 0x30 && b1 == 0x02){
	                    i += 2;
	                	break;
	                }
	                i++;
	            }
		 }else {
	            while (i < m_mbBufLen&&i-nStart<2000) {
	                b0 = mappedBuffer.get(i);
	                b1 = (i + 1) < m_mbBufLen ? mappedBuffer.get(i + 1) : -100;
	                if (b0 == 0x0d && b1 == 0x0a ) {
	                    i += 2;
	                    break;
	                }else if(i-nStart>1700&&b0 == (byte)0xA1 && b1 == (byte)0xA3){
	                    i += 2;
	                	break;
	                }else if(i-nStart>1700&&b0 == (byte)0x80 && b1 == (byte)0x82){
	                    i += 2;
	                	break;
	                }
	                i++;
	            }

	        }
		int nParaSize = i - nStart;
		byte[] buf = new byte[nParaSize];
		((Buffer) mappedBuffer).position(nFromPos);
		mappedBuffer.get(buf); 
		   
		para.bytes = buf;

		return para;
	}
	
	/**
	 * 在全文中逐段搜索关键字，完成后提示并发送广播
	 * 
	 * @return
	 */
	@Override
	public int searchKeyWord(String strword) {
		
		this.mKeyWord=strword;
		mIsStopSearch=false;
		
		ToastUtil.showToast(mContext, "正在为您搜索，请稍候...");
	
		Chapter chapter=null;
		Vector<BookPageFactory1.Chapter> vtChapter=new Vector<BookPageFactory1.Chapter>();
		int pos=0;
		
		while(pos<m_mbBufLen){
			if(mIsStopSearch){//退出
				return -1;
			}
			//从下个段落开始读取 总是读取一段落文本，获取出段落文本所占用字节数
			ParagraphData paraData = readParagraphBytesForward(pos);
			byte[] paraByte = paraData.bytes;
			String strParagraph = "";

			try {
				strParagraph=new String(paraByte, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if(mIsStopSearch){//退出
				return -1;
			}
			
			//匹配
			int nLocation = strParagraph.indexOf(mKeyWord);
			if (nLocation != -1) {
				chapter=new Chapter();
				chapter.start=pos;
				
				int prefixLen=6;//前缀显示字符
				int suffixLen=6;//后缀显示字符
				
				// The snippet runs from six characters before the match start to six characters
				// after it, clipped to the paragraph. For a match at char 3 of a 20-char
				// paragraph, s = 0 and e = 9, so chars 0..8 are shown.
				int s=nLocation-prefixLen>=0?nLocation - prefixLen:0;
				int e= nLocation+suffixLen<=strParagraph.length()?nLocation + suffixLen:strParagraph.length();
				chapter.chaptername = new String(strParagraph.substring(s,e));
				vtChapter.add(chapter);
			}

			pos += paraByte.length;
		}
		mSearchResults = vtChapter;
		
		ToastUtil.showToast(mContext, "搜索完成", 0);
		// This sends the same completion action as the chapter scan, so listeners cannot tell the
		// two apart by action alone.
		mContext.sendBroadcast(new Intent()
				.setAction(GlobalData.PARSECHAPTER_COMPLETE_ACTION).setPackage(mContext.getPackageName()));
		parseComplete= true;
		return -1;	
	}
	
	
	/**
	 * Runs synchronously; the inline note asks that it be called off the main thread. A fresh scan
	 * runs only when the cache folder bookinfo/<name> is missing or empty. Otherwise the chapter
	 * points are loaded by book name from EpubContentLoader.
	 */
	public void AutoGenerateChapter(){//txt内容解析是耗时操作，需要在子线程执行
		
		if(parsingChapters)//如果后台正在解析，则直接返回
			return;
		
		parseComplete=false;
		
		String bookfolder = FileUtil.getFileNameWithoutExtension(bookFile);
		String bookinfopath=GlobalData.sOffLineBookPath+"bookinfo/"+bookfolder;
		
		
		chapterInfos= new Vector<NavPoint>();
		
		
		// The scan writes into a "_temp" folder that is renamed into place only after success. A
		// stopped scan therefore leaves no usable cache, and the next call scans again.
		if(!GlobalData.isTheFileEXists(bookinfopath)||(new File(bookinfopath).list().length==0)){//如果无本地缓存
			
			parsingChapters = true;
			
			ToastUtil.showToast(mContext, "正在解析章节...", 0);
			
			File tempfile=new File(bookinfopath+"_temp/");
			if(!tempfile.exists()){
				tempfile.mkdirs();
			}			
			
			Chapter chapter = null;
			int playOrder=0;
			int filePostion = 0;
			Stack<Chapter> chapterStack= new Stack<BookPageFactory1.Chapter>();			

			int nFromPos = 0;
			ParagraphData paraData=null;
			long startTime = System.currentTimeMillis();
			while (nFromPos < m_mbBufLen) {//循环读取段落
								
				// Stopping returns without the rename, without the completion broadcast and with
				// parseComplete still false.
				if(stopParsing){//退出解析
					parsingChapters = false;
					return;
				}

				paraData = readChapterLine(nFromPos);//读取一个段落

				if(paraData.chapterName!=null){
					
					if(stopParsing){//退出解析
						parsingChapters = false;
						return;
					}
					//创建一个章节对象 标题为这个段落
					chapter = new Chapter();
					chapter.start = nFromPos;
					
					//过滤掉章节名称中的一些字符
					String content = paraData.chapterName;
					String finalcontent = Utils.getPureContent(content);
					chapter.chaptername = finalcontent;
					
					// playOrder and filePostion rise together, so cache file i holds the chapter
					// with playOrder i.
					chapter.playOrder = playOrder++;
					
					Chapter lastchapter= null;
					// The stack is only peeked, so it acts as a holder for the previous chapter,
					// whose end is known once the next title appears.
					if(!chapterStack.isEmpty()){
						lastchapter = chapterStack.peek();
					}
					
					if(lastchapter!=null){
						// A chapter ends on the byte before the next title. For titles at 0 and
						// 500 in a 1000-byte file, chapter 0 spans 0..499 and is written as file
						// "0"; chapter 1 spans 500..999 and is written as file "1". Bytes before
						// the first title belong to no chapter.
						lastchapter.end = nFromPos-1;
						
						byte[] cacheData = lastchapter.toBytes();
						
						Utils.writeFile(cacheData, bookinfopath+"_temp/"+(filePostion-1));//保存到缓存
						
						sendChapterBroadcast(cacheData);								
					}									
					
					//将创建的章节对象压入章节栈
					chapterStack.push(chapter); 
					
					
					filePostion++;
				}
				// The scan advances by the full line length, including the break, so every byte is
				// visited once.
				nFromPos += paraData.length;
			}
			long loadtime = (System.currentTimeMillis()-startTime)/1000;
			AspLog.v("LocalPageFactory","the book size : "+fileSizeKb+"kb,scan the book used : "+loadtime+" sends");
			
			
			
			
			// The last chapter can only be closed here, at the end of the file.
			if(!chapterStack.isEmpty()){
				Chapter lastchapter = chapterStack.peek();
				lastchapter.end = m_mbBufLen-1; 

				byte[] cacheData = lastchapter.toBytes();//将最后一个保存到缓存 
				Utils.writeFile(cacheData, bookinfopath+"_temp/"+(filePostion-1));
				
				sendChapterBroadcast(cacheData);
			}else{//没有解析出来章节
				// When no title is found, the whole file becomes a single chapter stored as file
				// "0".
				Chapter fullTextChapter = new Chapter();
				fullTextChapter.chaptername = "全文";
				fullTextChapter.start = 0;
				fullTextChapter.end = m_mbBufLen-1; 
				chapterStack.push(fullTextChapter);
				
				
				byte[] cacheData = fullTextChapter.toBytes();
				Utils.writeFile(cacheData, bookinfopath+"_temp/"+0);
				
				sendChapterBroadcast(cacheData);
			}
						
			// 更新后重命名该文件夹
			tempfile.renameTo(new File(bookinfopath));
			
			
			parsingChapters = false;
			ToastUtil.showToast(mContext, "解析章节完成", 0);
			mContext.sendBroadcast(new Intent()
					.setAction(GlobalData.PARSECHAPTER_COMPLETE_ACTION).setPackage(mContext.getPackageName()));
		}else{
			chapterInfos.addAll(EpubContentLoader.getAllPointByContentid(bookfolder));
		}
		
		parseComplete= true;
	}
	
	@Override
	protected void pageDown() {
		String strParagraph = "";

		createContentContainer();
		
		float mBartopMagin = mBarHeight;
		float mBottomMargin = mVisibleHeight;
		
		while (mBottomMargin>0&&m_mbBufEnd < m_mbBufLen) {

			ParagraphData paraData = readParagraphBytesForward(m_mbBufEnd);//从下个段落开始读取 总是读取一段落文本，获取出段落文本所占用字节数

			byte[] paraByte = paraData.bytes;
			int nParaPn=m_mbBufEnd+1;
			// This must run before m_mbBufEnd advances, because it tests the bytes just before the
			// chunk.
			boolean ics=findLinkAt(m_mbBufEnd);
			m_mbBufEnd += paraByte.length;
			
			boolean space = false;//段落是否以两个半角空格开头
			try {
				strParagraph=new String(paraByte, charset);
				if(strParagraph.startsWith("  ")){
					space=true;
				}
				
				// The indent is two full-width spaces added in text only; trim also drops leading
				// ASCII spaces and trailing break characters.
				if(ics&&!strParagraph.equals("")&&!strParagraph.startsWith("　　")){//如果首行没有缩进，判断上一行为段尾，则加上缩进。
					strParagraph = strParagraph.trim();
					strParagraph = new String("　　"+strParagraph);					
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String lineEnd="";

			if (strParagraph.indexOf("\r\n") != -1) {//加expert回车会导致多一行，空白区域展示问题
				strParagraph = new String(strParagraph.replaceAll("\r\n", ""));//去除TXT回车符
				lineEnd = "\r\n";
			} else if (strParagraph.indexOf("\n") != -1) {
				strParagraph = new String(strParagraph.replaceAll("\n", ""));
				lineEnd = "\n";
			}
			
			// A blank chunk is skipped but stays consumed, since m_mbBufEnd has already moved past
			// it.
			if (strParagraph.replace("　", "").length() == 0||
					strParagraph.replace(" ", "").length() == 0) {//去除空格和空段落，避免出现空行或空出来段落间隙
				continue; 
			}
			
			//创建一个静态行，并传入初始文字内容
			LineLabel lineLabel = new ByteLineLabel(strParagraph,m_textColor, m_fontSize, m_betweenLinesSize);
			lineLabel.setCharsetName(charset);
			lineLabel.setMaxSize(mVisibleWidth, mBottomMargin);//静态文本 设置可显示的区域大小
			lineLabel.calSize(-1, -1);//自行计算要显示的文字行数 可根据行与行的距离自己算出行数
			
			// getLength is the number of characters that fit, so any difference means the
			// paragraph was cut.
			boolean isnotlastline = strParagraph.length() != lineLabel.getLength();
			
			if(lineLabel.getLength()>0){
				lineLabel.setY(mBartopMagin);//设置标签的开始座标 如果是第一次开始
				mContentContainer.addCompoment(lineLabel);//放到容器里面
				//不是最后一行就将剩余空间都设置为 底要显示的高度，就是虽说内容是有多少行的但是显示区域容器还是设置的最大高度
				mBottomMargin-=lineLabel.getHeight();
				mBartopMagin+=lineLabel.getHeight();
				if (!isnotlastline) {//是最后一行，可以装得下整个段落 不换行 通常设置好m_betweenParagraphSize就是换行显示
					lineLabel.setTextIndex(nParaPn, m_mbBufEnd);//保存下标
					setLabel(lineLabel);
				}
			}
			
			if (isnotlastline) {
				//段落未显示完，将结束位置回退到未显示的文字处
				String remainText = new String(strParagraph.substring(lineLabel.getLength()));
				try {
					// The back-off is the encoded size of the unshown text plus the dropped line
					// break and, when the chunk began with two ASCII spaces, their size. For
					// example, UTF-8 "abcdef\r\n" with no indent added and 4 chars shown gives
					// "ef" plus "\r\n", 4 bytes, so m_mbBufEnd lands on "e".
					m_mbBufEnd -= (remainText + lineEnd).getBytes(charset).length
							+ (space ? "  ".getBytes(charset).length : 0);
					lineLabel.setTextIndex(nParaPn, m_mbBufEnd);//保存下标
					setLabel(lineLabel);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;//当前页已满，结束
			}
			
			//每一段落结束在多出一行间隙
			lineLabel = new ByteLineLabel("", m_textColor, 0.0f,m_betweenParagraphSize);
			lineLabel.calSize(-1, -1);
			//如果多行间隙高度已经超了就直接结束显示
			if(lineLabel.getHeight()>mBottomMargin){
				break;
			}
			lineLabel.setY(mBartopMagin);
			mContentContainer.addCompoment(lineLabel);
			mBottomMargin -= lineLabel.getHeight();
			mBartopMagin=lineLabel.getHeight()+mBartopMagin;
		}
		// 这的话就是添加需要重屏的标签
		
		mContentContainer.layout();// 这个是全部重画一次
		System.gc();
	}
	
	
		@Override
		protected void pageUp() {
			String strParagraph = "";			
			String lineEnd = "";
			if(m_mbBufBegin < 0){
				m_mbBufBegin = 0;
			}
			
			createContentContainer();
			
			float mBottomMargin = mVisibleHeight;
			
			int PnOld = 0;
			while (mBottomMargin>0&& m_mbBufBegin > 0) {//只要还存在上一页 循环读取段落
				ParagraphData paraData = readParagraphBytesBack(m_mbBufBegin);//从上个段落开始读取 总是读取一段落文本，获取出 上一个段落文本所占用字节数
				byte[] paraByte = paraData.bytes;
				
				// PnOld is the chunk's last byte, taken before m_mbBufBegin moves back; it is the
				// end of the label's byte range.
				PnOld=m_mbBufBegin-1;
				m_mbBufBegin -= paraByte.length;
				// This runs after the move, so it tests the bytes before the chunk's new start.
				boolean isics=findLinkAt(m_mbBufBegin);

				try {
					strParagraph = new String(paraByte, charset);
					if(isics&&!strParagraph.equals("")&&!strParagraph.startsWith("　　")){//如果首行没有缩进，判断上一行为段尾，则加上缩进。
						strParagraph = new String(strParagraph.trim());
						strParagraph = new String("　　"+strParagraph);				
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

							
				if (strParagraph.indexOf("\r\n") != -1) {//加expert回车会导致多一行，空白区域展示问题
					strParagraph = new String(strParagraph.replaceAll("\r\n", ""));//去除TXT回车符
					lineEnd = "\r\n";
				} else if (strParagraph.indexOf("\n") != -1) {
					strParagraph = new String(strParagraph.replaceAll("\n", ""));
					lineEnd = "\n";
				} else {
					// lineEnd lives outside the loop, so it is cleared here to stop one chunk's
					// break from carrying into the next.
					lineEnd="";
				}
				
				if (strParagraph.replace("　", "").length() == 0||
						strParagraph.replace(" ", "").length() == 0) {//去除空格和空段落，避免出现空行或空出来段落间隙
					continue; 
				}
				
				//创建一个静态行，并传入初始文字内容
				LineLabel lineLabel = new ByteLineLabel(strParagraph, m_textColor, m_fontSize, m_betweenLinesSize);
				lineLabel.setCalType(1);
				lineLabel.setMaxSize(mVisibleWidth, mBottomMargin);//静态文本 设置可显示的区域大小
				lineLabel.calSize(-1, -1);//自行计算要显示的文字行数 可根据行与行的距离自己算出行数
				
				boolean isnotlastline = strParagraph.length() != lineLabel.getLength();
				
				if(lineLabel.getLength()>0){
					mContentContainer.addCompoment(lineLabel,0);
					mBottomMargin -= lineLabel.getHeight();//不是最后一行就将剩余空间都设置为 底要显示的高度，就是虽说内容是有多少行的但是显示区域容器还是设置的最大高度
					if (!isnotlastline) {//是最后一行，可以装得下整个段落 不换行 通常设置好m_betweenParagraphSize就是换行显示
						lineLabel.setTextIndex(m_mbBufBegin, PnOld);//保存下标
						setLabel(lineLabel);
					}							
				}
				if (isnotlastline) {
					try {
						// Only the leading part that did not fit is counted, and the full-width
						// indent is removed first because it was added in text and is not in the
						// file.
						int hiddenBytes = strParagraph.substring(0,strParagraph.length()-lineLabel.getLength()).replace("　　", "").getBytes(charset).length;
						m_mbBufBegin += hiddenBytes+(lineLabel.getLength()==0?lineEnd.length():0);
						
						lineLabel.setTextIndex(m_mbBufBegin, PnOld);//保存下标
						setLabel(lineLabel);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;//当前页已满，结束
				}
				//每一段落结束在多出一行间隙
				lineLabel = new ByteLineLabel("", m_textColor, 0.0f,m_betweenParagraphSize);
				lineLabel.calSize(-1, -1);
				//如果多行间隙高度已经超了就直接结束显示
				if(lineLabel.getHeight()>mBottomMargin){
					break;
				}
				mContentContainer.addCompoment(lineLabel, 0);
				mBottomMargin -= lineLabel.getHeight();
			}
			mContentContainer.layout();// 这个是全部重画一次
			
	}	
	
		
		@Override
		public void prePage() {

			synchronized (synobject) {
				if (m_mbBufBegin <= 0) {
					m_mbBufBegin = 0;
					m_isfirstPage=true;
					return;
				} else {
					m_isfirstPage=false;
					release();
				}
			
				// 设置顶端和底端的范围
				m_mbBufEnd = m_mbBufBegin;// 将当前页第一个字节设置为上一页的下一个开始字节
				pageUp();
				m_mbBufEnd = m_mbBufBegin;// 将上一页的第一个字节作为重新向下排版的起点
				
				pageDown();
			}
		}
	
	@Override
	public int[] getRelativePosition(int docStartPos) {
		// The first element is always 0, and the byte position is passed through unchanged.
		return new int[]{0,docStartPos};
	}
	
	
	@Override
	public String getCurPageText() {
		String str="获取不到文本内容";
		int count=m_mbBufEnd-m_mbBufBegin;
		try{
			byte[] cachebyte = new byte[count]; 
			for (int i = 0; i < count; i++) {
				cachebyte[i]=mappedBuffer.get(m_mbBufBegin+i);
			}	
			str=new String(cachebyte, charset);		
		}catch(Exception e){
			
		}

		return str;
	}
	
	
	/**
	 * This is a linear search for the chapter whose [offset, end) range holds the page start; it
	 * returns 0 when none matches.
	 */
	public int getcurrentchapterorder(){
		int order=0;
		for (NavPoint point:chapterInfos){
			if(m_mbBufBegin>=point.offset&&m_mbBufBegin<point.end){
				order = point.playOrder;
				break;
			}
		}
		return order;
	}
	
	/**
	 * The broadcast carries one serialized chapter under the extra "chapter" and is limited to
	 * this app's package.
	 */
	private void sendChapterBroadcast(byte[] cachedata){
		Intent intent = new Intent("create.newchapter");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("chapter", cachedata);
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public void recycleRes() {		
		super.recycleRes();
		// Closing the file after the base cleanup does not unmap the buffer, because a Java
		// mapping does not depend on its channel staying open.
		if(randomAccessFile!=null){
			try {
				randomAccessFile.close();
				randomAccessFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// This repeats the close from recycleRes for the case where that method was never called.
		if(randomAccessFile!=null){
			try {
				randomAccessFile.close();
				randomAccessFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}

/*
 * Base class for a reader's chapter loader that moves through pages and chapters, turns fetched
 * chapter markup into indented plain text, and reports results to one of two listeners. The
 * loadNext/Pre Page/Chapter methods set the page mode, direction and URL through subclass hooks
 * and then call loadContent. A message with what 0 posted to mhandler delivers the result, either
 * parsed here from mCurrentNetGetChapterInfo or taken from getContent. After each delivered
 * success a message with what 2 switches to auto mode and loads the next page in the same
 * direction, so pages keep chaining until a boundary check or stop flag ends it.
 */
package reader.framework.loader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import cn.zendarel.reader.R;
import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.ListLink;
import cn.zendarel.reader.datamodule.NBookmark;
import cn.zendarel.reader.datamodule.NetGetChapterInfo;
import cn.zendarel.reader.datamodule.ReadChapter;

import java.io.StringReader;
import java.util.Vector;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.NoTitleBar;
import elmero.util.Utils;
import elmero.util.xml.BXmlDriver;
import elmero.util.xml.BXmlElement;

public abstract class ContentLoader implements IProguard.ProtectClassAndMembers{
	protected Activity mContext;
	protected ReadChapter mReadChapter;
	protected NetGetChapterInfo mCurrentNetGetChapterInfo; //当前章节信息
	protected boolean mIfNextChapterLoaded = false; //下一章节内容是否加载完毕
	protected boolean mIfPreChapterLoaded = false; //上一章节内容是否加载完毕
	/**
	 * Selects which listener gets results: sManuation_Type routes to mManuactionListener, anything
	 * else to mAutoactionListener; only manual loads show end-of-book feedback.
	 */
	protected int loadType;                                    
	protected Handler mhandler;
	protected int mChangePageMode = ReadActivity.sNextChapter;
	protected NetGetChapterInfo mNextNetGetChapterInfo; // 下一章信息
	protected NetGetChapterInfo mPreNetGetChapterInfo; // 前一章信息
	/**
	 * mFirstPageOrder and mLastPageOrder are the page bounds the turn methods test to decide
	 * between loading a page and crossing into another chapter.
	 */
	protected int mFirstPageOrder; // 起始页
	protected int mLastPageOrder; // 结束页
	protected String mImgSrc;
	protected Vector<ListLink> mLink;
	private String TAG = "ContentLoader";
	protected LoaderListener mManuactionListener;
	protected LoaderListener mAutoactionListener;
	public final static int sAutoaction_Type = 0;
	public final static int sManuation_Type = 1;
	private WebView webview = null;
	public static int sNextType = 0;
	public static int sPreType = 1;
	/**
	 * Direction of the latest turn; when a page turn reverses it, the in-flight load is cancelled
	 * first.
	 */
	protected int mTurnPageType = sNextType;
	public int getTurnPageType(){
		return mTurnPageType;
	}
	public Vector<ListLink> getListLink(){
		return mLink;
	}
	public void clearListLink(){
		if(mLink != null){
			mLink.clear();
		}
	}
	public ContentLoader(Activity context,ReadChapter readChapter){
		// The Handler is built with no Looper argument, so it binds to the Looper of the thread
		// running the constructor.
		mhandler = new Handler(){
			@Override
			public synchronized void handleMessage(Message msg) {
				switch(msg.what){
				// When ifNeedXmlParse is true msg.obj must be a ParseResult; otherwise it must be
				// a Boolean stop flag passed to the listener.
				case 0:
					if(ifNeedXmlParse()){
						ParseResult myResult = (ParseResult) msg.obj;
						doParseHtmlForSelf(myResult);
					}else{
					// Indents every line by two spaces, so "a\nb" becomes "  a\n  b".
					String content = "  " + getContent().replaceAll("\n", "\n  ");
					if (loadType == sManuation_Type) {
						mManuactionListener.loadSuccess(mChangePageMode, content, (Boolean)msg.obj);
					} else {
						mAutoactionListener.loadSuccess(mChangePageMode, content, (Boolean)msg.obj);
					}
					// Chains the next automatic load after each delivered success.
					mhandler.sendEmptyMessage(2);
					}
					break;
				case 2:
					// Auto-continues only while the activity is not finishing, and in the
					// direction of the last page mode.
					if(!mContext.isFinishing()&&(mChangePageMode == ReadActivity.sNextChapter ||mChangePageMode == ReadActivity.sNextPage)){
						loadType = sAutoaction_Type;
						loadNextPage();
					}else if (!mContext.isFinishing()&&(mChangePageMode == ReadActivity.sPreChapter || mChangePageMode == ReadActivity.sPrePage)){
						loadType = sAutoaction_Type;
						loadPrePage();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		mContext = context;
		mReadChapter = readChapter;
	}
	public boolean getIfCurrentChapterInfoLoaded(){
		return mCurrentNetGetChapterInfo != null;
	}
	public boolean getIfNetChapterLoaded(){
		return mIfNextChapterLoaded;
	}
	public void setIfNetChapterLoaded(boolean loaded){
		mIfNextChapterLoaded = loaded;
	}
	public boolean isIfPreChapterLoaded() {
		return mIfPreChapterLoaded;
	}
	public void setIfPreChapterLoaded(boolean mIfPreChapterLoaded) {
		this.mIfPreChapterLoaded = mIfPreChapterLoaded;
	}
	public abstract Bitmap getBitmap();

	/**
	 * 获取加载类型
	 * 
	 * @return
	 */
	public int getLoadType() {
		return loadType;
	}
    
	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}
	public int getChangePageMode() {
		return mChangePageMode;
	}
	
	public abstract boolean canPresent();
	public void setReadChapter(ReadChapter readChapter){
		mReadChapter = readChapter;
	}
	public void loadPrePage(){
		// Page orders start at 0, so 0 means the first page and the previous chapter is needed
		// instead.
		if(mFirstPageOrder>0){
			this.mChangePageMode = ReadActivity.sPrePage;
			// Cancelling only on a change of direction keeps a load already running in the same
			// direction alive.
			if(mTurnPageType != sPreType){
				cancelLoadContent();
			}
			mTurnPageType = sPreType;
			setPrePageUrl();
			loadContent();
		}else{
			loadPreChapter();
		}	
	}
	public void loadPreChapter(){
		// The loaded flag stops the same previous chapter from being requested again while it is
		// already available.
		if(havePreChapter()&&!mIfPreChapterLoaded){
			mChangePageMode = ReadActivity.sPreChapter;
			cancelLoadContent();
			mTurnPageType = sPreType;
			setPreChapterUrl();
			loadContent();
		}else if(loadType == sManuation_Type && havePreChapter() == false){
			Toast.makeText(mContext, "已经是第一章", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void loadNextPage(){
		// Example: with 5 pages and mLastPageOrder 3, 3 < 4 so page 4 loads; at 4, or when the
		// order is -1 or -100, the next chapter is tried instead.
		if(mLastPageOrder < getCurChapterTotalPage() - 1 &&mLastPageOrder != -1 && mLastPageOrder != -100){
			mChangePageMode = ReadActivity.sNextPage;
			setNextPageUrl();
			if(mTurnPageType != sNextType){
				cancelLoadContent();
			}
			mTurnPageType = sNextType;
			loadContent();
		}else{
			loadNextChapter();
		}	
	}

	public void loadNextChapter(){
		// With no next chapter, only a manual load calls doLastChapter; an automatic prefetch
		// stops silently.
		if(haveNextChapter()&&!mIfNextChapterLoaded){
			mChangePageMode = ReadActivity.sNextChapter;
			setNextChapterUrl();
			
			cancelLoadContent();
			mTurnPageType = sNextType;
			loadContent();
		}else if(loadType == sManuation_Type && haveNextChapter() == false  ){
			doLastChapter();
		}
	}
	public void setManuactionListener(LoaderListener listener){
		mManuactionListener = listener;
	}
	public void setAutoactionListener(LoaderListener listener){
		mAutoactionListener = listener;
	}
	/**
	 * Snapshot of a load's stop flag, load type and page mode, carried in msg.obj so
	 * doParseHtmlForSelf reports with the values of the request that produced it.
	 */
	public interface ParseResult{
		boolean getIsStop();
		int getLoadType();
		int getChangePageMode();
	}
	public ReadChapter getReadChapter(){
		return mReadChapter;
	}
	/**
	 * 解析html并通知监听器
	 * @param result
	 */
	protected void doParseHtmlForSelf(ParseResult result){
		((ReadActivity)mContext).getPageFactory().clearLink();
		String content = documentAsText(mCurrentNetGetChapterInfo);
		// Only the first and last pages of a chapter cache their parsed text, image and links;
		// with totalPage 3, pages 0 and 2 are stored and page 1 is not.
		if((mCurrentNetGetChapterInfo.totalPage -1) == mCurrentNetGetChapterInfo.pageOrder || mCurrentNetGetChapterInfo.pageOrder == 0){  //如果解析的是第一页或者最后一页，保存解析内容
			mCurrentNetGetChapterInfo.parseContent = content;
			mCurrentNetGetChapterInfo.parseimgsrc = mImgSrc;
			mCurrentNetGetChapterInfo.parseLink = new Vector<ListLink>();
			if(mLink != null){
				// Copies into a fresh Vector, because documentAsText replaces mLink on the next
				// parse.
				mCurrentNetGetChapterInfo.parseLink.addAll(mLink);
			}
			
		}
		// A stopped result is parsed and possibly cached but reported to no listener, which also
		// ends the automatic chain.
		if(result.getIsStop() == false){
			if (result.getLoadType() == sManuation_Type) {
				mManuactionListener.loadSuccess(result.getChangePageMode(), content, result.getIsStop());
			} else {
				mAutoactionListener.loadSuccess(result.getChangePageMode(), content, result.getIsStop());
			}
			mhandler.sendEmptyMessage(2);
		}
	}
	public abstract void onDestory();
	public abstract String getBookName();
	public abstract String getCurChapterName();
	public abstract int getCurChapterTotalPage();
	public abstract int getCurPageOrder();
	/**
	 * 是否是最后章节
	 * @return
	 */
	public abstract boolean isLastChapter();
	/**
	 * 是否是第一章
	 * @return
	 */
	public abstract boolean isFirstChapter();
	/**
	 * 解析文档
	 * @param result
	 * @return
	 */
	protected String documentAsText(NetGetChapterInfo result){
		String content;
		if(result != null && !Utils.isEmpty(result.content)){
			// Removes CDATA markers so the payload parses as plain markup.
			String html = result.content.replace("<![CDATA[", "").replace("]]>", "");
			int cutIndex = html.indexOf("飞悦版");
			// Text from the marker onward is dropped and a closing bracket is appended in its
			// place.
			String xml = cutIndex != -1 ? html.substring(0, cutIndex) + "】" : html;
			// Resets the image and link state that getContentFromXml fills, so values from an
			// earlier page do not leak into this one.
			mImgSrc = null;
			mLink = new Vector<ListLink>();
			BXmlElement root = new BXmlElement();
			StringBuffer buffer = new StringBuffer();
			// Only the children of body are converted; a document without body yields an empty
			// string.
			BXmlElement document = BXmlDriver.loadXML(new StringReader(xml), root, -1);
			if(document != null){
				BXmlElement body = document.getElement("body");
				if(body != null){
					getContentFromXml(body, buffer);
				}
			}
			content = buffer.toString();
			//最后一页去掉末尾的空行
			if(result.pageOrder == result.totalPage - 1){
				// Drops everything from the final "\n\n", e.g. "A\n\nB\n\n" becomes "A\n\nB", so
				// the last page ends without a blank line.
				int lastIndex = content.lastIndexOf("\n\n");
				if(lastIndex != -1){
					content = content.substring(0, lastIndex);
				}
			}
		}else{
			content = "";
		}
		return content;
	}
	private String getContentByElement(BXmlElement element){
		StringBuffer buffer = new StringBuffer();
		// Text of an element that has direct child contents wins; its child elements are then not
		// visited.
		if(element.getChildContents() != null){
			buffer.append(element.getChildContents());
		}else if(element.getChildren().size() > 0){
			int size = element.getChildren().size();
			for(int i = 0; i < size; i++){
				buffer.append(getContentByElement(element.getChildrenElement(i)));
			}
		}
		return buffer.toString();
	}
	private void getContentFromXml(BXmlElement element, StringBuffer buffer){
		// A p without direct child contents is not in the heading/inline list, so it falls to the
		// generic branch and its children are walked.
		if(element.getTagName().equalsIgnoreCase("p") && element.getChildContents() != null){
			// trim does not remove U+3000, so an existing two-space ideographic indent survives it
			// and replaceFirst removes it before a single indent is re-added.
			String text = getContentByElement(element).trim().replaceFirst("\u3000\u3000", "");
			// Paragraphs that are empty or only ASCII spaces are skipped.
			if(text.replace(" ", "").length() > 0){
				buffer.append("\u3000\u3000" + text + "\n\n");
			}
		}else if(element.getTagName().equalsIgnoreCase("br")){
			buffer.append("\n");
		}else if(!element.getTagName().equalsIgnoreCase("h1") && !element.getTagName().equalsIgnoreCase("h2")
				&& !element.getTagName().equalsIgnoreCase("h3") && !element.getTagName().equalsIgnoreCase("h4")
				&& !element.getTagName().equalsIgnoreCase("h5") && !element.getTagName().equalsIgnoreCase("h6")
				&& !element.getTagName().equalsIgnoreCase("h7") && !element.getTagName().equalsIgnoreCase("b")
				&& !element.getTagName().equalsIgnoreCase("a") && !element.getTagName().equalsIgnoreCase("span")){
			if(element.getTagName().equalsIgnoreCase("img")){
				// mImgSrc is overwritten per image, so after a page is parsed it holds the last
				// image's src.
				mImgSrc = element.getAttributeValue("src");
				String width = element.getAttributeValue("width");
				String height = element.getAttributeValue("height");
				StringBuffer sizeBuffer = new StringBuffer();
				// Size tokens are emitted only for digit-only values, giving e.g. "<img url><width
				// 300><height 200>".
				if(!TextUtils.isEmpty(width) && TextUtils.isDigitsOnly(width)){
					sizeBuffer.append("<width " + width + ">");
				}
				if(!TextUtils.isEmpty(height) && TextUtils.isDigitsOnly(height)){
					sizeBuffer.append("<height " + height + ">");
				}
				if(TextUtils.isEmpty(sizeBuffer)){
					buffer.append("<img " + processUrl(mImgSrc) + ">\n\n");
				}else{
					buffer.append("<img " + processUrl(mImgSrc) + ">" + sizeBuffer + "\n\n");
				}
			}else if(element.getContents() != null){
				buffer.append(element.getContents() + "\n\n");
			}else if(element != null && element.getChildren().size() > 0){
				int size = element.getChildren().size();
				for(int i = 0; i < size; i++){
					getContentFromXml(element.getChildrenElement(i), buffer);
				}
			}
		}else{
			//标题、粗体、链接、span作为一段处理，链接记录其位置
			int start = buffer.length();
			String text = getContentByElement(element).trim().replaceFirst("\u3000\u3000", "");
			if(text.replace(" ", "").length() > 0){
				buffer.append("\u3000\u3000" + text + "\n\n");
				if(element.getTagName().equalsIgnoreCase("a")){
					ListLink link = new ListLink();
					// Example: buffer length 10 and text "Next" append eight characters, giving
					// startindex 10 and endindex 18.
					link.startindex = start;
					link.endindex = buffer.length();
					link.src = element.getAttributeValue("href");
					mLink.add(link);
				}
			}
		}
	}
	/**
	 * 关闭内容加载
	 */
	public abstract void cancelLoadContent();
	/**
	 * 获取上一页url
	 */
	protected abstract void setPrePageUrl();
	/**
	 * 获取下一页url
	 */
	protected abstract void setNextPageUrl();
	/**
	 * 获取上一章url
	 */
	protected abstract void setPreChapterUrl();
	
	protected abstract void setNextChapterUrl();
	/**
	 * 开始加载内容
	 */
	public abstract void loadContent();
	
	protected abstract String getContent();
	/**
	 * 最后一章的处理
	 */
	protected abstract void doLastChapter();
	protected abstract boolean haveNextChapter();
	protected abstract boolean havePreChapter();
	/**
	 * 自定义URL处理
	 * @param url
	 * @return
	 */
	public abstract String processUrl(String url);
	public abstract boolean ifNeedXmlParse();
	/**
	 * 加载bookmark
	 */
	protected abstract NBookmark getBookMark();
	public abstract void AddSystemBookMark();
	public abstract void AddUserBookMark();
	public abstract boolean ifShowMiddleController();
	public abstract void loadNewChapterContent();
	/**
	 * @Description: 获取目录信息
	 */
	protected abstract void loadChapter();
	public abstract Intent getChapterIntent();
	public ReadChapter getCurChapterInfo(){
		// Returns a new ReadChapter carrying only book name, logo, content and chapter ids,
		// chapter name, user id and offset.
		ReadChapter readChapter = new ReadChapter();
		readChapter.mBookName = mReadChapter.mBookName;
		// Fills in a default logo URL built from the content id and also writes it back to
		// mReadChapter, not just the copy.
		if(Utils.isEmpty(mReadChapter.mLogoUrl)){
		    mReadChapter.mLogoUrl = "http://wap.bookstore.example/iread/img?bookId="+ mReadChapter.mContentId;
		}
        readChapter.mLogoUrl =mReadChapter.mLogoUrl;
		readChapter.mContentId = mReadChapter.mContentId;
		readChapter.mChapterId = mReadChapter.mChapterId;
		readChapter.mChapterName = mReadChapter.mChapterName;
		readChapter.mUserid = mReadChapter.mUserid;
		readChapter.mOffset = mReadChapter.mOffset;
		return readChapter;
	}
	public void getChapter(){
		Intent intent = getChapterIntent();
        if(intent!=null){
        	GlobalData.putChapterParams(intent, getCurChapterInfo());
        	IntentUtil.setLayoutID(intent, R.layout.reader_chapterlist_layout);
        	IntentUtil.setTheme(intent, android.R.style.Theme_Translucent);
        	IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
        	// Request code 1 identifies the chapter-list result when it returns to the activity.
        	mContext.startActivityForResult(intent,1);
        	} else {
        		// A null intent from getChapterIntent means no catalog is available, shown as a
        		// toast instead of opening the list.
        		ToastUtil.showToast(mContext, "暂无目录信息");
        	}
	}
	protected UniComponentInfo __uni_component_info = new UniComponentInfo();
	public void setUniComponentInfo( UniComponentInfo uni_component_info){
		__uni_component_info = uni_component_info;
	}
	
    public UniComponentInfo getUniComponentInfo(){
    	return __uni_component_info;
    }
}

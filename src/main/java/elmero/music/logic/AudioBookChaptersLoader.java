/*
 * Fetches every page of a book's chapter list and turns the chapters into playlist entries.
 * loadAllAudioBookChapters resets the shared page list and requests the first page through
 * loadChaptersPage. BookChaptersParser parses each response into an AudioBookVolumnDatas and
 * appends it. While paging info shows more pages, it builds the next URL and requests it. After
 * the last page it flattens all pages, volumes and chapters into MusicBeans, and writes them only
 * if that book is still the one playing.
 */
package elmero.music.logic;

import android.content.Context;
import android.net.Uri;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.db.MusicDBTool;
import elmero.music.param.MusicStauts;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.UriBuilder;

public class  AudioBookChaptersLoader {

	private Context context = null;
	private IHttpHeaderMaker headerMaker = null;
	private BookChaptersParser parser = null;
	/**
	 * Pages parsed so far for the current book, in arrival order. It is emptied at the start of
	 * each full load and flattened once the last page arrives.
	 */
	private List<AudioBookVolumnDatas> volumnDatasList = null;

	public AudioBookChaptersLoader(Context context) {
		this.context = context;
	}

	public void loadAllAudioBookChapters(MusicBean bean) {
		// A null PageInfo yields the first-page URL, which carries only requestid and contentid.
		String url = buildChaptersUri(null,bean.getId()).toString();
		// Reused across loads but cleared, so pages from an earlier book are never merged into the
		// new playlist.
		if (volumnDatasList == null) {
			volumnDatasList = new ArrayList<AudioBookVolumnDatas>();
		} else {
			volumnDatasList.clear();
		}
		loadChaptersPage(url,bean);
	}

	/**
	 * The header maker and parser are built on first use and reused for every following page
	 * request; the parser is rebuilt when the book changes.
	 */
	private void loadChaptersPage(String url,MusicBean bean) {
		if (headerMaker == null) {
			headerMaker = new DefaultHttpHeaderMaker(context);
		}
		if (parser == null || parser.bean != bean) {
			parser = new BookChaptersParser(context,bean);
		}

		DataLoader.getDefault(context).loadUrl(url, (String) null, headerMaker, parser, true);
	}

	private Uri buildChaptersUri(PageInfo pageInfo,String aid) {

		// The service root is obtained by reflection, and its PPS base address is the endpoint for
		// every chapters page.
		Object root = ReflectHelper.callStaticMethod("cn.zendarel.miguhui.app.MiguApplication", "getServiceAddress",
				new Class<?>[] { Context.class }, new Object[] { context });
		String ppsAddress = (String) ReflectHelper.callDeclaredMethod(root, "getPPSBaseAddress", null, null);
		
		// Worked example: pageInfo with curPage 2 and totalRows 57 gives currentPage=3 and
		// totalRows=57. A null pageInfo keeps page 1 and adds no paging parameters.
		int curPage = 1;
		int totalRow = 0;
		if(pageInfo != null){
			curPage = pageInfo.curPage;
			curPage++;
			totalRow = pageInfo.totalRows;
		}
		Uri uri;
		if(curPage > 1){
			uri = UriBuilder.buildUri(ppsAddress,
					 new BasicNameValuePair("requestid", "radiobooktoc_v1"),
					 new BasicNameValuePair("contentid", aid),
					 new BasicNameValuePair("currentPage", String.valueOf(curPage)),
					 new BasicNameValuePair("totalRows", String.valueOf(totalRow)));
		}else{
			uri = UriBuilder.buildUri(ppsAddress,
					 new BasicNameValuePair("requestid", "radiobooktoc_v1"),
					 new BasicNameValuePair("contentid", aid));
		}
		
		
		AspLog.d("AudioBook", "framework start load chapters page:" + curPage);
		return uri;
	}
	
	/**
	 * Bound to one book. loadChaptersPage compares this bean by identity to decide whether to
	 * reuse the parser.
	 */
	public class BookChaptersParser extends JsonBaseParser {
		private MusicBean bean = null;
		public BookChaptersParser(Context context,MusicBean bean) {
			super(context);
			this.bean = bean;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jor, String url, boolean hasMore)
				throws UniformErrorException {
			try {
				if (jor != null) {
					AudioBookVolumnDatas datas = new AudioBookVolumnDatas();
					jor.readObject(datas);
					// Pages are appended before the last-page check, so the final page is included
					// when the list is flattened.
					volumnDatasList.add(datas);
					AspLog.d("AudioBook", "framework complete loaded chapters page:"
							+ (datas.pageInfo != null ? datas.pageInfo.curPage : null));
					// Paging continues while curPage differs from totalPage. For example, curPage
					// 2 of 3 requests page 3, and curPage 3 of 3 flattens. A missing pageInfo is
					// treated as the last page.
					if (datas.pageInfo != null && datas.pageInfo.curPage !=datas.pageInfo.totalPage) {
						String nextPageUrl = buildChaptersUri(datas.pageInfo,bean.getId()).toString();//获取数据，目前全部分页加载
						loadChaptersPage(nextPageUrl,bean);
					} else {
						List<MusicBean> beans = new ArrayList<MusicBean>();
						Iterator<AudioBookVolumnDatas> iter = volumnDatasList.iterator();
						while(iter.hasNext()){
							AudioBookVolumnDatas pageDatas = iter.next();						
							// Chapters are flattened in order: page, then volume, then chapter.
							// The playlist order therefore follows the server's paging order.
							for (AudioBookVolumnData data : pageDatas.volumninfolist) {
								for (AudioBookChapterInfo chapterInfo : data.chapterinfolist) {
									// Each chapter becomes a bean that shares the book's id,
									// singer and picture. Its chapter id tells it apart, and its
									// type is fixed at 12.
									MusicBean musicbean = new MusicBean();
									musicbean.setId(bean.getId());
									musicbean.setName(chapterInfo.chaptername);
									musicbean.setChapterName(chapterInfo.chaptername);
									musicbean.setChapterId(chapterInfo.chapterid);
									musicbean.setType(12);
									musicbean.setOrderUrl(chapterInfo.orderurl);
									musicbean.setSinger(bean.getSinger());
									musicbean.setPic(bean.getPic());
									musicbean.setFreeType(chapterInfo.type);
									beans.add(musicbean);
								}
							}
						}
						AspLog.d("AudioBook", "framework load all "+beans.size()+" chapters complete !!!");
						if (beans.size() > 0) {
							String loadedId = bean.getId();
							MusicBean curMusic = MusicStauts.getInstance(AudioBookChaptersLoader.this.context).getCurMusic();
							String playingId = curMusic != null ? curMusic.getId() : null;
							// The playlist is replaced only when the loaded book is the one now
							// playing. A load that finishes after the user has switched books is
							// dropped.
							if(loadedId != null && loadedId.equals(playingId)){
								// The book's existing stored entries are cleared first, and then
								// the full chapter list is inserted.
								MusicDBTool.clear(AudioBookChaptersLoader.this.context, bean);
								PlayLogic.getInstance(AudioBookChaptersLoader.this.context).insertListSql(beans);
							}
						}
					}
				}
			} catch (Exception e) {
										
			}
			return false;
		}
	}

}

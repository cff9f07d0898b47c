/*
 * Builds the header row of a comic detail page: cover, title, author, category, read count and a
 * read button. It also offers a link to the full chapter list. When the constructor receives a
 * null detail it skips setItemData, so setData must supply one before the row is shown, because
 * updateView dereferences comicDetail without checking. Tapping the chapter area launches a list
 * browser for that comic's chapters. Tapping the read button reports an event and passes an Item
 * to the order verifier for playback. setReadState chooses between the start and continue labels.
 */
package cn.zendarel.comic.itemdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.comic.datafactory.ComicDetailChapterFactory;
import cn.zendarel.comic.datamodule.ComicDetail;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.FreeTagView;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.DownloadProgressData;
import elmero.download.db.DownloadField;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.widget.RecycledImageView;

public class ComicDetailItemData extends AbstractListItemData {

    ComicDetail comicDetail = null;
    protected Activity mActivity;
    protected IViewDrawableLoader mBitmapLoader;
    private LayoutInflater mInflater;
    private boolean mIsReaded=false;

    public ComicDetailItemData(Activity activity, ComicDetail comicDetail, IViewDrawableLoader bitmapLoader) {
        mActivity=activity;
        this.comicDetail = comicDetail;
        mInflater = activity.getLayoutInflater();
        mBitmapLoader=bitmapLoader;
        if(comicDetail!=null)
        setItemData();
    }

    /**
     * Built by setItemData from the current detail's orderurl and rebuilt whenever setData
     * replaces the detail.
     */
    private DownloadProgressData ProgressData;
    private Item item;

    /**
     * Requires comicDetail to be non-null; the constructor guards for this, but setData does not.
     */
    public void setItemData(){
        item=new Item();
        item.contentid=comicDetail.contentid;
        item.orderurl=comicDetail.orderurl;
        ProgressData = new DownloadProgressData(DownloadField.RESTYPE_COMIC, comicDetail.orderurl);
    }
    public void setData(ComicDetail comicDetail){
        this.comicDetail=comicDetail;
        setItemData();
    }
    public void setReadState(boolean isreaded){
        mIsReaded=isreaded;
    }

    /**
     * Builds a PPS request URI with requestid cartoontoc_v1 and the comic's contentid, and starts
     * a ListBrowserActivity that renders it through ComicDetailChapterFactory. The comic's logo
     * and title are passed along, and isWatchMe is false.
     */
    private void getLaunchIntentComicMain(Context context) {

        Intent intent = null;

        String requestID = "cartoontoc_v1";

        String uri = UriBuilder.buildPPSUri(context, new BasicNameValuePair(
                "requestid", requestID),
                new BasicNameValuePair("contentid", comicDetail.contentid + "")).toString();
        intent = ListBrowserActivity.getLaunchMeIntent(context, null, uri,
                ComicDetailChapterFactory.class.getName(), null);
        intent.putExtra("ICONURL", comicDetail.logourl);
        intent.putExtra("isWatchMe", false);
        IntentUtil.setTitleText(intent, comicDetail.contentname);
        IntentUtil.setLayoutID(intent, R.layout.act_comic_detail_chapter_list);
        context.startActivity(intent);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.comic_detail_info_layout, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View cv, int position, ViewGroup parent) {
        RecycledImageView logo = (RecycledImageView) cv.findViewById(R.id.logo);
        TextView category = (TextView) cv.findViewById(R.id.category_text);
        TextView author = (TextView) cv.findViewById(R.id.author_text);
        TextView area = (TextView) cv.findViewById(R.id.area_text);
        TextView watchnow = (TextView)cv.findViewById(R.id.watchnow);
        View linearlayout = cv.findViewById(R.id.linearlayout);
        FreeTagView freeTagView = (FreeTagView) cv.findViewById(R.id.free_tag);
        TextView comictitle = (TextView)cv.findViewById(R.id.comictitle);
        comictitle.setText(comicDetail.contentname);
        
        TextView amount = (TextView)cv.findViewById(R.id.tvamount);
        TypeViewHelper.setFreeTagLayout(freeTagView, comicDetail.marktext, comicDetail.markcolor);
        // Author and category keep the layout's default text when null. The read count is hidden
        // when it is empty.
        if (comicDetail.authorname != null) {
            author.setText("作者：" + comicDetail.authorname);
        }
        if (comicDetail.categoryname != null) {
            category.setText("类别：" + comicDetail.categoryname);
        }
        if(!TextUtils.isEmpty(comicDetail.amount)){
            amount.setVisibility(View.VISIBLE);
            amount.setText(comicDetail.amount+"阅读");
        }else
            amount.setVisibility(View.GONE);

        // The region text is fixed and does not come from comicDetail.
        area.setText("地区：" + "中国");

        linearlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getLaunchIntentComicMain(mActivity);
            }
        });
        // The label depends on mIsReaded as it was when the view was bound, so setReadState must
        // be called before binding for the change to show.
        if(mIsReaded)
            watchnow.setText("继续阅读");
        else{
            watchnow.setText("开始阅读");
        }
        watchnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the tap with fixed event, page and object ids, then builds a new Item
                // for playback, separate from the field of the same name.
                MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
                
                builder.setEvent(3).setPageId(105).setObjectId(4);
                builder.build().report();
                Item item=new Item();
                item.type= 8;
                item.iconurl=comicDetail.logourl;
                String data = "";
            	String cartoonHead = "<root>";
            	String cartoonItem = "<item>" + "<contentCode>" + comicDetail.contentid +"</contentCode>"
            			+ "<name>" + comicDetail.contentname +"</name>"
            			+ "<chapterId></chapterId>" + "<chapter>1</chapter>"
            			 + "<pageNum></pageNum>"+"<type>2</type>" +"</item>";
            	String cartoonEnd = "</root>";
             	data = cartoonHead+cartoonItem+cartoonEnd;
             	item.orderurl = comicDetail.orderurl;
             	// item.name is always empty on a new Item here, so it takes contentname whenever
             	// that is non-null.
             	if (TextUtils.isEmpty(item.name)) {
                    if (comicDetail.contentname != null) item.name = comicDetail.contentname;
                }
                OrderVerifier orderVerifier = new OrderVerifier(mActivity);
            	orderVerifier.ensureOrder4Playing(0, item, null, getUniComponentInfo());
            }
        });

        showLog(logo);
    }

    /**
     * For a URL logo it shows a placeholder and starts a network load only if the view is not
     * already showing this URL's bitmap, so rebinding the same row does not reload. A non-URL logo
     * gets the placeholder. In every non-null case the background is cleared.
     */
    private void showLog(ImageView iv) {
        if (iv != null) {
            if (Utils.isUrlString(comicDetail.logourl)) {
                if (!ViewImageLoader.isMyViewBitmap(iv, comicDetail.logourl)) {
                    iv.setImageResource(R.drawable.mix3icon_default);
                    iv.setBackgroundResource(0);
                    Utils.displayNetworkImage(iv, 
                            mBitmapLoader, R.drawable.img_default,
                            comicDetail.logourl, null);
                }
            } else {
                iv.setImageResource(R.drawable.mix3icon_default);
            }
            iv.setBackgroundResource(0);
        }
    }
}

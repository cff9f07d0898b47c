/*
 * Holds the extra details of one book on top of the inherited response fields, with public
 * defaults so that an unfilled instance still has values. chargeMode starts at 0, the same value
 * as sfreemode. buildItem turns the object into a common Item. It copies the order link, name,
 * author and finished flag, and takes the id from its caller because this class keeps no book id
 * of its own.
 */
package cn.zendarel.book.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.reader.datamodule.ChapterInfo;

import elmero.uiframe.proto.UniformErrorResponse;

/**
 * 书籍更多信息对象
 *
 */
public class Bookdetail extends UniformErrorResponse {
    /**
     * 作品名字
     */
    public String contentname = "";
    /**
     * 作者
     */
    public String authornname = "";
    /**
     * 分享内容
     */
    public String shareInfo = "";
    /**
     * 书籍分类名称
     */
    public String categoryname = "时尚言情";
    /**
     * 书籍分类URL
     */
    public String categoryUrl = "";
    /**
     * 作者URL
     */
    public String authorUrl = "";
    /**
     * 简介
     */
    public String description = "";

    /**
     * 点击量
     */
    public int clickValue = 0;
    /**
     * 鲜花数量
     */
    public int flowerValue = 0;
    /**
     * 阅读量(PageView)
     */
    public int readervalue = 0;
    
    /**
     * 阅读模式:完结分册型
     */
    public static final int bookmode = 1;
    /**
     * 阅读模式:不完结分章型
     */
    public static final int chaptermode = 2;
    /**
     * 阅读模式:不完结翻页型
     */
    public static final int fontmode = 3;

    /**
     * 本书是否可下载
     */
    public boolean candownload = false;
    /**
     * 是否连载
     */
    public boolean isserial = false;
    /**
     * 计费方式 0免费 1包月 2包年 3部 4全本收费(与服务器同步)
     */
    public static final int sfreemode = 0;
    /**
     * 是否完结
     */
    public static final int s_none_state = -1;
    /**
     * 是否完结true
     */
    public static final int s_final_state = 1;
    /**
     * 是否完结false
     */
    public static final int s_nofinal_state = 0;
    /**
     * 计费方式
     */
    public int chargeMode = 0;
    /**
     * 收费描述
     */
    public String chargeDesc = "";
    /**
     * //是否完结
     */
    public boolean isfinished = false;
    /**
     * //更新
     */
    public boolean isupdate = false;

    /**
     * 是否收藏
     */
    public boolean isFavorites = false;
    /**
     * 书籍当前更新数量
     */
    public int count = 0;
    /**
     * 书籍总章节数
     */
    public int totalchaptercount = 0;
    /**
     * 封面地址
     */
    public String logourl;
    public String callclientUrl;
    /**
     * 评分
     */
    public int grade = 0;
    /**
     * 订购url
     */
    public String orderurl;
    /**
     * 最新章节
     */
    public ChapterInfo[] lastupdatevolumn;

    /**
     * 创建书籍Item对象
     * 
     * @return
     */
    public Item buildItem(String bookId) {
        // Only the fields set below are copied; everything else on the Item keeps its initial
        // value.
        Item mItem = new Item();
        mItem.orderurl = orderurl;
        mItem.name = contentname;
        mItem.author = authornname;
        // The id comes from the argument, not from this object, so passing null gives an Item with
        // a null contentid.
        mItem.contentid = bookId;
        mItem.isfinished = isfinished;
        // Every Item built here gets the fixed type code 5.
        mItem.type = 5;
        return mItem;
    }


}

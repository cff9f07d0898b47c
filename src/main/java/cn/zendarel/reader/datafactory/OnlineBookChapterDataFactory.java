/*
 * Parses a server JSON response into a flat chapter list. Each volume's chapters are appended in
 * order, and a single no-match item stands in when there are no volumes. The parsed ChapterData is
 * kept so getPageInfo can report its paging info. On creation the factory also paints the title
 * bar a fixed dark gray.
 */
package cn.zendarel.reader.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zendarel.reader.R;
import cn.zendarel.reader.dataitem.ReaderChapterItemData;
import cn.zendarel.reader.datamodule.ChapterData;
import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.datamodule.VolumnData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.NoMatchListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class OnlineBookChapterDataFactory extends
        AbstractJsonListDataFactory
{
    /**
     * Replaced on every readItems call; null until the first response has been read.
     */
    private ChapterData mChapterInfo;
    
    public OnlineBookChapterDataFactory(Activity context, Collection filterIds)
    {
        super(context, filterIds);
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        ITitleBar bar=((TitleBarActivity)mCallerActivity).getTitleBar();
        if(bar!=null)
        {
            View titleBar=bar.getTitleBar();
            if(titleBar!=null)
            {
                // 0xFF323232 is fully opaque ARGB with each colour channel set to 0x32.
                titleBar.setBackgroundColor(0xFF323232);
            }
        }
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException
    {
        mChapterInfo=new ChapterData();
        // Parse errors are printed and swallowed, and the partly filled object is still used. A
        // read that fails before any volume is filled therefore ends in the no-match item.
        try
        {
            reader.readObject(mChapterInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        List<AbstractListItemData> items=new ArrayList<AbstractListItemData>();
        if(mChapterInfo.volumninfolist!=null && mChapterInfo.volumninfolist.length>0)
        {
            for(VolumnData v:mChapterInfo.volumninfolist)
            {
                // Chapters keep the server's order, and volume boundaries do not appear as
                // separate rows.
                for(ChapterInfo c:v.chapterinfolist)
                {
                    items.add(new ReaderChapterItemData(mCallerActivity,c));
                }
            }
        }
        else
        {
            // 空数据
            NoMatchListItemData noMatchItem = new NoMatchListItemData(mCallerActivity, R.string.empty_msg,  R.drawable.readorder_empty_icon);
            items.add(noMatchItem);
        }
        return items;
    }

    /**
     * This factory builds items only from a JSON reader, so the no-argument variant yields null.
     */
    @Override
    public List<AbstractListItemData> readItems()
    {
        return null;
    }

    @Override
    public PageInfo getPageInfo()
    {
        // Null before the first response, and otherwise the paging info of the latest parse.
        return mChapterInfo!=null?mChapterInfo.pageInfo:null;
    }
}

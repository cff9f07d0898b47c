/*
 * Builds a comment list from a JSON response and keeps a comment-count label on the activity in
 * step with it. onActivityCreate sets fill types on the loading and error views, shows a loading
 * text in the label and finds the comment button. readItems then parses CommentInfos into one item
 * per comment, or a single empty item. It also posts the total row count from the page info to the
 * label. getPageInfo returns the page info from the most recent parse.
 */
package cn.zendarel.reader.datafactory;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zendarel.reader.R;
import cn.zendarel.reader.dataitem.ReaderCommentItemData;
import cn.zendarel.reader.dataitem.ReaderEmptyItemData;
import cn.zendarel.reader.datamodule.CommentInfo;
import cn.zendarel.reader.datamodule.CommentInfos;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.IntentUtil;

public class ReaderCommentDataFactory extends AbstractJsonListDataFactory
{
    private CommentInfos mcommentInfos;
    private TextView mCommentCount;
    private Button mCommentBtn;
    
    public ReaderCommentDataFactory(Activity context,
            Collection filterIds)
    {
        super(context, filterIds);
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        Uri.parse(IntentUtil.getContentUrl(mCallerActivity.getIntent())).getQueryParameter("contentId");
        ((ListBrowserActivity)mCallerActivity).setIndicatorLoadingViewFillType(1);
        ((ListBrowserActivity)mCallerActivity).setErrorViewFillType(1);
        // The activity layout must contain commentcount and commentbtn, or these lookups yield
        // null and the calls that follow fail.
        mCommentCount = (TextView) mCallerActivity.findViewById(R.id.commentcount);
        // The label keeps this loading text until a response with page info arrives.
        mCommentCount.setText("评论(正在加载)");
        mCommentBtn=(Button)mCallerActivity.findViewById(R.id.commentbtn);
        mCommentBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }
    
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException
    {
        mcommentInfos=new CommentInfos();
        // Parse errors are printed and swallowed, and whatever was filled before the failure is
        // still used.
        try
        {
            reader.readObject(mcommentInfos);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        List<AbstractListItemData> items=new ArrayList<AbstractListItemData>();
 
        // A null array and an empty array both produce the same single empty-comment item.
        if(mcommentInfos.items!=null)
        {
            if(mcommentInfos.items.length==0)
            {
                items.add(new ReaderEmptyItemData(mCallerActivity,R.string.emptycomment));
            }
            else
            {
                for(CommentInfo c:mcommentInfos.items)
                {
                    items.add(new ReaderCommentItemData(mCallerActivity, c));
                }
            }
        }
        else
        {
            items.add(new ReaderEmptyItemData(mCallerActivity, R.string.emptycomment));
        }
        // The label changes only when page info is present. The runnable reads the field when it
        // runs, not when it is posted. For example, totalRows 12 shows "评论（12条）".
        if (mcommentInfos.pageInfo != null)
        {
            // Views must be changed on the UI thread, so the text is set through runOnUiThread.
            mCallerActivity.runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    mCommentCount.setText("评论（"+mcommentInfos.pageInfo.totalRows+"条）");
                }
            });
        }
        return items;
    }
    
    /**
     * Items come only from the JSON reader, so the no-argument variant yields null.
     */
    @Override
    public List<AbstractListItemData> readItems()
    {
        return null;
    }
    
    @Override
    public PageInfo getPageInfo()
    {
        // Null before the first parse.
        return mcommentInfos!=null?mcommentInfos.pageInfo:null;
    }
}

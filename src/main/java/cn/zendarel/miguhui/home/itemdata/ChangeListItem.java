/*
 * Builds a clickable strip under a card's rows that, when clicked, swaps those rows for the next
 * batch of the card's items. The rows it manages are passed in at construction. A click removes
 * each of them from the hosting ListBrowserActivity and builds a replacement whose start is 4 or 6
 * items further on. It inserts the replacement at the old row's index and keeps the new rows for
 * the next click. The card type sets both the step size and which row class is built.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.datafactory.HomePageDataFactory;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.RecycledImageView;

public class ChangeListItem extends AttachListItem implements View.OnClickListener {

    /**
     * Stays -1 unless the card type is 1 to 4; with -1, neither loop in ChangeToNext runs, so a
     * click changes nothing.
     */
    private int mType = -1;
    private static int Type_6 = 1;
    private static int Type_4 = 0;
    /**
     * The rows currently shown for this card, replaced by the new rows after each click. It is
     * null with the short constructor, so clicks then do nothing.
     */
    private ArrayList<AbstractListItemData> mCurrentListItemData;
    public ChangeListItem(Activity activity, CardData cardData, IViewDrawableLoader imageLoader,
            String baseUrl, int startPos, AnimationHelper helper) {
        super(activity, cardData, imageLoader, baseUrl, startPos, helper);
    }

    public ChangeListItem(Activity activity, CardData cardData, IViewDrawableLoader imageLoader,
            String baseUrl, int startPos, AnimationHelper helper,ArrayList<AbstractListItemData> currentListItemData) {
        super(activity, cardData, imageLoader, baseUrl, startPos, helper);
        mCurrentListItemData=currentListItemData;
        if(cardData!=null){
            // Card types 1 and 4 advance by six items per click and types 2 and 3 by four. A null
            // card or any other type leaves mType at -1.
            if(cardData.type==1||cardData.type==4){
                mType=Type_6;
            }
            if(cardData.type==2||cardData.type==3){
                mType=Type_4;
            }
        }

    }

    @Override
    public View getView(int position, ViewGroup parent) {
        RelativeLayout parentLayout=new RelativeLayout(mActivity);
        parentLayout.setBackgroundColor(Color.WHITE);
        // The strip is 40dp high and fills the list width, and the whole strip takes the click,
        // not just the label.
        parentLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 40)));
        parentLayout.setOnClickListener(this);
        //添加分割线
        View divideView=new View(mActivity);
        // Ids 1 and 2 are set by hand so that the RIGHT_OF rule below can place the label beside
        // the icon, which has id 2.
        divideView.setId(1);
        divideView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
        divideView.setBackgroundColor(Color.parseColor("#ffe5e5e5"));

        //添加换一批条
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout changeLayout=new RelativeLayout(mActivity);
        changeLayout.setLayoutParams(layoutParams);
        changeLayout.setGravity(Gravity.CENTER_VERTICAL);

        RecycledImageView icon=new RecycledImageView(mActivity);
        icon.setId(2);
        icon.setLayoutParams(new RelativeLayout.LayoutParams(Utils.dip2px(mActivity, 15),Utils.dip2px(mActivity, 15)));
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.icon_change);

        RelativeLayout.LayoutParams textParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF,2);
        textParams.leftMargin=Utils.dip2px(mActivity, 10);
        TextView text=new TextView(mActivity);
        text.setText("换一批");
        text.setTextSize(12f);
        text.setTextColor(Color.parseColor("#ffe40077"));
        text.setLayoutParams(textParams);

        changeLayout.addView(icon);
        changeLayout.addView(text, textParams);

        parentLayout.addView(divideView);
        // The divider is a 1-pixel line along the top, and the icon-and-label group is centred in
        // the strip.
        parentLayout.addView(changeLayout,layoutParams);

        return parentLayout;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        super.updateView(convertView, position, parent);
    }

    @Override
    public void onClick(View v) {
        ChangeToNext(false);
    }

    /**
     * A true isCursorWindow first reshuffles the card's items through
     * HomePageDataFactory.sortCardDataRandom. onClick passes false, so the current order is kept.
     */
    private void ChangeToNext(boolean isCursorWindow) {
        if(mCurrentListItemData!=null){
            Item mItem=null;
            if(isCursorWindow){
                mCard= HomePageDataFactory.sortCardDataRandom(mCard);
            }
            ArrayList<AbstractListItemData> mListData=new ArrayList<AbstractListItemData>();
            if(mType==Type_4){
                for(int i=0;i<mCurrentListItemData.size();i++){
                    AbstractListItemData listItemData=mCurrentListItemData.get(i);
                    // Each old row's index is read before the row is removed, so its replacement
                    // lands in the same place. This needs the activity to be a ListBrowserActivity
                    // and every managed row to be an AttachListItem.
                    int ListIndex=((ListBrowserActivity) mActivity).indexOfListItem(listItemData);
                    int nextStartPos=((AttachListItem) listItemData).mStartPos+4;
                    ((ListBrowserActivity)mActivity).removeListItem(listItemData);
                    // The next start wraps past the end only once. With 8 items, a row at 6 moves
                    // to 6 + 4 = 10, which becomes 10 - 8 = 2.
                    if(nextStartPos>(mCard.items.length-1)){
                        nextStartPos=nextStartPos-mCard.items.length;
                    }
                    mItem=mCard.items[nextStartPos];
                    // Card type 2 picks a single-column row class by the item's type. For a null
                    // item or an unmatched type, listItemData still refers to the removed row,
                    // which is put back at its old index.
                    if(mCard.type==2&&mItem!=null){
                        switch (mItem.type) {
                            case Item.TYPE_APP:
                            case Item.TYPE_GAME:
                                listItemData = new SingleColumnGameItem(mActivity, mCard, mImageLoader,
                                        mBaseUrl, nextStartPos, animationHelper);
                                break;
                            case Item.TYPE_MUSIC_SONG:
                            case Item.TYPE_MUSIC_ALBUM:
                                listItemData = new SingleColumnMusicItem(mActivity, mCard, mImageLoader,
                                        mBaseUrl, nextStartPos, animationHelper);
                                break;
                            case Item.TYPE_BOOK:
                                listItemData = new SingleColumnBookItem(mActivity, mCard, mImageLoader,
                                        mBaseUrl, nextStartPos, animationHelper);
                                break;
                            case Item.TYPE_CARTOON:
                            case Item.TYPE_COMIC:
                                listItemData = new SingleColumnComicItem(mActivity, mCard, mImageLoader,
                                        mBaseUrl, nextStartPos, animationHelper);
                                break;
                        }
                    }

                    // Card type 3 always uses the two-column horizontal row.
                    if(mCard.type==3&&mItem!=null){
                        listItemData=new TwoColumnHorizontalItem(mActivity,mCard,mImageLoader,
                                mBaseUrl,nextStartPos,animationHelper);
                    }
                    listItemData.setUniComponentInfo(getUniComponentInfo());
                    ((ListBrowserActivity)mActivity).addListItem(listItemData,ListIndex);
                    mListData.add(listItemData);
                }
            }
            if(mType==Type_6){
                for(int i=0;i<mCurrentListItemData.size();i++){
                    AbstractListItemData listItemData=mCurrentListItemData.get(i);
                    int ListIndex=((ListBrowserActivity) mActivity).indexOfListItem(listItemData);
                    // Same sequence as above with a step of six. With 12 items, a row at 8 moves
                    // to 14, which wraps to 2.
                    int nextStartPos=((AttachListItem) listItemData).mStartPos+6;
                    ((ListBrowserActivity)mActivity).removeListItem(listItemData);
                    if(nextStartPos>(mCard.items.length-1)){
                        nextStartPos=nextStartPos-mCard.items.length;
                    }
                    mItem=mCard.items[nextStartPos];
                    // Card type 1 uses the three-column game row for game and app items and the
                    // plain three-column row for everything else.
                    if(mCard.type==1&&mItem!=null){
                        if(mItem.type==Item.TYPE_GAME||mItem.type==Item.TYPE_APP){
                            listItemData=new ThreeColumnGameItem(mActivity, mCard, mImageLoader,
                                    mBaseUrl, nextStartPos, true, animationHelper);
                        }else{
                            listItemData=new ThreeColumnItem(mActivity, mCard, mImageLoader,
                                    mBaseUrl, nextStartPos, false, animationHelper);
                        }
                    }
                    // Card type 4 always uses the two-column vertical row.
                    if(mCard.type==4&&mItem!=null){
                        listItemData=new TwoColumnVerticalItem(mActivity, mCard, mImageLoader,
                                mBaseUrl, nextStartPos, animationHelper);
                    }
                    listItemData.setUniComponentInfo(getUniComponentInfo());
                    ((ListBrowserActivity)mActivity).addListItem(listItemData,ListIndex);
                    mListData.add(listItemData);
                }
            }
            // The replacements become the managed rows, so the next click advances from their
            // start positions.
            mCurrentListItemData=mListData;
        }

    }
}

/*
 * Binds one card of the rank index. The card shows a background image, the rank title, a header
 * image, color and logo chosen by the entry's ranktype, and three numbered lines holding the first
 * names of the ranking. getView inflates the card, and updateView looks up the views, copies the
 * three numbered slots into arrays and fills them in a loop. The tables itemTopFontColors,
 * itemTopImages and itemLogoImages are all indexed by the value itemType returns. Tapping the card
 * opens the entry's detail URL in the in-app browser.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.rank.datamodule.NewRankItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class RankListIndexItemData extends AbstractListItemData implements View.OnClickListener{

	private TextView rank_content_num1,rank_content_num2,rank_content_num3;
	private TextView rank_content_tv1, rank_content_tv2, rank_content_tv3;
    
	private TextView title_tv;
	
	private Activity mCallerActivity;
	private NewRankItem newRankItem;
	
    private IViewDrawableLoader vdl;
    
    private View rank_title1;
    private View rank_title2;
    private View rank_title3;
    
    private ImageView new_rank_title_iv;
    private ImageView rank_image_type_logo;
    
    private TextView new_rank_top_tv;
    
    
    /**
     * Filled in updateView from the three per-slot fields, so the loop can address slot i.
     */
    private TextView rank_content_num[];
    private TextView rank_content_tv[];
    
    
    private View rank_item_linearlayout;
    
    
    private RecycledImageView new_rank_iv;
    
    private	int[] colors;
    
    /**
     * Number of lines shown on the card. It sizes the slot arrays and colors, and it must not
     * exceed the three entries of itemNumFontBgAlpha, which the loop indexes by slot.
     */
    private static final int count = 3;   
    
    
    /* icon文字颜色*/
    private int[] itemTopFontColors = {
    		-9455060,
    		-7207037,
    		-7207037,
    		-1834889,
    		-14258249,
    		-344576,
    		-9455060
    };

    
    /**
     * Header images by type index 0 to 6, matching the ARGB text colors above. Indexes 0 and 6
     * share the game drawable, and 1 and 2 share the comic drawable.
     */
    private int[] itemTopImages = {
     		R.drawable.migu_rank_game_top_iv,
     		R.drawable.migu_rank_comic_top_iv,
     		R.drawable.migu_rank_comic_top_iv,
    		R.drawable.migu_rank_music_top_iv,
     		R.drawable.migu_rank_read_top_iv,
     		R.drawable.migu_rank_video_top_iv,
     		R.drawable.migu_rank_game_top_iv
 	};
    
   	/**
   	 * Logo per type index, using the same mapping as the header images.
   	 */
   	private int[] itemLogoImages = {
     		R.drawable.migu_rank_game_logo,
     		R.drawable.migu_rank_comic_logo,
     		R.drawable.migu_rank_comic_logo,
    		R.drawable.migu_rank_music_logo,
     		R.drawable.migu_rank_read_logo,
     		R.drawable.migu_rank_video_logo,
     		R.drawable.migu_rank_game_logo,
 	};
   	 //根据排名分数设置排名背景透明值
   	private float itemNumFontBgAlpha[] = {
      			1.0f,0.7f,0.5f		
  	};
 	

    /**
     * Resolves the three rank colors from resources once, when the item is built.
     */
    public RankListIndexItemData(Activity callerActivity,IViewDrawableLoader vdl, NewRankItem item) {
        this.mCallerActivity = callerActivity;
        this.vdl = vdl;
        this.newRankItem = item;
        
        
        rank_content_num = new TextView[count];
        rank_content_tv = new TextView[count];
    	colors = new int[count];
        
        colors[0]=mCallerActivity.getResources().getColor(R.color.rank_music_item_color1);
        colors[1]=mCallerActivity.getResources().getColor(R.color.rank_music_item_color2);
        colors[2]=mCallerActivity.getResources().getColor(R.color.rank_music_item_color3);
    }

    @Override
    public View getView(int pos, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
        View contentView = inflater.inflate(R.layout.migu_new_rank_item_layout, viewGroup, false);

        updateView(contentView, pos, viewGroup);

        return contentView;
    }

    @Override
    public void updateView(View contentView, int pos, ViewGroup viewGroup) {
        // The whole card is the click target, and this object handles the tap.
        contentView.setFocusable(false);
        contentView.setOnClickListener(this);
        
        new_rank_iv = (RecycledImageView) contentView.findViewById(R.id.new_rank_iv);
        
        title_tv = (TextView) contentView.findViewById(R.id.title_tv);

        rank_title1 = contentView.findViewById(R.id.rank_title1);
        // Each slot container holds children with the same ids, so the number and name views are
        // found through their container.
        rank_content_num1 = (TextView)rank_title1.findViewById(R.id.rank_content_num);
        rank_content_tv1 = (TextView)rank_title1.findViewById(R.id.rank_content_tv);
        
        rank_title2 = contentView.findViewById(R.id.rank_title2);
        rank_content_num2 = (TextView)rank_title2.findViewById(R.id.rank_content_num);
        rank_content_tv2 = (TextView)rank_title2.findViewById(R.id.rank_content_tv);
        
        
        rank_title3 = contentView.findViewById(R.id.rank_title3);
        rank_content_num3 = (TextView)rank_title3.findViewById(R.id.rank_content_num);
        rank_content_tv3 = (TextView)rank_title3.findViewById(R.id.rank_content_tv);       
        
        rank_item_linearlayout = contentView.findViewById(R.id.rank_item_linearlayout); 

        
        new_rank_title_iv = (ImageView)contentView.findViewById(R.id.new_rank_title_iv);
        new_rank_top_tv = (TextView) contentView.findViewById(R.id.new_rank_top_tv);
        rank_image_type_logo = (ImageView)contentView.findViewById(R.id.rank_image_type_logo);

        // A null entry falls back to type 0. For example, ranktype "music" gives 3, which selects
        // the music header, logo and text color.
        int type = newRankItem != null ? itemType(newRankItem.ranktype) : 0;
        new_rank_title_iv.setImageResource(itemTopImages[type] );
        new_rank_top_tv.setTextColor(itemTopFontColors[type] );
        rank_image_type_logo.setImageResource(itemLogoImages[type]);    
        
        
        rank_content_tv[0]=rank_content_tv1;
        rank_content_tv[1]=rank_content_tv2;
        rank_content_tv[2]=rank_content_tv3;
        
        rank_content_num[0]=rank_content_num1;
        rank_content_num[1]=rank_content_num2;
        rank_content_num[2]=rank_content_num3;
        
           
        if (newRankItem != null) {          
        	
        	 String url = newRankItem.bgpicurl;
        	
        	 // For slot i the number is i+1. Its background is the type color with alpha 1.0, 0.7
        	 // or 0.5, fading down the ranking.
        	 for(int i=0;i<count;i++){
        		 rank_content_num[i].setText(""+(i+1));
        		
        		 rank_content_num[i].setBackgroundColor(itemTopFontColors[type]);
        		 //根据排名分数设置排名背景透明值
        		 rank_content_num[i].setAlpha(itemNumFontBgAlpha[i]);
        		 
        		 // Missing names leave a slot blank. With two names, slots 0 and 1 get them and
        		 // slot 2 is cleared. A null or empty array clears all three.
        		 if(newRankItem.names!=null && newRankItem.names.length>0)
        		 {
        			 if(i<=(newRankItem.names).length-1)
        			 {
        				 rank_content_tv[i].setText(newRankItem.names[i]);
        			 }else
        			 {
        				 rank_content_tv[i].setText("");
        			 }
        			 
        		 }else
        		 {
        			 rank_content_tv[i].setText("");
        		 }

        	 }

        
            // The image and title are set only when an entry is present. Otherwise they keep the
            // inflated layout's content.
            Utils.displayNetworkImage(new_rank_iv, vdl, R.drawable.default_222x194, url, null);
            
            title_tv.setText(newRankItem.ranktitle + "");           
            
            
            
        }  
    }

	/**
	 * Logs detailurl, then opens the browser only when it is non-empty, passing the rank title and
	 * a bundle with this item's component info.
	 */
	@Override
	public void onClick(View v) {
		
		  // 点击排行榜item，通过detailurl打开h5页面
		  Log.d("LOG", "newRankItem.detailurl:" + newRankItem.detailurl);
		   if( (newRankItem.detailurl!=null) && (!newRankItem.detailurl.isEmpty()))
					{
			          LaunchUtil launcher = new LaunchUtil(mCallerActivity);
					  Bundle bundle = new Bundle();
					  IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
					  launcher.launchBrowser(newRankItem.ranktitle, newRankItem.detailurl, bundle, false);
					}

	}
	
	/**
	 * Maps the ranktype string to a table index by exact match. Any other string gives 0, so an
	 * unknown type shows the same artwork as "app".
	 */
	private int itemType(String ranktype){
    	int type = 0;
    	
    	if(ranktype.equals("app"))
    	{
    		type=0;
    	}else if(ranktype.equals("comic"))
    	{
        	type=1;
    	}else if(ranktype.equals("cartoon"))
    	{
        	type=2;
    	}else if(ranktype.equals("music"))
    	{
        	type=3;
    	}else if(ranktype.equals("read"))
    	{
        	type=4;
    	}else if(ranktype.equals("video"))
    	{
        	type=5;
    	}else if(ranktype.equals("game"))
    	{
        	type=6;
    	}
    	
    	return type;
	}


}

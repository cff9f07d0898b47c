/*
 * A list item that shows a horizontal row of preview thumbnails, one `ImageView` per entry in
 * `images`. Tapping one opens a full-screen dialog with an `MMDetailGallery`, fed by
 * `AppImagePreviewAdapter` and starting at the tapped image. Each thumbnail's view id equals its
 * index, so `onClick` reads the index back from `getId`, and `updateView` finds each thumbnail
 * with `findViewById(i)`. The dialog shows up to four indicator dots, and `itemSelectedListener`
 * lights the one for the selected gallery position. The `scrollimage` fields are assigned only in
 * `showPreviewDialog`, so `setScrollDisplay` needs a dialog to have been built first. Cancel, the
 * back key, dismiss and tapping an image each release the gallery images.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MMDetailGallery;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.CustomAlertDialogBuilder;
import elmero.uiframe.item.AbstractListItemData;

public class AppImagePreviewItem extends AbstractListItemData implements View.OnClickListener
{
    /**
     * Containers of the four indicator dots; assigned from the dialog layout each time a preview
     * opens.
     */
    private FrameLayout scrollimage1_fl = null;
    private FrameLayout scrollimage2_fl = null;
    private FrameLayout scrollimage3_fl = null;
    private FrameLayout scrollimage4_fl = null;
    private ImageView scrollimage1 = null;
    private ImageView scrollimage2 = null;
    private ImageView scrollimage3 = null;
    private ImageView scrollimage4 = null;
        
    private float density;
    private Activity activity;
    private IViewDrawableLoader imageLoader;
    private String[] images;
    /**
     * The dialog that is currently or was last shown; the gallery click handler dismisses it.
     */
    AlertDialog dialog = null;
    
    private int imageWidth;
    private int imageHeight;

    public AppImagePreviewItem(Activity activity, IViewDrawableLoader imageLoader, String[] images)
    {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.images = images;
        
        density = activity.getResources().getDisplayMetrics().density;
        // The integer cast happens before halving: at density 2.0 this gives 924/2 = 462 px high
        // and 520/2 = 260 px wide; at 1.5 it gives 693/2 = 346 and 390/2 = 195.
        imageHeight = (int)(density * 462.0f) / 2;
        imageWidth = (int)(density * 260.0f) / 2;
    }

    @Override
    public View getView(final int position, ViewGroup parent) 
    {
    	LayoutInflater factory = activity.getLayoutInflater();
    	final View layout = factory.inflate(R.layout.appdetail_image_preview, parent, false);
    	
    	LinearLayout linearLayout =(LinearLayout) layout.findViewById(R.id.images); 
    	
    	// At density 2.0 both the vertical padding (25 px) and each gap (30 px) equal their
    	// nominal value.
    	int hPedding = (int) (25.0f * density / 2);
    	int space = (int) (30.0f * density / 2);
        linearLayout.setPadding(0, hPedding, 0, hPedding);
    	ImageView image;
    	LinearLayout.LayoutParams params;
    	
        // `images` must be non-null; an empty array gives an empty row.
        for (int i = 0; i < images.length; i++) 
        {
        	image = new ImageView(this.activity);
        	
        	// spacing between the preview images
        	params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        	// The last thumbnail also gets a right margin, so the row ends with the same gap it
        	// starts with; the others get only a left margin.
        	if(i == images.length -1 )
        	{
        		params.setMargins((int) (30.0f * density / 2), 0, (int) (30.0f * density / 2), 0);
        	} else
        	{
        		params.setMargins((int) (30.0f * density / 2), 0, 0, 0);
        	}
        	image.setScaleType(ImageView.ScaleType.FIT_XY);
        	image.setLayoutParams(params);
        	linearLayout.addView(image);
        	// Ids 0..n-1 let `onClick` recover the index and let `updateView` find each thumbnail
        	// again.
        	image.setId(i);
        	image.setOnClickListener(this);
        }
        
    	updateView(layout, position, parent);
        return layout;
    }
    
    @Override
    public void updateView(View convertView, int position, ViewGroup parent)
    {
        for (int i = 0; i < images.length; i++)
        {
            // Relies on the ids set in `getView`, so the view passed in must come from this item's
            // layout. The loader's base URL is passed along with each image URL.
            ImageView image = (ImageView)convertView.findViewById(i);
            Utils.displayNetworkImage(image, imageLoader,
                    R.drawable.default_286_400, images[i], imageLoader.getBaseUrl());
        }
    }

    /**
     * Attached to the gallery in `showPreviewDialog`, so indicator dots follow the selected image.
     */
    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
        	setScrollDisplay(pos);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
        	
        }
    };
    
    /**
     * Lights exactly one of the four dots, for example position 2 lights the third; a position of
     * 4 or more leaves all four unlit.
     */
    private void setScrollDisplay(int position)
    {		    		
		if(position == 0)
		{
		    scrollimage1.setImageResource(R.drawable.scrollpoint_1);
		}
		else
		{
		    scrollimage1.setImageResource(R.drawable.scrollpoint_0);
		}

		if(position == 1)
		{
		    scrollimage2.setImageResource(R.drawable.scrollpoint_1);
		}
		else
		{
		    scrollimage2.setImageResource(R.drawable.scrollpoint_0);
		}

		if(position == 2)
		{
		    scrollimage3.setImageResource(R.drawable.scrollpoint_1);
		}
		else
		{
		    scrollimage3.setImageResource(R.drawable.scrollpoint_0);
		}

		if(position == 3)
		{
		    scrollimage4.setImageResource(R.drawable.scrollpoint_1);
		}
		else
		{
		    scrollimage4.setImageResource(R.drawable.scrollpoint_0);
		}
    }
    public void showPreviewDialog(int pos)
    {
    	LayoutInflater factory = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	final FrameLayout apppic = (FrameLayout) factory.inflate(R.layout.apppic, null);
        // No background array is given, so the adapter loads every full image directly.
        final AppImagePreviewAdapter adapter = new AppImagePreviewAdapter(activity, images, null);
        MMDetailGallery gallery = (MMDetailGallery) apppic.findViewById(R.id.gallery_apppictures);
        gallery.setSpacing(0);
        scrollimage1 = (ImageView)apppic.findViewById(R.id.scrollimage1);
        scrollimage2 = (ImageView)apppic.findViewById(R.id.scrollimage2);
        scrollimage3 = (ImageView)apppic.findViewById(R.id.scrollimage3);
        scrollimage4 = (ImageView)apppic.findViewById(R.id.scrollimage4);

        scrollimage1_fl = (FrameLayout)apppic.findViewById(R.id.scrollimage1_fl);
        scrollimage2_fl = (FrameLayout)apppic.findViewById(R.id.scrollimage2_fl);
        scrollimage3_fl = (FrameLayout)apppic.findViewById(R.id.scrollimage3_fl);
        scrollimage4_fl = (FrameLayout)apppic.findViewById(R.id.scrollimage4_fl);

        gallery.setOnItemSelectedListener(itemSelectedListener);

        int show_scroll_img_num = 0;

        // At most four dots are shown: 6 images show 4. Zero images hit case 0, which leaves the
        // layout's default visibility.
        show_scroll_img_num = Math.min(images.length, 4);

        switch(show_scroll_img_num){
            case 0:
                break;
            case 1:
                scrollimage1.setVisibility(View.VISIBLE);
                scrollimage2.setVisibility(View.GONE);
                scrollimage3.setVisibility(View.GONE);
                scrollimage4.setVisibility(View.GONE);

                scrollimage1_fl.setVisibility(View.VISIBLE);
                scrollimage2_fl.setVisibility(View.GONE);
                scrollimage3_fl.setVisibility(View.GONE);
                scrollimage4_fl.setVisibility(View.GONE);

                break;
            case 2:
                scrollimage1.setVisibility(View.VISIBLE);
                scrollimage2.setVisibility(View.VISIBLE);
                scrollimage3.setVisibility(View.GONE);
                scrollimage4.setVisibility(View.GONE);

                scrollimage1_fl.setVisibility(View.VISIBLE);
                scrollimage2_fl.setVisibility(View.VISIBLE);
                scrollimage3_fl.setVisibility(View.GONE);
                scrollimage4_fl.setVisibility(View.GONE);

                break;
            case 3:
                scrollimage1.setVisibility(View.VISIBLE);
                scrollimage2.setVisibility(View.VISIBLE);
                scrollimage3.setVisibility(View.VISIBLE);
                scrollimage4.setVisibility(View.GONE);

                scrollimage1_fl.setVisibility(View.VISIBLE);
                scrollimage2_fl.setVisibility(View.VISIBLE);
                scrollimage3_fl.setVisibility(View.VISIBLE);
                scrollimage4_fl.setVisibility(View.GONE);

                break;
            case 4:

                scrollimage1.setVisibility(View.VISIBLE);
                scrollimage2.setVisibility(View.VISIBLE);
                scrollimage3.setVisibility(View.VISIBLE);
                scrollimage4.setVisibility(View.VISIBLE);

                scrollimage1_fl.setVisibility(View.VISIBLE);
                scrollimage2_fl.setVisibility(View.VISIBLE);
                scrollimage3_fl.setVisibility(View.VISIBLE);
                scrollimage4_fl.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }


        gallery.setAdapter(adapter);
        // Clamps the start position into range, for example to 2 for 3 images and a `pos` of 5.
        // With no images, `pos` ends at -1, so the check below skips `setSelection`.
        if (pos < 0)
        {
            pos = 0;
        } else if (pos > adapter.getCount() - 1)
        {
            pos = adapter.getCount() - 1;
        }

        if (pos >= 0 && pos < adapter.getCount())
        {
            gallery.setSelection(pos);
        }

        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(activity);
        builder.setCancelable(true);
        // Cancelling the dialog releases the images in both the dialog layout and the adapter's
        // cached views.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                Utils.recycleAllImageView(apppic);
                adapter.recycleAllImageView();
            }
        });
        
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // The back key is consumed here, and the images are released before dismissing, so
                // the default back handling does not run.
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    Utils.recycleAllImageView(apppic);
                    adapter.recycleAllImageView();
                    if(dialog != null)
                        dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        
        
        // The content is set on the window after showing, replacing the builder's layout, and the
        // window is then stretched to the full screen.
        dialog = builder.show();
        
        // Releasing also runs on every dismiss, so closing by back key or by a tap releases the
        // images a second time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				Utils.recycleAllImageView(apppic);
				adapter.recycleAllImageView();
			}
		});
        dialog.getWindow().setContentView(apppic);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                // Tapping any image in the gallery releases the images and closes the preview.
                Utils.recycleAllImageView(apppic);
                adapter.recycleAllImageView();
                if(dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
    	// The view id is the thumbnail's index, as set in `getView`.
    	int pos = v.getId();
    	showPreviewDialog(pos);
    }
}

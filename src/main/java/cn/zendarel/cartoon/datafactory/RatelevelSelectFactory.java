/*
 * Shows a dialog, hosted by a delegate activity, for picking a quality level before a download
 * starts. showIntent packs the level strings and the item into the launch intent, and
 * onActivityCreate reads them back, builds the download progress data from the item's order URL,
 * shows the dialog and wires its views. The integer before ">>" in each string picks which of four
 * fixed rows is shown, and the lowest level is preselected. Tapping a row highlights it and
 * records its index in position. Confirming copies that index to the item and starts the download,
 * while cancel or back dismisses the dialog and finishes the activity.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.DownloadUtils;

import java.util.Arrays;

import elmero.download.DownloadProgressData;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.datafactory.AbstractDialogFactory;

public class RatelevelSelectFactory extends AbstractDialogFactory implements View.OnClickListener{
	private View view;
	private Dialog dialog = null;
	private Item item;
	private TextView cancel;
	private TextView sure;
	View ratelevel_view1;
	View ratelevel_view2;
	View ratelevel_view3;
	View ratelevel_view4;
	View ratelevel_divider_view1;
	View ratelevel_divider_view2;
	View ratelevel_divider_view3;
	/**
	 * Label of each of the four rows, indexed 0 to 3 in row order and filled by addTextView.
	 */
	TextView[] textViews = new TextView[4];
	private static final String mRateName0 = "标清";
	private static final String mRateName1 = "高清";
	private static final String mRateName2 = "超清";
	private static final String mRateName3 = "蓝光";
    protected DownloadProgressData mDownloadProgressData;
    /**
     * Index of the highlighted row, -1 until setTextViewColor matches a row; copied to the item on
     * confirm.
     */
    private int position = -1;
    /**
     * Level numbers parsed from results, sorted ascending; duplicates are kept.
     */
    int[] sortRatelevel;
    private String[] results;
	protected RatelevelSelectFactory(DialogDelegateActivity callerActivity) {
		super(callerActivity);
	}
	
	
	/**
	 * The extra keys set here must match the ones onActivityCreate reads.
	 */
	public static Intent showIntent(Context context ,String[] allresults,Item item){
		Intent intent = DialogDelegateActivity.getLaunchMeIntent(context,RatelevelSelectFactory.class.getName());
		intent.putExtra("allresults", allresults);
		intent.putExtra("item", item);
		return intent;
	}

	@Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        
        final Intent myIntent = mCallerActivity.getIntent();
        // A missing item extra leaves item null, and the next statement then throws on
        // item.orderurl.
        item = (Item) myIntent.getParcelableExtra("item");
        results = myIntent.getStringArrayExtra("allresults");
        mDownloadProgressData = new DownloadProgressData(DownloadField.RESTYPE_CARTOON,item.orderurl);
        // Order matters: initView looks up children of the view that setDialogView inflates.
        setDialogView();
		initView();
	}

	private void setDialogView() {
		// The dialog is created once and reused, but a fresh content view is inflated on every
		// call.
		if (dialog == null) {
			dialog = new Dialog(mCallerActivity, R.style.customdialog);
		}
		view = mCallerActivity.getLayoutInflater() .inflate(R.layout.cartoondetial_downwatch_dialog, null);
		dialog.setContentView(view);
		dialog.show();
		// Back or outside cancel also finishes the host activity, so it does not remain open once
		// the dialog is gone.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialog.dismiss();
				mCallerActivity.finish();
			}
		});
	}

	private void initView() {
		cancel = (TextView) view.findViewById(R.id.cancel);
		sure = (TextView) view.findViewById(R.id.sure);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);
		
		ratelevel_view1 = view.findViewById(R.id.ratelevel_view1);
		addTextView(0,ratelevel_view1);
		ratelevel_view2 = view.findViewById(R.id.ratelevel_view2);
		addTextView(1,ratelevel_view2);
		ratelevel_view3 = view.findViewById(R.id.ratelevel_view3);
		addTextView(2,ratelevel_view3);
		ratelevel_view4 = view.findViewById(R.id.ratelevel_view4);
		addTextView(3,ratelevel_view4);
		

		ratelevel_divider_view1 = view.findViewById(R.id.ratelevel_divider_view1);
		ratelevel_divider_view2 = view.findViewById(R.id.ratelevel_divider_view2);
		ratelevel_divider_view3 = view.findViewById(R.id.ratelevel_divider_view3);
		
		ratelevel_view1.setOnClickListener(this);
		ratelevel_view2.setOnClickListener(this);
		ratelevel_view3.setOnClickListener(this);
		ratelevel_view4.setOnClickListener(this);
		// setRatelevel must run before the loop because it assigns sortRatelevel; a null results
		// array throws here.
		setRatelevel(results);
		// Each parsed level reveals and labels its matching row; the switch ignores levels outside
		// 0 to 3.
		for (int i : sortRatelevel) {
			setRatelevelTextView(i);
		}
		//默认选中第一个
		if (sortRatelevel!=null && sortRatelevel.length>0) {
			setTextViewColor(sortRatelevel[0]);
		}
	}

	private void addTextView(int i,View view) {
		// Every row uses the same child id for its label, so the lookup is scoped to the row view.
		textViews[i] =  (TextView) view.findViewById(R.id.music_download_type_name);
	}

	/**
	 * Parses the text before the first ">>" as an integer. A string without ">>" is parsed whole,
	 * and a non-numeric prefix throws NumberFormatException.
	 */
	private void setRatelevel(String[] result) {
		sortRatelevel = new int[result.length];
		int i = 0;
		for (String string : result) {
			String[] split = string.split(">>");
			sortRatelevel[i] = Integer.parseInt(split[0]);
			i++;
		}
		Arrays.sort(sortRatelevel);
	}
	
	/**
	 * Levels 0 to 2 also reveal their divider; level 3 has none.
	 */
	private void setRatelevelTextView(int i){
		switch (i) {
		case 0:
			ratelevel_view1.setVisibility(View.VISIBLE);
			setTextView(i,ratelevel_view1);
			ratelevel_divider_view1.setVisibility(View.VISIBLE);
			break;
		case 1:
			ratelevel_view2.setVisibility(View.VISIBLE);
			setTextView(i,ratelevel_view2);
			ratelevel_divider_view2.setVisibility(View.VISIBLE);
			break;
		case 2:
			ratelevel_view3.setVisibility(View.VISIBLE);
			setTextView(i,ratelevel_view3);
			ratelevel_divider_view3.setVisibility(View.VISIBLE);
			break;
		case 3:
			ratelevel_view4.setVisibility(View.VISIBLE);
			setTextView(i,ratelevel_view4);
			break;

		default:
			break;
		}
	}
	private void setTextView(int i, View view) {
		((TextView)view.findViewById(R.id.music_download_type_name)).setText(getSplitRatelevel(i));
	}
	
	/**
	 * Returns null for values outside 0 to 3, but setRatelevelTextView only calls it with 0 to 3.
	 */
	private String getSplitRatelevel(int i){
		String result = null;
		switch (i) {
		case 0:
			result = mRateName0;
			break;
		case 1:
			result = mRateName1;
			break;
		case 2:
			result = mRateName2;
			break;
		case 3:
			result = mRateName3;
			break;


		default:
			break;
		}
		return result;
		
	}
	
	@Override
	public void onClick(View v) {
		// Row clicks map to fixed indices 0 to 3 by row, whatever levels were parsed.
		switch (v.getId()) {
		case R.id.ratelevel_view1:
			setTextViewColor(0);
			break;
		case R.id.ratelevel_view2:
			setTextViewColor(1);
			break;
		case R.id.ratelevel_view3:
			setTextViewColor(2);
			break;
		case R.id.ratelevel_view4:
			setTextViewColor(3);
			break;
		case R.id.cancel:
			dialog.dismiss();
			mCallerActivity.finish();
			break;
        case R.id.sure:
        	// Stores the highlighted row index, or -1 if no row was ever highlighted.
        	item.carttonClarity = position;
        	DownloadUtils.doDownloadAction(mCallerActivity.getApplicationContext(),
                    null,
                    mDownloadProgressData,item);
			dialog.dismiss();
			mCallerActivity.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Gives row i the highlight color and greys the others; position changes only when i is 0 to
	 * 3.
	 */
	private void setTextViewColor(int i ) {
		for (int j = 0; j < textViews.length; j++) {
			if (j == i) {
				textViews[j].setTextColor(0xffff6730);
				position = j;
			}else {
				textViews[j].setTextColor(Color.DKGRAY);
			}
		}
	}

}

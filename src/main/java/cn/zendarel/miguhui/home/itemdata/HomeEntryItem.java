/*
 * A home list row that shows up to eight entry buttons in one or two HomeEntryView lines. The
 * constructor filters the entries and picks the line type from their count. getView builds fresh
 * lines, stores them in entryviewContainer and then calls updateView. updateView gives the first
 * four entries to line one and the rest to line two, so it relies on getView having filled the
 * container first.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.HomeEntryView;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;

public class HomeEntryItem extends AttachListItem {
	private static int Type_SigleLine = 1;// 4及以下的按钮情况，显示1行
	private static int Type_TwoLine = 2;// 5到8个按钮的情况，显示2行
	private HomeEntryView entryviewContainer[];// 每行一个入口视图
	private int mType;// 1：1行， 2：2行
	/**
	 * Entries beyond eight are dropped by filterEntryData.
	 */
	private static int MaxEntryDataCount = 8;
	private static int SingleShowCount = 4;
	private EntryData[] entryDatas;
	public HomeEntryItem(Activity context, IViewDrawableLoader imgLoader,
			String id, EntryData[] data) {
		this(context, imgLoader, id, data, false);
	}

	
	public HomeEntryItem(Activity context, IViewDrawableLoader imgLoader,
			String id, EntryData[] data, boolean isLocalData) {
		super(context, null, imgLoader, id, 0, null);
		entryDatas = filterEntryData(data);
		int entryDataCount = entryDatas == null ? 0 : entryDatas.length;
		// Rounds up to whole lines of four: 4 entries give 1 line and 5 give ceil(1.25) = 2. With
		// no valid entries lineCount is 0, so mType stays 0, no container is created, and getView
		// and updateView add or set no lines.
		int lineCount = (int) Math.ceil(entryDataCount /(double)SingleShowCount);
		if (lineCount == 1) {
			mType = Type_SigleLine;
			entryviewContainer = new HomeEntryView[1];
		}
		if (lineCount >= 2) {
			mType = Type_TwoLine;
			entryviewContainer = new HomeEntryView[2];
		}
	}
	
	
	
	/**
	 * Drops null entries and those with an empty name or URL, keeps the input order and truncates
	 * to MaxEntryDataCount. A null or empty input returns null, while input with no valid entries
	 * returns an empty array.
	 */
	private EntryData[] filterEntryData(EntryData[] data){
		if (data == null || data.length == 0){
			return null;
		}
		List<EntryData> result = new ArrayList<EntryData>(); 
		for (EntryData single : data){
			if (single == null)continue;
			if (TextUtils.isEmpty(single.entryname) || TextUtils.isEmpty(single.entryurl))continue;
			result.add(single);
		}
		
		EntryData[] legalDada = result.toArray(new EntryData[result.size()]);
		
		int maxLen = legalDada.length > MaxEntryDataCount ? MaxEntryDataCount : legalDada.length;
		EntryData[] filterData = new EntryData[maxLen];
		for (int i = 0; i < maxLen; i++){
			filterData[i] = legalDada[i];
		}
		return filterData;
		
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LinearLayout root = new LinearLayout(mActivity);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(0, Utils.dip2px(mActivity, 4), 0,Utils.dip2px(mActivity, 7));
		root.setOrientation(LinearLayout.VERTICAL);
		
		// 单行
		if (mType == Type_SigleLine) {
			HomeEntryView lineone = new HomeEntryView(mActivity);
			LayoutParams lineOneLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lineone.setLayoutParams(lineOneLp);
			root.addView(lineone);
			entryviewContainer[0] = lineone;
		}

		if (mType == Type_TwoLine) {
			// TwoLine的第一行
			HomeEntryView lineone = new HomeEntryView(mActivity);
			LayoutParams lineOneLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lineone.setLayoutParams(lineOneLp);
			root.addView(lineone);
			entryviewContainer[0] = lineone;
			// TwoLine的第二行
			HomeEntryView linetwo = new HomeEntryView(mActivity);
			// Only the second line has setIsAuto(false); the first line keeps its default.
			linetwo.setIsAuto(false);
			LayoutParams lineTwoLp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linetwo.setLayoutParams(lineTwoLp);
			root.addView(linetwo);
			entryviewContainer[1] = linetwo;
		}
		// 绑定数据
		updateView(root, position, parent);
		return root;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		if (mType == Type_SigleLine) {
			// The single-line type implies at most four entries, so this array always matches
			// entryDatas in length.
			EntryData[] subData = new EntryData[entryDatas.length > SingleShowCount ? SingleShowCount : entryDatas.length];
			for (int i=0; i < entryDatas.length; i++){
				if (i < SingleShowCount){
					subData[i] = entryDatas[i];
				}
			}
			entryviewContainer[0].setData(subData);
		}

		if (mType == Type_TwoLine) {
			EntryData[] subData = new EntryData[SingleShowCount];
			// The second line gets entries five through eight; for example, 6 entries give a
			// 4-slot first line and a 2-slot second line.
			EntryData[] secod = new EntryData[entryDatas.length - SingleShowCount];
			for (int i=0; i < entryDatas.length; i++){
				if (i < SingleShowCount){
					subData[i] = entryDatas[i];
				}else{
					secod[i-SingleShowCount] = entryDatas[i];
				}
			}
			entryviewContainer[0].setData(subData);
			entryviewContainer[1].setData(secod);
		}

	}

}
